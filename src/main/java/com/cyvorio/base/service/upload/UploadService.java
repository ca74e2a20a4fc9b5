/*
 * Single entry point for uploading; results arrive through the given listener.
 */
package com.cyvorio.base.service.upload;

/**
 * 文件上传服务（"com.cyvorio.service.upload_qiniu"）
 */
public interface UploadService {
    void upload(UploadTask task, UploadListener listener);
}
