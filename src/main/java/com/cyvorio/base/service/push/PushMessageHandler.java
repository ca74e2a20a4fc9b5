/*
 * Only logs each incoming push message under the "push" tag and shows nothing to the user.
 */
package com.cyvorio.base.service.push;

import com.solsabex.framework.log.Logger;

/**
 * 处理推送广播带来的消息；通知栏由 NotificationReceiver 负责
 */
public class PushMessageHandler {

    public void handleMessage(String msg) {
        Logger.log("push", "PushMessageHandler msg=" + msg);
    }
}
