/*
 * Mutable holder passed into a download task to name, locate and store one resource.
 */
package com.solsabex.framework.download.bean;

/**
 * 下载任务描述：任务key、资源地址和本地保存路径
 */
public class TaskInfo {
    public String key;
    public String resourceKey;
    public String localPath;
}
