/*
 * Downloads a URL into a DataSink while blocking, with optional extra request headers and resume
 * from a byte offset. download wraps transfer in the sink's lifecycle: prepare comes before any
 * network access, then finish on success or release with the error code on failure, and flush in
 * every case once prepare has passed. transfer gives each failure point its own HttpResult code
 * and keeps the HTTP status once it is known, so callers can tell URL, connect, timeout, HTTP,
 * sink and read failures apart.
 */
package com.solsabex.framework.net;

import com.solsabex.framework.download.DataSink;
import com.solsabex.framework.pair.StringPair;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 阻塞式下载：把 url 的内容写进 DataSink，start 大于 0 时从该位置续传。
 */
public class HttpClient {

    /**
     * @param start 续传的起始字节（DownloadWorker 传入已下载的大小）
     */
    public HttpResult download(String url, int timeoutSec, int start, DataSink sink, StringPair[] headers) {
        if (!sink.prepare(url)) {
            // Nothing has been opened yet, so no other sink call is made.
            return new HttpResult(HttpResult.ERROR_PREPARE, 0);
        }
        HttpResult result = transfer(url, timeoutSec, start, sink, headers);
        // A sink that fails finish turns a good transfer into ERROR_FINISH, and the release below
        // then runs with that code.
        if (result.isSuccess() && !sink.finish()) {
            result.code = HttpResult.ERROR_FINISH;
        }
        if (!result.isSuccess()) {
            sink.release(result.code);
        }
        // flush runs after a failure as well, but it can only downgrade a result that is still
        // successful; a failed result keeps its original code.
        if (!sink.flush() && result.isSuccess()) {
            result.code = HttpResult.ERROR_FINISH;
        }
        return result;
    }

    private HttpResult transfer(String url, int timeoutSec, int start, DataSink sink, StringPair[] headers) {
        HttpURLConnection conn = null;
        int status = 0;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutSec * 1000);
            conn.setReadTimeout(timeoutSec * 1000);
            if (headers != null) {
                for (StringPair header : headers) {
                    conn.setRequestProperty(header.getFirst(), header.getSecond());
                }
            }
            // Asks for the bytes from start to the end; for example, start 1000 sends
            // "bytes=1000-".
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            // A timeout or other failure while connecting or reading the status line gets its own
            // code, with status 0.
            try {
                status = conn.getResponseCode();
            } catch (SocketTimeoutException e) {
                return new HttpResult(HttpResult.ERROR_TIMEOUT, 0);
            } catch (IOException e) {
                return new HttpResult(HttpResult.ERROR_CONNECT, 0);
            }
            // Only a 206 reply honours the Range header. A 200 reply carries the whole body, so
            // writing restarts at offset 0 even when start was positive.
            long offset = status == HttpURLConnection.HTTP_PARTIAL ? start : 0;
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                return new HttpResult(HttpResult.ERROR_HTTP, status);
            }
            long length = conn.getContentLength();
            // The sink receives the absolute end position: offset 1000 with a Content-Length of
            // 500 opens (1000, 1500), and an unknown length is passed as -1 rather than offset -
            // 1.
            if (!sink.open(offset, length < 0 ? -1 : offset + length)) {
                return new HttpResult(HttpResult.ERROR_ABORTED, status);
            }
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            try {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // A sink that refuses a write ends the transfer; the input stream is still
                    // closed by the finally block.
                    if (!sink.write(buffer, 0, n)) {
                        return new HttpResult(HttpResult.ERROR_ABORTED, status);
                    }
                }
            } finally {
                in.close();
            }
            return new HttpResult(HttpResult.OK, status);
        } catch (MalformedURLException e) {
            return new HttpResult(HttpResult.ERROR_URL, status);
        } catch (SocketTimeoutException e) {
            return new HttpResult(HttpResult.ERROR_TIMEOUT, status);
        } catch (IOException e) {
            return new HttpResult(HttpResult.ERROR_READ, status);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
