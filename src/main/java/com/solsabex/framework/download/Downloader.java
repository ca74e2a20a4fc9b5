/*
 * Fetches a URL with a single GET and streams the body into a DataSink, calling the sink in this
 * order: prepare, open, write repeatedly, finish, flush, release. transfer owns the connection and
 * the byte loop, while download decides the overall outcome and always ends a prepared sink with
 * flush and release. The result records the success flag and the content length the server
 * reported.
 */
package com.solsabex.framework.download;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把一个url的内容整体下载到DataSink
 */
public class Downloader {

    /**
     * @param url     下载地址
     * @param timeout 连接和读取超时，单位秒
     * @param sink    数据接收端
     */
    public DownloadResult download(String url, int timeout, DataSink sink) {
        DownloadResult result = new DownloadResult();
        // A sink that refuses prepare gets no further calls, and the result keeps its default
        // fields.
        if (!sink.prepare(url)) {
            return result;
        }
        // Because of the short-circuit, finish runs only when the transfer succeeded.
        result.success = transfer(url, timeout, sink, result) && sink.finish();
        // flush comes first in the expression so that it also runs after a failed transfer; a
        // failed flush fails the result too.
        result.success = sink.flush() && result.success;
        // The release code is 0 on success and -1 otherwise.
        sink.release(result.success ? 0 : -1);
        return result;
    }

    private boolean transfer(String url, int timeout, DataSink sink, DownloadResult result) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Seconds are turned into milliseconds: a timeout of 30 gives 30000 ms for both
            // connecting and reading.
            connection.setConnectTimeout(timeout * 1000);
            connection.setReadTimeout(timeout * 1000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength returns -1 when the length is unknown, and that value is passed to
            // open unchanged.
            result.contentLength = connection.getContentLength();
            if (!sink.open(0, result.contentLength)) {
                return false;
            }
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                // The loop ends when the stream reports end of data with -1, and reaching that
                // point counts as a complete transfer.
                for (int count; (count = in.read(buffer)) > 0; ) {
                    if (!sink.write(buffer, 0, count)) {
                        return false;
                    }
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
