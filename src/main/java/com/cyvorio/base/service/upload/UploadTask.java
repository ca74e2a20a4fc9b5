/*
 * Mutable pair of a caller-defined type code and the local file path to upload.
 */
package com.cyvorio.base.service.upload;

/**
 * 一个上传任务：类型与本地文件路径
 */
public class UploadTask {
    public int type;
    public String path;

    public UploadTask(int type, String path) {
        this.type = type;
        this.path = path;
    }
}
