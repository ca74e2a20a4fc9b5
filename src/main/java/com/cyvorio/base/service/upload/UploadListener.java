/*
 * Callbacks for one upload task; each carries the task, so one listener can serve several uploads.
 * Error and cancel share a code, message and extra info string.
 */
package com.cyvorio.base.service.upload;

/**
 * 上传回调；onUploadStart 在调用线程、onUploadSuccess 在主线程，其余在上传线程回调
 */
public interface UploadListener {
    void onUploadStart(UploadTask task);

    void onUploadProgress(UploadTask task, double progress);

    void onUploadSuccess(UploadTask task, String url);

    void onUploadError(UploadTask task, int code, String message, String info);

    void onUploadCancel(UploadTask task, int code, String message, String info);
}
