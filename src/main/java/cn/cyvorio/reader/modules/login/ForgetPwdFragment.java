/*
 * Password-reset screen for a phone number passed in the fragment arguments. It starts a resend
 * countdown at once, then checks the SMS code and new password and hands them to the account
 * service's resetPassword, with mLoginListener driving the loading view and result toasts. Tapping
 * the refresh icon calls loadData with ACTION_FORGET_PWD_GET_SMS. onProcess requests a new code
 * over HTTP, and onGet restarts the countdown from the returned expiry. A global-layout listener
 * scrolls the content and tightens the next button's margin while the soft keyboard is open.
 */
package cn.cyvorio.reader.modules.login;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.account.AccountService;
import cn.cyvorio.reader.account.LoginCallback;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.RegisterStatus;
import cn.cyvorio.reader.base.model.UserInfo;
import cn.cyvorio.reader.base.utils.PlaybackCountdown;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.widgets.CleanableEditText;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.MainThreadUtils;
import com.solsabex.framework.utils.ToastUtils;

@Scene("scene_forget_pwd")
public class ForgetPwdFragment extends BaseSceneFragment {

    @AttachViewId(R.id.iv_back)
    private View mBack;
    @AttachViewId(R.id.tv_phone_num)
    private TextView mPhoneNum;
    @AttachViewId(R.id.rl_sms)
    private LinearLayout mSmsLayout;
    @AttachViewId(R.id.login_sms_edit)
    private CleanableEditText mSmsEdit;
    @AttachViewId(R.id.rl_pwd)
    private LinearLayout mPwdLayout;
    @AttachViewId(R.id.login_pwd_edit)
    private CleanableEditText mPwdEdit;
    @AttachViewId(R.id.tv_next)
    private TextView mNext;
    @AttachViewId(R.id.tv_title)
    private TextView mTitle;
    @AttachViewId(R.id.tv_subtitle)
    private TextView mSubTitle;
    @AttachViewId(R.id.tv_forget_pwd)
    private TextView mForgetPwd;
    @AttachViewId(R.id.rl_content)
    private LinearLayout mContentLayout;

    @SystemService("login_srv")
    private AccountService mLoginService;

    private int mFrom = -1;
    private String mUserPhoneNum;
    private PlaybackCountdown mTimer;
    /**
     * Action code passed to loadData and matched in both onProcess and onGet to fetch a fresh SMS
     * code.
     */
    private int ACTION_FORGET_PWD_GET_SMS = 2;
    private int ACTION_FORGET_PWD_CONFIRM = 3;

    /**
     * Holds pixels, restored as the button's top margin when the keyboard hides.
     */
    private int mFastLayoutTopMargin = DisplayUtils.dpToPxByAppContext(50.0F);

    /**
     * Seconds until the SMS code expires. Zero or less makes every countdown start fall back to 60
     * seconds.
     */
    private int mSmsExpireTime = 0;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // Without arguments the phone number stays null and the expiry stays 0. Bundle.getInt also
        // returns 0 when the key is absent.
        if (getArguments() != null) {
            mUserPhoneNum = getArguments().getString("login_phone_num");
            mSmsExpireTime = getArguments().getInt("login_sms_expire_time");
        }
        return View.inflate(getContext(), R.layout.layout_forget_pwd, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        mBack.setOnClickListener(mOnclickListener);

        if (mUserPhoneNum != null) {
            mPhoneNum.setText(mUserPhoneNum);
        }

        // 验证码相关
        mSmsEdit.setEye(R.drawable.icon_login_refresh_sms);
        mSmsEdit.setLeftIcon(R.drawable.icon_login_pwd_sms);
        mSmsEdit.setHint("请输入4位验证码");
        mSmsEdit.setMaxLength(4);
        mSmsEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        mSmsEdit.setTextWatcher(new CleanableEditText.InputChangeListener());
        // The refresh icon doubles as the resend-code button. The countdown listener swaps it with
        // the remaining-time text.
        mSmsEdit.getEye().setOnClickListener(mOnclickListener);
        mSmsEdit.requestFocus();

        // 密码相关
        mPwdEdit.setLeftIcon(R.drawable.icon_login_pwd_lock);
        mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPwdEdit.getInputType();
        mPwdEdit.setHint("设置新登录密码");
        mPwdEdit.setMaxLength(20);
        // mTextWatcher only recolours the next button as the password reaches or drops below six
        // characters.
        mPwdEdit.setTextWatcher(mTextWatcher);

        // Registers the keyboard listener that keeps the next button visible above the soft
        // keyboard.
        keepLoginBtnNotOver(mContentLayout, mNext);
        mNext.setOnClickListener(mOnclickListener);
        mTimer = new PlaybackCountdown(mTimeListener, null);
        // The timer takes milliseconds with a one-second tick. An expiry of 90 gives 90000 ms; 0
        // gives 60000.
        mTimer.start(mSmsExpireTime > 0 ? mSmsExpireTime * 1000 : 60000, 1000);
    }

    @Override
    public void onDestroyViewImpl() {
        // Detaches the watcher so later text changes no longer touch mNext once the view is torn
        // down.
        mPwdEdit.setTextWatcher((TextWatcher) null);
        super.onDestroyViewImpl();
    }

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_next:
                    // The code field is capped at four characters, so this accepts exactly four.
                    // The password must have at least six characters, against a maximum of 20.
                    if (mSmsEdit.getText().length() < 4) {
                        ToastUtils.showShortToast(getContext(), "请输入正确的验证码");
                        return;
                    }
                    if (mPwdEdit.getText().length() < 6) {
                        ToastUtils.showShortToast(getContext(), "密码长度过短，至少六位");
                        return;
                    }
                    // The result arrives through mLoginListener: onStart shows the loading view,
                    // and onError or onSuccess restores the content and shows a toast.
                    mLoginService.resetPassword(mUserPhoneNum, mPwdEdit.getText().trim(), mSmsEdit.getText().trim(), mLoginListener);
                    break;
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.edit_text_eye:
                    // Requests a new code through loadData, which leads to onProcess and then
                    // onGet with this same action.
                    loadData(ACTION_FORGET_PWD_GET_SMS, 2);
                    break;
            }
        }
    };
    private PlaybackCountdown.EmptyPlaybackListener mTimeListener = new PlaybackCountdown.EmptyPlaybackListener() {

        @Override
        public void onTick(int millisUntilFinished, int totalDuration, boolean isPause, boolean belowThreshold) {
            // Integer division truncates, so 59500 ms remaining shows as "59s".
            String resendStr = "" + (millisUntilFinished / 1000) + "s";
            mSmsEdit.getSms().setText(resendStr);
            mSmsEdit.getEye().setVisibility(View.GONE);
            mSmsEdit.getSms().setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish(int totalDuration) {
            super.onFinish(totalDuration);
            // When the countdown ends, the refresh icon comes back and the seconds text hides, so
            // a new code can be requested.
            mSmsEdit.getEye().setVisibility(View.VISIBLE);
            mSmsEdit.getSms().setVisibility(View.GONE);
        }
    };

    private LoginCallback mLoginListener = new LoginCallback() {

        @Override
        public void onStart() {
            // The UI work is posted with MainThreadUtils, so it runs on the main thread whichever
            // thread invokes the callback.
            MainThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    getLoadingView().showLoading("正在加载");
                }
            });
        }

        @Override
        public void onError(final String error, int errorCode) {
            MainThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    showContent();
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onSuccess(final UserInfo userInfo) {
            // A successful reset clears every WebView cookie. Any throwable is caught and printed,
            // so the success toast below is not skipped.
            try {
                CookieSyncManager.createInstance(getActivity());
                CookieManager.getInstance().removeAllCookie();
                CookieSyncManager.getInstance().sync();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Restoring the content and the success toast happen only for a non-null userInfo.
            if (userInfo != null) {
                MainThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        showContent();
                        Toast.makeText(getActivity(), "修改成功！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    @Override
    public Response onProcess(int action, int flag, Object... objects) {
        Response response = null;
        // Only the SMS action builds a request. Any other action returns null.
        if (action == ACTION_FORGET_PWD_GET_SMS) {
            String url = ApiRequestBuilder.getForgetVerifyCodeUrl(mUserPhoneNum);
            HttpTask<RegisterStatus> task = new HttpTask<>();
            response = task.request(url, new RegisterStatus());
        }

        return response;
    }

    @Override
    public void onGet(int action, int flag, Response response, Object... objects) {
        super.onGet(action, flag, response, objects);
        if (action == ACTION_FORGET_PWD_GET_SMS) {
            // The cast relies on onProcess having requested a RegisterStatus for this action. Its
            // expireTime is in seconds and gets the same 60-second fallback as the first
            // countdown.
            RegisterStatus register = (RegisterStatus) response;
            Toast.makeText(getActivity(), "短信验证码已下发", Toast.LENGTH_SHORT).show();
            mTimer.start(register.expireTime > 0 ? register.expireTime * 1000 : 60000, 1000);
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            Logger.debug("dev", "afterTextChanged.." + editable.length());
            // The six-character threshold matches the length check in onClick. This only changes
            // how the button looks, and the click still validates on its own.
            if (editable.length() >= 6) {
                mNext.setBackgroundResource(R.drawable.bg_corner_23_ffdd23);
                mNext.setTextColor(getResources().getColor(R.color.color_b76d26));
            } else {
                mNext.setBackgroundResource(R.drawable.bg_corner_23_e4e4f0);
                mNext.setTextColor(getResources().getColor(R.color.color_b3b3c7));
            }
        }
    };

    /**
     * Watches every layout pass of contentView, judges from the visible display frame whether the
     * keyboard is open, and adjusts the scroll and targetView's top margin. targetView must sit
     * inside a LinearLayout, because its layout params are cast to LinearLayout.LayoutParams.
     */
    private void keepLoginBtnNotOver(final View contentView, final View targetView) {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);

                //屏幕高度
                int screenHeight = contentView.getRootView().getHeight();

                //软键盘的高
                int keyBoardHeight = screenHeight - r.bottom;

                // Heights above 200 px count as an open keyboard. With a root height of 1920 and a
                // visible bottom of 1100, the height is 820, so the content scrolls up 102 px and
                // the margin shrinks to 20dp.
                if (keyBoardHeight > 200) {
                    int scrollHeight = keyBoardHeight / 8;
                    if (scrollHeight > 0) {
                        contentView.scrollTo(0, scrollHeight);
                        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) targetView.getLayoutParams();
                        p.topMargin = DisplayUtils.dpToPxByAppContext(20.0F);
                        targetView.setLayoutParams(p);
                    }
                } else {
                    // Otherwise the scroll resets and the 50dp margin set at construction is
                    // restored.
                    contentView.scrollTo(0, 0);
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) targetView.getLayoutParams();
                    p.topMargin = mFastLayoutTopMargin;
                    targetView.setLayoutParams(p);
                }
            }
        });
    }

}
