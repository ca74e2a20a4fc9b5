/*
 * One row of the download table; DownloadTable maps each field to a column of matching name.
 */
package com.solsabex.framework.download.db;

import com.solsabex.framework.database.BaseItem;

/**
 * 下载记录
 */
public class DownloadInfo extends BaseItem {
    public String key;
    public String url;
    public String savePath;
    public String extra;
    /**
     * 任务状态，6 为下载完成
     */
    public int state;
    public long downloadedSize;
    public long totalSize;
}
