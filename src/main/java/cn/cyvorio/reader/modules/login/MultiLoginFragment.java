/*
 * Login entry scene with three ways in. A typed phone number is checked with the server, then the
 * password/SMS scene opens with a login_type and the number. WeChat authorization first tries
 * bindWechat. If that fails with any status other than -999, the screen switches to phone binding
 * and keeps the code. The next phone check then yields type 0 or 3 and forwards the code.
 * mPhoneNum and mWechatCode are the state shared between the click handler, the WeChat callback
 * and the onProcess/onGet pair. The guest button logs in as a guest directly.
 */
package cn.cyvorio.reader.modules.login;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.account.AccountService;
import cn.cyvorio.reader.account.LoginCallback;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.RegisterStatus;
import cn.cyvorio.reader.base.model.UserInfo;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.AppUtils;
import cn.cyvorio.reader.widgets.CleanableEditText;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.utils.MainThreadUtils;
import com.solsabex.framework.utils.ToastUtils;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

/**
 * 登录入口：输入手机号（check-mobile 后进入密码/验证码页）、微信登录、游客进入。
 * login_type：2 已注册手机号输密码登录，1 新手机号验证码注册；微信未绑定时 0 已注册手机号输密码绑定，3 新手机号验证码注册。
 */
@Scene("scene_multi_login")
public class MultiLoginFragment extends BaseSceneFragment {

    /**
     * Action id passed to loadData and matched in onProcess, onGet and onFail; any other action
     * falls through to the superclass.
     */
    private static final int ACTION_CHECK_MOBILE = 1;

    @AttachViewId(R.id.iv_back)
    private View mBack;

    @AttachViewId(R.id.tv_title)
    private TextView mTitle;

    @AttachViewId(R.id.login_phone_edit)
    private CleanableEditText mPhoneEdit;

    @AttachViewId(R.id.tv_next)
    private TextView mNext;

    @AttachViewId(R.id.tv_wechat_login)
    private TextView mWechatLogin;

    @AttachViewId(R.id.tv_guest_login)
    private TextView mGuestLogin;

    @SystemService("login_srv")
    private AccountService mLoginService;

    /**
     * Set only after the number passes validation. It is read again by onProcess to build the URL
     * and by onGet to pass on.
     */
    private String mPhoneNum;
    //微信未绑定手机号时的授权码，之后的手机号走绑定流程
    private String mWechatCode;

    @Override
    public View onCreateViewImpl(Bundle args) {
        return View.inflate(getContext(), R.layout.layout_multi_login, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mPhoneEdit.setHint("请输入手机号");
        mPhoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        mPhoneEdit.setMaxLength(11);
        mPhoneEdit.addInputChangeListener(new CleanableEditText.InputChangeListener());

        // 从登录提示或游客的个人中心进入（原因2）时已是游客，不再显示游客入口
        Bundle args = getArguments();
        // Bundle.getInt yields 0 when the key is absent, so the guest entry stays visible without
        // arguments.
        if (args != null && args.getInt("params_login_reason") == 2) {
            mGuestLogin.setVisibility(View.GONE);
        }

        // All four views share one listener that dispatches on the view id.
        mBack.setOnClickListener(mOnclickListener);
        mNext.setOnClickListener(mOnclickListener);
        mWechatLogin.setOnClickListener(mOnclickListener);
        mGuestLogin.setOnClickListener(mOnclickListener);
    }

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_next) {
                // Trimmed before validation, so surrounding spaces neither fail the check nor
                // reach the server.
                String phone = mPhoneEdit.getText().trim();
                if (!AppUtils.isPhoneNumber(phone)) {
                    ToastUtils.showShortToast(getContext(), "请输入正确的手机号");
                    return;
                }
                // Stored before loadData because onProcess reads this field rather than taking the
                // number as a parameter.
                mPhoneNum = phone;
                loadData(ACTION_CHECK_MOBILE, 2);
            } else if (v.getId() == R.id.tv_wechat_login) {
                // The outcome arrives in mWechatAuthCallback below.
                new Platform("Wechat").authorize(getContext(), mWechatAuthCallback);
            } else if (v.getId() == R.id.tv_guest_login) {
                mLoginService.loginAsGuest(null);
            } else if (v.getId() == R.id.iv_back) {
                finish();
            }
        }
    };

    private Platform.Callback mWechatAuthCallback = new Platform.Callback() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            // The authorization code is kept final so the error callback can store it for the
            // binding flow.
            final String code = (String) result.get("code");
            // Each callback posts to the main thread before touching views, so it works whichever
            // thread the account service calls it from.
            mLoginService.bindWechat(code, new LoginCallback() {
                @Override
                public void onStart() {
                    MainThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            getLoadingView().showLoading("正在登录");
                        }
                    });
                }

                @Override
                public void onSuccess(UserInfo userInfo) {
                    MainThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            showContent();
                        }
                    });
                }

                @Override
                public void onError(final String error, final int status) {
                    MainThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            showContent();
                            ToastUtils.showShortToast(getContext(), error);
                            // 微信号还没有绑定手机号：输入手机号后绑定或注册
                            if (status != -999) {
                                // With the code stored, the next check-mobile result maps to type
                                // 0 (registered) or 3 (new) instead of 2 or 1. A status of -999
                                // leaves the screen unchanged and only shows the toast.
                                mWechatCode = code;
                                mTitle.setText("绑定手机号");
                                mWechatLogin.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            // Authorization failure only shows a toast; mWechatCode and the title are unchanged.
            ToastUtils.showShortToast(getContext(), "微信登录失败");
        }
    };

    @Override
    public Response onProcess(int action, int type, Object... params) {
        if (action == ACTION_CHECK_MOBILE) {
            String url = ApiRequestBuilder.getCheckMobileUrl(mPhoneNum);
            // The RegisterStatus instance is handed to request as the response object it returns.
            return new HttpTask<>().request(url, new RegisterStatus());
        }
        return super.onProcess(action, type, params);
    }

    @Override
    public void onGet(int action, int type, Response response, Object... params) {
        super.onGet(action, type, response, params);
        if (action == ACTION_CHECK_MOBILE) {
            RegisterStatus status = (RegisterStatus) response;
            // Only status 1 counts as registered; any other value takes the new-number branch.
            boolean registered = status.status == 1;
            boolean wechat = mWechatCode != null;
            Bundle args = new Bundle();
            // Example: a registered number with no WeChat code gives 2, and an unregistered number
            // after a failed WeChat bind gives 3.
            args.putInt("login_type", registered ? (wechat ? 0 : 2) : (wechat ? 3 : 1));
            args.putString("login_phone_num", mPhoneNum);
            // Null outside the WeChat flow; the next scene receives the key with a null value.
            args.putString("login_wechat_code", mWechatCode);
            args.putInt("login_sms_expire_time", status.expireTime);
            args.putBoolean("login_is_first_register", status.isFirstRegister);
            getUIFragmentHelper().openScene("scene_input_pwd_and_sms", args);
        }
    }

    @Override
    public void onFail(int action, int type, Response response, Object... params) {
        if (action == ACTION_CHECK_MOBILE) {
            showContent();
            // A null response is shown as a network error; otherwise the server's message is
            // shown. showContent runs first to clear the loading view, and the early return skips
            // the superclass handling.
            ToastUtils.showShortToast(getContext(), response == null ? "网络连接异常，请稍候再试" : response.getErrorMessage());
            return;
        }
        super.onFail(action, type, response, params);
    }
}
