/*
 * Contract for the account system: reading and persisting the current user, the phone, password,
 * WeChat and guest login flows, password reset, logout, the notifier for login and logout changes,
 * and the shared RequestParams holder.
 */
package cn.cyvorio.reader.account;

import cn.cyvorio.reader.base.model.UserInfo;

import com.solsabex.framework.service.ServiceCallback;

/**
 * 账户系统
 */
public interface AccountService extends ServiceCallback {

    boolean isLoggedIn();

    UserInfo getUser();

    void saveUser(UserInfo userInfo);

    void loginAsGuest(LoginCallback callback);

    void loginByPhone(AuthListener authListener);

    void loginByPassword(String mobile, String password, boolean autoLogin, LoginCallback callback);

    void loginByWechat(AuthListener authListener);

    void bindWechat(String wechatCode, LoginCallback callback);

    void resetPassword(String mobile, String newPassword, String passwordCode, LoginCallback callback);

    void registerByPhone(AuthListener authListener);

    void logout(LogoutListener logoutListener);

    UserChangeNotifier getUserNotifier();

    /**
     * Returns the implementation's nested holder, whose fields the phone and WeChat flows read
     * when their request runs.
     */
    AccountServiceImpl.RequestParams getRequestParams();

}
