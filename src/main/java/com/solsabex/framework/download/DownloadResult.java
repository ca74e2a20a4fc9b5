/*
 * Mutable outcome holder filled in after a download; isSuccess only reads the success field.
 */
package com.solsabex.framework.download;

/**
 * 一次下载的结果
 */
public class DownloadResult {
    public boolean success;
    /**
     * 服务器返回的内容长度，未知时为-1
     */
    public long contentLength = -1;

    public boolean isSuccess() {
        return success;
    }
}
