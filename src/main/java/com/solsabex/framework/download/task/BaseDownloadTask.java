/*
 * Adapts a TaskInfo to the DownloadTask base: url and save path come from the info, and the
 * completion callbacks are split into hooks. On success onTaskFinished runs first and then
 * onDownloadComplete, which by default finishes through the base class; subclasses can override it
 * to defer or replace that step.
 */
package com.solsabex.framework.download.task;

import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.download.DownloadWorker;
import com.solsabex.framework.download.bean.TaskInfo;
import com.solsabex.framework.net.HttpResult;
import com.solsabex.framework.result.TaskResult;

/**
 * 按TaskInfo下载单个资源的任务；下载结束时先回调onTaskFinished，成功时再经onDownloadComplete完成任务
 */
public class BaseDownloadTask extends DownloadTask {
    /**
     * Fixed value that getType returns for every instance.
     */
    public static final int TYPE_DWONLOAD = 1;

    private TaskInfo mInfo;

    public BaseDownloadTask(TaskInfo info) {
        super(info.key);
        mInfo = info;
    }

    public String getResourceKey() {
        return mInfo.resourceKey;
    }

    public String getLocalPath() {
        return mInfo.localPath;
    }

    /**
     * getStatus, setStatus and getTaskListener forward to the inherited state and listener
     * accessors under other names.
     */
    public int getStatus() {
        return getState();
    }

    public void setStatus(int status) {
        setState(status);
    }

    public int getType() {
        return TYPE_DWONLOAD;
    }

    public TaskListener getTaskListener() {
        return getListener();
    }

    @Override
    public String getUrl() {
        return getResourceKey();
    }

    @Override
    public String getSavePath() {
        return getLocalPath();
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void onComplete(DownloadWorker worker) {
        // Order matters: onTaskFinished sees the result before the base completion runs inside
        // onDownloadComplete.
        onTaskFinished(worker, new TaskResult(true));
        onDownloadComplete(worker);
    }

    @Override
    public void onError(DownloadWorker worker, HttpResult error) {
        // Failures skip onDownloadComplete; onTaskFinished gets a false result, then the base
        // error handling runs with the original HttpResult.
        onTaskFinished(worker, new TaskResult(false));
        super.onError(worker, error);
    }

    /**
     * 下载结束（成功或失败）
     */
    public void onTaskFinished(DownloadWorker worker, TaskResult result) {
    }

    /**
     * 文件已下载完成，子类可在此校验后再完成任务
     */
    public void onDownloadComplete(DownloadWorker worker) {
        // An override that does not call this leaves the base DownloadTask without its completion
        // call.
        super.onComplete(worker);
    }
}
