package com.solsabex.framework.service.messenger;

import android.os.Bundle;

import com.solsabex.framework.audio.bean.AudioItem;

/**
 * 信令服务通知接口--处理相应的业务
 */
public interface MessengerCallback {
    /**
     * 处理音频播放服务信令--根据实际业务音频进行不同的业务处理
     *
     * @param what 信令指令
     * @param audioItem 指定的音频实例
     * @param data 信令配置参数
     */
    void onMessage(int what, AudioItem audioItem, Bundle data);

    /**
     * 注入相应的信号请求解析实例
     *
     * @param provider 具体实例
     */
    void attach(MessengerProvider provider);

    /**
     * 注销信号实例
     */
    void detach();
}
