/*
 * Runs a download task for a book package and checks the file before reporting success. When the
 * download completes, the file's MD5 must equal the second name part of resourceKey, and the file
 * must then import into the book directory. Only when both checks pass does the base class
 * completion run. On a hash mismatch or import failure the local file is deleted and the listener
 * receives code 2. A failed task result also deletes the file.
 */
package cn.cyvorio.reader.base.utils;

import android.text.TextUtils;

import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.download.DownloadWorker;
import com.solsabex.framework.download.bean.TaskInfo;
import com.solsabex.framework.download.task.BaseDownloadTask;
import com.solsabex.framework.result.TaskResult;
import cn.cyvorio.reader.scale.FileUtils;
import com.solsabex.framework.codec.Md5Util;

import java.io.File;

/**
 * 用于对下载的书籍包做文件完整性校验的类
 */

public class VerifiedDownloadTask extends BaseDownloadTask {
    private String resourceKey;
    private String localPath;

    /**
     * This constructor leaves resourceKey and localPath null, and onDownloadComplete hashes and
     * deletes using them; create copies both from the TaskInfo.
     */
    public VerifiedDownloadTask(TaskInfo boxTask) {
        super(boxTask);
    }

    /**
     * Copies resourceKey and localPath from the TaskInfo so the getters and the verification below
     * have values.
     */
    public static VerifiedDownloadTask create(TaskInfo task) {
        VerifiedDownloadTask downloadTask = new VerifiedDownloadTask(task);
        downloadTask.resourceKey = task.resourceKey;
        downloadTask.localPath = task.localPath;
        return downloadTask;
    }


    @Override
    public String getResourceKey() {
        return resourceKey;
    }

    @Override
    public String getLocalPath() {
        return localPath;
    }

    @Override
    public int getStatus() {
        return super.getStatus();
    }

    @Override
    public int getType() {
        return TYPE_DWONLOAD;
    }

    @Override
    public void onTaskFinished(DownloadWorker downloadWorker, TaskResult result) {
        super.onTaskFinished(downloadWorker, result);
        if (!result.isSuccess()) {
            FileUtils.deleteFile(localPath);
        }
    }


    /**
     * 校验方式：
     * 1、如果下载文件夹有对应压缩包，且md5值对应，解压成功，success
     * 2、1中的md5不对应，刨除压缩包，返回failed
     * 3、如果1中的解压失败，刨除压缩包，failed
     */
    @Override
    public void onDownloadComplete(DownloadWorker worker) {
        //回调
        DownloadTask.TaskListener listener = getTaskListener();
        // The status is set to 7 before hashing, so getStatus returns 7 while the file is being
        // verified.
        setStatus(7);
        String md5 = Md5Util.md5OfFile(localPath);
        // The expected hash is element 1 of the parts that FileUtils.splitNameParts extracts from
        // resourceKey.
        String needMd5 = FileUtils.splitNameParts(resourceKey)[1];
        // On mismatch the file is deleted and the method returns before any import, so the base
        // completion never runs for this task.
        if (!TextUtils.equals(md5, needMd5)) {  //md5值不对，直接删除，结束任务
            FileUtils.deleteFile(localPath);
            if (listener != null) {
                listener.onFinished(this, 2);
            }
            return;
        }
        //解压缩，
        File bookDir = new File(FileUtils.getBookDirPath(resourceKey));

        File sourceFile = new File(FileUtils.getBookFilePath(resourceKey));
        File targetFile = new File(bookDir.getAbsolutePath());
        // The base completion runs only after the import succeeds; an import failure deletes the
        // file and reports code 2 the same way as a hash mismatch.
        if (FileUtils.importFile(sourceFile, targetFile.getAbsolutePath())) {
            super.onDownloadComplete(worker);
        } else {
            FileUtils.deleteFile(localPath);
            if (listener != null) {
                listener.onFinished(this, 2);   //代表本次请求无效
            }
            return;
        }
    }
}
