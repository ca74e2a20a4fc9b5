package com.cyvorio.base.service.upload;

/**
 * 上传回调；除 onUploadStart 外都在上传线程回调
 */
public interface UploadListener {
    void onUploadStart(UploadTask task);

    void onUploadProgress(UploadTask task, double progress);

    void onUploadSuccess(UploadTask task, String url);

    void onUploadError(UploadTask task, int code, String message, String info);

    void onUploadCancel(UploadTask task, int code, String message, String info);
}
