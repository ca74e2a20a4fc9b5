/*
 * Push contract on top of ServiceCallback: initPush starts push, after which a client id can be
 * submitted to the server or a stored one resent.
 */
package com.cyvorio.base.service.push;

import android.content.Context;

import com.solsabex.framework.service.ServiceCallback;

public interface PushService extends ServiceCallback {
    void initPush(Context activity, final String cid);
    /**
     * 把推送的一些信息上传到服务器，与用户，推送id进行绑定
     */
    void submitClientData(String cid);

    /**
     * 将已保存的推送信息提交到服务器
     */
    void submitStoredData();
}
