/*
 * Holds one success flag, fixed when the result is created.
 */
package com.solsabex.framework.result;

/**
 * 任务执行结果
 */
public class TaskResult {
    private boolean mSuccess;

    public TaskResult(boolean success) {
        mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
