/*
 * Runs a screen that collects a password and, in some modes, a 4-digit SMS code for a phone number
 * passed in through the fragment arguments. The integer mode read at creation picks both the
 * layout (password only for modes 0 and 2, SMS plus password for 1 and 3) and which AccountService
 * call the Next button makes. A countdown started when the view is created swaps the SMS field's
 * refresh icon for a seconds label until it ends. Refresh and forgot-password taps send a
 * background request whose result is handled in onGet. Login and register results arrive through
 * two listeners that post their UI updates to the main thread.
 */
package cn.cyvorio.reader.modules.login;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.account.AccountService;
import cn.cyvorio.reader.account.AuthListener;
import cn.cyvorio.reader.account.LoginCallback;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.RegisterStatus;
import cn.cyvorio.reader.base.model.UserInfo;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.AppUtils;
import cn.cyvorio.reader.base.utils.PlaybackCountdown;
import cn.cyvorio.reader.widgets.CleanableEditText;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.text.HtmlHelper;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.MainThreadUtils;
import com.solsabex.framework.utils.ToastUtils;

/**
 * 输入密码及短信验证码
 */
@Scene("scene_input_pwd_and_sms")
public class InputPwdAndSmsFragment extends BaseSceneFragment {
    //登录/注册方式
    private int mFrom = -1;
    /**
     * Phone number from the arguments. It is shown in the header, sent in both SMS requests and
     * passed to every login or register call.
     */
    private String mUserPhoneNum;
    /**
     * Countdown that drives the SMS refresh label. It is started in onViewCreatedImpl, restarted
     * after a refresh, and stopped in onDestroyImpl.
     */
    private PlaybackCountdown mTimer;
    private String mWechatCode;
    private boolean isFirstRegister;
    /**
     * Seconds the current SMS code stays valid. Zero or less makes the countdown fall back to 60
     * seconds.
     */
    private int mSmsExpireTime = 0;

    /**
     * Action codes passed to loadData and matched again in onProcess and onGet to tell the two SMS
     * requests apart.
     */
    private int ACTION_REFRESH_SMS = 1;
    private int ACTION_FORGET_PWD_GET_SMS = 2;

    /**
     * Bottom margin of the Next button in pixels while no keyboard is showing. Converted once from
     * 50dp.
     */
    private int mFastLayoutTopMargin = DisplayUtils.dpToPxByAppContext(50);


    @Override
    public View onCreateViewImpl(Bundle args) {
        // If the arguments are absent, mFrom stays -1. No switch case matches, so the layout stays
        // as inflated and Next only checks the password length. If the arguments exist but a key
        // is missing, Bundle defaults give mode 0 and expire time 0.
        if(getArguments() != null){
            mFrom = getArguments().getInt("login_type");
            mUserPhoneNum = getArguments().getString("login_phone_num");
            mWechatCode = getArguments().getString("login_wechat_code");
            mSmsExpireTime = getArguments().getInt("login_sms_expire_time");
            isFirstRegister = getArguments().getBoolean("login_is_first_register",false);
        }
        return View.inflate(getContext(), R.layout.layout_input_pwd_and_sms, null);
    }

    @AttachViewId(R.id.iv_back)
    private View mBack;

    @SystemService("login_srv")
    private AccountService mLoginService;

    @AttachViewId(R.id.tv_title)
    private TextView mTitle;

    @AttachViewId(R.id.tv_subtitle)
    private TextView mSubTitle;

    @AttachViewId(R.id.tv_phone_num)
    private TextView mPhoneNum;

    @AttachViewId(R.id.tv_forget_pwd)
    private TextView mForgetPwd;

    @AttachViewId(R.id.rl_sms)
    private LinearLayout mSmsLayout;

    @AttachViewId(R.id.rl_pwd)
    private LinearLayout mPwdLayout;

    @AttachViewId(R.id.login_sms_edit)
    private CleanableEditText mSmsEdit;

    @AttachViewId(R.id.login_pwd_edit)
    private CleanableEditText mPwdEdit;

    @AttachViewId(R.id.tv_next)
    private TextView mNext;

    @AttachViewId(R.id.rl_content)
    private LinearLayout mContentLayout;


    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        mBack.setOnClickListener(mOnclickListener);

            // Modes 0 and 2 hide the SMS row and ask for an existing password. Modes 1 and 3 show
            // the SMS row and ask the user to set a password.
            switch (mFrom)
            {
                case 0:
                case 2:
                {
                    // Both branches put the phone number in orange between grey HTML fragments.
                    if(isFirstRegister){
                        mTitle.setText("请输入作业盒子密码");

                        mPhoneNum.setVisibility(View.VISIBLE);
                        Spanned spanned = HtmlHelper.fromHtml("<font color=\"#b3b3c7\">账号</font>"
                                + "<font color=\"#ff7b61\"> "+mUserPhoneNum+"</font><font color=\"#b3b3c7\">已注册过作业盒子</font>");
                        mPhoneNum.setText(spanned);

                    }else{
                        mTitle.setText("请输入账号");

                        mPhoneNum.setVisibility(View.VISIBLE);
                        Spanned spanned = HtmlHelper.fromHtml("<font color=\"#ff7b61\"> "+mUserPhoneNum+"</font>"+
                                "<font color=\"#b3b3c7\"> 的密码</font>");
                        mPhoneNum.setText(spanned);

                    }
                    mSubTitle.setVisibility(View.GONE);
                    // Builds the grey "forgot?" prompt followed by an underlined orange link.
                    // Tapping it requests an SMS and moves to the forget-password scene.
                    Spanned spanned = HtmlHelper.fromHtml("<font color=\"#b3b3c7\"> 忘记了？</font>"+
                            "<u><font color=\"#ff7b61\"> 找回密码</font></u>");
                    mForgetPwd.setText(spanned);
                    mForgetPwd.setVisibility(View.VISIBLE);
                    mSmsLayout.setVisibility(View.GONE);
                    mNext.setText("登录");
                    mPwdEdit.setHint("请输入密码");
                    mPwdEdit.requestFocus();
                }
                    break;
                case 1:
                case 3:
                {
                    mSubTitle.setVisibility(View.VISIBLE);
                    mPhoneNum.setVisibility(View.VISIBLE);
                    mTitle.setText("设置密码");
                    mForgetPwd.setVisibility(View.GONE);
                    mSmsLayout.setVisibility(View.VISIBLE);
                    mPwdEdit.setHint("设置登录密码");
                    mSmsEdit.requestFocus();
                    // Modes 1 and 3 show the number with a +86 prefix instead of the HTML header.
                    mPhoneNum.setText("+86 "+mUserPhoneNum);
                }
                    break;
            }

        // The SMS field's eye slot is reused as a refresh icon. Its clicks go to the shared
        // listener, which handles them in the R.id.edit_text_eye branch.
        mSmsEdit.setEye(R.drawable.icon_login_refresh_sms);
        mSmsEdit.setLeftIcon(R.drawable.icon_login_pwd_sms);
        mSmsEdit.setHint("请输入4位验证码");
        // Together with the check on Next, the 4-character limit means the code must be exactly 4
        // digits.
        mSmsEdit.setMaxLength(4);
        mSmsEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mSmsEdit.addInputChangeListener(new CleanableEditText.InputChangeListener());
        mSmsEdit.getEye().setOnClickListener(mOnclickListener);

        mPwdEdit.setLeftIcon(R.drawable.icon_login_pwd_lock);
        mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPwdEdit.getInputType();
        mPwdEdit.setMaxLength(20);
        // The watcher only restyles the Next button. The length rule is enforced again on click.
        mPwdEdit.addTextWatcher(mTextWatcher);

        // Registers the keyboard-aware layout listener on the content column, moving the Next
        // button.
        keepLoginBtnNotOver(mContentLayout,mNext);

        mNext.setOnClickListener(mOnclickListener);
        mForgetPwd.setOnClickListener(mOnclickListener);

        mTimer = new PlaybackCountdown(mTimeListener, null);
        // The countdown starts at once, since a code is taken to have just been sent. For example,
        // an expire time of 90 gives a 90000 ms run with 1000 ms ticks, while 0 gives 60000.
        mTimer.start(mSmsExpireTime > 0?mSmsExpireTime*1000:60000,1000);
    }

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.tv_next) {        //登录

                // Only the modes that show the SMS row validate the code. The empty branch lets 4
                // or more characters through, and anything shorter stops here.
                if(mFrom == 3|| mFrom == 1){      //需要校验验证码长度
                    if (mSmsEdit.getText().length() >= 4) {
                    }else{
                        ToastUtils.showShortToast(getContext(),"请输入正确的验证码");
                        return ;
                    }
                }
                // The password must be 6 to 20 characters, the upper bound coming from
                // setMaxLength.
                if (mPwdEdit.getText().length() >= 6) {
                    switch (mFrom) {
                        case 2:
                            // Mode 2 is the only one that sends the trimmed password directly and
                            // reports through mLoginListener. The other modes use the request
                            // params and mRegistListener.
                            String phone = mUserPhoneNum;
                            String password = mPwdEdit.getText().trim();
                            mLoginService.loginByPassword(phone,password,false,mLoginListener);
                            break;
                        case 0:
                            // initBuilder must run before each of these calls so the service's
                            // shared request params hold the current phone, WeChat code, password
                            // and SMS code.
                            initBuilder();
                            mLoginService.loginByWechat(mRegistListener);
                            break;
                        case 1:
                            initBuilder();
                            mLoginService.loginByPhone(mRegistListener);
                            break;
                        case 3:
                            initBuilder();
                            mLoginService.registerByPhone(mRegistListener);
                            break;
                    }
                } else {
                    ToastUtils.showShortToast(getContext(),"密码长度过短，至少六位");
                }
            } else if (v.getId() == R.id.edit_text_eye){    //刷新
                // A refresh is ignored while the countdown is running, so a new code can only be
                // requested after the label has disappeared.
                if(mTimer.isIdle()){
                    loadData(ACTION_REFRESH_SMS,2);
                }
            } else if (v.getId() == R.id.tv_forget_pwd){    //忘记密码
                loadData(ACTION_FORGET_PWD_GET_SMS,2);
            } else if (v.getId() == R.id.iv_back){
                finish();
            }
        }
    };

    /**
     * Callbacks for the mode 0, 1 and 3 calls. Each one posts to the main thread before touching
     * the loading view or showing a toast.
     */
    private AuthListener mRegistListener = new AuthListener() {
        @Override
        public void onStart() {
            MainThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    getLoadingView().showLoading("正在注册...");
                }
            });
        }

        @Override
        public void onSuccess(UserInfo userInfo) {
            MainThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    showContent();
                    ToastUtils.showLongToast(getActivity(), "注册成功");
                }
            });
        }

        @Override
        public void onFailure(final String msg) {
            MainThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    showContent();
                    ToastUtils.showLongToast(getActivity(), msg);
                }
            });
        }
    };

    private LoginCallback mLoginListener = new LoginCallback() {
        @Override
        public void onStart() {
            MainThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    getLoadingView().showLoading("正在加载");
                }
            });
        }

        @Override
        public void onSuccess(UserInfo userInfo) {
            // Clears all WebView cookies and flushes them. A failure is caught and printed, so the
            // success handling below still runs.
            try {
                android.webkit.CookieSyncManager.createInstance(getActivity());
                android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
                cookieManager.removeAllCookie();
                android.webkit.CookieSyncManager.getInstance().sync();
            } catch (Throwable throwable){
                throwable.printStackTrace();
            }
            // With a null user the loading view is left showing and no toast appears.
            if (userInfo != null) {
                MainThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        showContent();
                        AppUtils.hideKeyboard(getActivity());
                        Toast.makeText(getActivity(), "登录成功！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onError(final String msg, int status) {
            MainThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    showContent();
                    ToastUtils.showShortToast(getContext(), msg);
                }
            });
        }
    };


    @Override
    public Response onProcess(int actionType, int type, Object... param) {
        // Returns null for any action code other than the two SMS actions.
        Response response = null;
        if(actionType == ACTION_REFRESH_SMS ){
            // Refresh asks the check-mobile endpoint for the number. Forgot-password asks the
            // forget-verify-code endpoint. Both parse the reply into RegisterStatus.
            String url = ApiRequestBuilder.getCheckMobileUrl(mUserPhoneNum);
            response = new HttpTask<>().request(url, new RegisterStatus());

        }else if(actionType == ACTION_FORGET_PWD_GET_SMS){
            String url = ApiRequestBuilder.getForgetVerifyCodeUrl(mUserPhoneNum);
            response = new HttpTask<>().request(url, new RegisterStatus());
        }
        return response;
    }


    @Override
    public void onGet(int actionType, int type, Response response, Object... param) {
        super.onGet(actionType, type, response, param);
        if(actionType == ACTION_REFRESH_SMS ){
            // Both branches cast to RegisterStatus, which matches what onProcess builds for these
            // two actions.
            RegisterStatus status = (RegisterStatus) response;
            Toast.makeText(getActivity(), "短信验证码已下发", Toast.LENGTH_SHORT).show();
            // Restarts the countdown from the server's expireTime, using the same 60-second
            // fallback as the first start.
            mTimer.start(status.expireTime > 0?status.expireTime*1000:60000,1000);

        }else if(actionType == ACTION_FORGET_PWD_GET_SMS){
            RegisterStatus status = (RegisterStatus) response;
            Toast.makeText(getActivity(), "短信验证码已下发", Toast.LENGTH_SHORT).show();
            // Stores the new expire time under the same key onCreateViewImpl reads. This lets the
            // forget-password scene, which receives these arguments, start its own countdown from
            // it.
            if(getArguments() != null){
                getArguments().putInt("login_sms_expire_time",status.expireTime);
            }
            getUIFragmentHelper().openScene("scene_forget_pwd", getArguments());
        }
    }

    /**
     * Writes every input into the service's shared request params, chained on the builder. Fields
     * unused by a mode, such as the WeChat code outside mode 0, are still set with whatever the
     * arguments held.
     */
    private void initBuilder() {
        mLoginService.getRequestParams()
                .setMobile(mUserPhoneNum)
                .setWechatCode(mWechatCode)
                .setPassword(mPwdEdit.getText().trim())
                .setVcode(mSmsEdit.getText().trim());
    }



    private PlaybackCountdown.EmptyPlaybackListener mTimeListener = new PlaybackCountdown.EmptyPlaybackListener() {

        @Override
        public void onTick(int remainingMs, int totalMs, boolean isPause,
                           boolean belowThreshold) {
            // Integer division floors the value, so 59999 ms remaining shows as "59s".
            String time = (remainingMs / 1000) +"s";
            mSmsEdit.getSms().setText(time);
            // While ticking, the seconds label replaces the refresh icon. onFinish swaps them back
            // so the icon can be tapped again.
            mSmsEdit.getEye().setVisibility(View.GONE);
            mSmsEdit.getSms().setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish(int totalMs) {
            super.onFinish(totalMs);
            mSmsEdit.getEye().setVisibility(View.VISIBLE);
            mSmsEdit.getSms().setVisibility(View.GONE);
        }


    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // only the length is logged, never the password itself
            Logger.debug("pwd_input","afterTextChanged.."+s.length());
            // At 6 or more characters the button switches to its active yellow style, matching the
            // length rule enforced on click.
            if(s.length() >= 6){
                mNext.setBackgroundResource(R.drawable.bg_corner_23_ffdd23);
                // getResources needs the fragment to be attached to an activity, so the text color
                // is only changed when getActivity is non-null.
                if(getActivity() != null){
                    mNext.setTextColor(getResources().getColor(R.color.color_b76d26));
                }

            }else{
                mNext.setBackgroundResource(R.drawable.bg_corner_23_e4e4f0);
                if(getActivity() != null){
                    mNext.setTextColor(getResources().getColor(R.color. color_b3b3c7));
                }

            }
        }
    };

    /**
     * Listens for every layout pass of view and, based on the estimated keyboard height, scrolls
     * the view and shrinks the top margin of bottom so the button stays visible.
     */
    private void keepLoginBtnNotOver(final View view,final View bottom) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取屏幕的高度
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                // The root view height minus the bottom of the visible frame estimates the
                // keyboard height. For example, 1920 minus 1100 gives 820.
                int screenHeight = view.getRootView().getHeight();
                //计算出可见屏幕的高度
                int displayHeight = r.bottom;
                //获得键盘高度
                int keyboardHeight = screenHeight - displayHeight;
                // Any gap over 200 pixels counts as a shown keyboard. The view then scrolls by one
                // eighth, so 820 gives 102 pixels, and the button margin drops to 15dp.
                if (keyboardHeight > 200) {
                    int scrollHeight = keyboardHeight / 8;
                    if (scrollHeight > 0) {
                        view.scrollTo(0,scrollHeight);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottom.getLayoutParams();
                        layoutParams.topMargin = DisplayUtils.dpToPxByAppContext(15);
                        bottom.setLayoutParams(layoutParams);
                    }
                } else {
                    // With no keyboard, the scroll is undone and the original margin is restored.
                    view.scrollTo(0,0);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottom.getLayoutParams();
                    // mFastLayoutTopMargin is already in pixels
                    layoutParams.topMargin = mFastLayoutTopMargin;
                    bottom.setLayoutParams(layoutParams);
                }

            }
        });
    }



    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Stops the countdown so it no longer updates the SMS field's views after the fragment is
        // destroyed.
        mTimer.stop();
    }

}
