/*
 * Told by UserChangeNotifier when a user logs in or out, and receives that user.
 */
package cn.cyvorio.reader.account;

import cn.cyvorio.reader.base.model.UserInfo;

public interface UserChangeListener {

    void onLogin(UserInfo userInfo);
    void onLogout(UserInfo userInfo);

}
