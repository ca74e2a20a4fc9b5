/*
 * Receives onStart, then either onSuccess with the saved user or onFailure with error text.
 */
package cn.cyvorio.reader.account;

import cn.cyvorio.reader.base.model.UserInfo;

public interface AuthListener {

    void onStart();
    void onSuccess(UserInfo userInfo);
    void onFailure(String e);

}
