package com.solsabex.framework.service.event;

import com.solsabex.framework.service.ServiceCallback;

/**
 * Ordered chain of event listeners. Adding the same listener twice keeps only the first entry.
 */
public interface ListenerChain extends ServiceCallback {
    /**
     * 注册相应的事件监听
     *
     * @param listener 事件监听接口
     */
    void addListener(EventListener listener);

    /**
     * 移除指定的事件监听
     *
     * @param listener 事件监听接口
     */
    void removeListener(EventListener listener);
}
