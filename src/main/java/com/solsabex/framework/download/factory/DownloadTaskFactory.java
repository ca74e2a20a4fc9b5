/*
 * Process-wide singleton that turns a stored download record into a task, copying key, url and
 * save path into a TaskInfo. The extra column selects the task type: the marker string hands off
 * to VerifiedDownloadTask, anything else, null included, gets a plain BaseDownloadTask.
 */
package com.solsabex.framework.download.factory;

import cn.cyvorio.reader.base.utils.VerifiedDownloadTask;

import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.download.bean.TaskInfo;
import com.solsabex.framework.download.db.DownloadInfo;
import com.solsabex.framework.download.task.BaseDownloadTask;

/**
 * 按下载记录创建下载任务；书籍包（"read_book_task"）用校验md5并解压的任务
 */
public class DownloadTaskFactory {
    private static DownloadTaskFactory instance = new DownloadTaskFactory();

    public static DownloadTaskFactory getInstance() {
        return instance;
    }

    public DownloadTask create(DownloadInfo info) {
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.key = info.key;
        taskInfo.resourceKey = info.url;
        taskInfo.localPath = info.savePath;
        // Constant first, so a null extra falls through instead of throwing.
        if ("read_book_task".equals(info.extra)) {
            return VerifiedDownloadTask.create(taskInfo);
        }
        return new BaseDownloadTask(taskInfo);
    }
}
