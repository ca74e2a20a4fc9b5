package com.solsabex.framework.service.event;

import com.solsabex.framework.service.ServiceCallback;

/**
 * Accepts runnables to run on a dispatcher's thread.
 */
public interface HandlerDispatcher extends ServiceCallback {

    /**
     * 派发 runnable 消息
     *
     * @param runnable 当前派发消息
     */
    void post(Runnable runnable);
}
