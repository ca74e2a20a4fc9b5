/*
 * Manages the signed-in user: it caches one UserInfo in memory, persists it as JSON under the
 * "user_ifs" preference list, and runs the login, register, password-reset, WeChat and logout
 * requests on the dispatcher returned for "srv_io_handler_network". Each network flow posts a
 * Runnable that calls the listener's onStart and sends the common parameters plus its own fields.
 * On an available LoginResult it saves the user, reports it, and then tells the shared
 * UserChangeNotifier. The phone and WeChat flows take their fields from the shared RequestParams,
 * which bindWechat also updates with the returned openId.
 */
package cn.cyvorio.reader.account;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.cyvorio.reader.App;
import cn.cyvorio.reader.base.model.LoginResult;
import cn.cyvorio.reader.base.model.UserInfo;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;

import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.pair.StringPair;
import com.solsabex.framework.service.event.HandlerDispatcher;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.PrefsHelper;
import com.cyvorio.base.service.push.PushService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AccountServiceImpl implements AccountService {

    /**
     * Mutable holder for form values that loginByPhone and postWechatAuth read only when their
     * Runnable runs, so a caller must fill it before calling them; each setter returns this, so
     * calls chain as in setMobile(m).setVcode(c).
     */
    public static class RequestParams {
        public String mobile;
        public String password;
        public String vcode;

        public String wechatCode;
        /**
         * Set by bindWechat from its server result, even when that result is not available, and
         * then sent by postWechatAuth.
         */
        public String openId;

        public RequestParams setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }
        public RequestParams setPassword(String password) {
            this.password = password;
            return this;
        }

        public RequestParams setVcode(String vcode) {
            this.vcode = vcode;
            return this;
        }

        public RequestParams setWechatCode(String wechatCode) {
            this.wechatCode = wechatCode;
            return this;
        }

        public RequestParams setOpenId(String openId) {
            this.openId = openId;
            return this;
        }
    }

    /**
     * In-memory copy of the current user; null means not loaded yet or logged out, and getUser
     * fills it lazily from preferences.
     */
    private UserInfo user;
    private UserChangeNotifier notifier = new UserChangeNotifier();
    /**
     * Single instance returned by getRequestParams, so values stay between flows until they are
     * overwritten.
     */
    private RequestParams params = new RequestParams();

    @Override
    public boolean isLoggedIn() {
        // Called for its side effect: it loads the persisted user into the field when the field is
        // still null.
        getUser();
        return user != null;
    }

    @Override
    public synchronized UserInfo getUser() {
        if (user != null) {
            return user;
        }
        // The preference holds a list, but only element 0 is used; a null or empty list leaves
        // user null.
        List<String> list = PrefsHelper.getStringList("user_ifs");
        if (list != null && list.size() > 0) {
            String json = list.get(0);
            try {
                // A JSON parse failure is only printed, so the method returns null and the next
                // call tries to parse again.
                user = new UserInfo(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    @Override
    public void saveUser(UserInfo userInfo) {
        // A null argument is ignored, leaving both the memory copy and the stored data unchanged.
        if (userInfo != null) {
            user = userInfo;
            String json = userInfo.toJson();
            // The stored list is replaced by one entry, so getUser later reads it back as element
            // 0.
            List<String> list = new ArrayList<>();
            list.add(json);
            PrefsHelper.putStringList("user_ifs", list);
        }
    }

    @Override
    public void loginByPhone(final AuthListener callback) {
        // Every network flow posts to this dispatcher, so doPost runs off the caller's thread and
        // each listener callback is made from inside the posted Runnable.
        HandlerDispatcher dispatcher = (HandlerDispatcher) App.getAppContext().getSystemService("srv_io_handler_network");
        dispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                String url = ApiRequestBuilder.getRegisterUrl();
                List<StringPair> params = new ArrayList<>();
                params.addAll(ApiRequestBuilder.getCommonParams());
                // These values come from the shared RequestParams at the moment the Runnable runs,
                // not when loginByPhone was called.
                params.add(new StringPair("mobile", getRequestParams().mobile));
                params.add(new StringPair("password", getRequestParams().password));
                params.add(new StringPair("vcode", getRequestParams().vcode));
                HttpTask<LoginResult> task = new HttpTask<>();
                LoginResult result = task.doPost(url, null, params, new LoginResult());
                if (result.isAvailable()) {
                    // Order matters: saveUser sets the user field first, so the callback and the
                    // notifier both receive the newly saved object.
                    saveUser(result.user);
                    if (callback != null) {
                        callback.onSuccess(user);
                    }
                    notifier.notifyLogin(user);
                } else {
                    if (callback != null) {
                        // Failures go to onFailure with the hint built from the server error code
                        // and raw result, and the notifier is not called.
                        callback.onFailure(ErrorManager.getInstance().getErrorHint(result.getErrorCode(), result.getRawResult()));
                    }
                }
            }
        });
    }

    @Override
    public void loginByWechat(AuthListener callback) {
        // Shares postWechatAuth with registerByPhone; the two differ only in the URL posted to.
        postWechatAuth(ApiRequestBuilder.getWechatBindUrl(), callback);
    }

    @Override
    public void registerByPhone(AuthListener callback) {
        postWechatAuth(ApiRequestBuilder.getWechatRegisterUrl(), callback);
    }

    /**
     * Posts mobile, password, vcode, wechatCode and openId from RequestParams to the given URL, so
     * the openId is present only if bindWechat or setOpenId ran first.
     */
    private void postWechatAuth(final String url, final AuthListener callback) {
        HandlerDispatcher dispatcher = (HandlerDispatcher) App.getAppContext().getSystemService("srv_io_handler_network");
        dispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                List<StringPair> params = new ArrayList<>();
                params.addAll(ApiRequestBuilder.getCommonParams());
                params.add(new StringPair("mobile", getRequestParams().mobile));
                params.add(new StringPair("password", getRequestParams().password));
                params.add(new StringPair("vcode", getRequestParams().vcode));
                params.add(new StringPair("wechatCode", getRequestParams().wechatCode));
                params.add(new StringPair("openId", getRequestParams().openId));
                HttpTask<LoginResult> task = new HttpTask<>();
                LoginResult result = task.doPost(url, null, params, new LoginResult());
                if (result.isAvailable()) {
                    saveUser(result.user);
                    if (callback != null) {
                        callback.onSuccess(user);
                    }
                    notifier.notifyLogin(user);
                } else {
                    if (callback != null) {
                        callback.onFailure(ErrorManager.getInstance().getErrorHint(result.getErrorCode(), result.getRawResult()));
                    }
                }
            }
        });
    }

    @Override
    public void resetPassword(final String mobile, final String newPassword, final String passwordCode, final LoginCallback callback) {
        HandlerDispatcher dispatcher = (HandlerDispatcher) App.getAppContext().getSystemService("srv_io_handler_network");
        dispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                String url = ApiRequestBuilder.getResetPasswordUrl();
                List<StringPair> params = new ArrayList<>();
                params.addAll(ApiRequestBuilder.getCommonParams());
                params.add(new StringPair("passwordCode", passwordCode));
                params.add(new StringPair("mobile", mobile));
                params.add(new StringPair("newPassword", newPassword));
                HttpTask<LoginResult> task = new HttpTask<>();
                LoginResult result = task.doPost(url, null, params, new LoginResult());
                // A successful reset also stores the returned user and announces a login, in the
                // same way as the login flows.
                if (result.isAvailable()) {
                    saveUser(result.user);
                    if (callback != null) {
                        callback.onSuccess(user);
                    }
                    notifier.notifyLogin(user);
                } else {
                    // The default network-error text stays when the result has no error code;
                    // otherwise the ErrorManager hint replaces it, and in this branch onError
                    // receives status -999.
                    String errorInfo = "网络连接异常，请稍候再试";
                    if (!TextUtils.isEmpty(result.getErrorCode())) {
                        errorInfo = ErrorManager.getInstance().getErrorHint(result.getErrorCode(), result.getRawResult());
                    }

                    if (callback != null) {
                        callback.onError(errorInfo, -999);
                    }
                }
            }
        });
    }

    @Override
    public void loginByPassword(final String mobile, final String password, final boolean autoLogin, final LoginCallback callback) {
        HandlerDispatcher dispatcher = (HandlerDispatcher) App.getAppContext().getSystemService("srv_io_handler_network");
        dispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                String url = ApiRequestBuilder.getLoginUrl();
                List<StringPair> params = new ArrayList<>();
                params.addAll(ApiRequestBuilder.getCommonParams());
                params.add(new StringPair("mobile", mobile));
                params.add(new StringPair("password", password));
                HttpTask<LoginResult> task = new HttpTask<>();
                LoginResult result = task.doPost(url, null, params, new LoginResult());
                if (result.isAvailable()) {
                    saveUser(result.user);
                    if (callback != null) {
                        callback.onSuccess(user);
                    }
                    notifier.notifyLogin(user);
                } else {
                    String errorInfo = "网络连接异常，请稍候再试";
                    if (!TextUtils.isEmpty(result.getErrorCode())) {
                        errorInfo = ErrorManager.getInstance().getErrorHint(result.getErrorCode(), result.getRawResult());
                    }
                    // With autoLogin set, any failure text is replaced by the auto-login failure
                    // message, so the server hint is not passed on in that case.
                    if (autoLogin) {
                        errorInfo = "自动登录失败";
                    }

                    if (callback != null) {
                        callback.onError(errorInfo, -999);
                    }
                }
            }
        });
    }

    @Override
    public void bindWechat(final String wechatCode, final LoginCallback callback) {
        HandlerDispatcher dispatcher = (HandlerDispatcher) App.getAppContext().getSystemService("srv_io_handler_network");
        dispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                String url = ApiRequestBuilder.getWechatLoginUrl();
                List<StringPair> params = new ArrayList<>();
                params.addAll(ApiRequestBuilder.getCommonParams());
                params.add(new StringPair("wechatCode", wechatCode));
                HttpTask<LoginResult> task = new HttpTask<>();
                LoginResult result = task.doPost(url, null, params, new LoginResult());
                // The openId is stored before the availability check, so a later postWechatAuth
                // sends whatever this call returned, possibly null.
                getRequestParams().setOpenId(result.openId);
                if (result.isAvailable()) {
                    // An available result counts as a login only with status 0; any other status
                    // goes to onError with the unregistered-phone message and that server status,
                    // which lets the caller tell it apart from the -999 network case.
                    if (result.status == 0) {
                        saveUser(result.user);
                        if (callback != null) {
                            callback.onSuccess(user);
                        }
                        notifier.notifyLogin(user);
                    } else {
                        if (callback != null) {
                            callback.onError("手机号未注册", result.status);
                        }
                    }
                } else {
                    String errorInfo = "网络连接异常，请稍候再试";
                    if (!TextUtils.isEmpty(result.getErrorCode())) {
                        errorInfo = ErrorManager.getInstance().getErrorHint(result.getErrorCode(), result.getRawResult());
                    }
                    if (callback != null) {
                        callback.onError(errorInfo, -999);
                    }
                }
            }
        });
    }

    @Override
    public void loginAsGuest(LoginCallback callback) {
        // Runs synchronously on the caller's thread: the guest is a new UserInfo with only userId
        // set, saved like a real user and broadcast as a login.
        UserInfo guest = new UserInfo();
        guest.userId = com.mob.tools.c.e.a(BaseApp.getContext()).h();
        saveUser(guest);
        getUserNotifier().notifyLogin(user);
    }

    @Override
    public void logout(final LogoutListener logoutListener) {
        HandlerDispatcher dispatcher = (HandlerDispatcher) App.getAppContext().getSystemService("srv_io_handler_network");
        dispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (logoutListener != null) {
                    logoutListener.onStart();
                }

                // CookieSyncManager.getInstance throws unless createInstance has run, so the
                // instance is created first; each step has its own try block, so a failure in one
                // still lets the next run.
                try {
                    CookieSyncManager.createInstance(BaseApp.getContext());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    CookieManager.getInstance().removeAllCookie();
                    CookieSyncManager.getInstance().sync();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Stored push data is submitted before the logout request is sent.
                PushService service = (PushService) BaseApp.getContext().getSystemService("com.jens.base.push");
                if (service != null) {
                    service.submitStoredData();
                }

                String url = ApiRequestBuilder.getLogoutUrl();
                HttpTask<Response> task = new HttpTask<>();
                task.doGetWithCache(url, new Response(), -1L);

                // Storing an empty list makes getUser find nothing once the in-memory user is
                // cleared below.
                PrefsHelper.putStringList("user_ifs", new ArrayList<String>());

                // onFinish runs before user is set to null, so code in it still sees the old user
                // through getUser and isLoggedIn.
                if (logoutListener != null) {
                    logoutListener.onFinish();
                }

                // The logout notification carries the old user and is skipped when no user was
                // loaded in memory.
                if (user != null) {
                    getUserNotifier().notifyLogout(user);
                    user = null;
                }
            }
        });
    }

    @Override
    public UserChangeNotifier getUserNotifier() {
        return notifier;
    }

    @Override
    public RequestParams getRequestParams() {
        return params;
    }
}
