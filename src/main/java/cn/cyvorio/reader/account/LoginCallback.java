/*
 * Like AuthListener, but errors arrive through onError with a text and a status code.
 */
package cn.cyvorio.reader.account;

import cn.cyvorio.reader.base.model.UserInfo;

public interface LoginCallback {

    void onStart();
    void onSuccess(UserInfo userInfo);
    void onError(String error, int status);

}
