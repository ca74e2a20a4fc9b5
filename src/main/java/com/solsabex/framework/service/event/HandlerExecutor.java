/*
 * Runs posted Runnables one at a time on a dedicated HandlerThread named by the constructor
 * argument. Messages sent to the handler reach dispatchMessage, whose body is empty. The thread
 * starts in the constructor, so every instance owns a running thread.
 */
package com.solsabex.framework.service.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 *事件派发器<br>
 * 在独立的线程中执行投递的任务
 */
public class HandlerExecutor implements HandlerDispatcher {

    private Handler handler;

    /**
     * 根据事件响应线程名称创建相应的事件派发器实例
     *
     * @param name 事件响应线程名称
     */
    public HandlerExecutor(String name) {
        HandlerThread runner = new HandlerThread(name);
        runner.start();

        // The handler is bound to the new thread's looper, so posted work runs there and not on
        // the caller's thread.
        handler = new Handler(runner.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                HandlerExecutor.this.dispatchMessage(msg);
            }
        };
    }

    @Override
    public void post(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    private void dispatchMessage(Message msg) {
    }
}
