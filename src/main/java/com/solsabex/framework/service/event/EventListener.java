package com.solsabex.framework.service.event;

import android.os.Bundle;

/**
 * 事件监听，用于派发后相应的通知处理
 */
public interface EventListener {

    /**
     * 根据指定的 action 和参数 bundle 处理相应的业务
     *
     * @param action 业务处理标记
     * @param bundle 业务处理需要的参数
     * @return 返回 true 时停止派发后续事件
     */
    boolean onEvent(String action, Bundle bundle);
}
