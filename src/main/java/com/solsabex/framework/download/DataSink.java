/*
 * Destination contract driven by a downloader; each boolean return lets the sink stop the
 * download, and release is the closing step that receives the outcome code whether the download
 * worked or not.
 */
package com.solsabex.framework.download;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 下载数据的接收端。下载时依次调用prepare、open、write、finish、flush，最后release；
 * 任一步返回false即中断下载
 */
public interface DataSink {

    boolean prepare(String destPath);

    /**
     * @param offset 本次数据在整个文件中的起始位置
     * @param length 整个文件的长度
     */
    boolean open(long offset, long length);

    boolean write(byte[] bytes, int offset, int length);

    boolean finish();

    boolean flush();

    boolean copy(InputStream src, OutputStream dst, int compression, String md5, String key,
                 long uncompressedSize, boolean indexHTML, boolean compressToEnd);

    /**
     * @param errCode 0 成功，否则为错误码
     */
    void release(int errCode);
}
