package com.solsabex.framework.service.messenger;

import android.os.Messenger;

import com.solsabex.framework.service.ServiceCallback;

/**
 * 服务请求信令解析器
 */
public interface MessengerProvider extends ServiceCallback {
    /**
     * 获取信令实例
     *
     * @return 信令实例
     */
    Messenger getMessenger();

    /**
     * 注入信令接收实例
     *
     * @param messengerCallback 信令接收实例
     */
    void setCallback(MessengerCallback messengerCallback);
}
