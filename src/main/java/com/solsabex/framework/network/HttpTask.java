/*
 * Blocking HTTP client where each public overload funnels into send, differing only in headers,
 * content type and body. send escapes the url, performs a GET or POST, reads the whole response as
 * UTF-8 text and hands it to the caller's result through parseResult; if no text was read it sets
 * status 0 instead. The result object is passed in and returned so the concrete Response subtype
 * reaches the caller unchanged.
 */
package com.solsabex.framework.network;

import com.solsabex.framework.download.net.UrlParamEncoder;
import com.solsabex.framework.pair.StringPair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 阻塞式的 http 请求，在工作线程里调用；每个方法把返回解析进传入的结果对象并返回它。
 * 网络失败时结果的 status 为 0、错误码为空。
 */
public class HttpTask<T extends Response> {

    private static final int TIMEOUT = 15000;

    private static final String TYPE_JSON = "application/json; charset=utf-8";

    private static final String TYPE_FORM = "application/x-www-form-urlencoded; charset=utf-8";

    /**
     * request, get, doGet and execute are identical GETs with no headers.
     */
    public <R extends T> R request(String url, R result) {
        return send(url, null, null, null, result);
    }

    public <R extends T> R get(String url, R result) {
        return send(url, null, null, null, result);
    }

    public <R extends T> R doGet(String url, R result) {
        return send(url, null, null, null, result);
    }

    public <R extends T> R execute(String url, R result) {
        return send(url, null, null, null, result);
    }

    /**
     * cacheTime 为缓存时间，-1 表示不缓存（调用方都传 -1）。
     */
    public <R extends T> R request(String url, R result, long cacheTime) {
        return send(url, null, null, null, result);
    }

    public <R extends T> R requestWithCacheTime(String url, R result, long cacheTime) {
        return send(url, null, null, null, result);
    }

    public <R extends T> R doGetWithCache(String url, R result, long cacheTime) {
        return send(url, null, null, null, result);
    }

    /**
     * POST 一段 json 文本。
     */
    public <R extends T> R request(String url, String body, R result) {
        // Sent as application/json in UTF-8; body is the raw json string.
        return send(url, null, TYPE_JSON, body, result);
    }

    public <R extends T> R post(String url, String body, R result) {
        return send(url, null, TYPE_JSON, body, result);
    }

    /**
     * POST 表单。
     */
    public <R extends T> R post(String url, List<StringPair> params, R result) {
        // params are form-encoded by UrlParamEncoder before sending.
        return send(url, null, TYPE_FORM, UrlParamEncoder.encodeParams(params), result);
    }

    /**
     * Same form POST with extra request headers; doPost behaves identically.
     */
    public <R extends T> R post(String url, StringPair[] headers, List<StringPair> params, R result) {
        return send(url, headers, TYPE_FORM, UrlParamEncoder.encodeParams(params), result);
    }

    public <R extends T> R doPost(String url, StringPair[] headers, List<StringPair> params, R result) {
        return send(url, headers, TYPE_FORM, UrlParamEncoder.encodeParams(params), result);
    }

    /**
     * body 为空时发 GET，否则以 type 发 POST。
     */
    private <R extends T> R send(String url, StringPair[] headers, String type, String body, R result) {
        String text = null;
        HttpURLConnection conn = null;
        try {
            // The url is escaped first so values with spaces or Chinese characters still form a
            // valid URL; a malformed url throws and ends in the status-0 path.
            conn = (HttpURLConnection) new URL(escape(url)).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (headers != null) {
                for (StringPair header : headers) {
                    // setRequestProperty replaces earlier values, so a repeated header name keeps
                    // the last one, and a caller's Content-Type is overwritten for POSTs.
                    conn.setRequestProperty(header.getFirst(), header.getSecond());
                }
            }
            // POST is chosen by a non-null type, not by the body: the json overloads with a null
            // body still POST an empty entity.
            if (type != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", type);
                OutputStream out = conn.getOutputStream();
                // A null body is written as zero bytes.
                out.write((body == null ? "" : body).getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // Status 400 and above reads the error stream, so the server's error body is still
            // parsed; a null error stream leaves text null.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                // Decoded as UTF-8 whatever charset the response declares.
                text = bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            // Any failure, timeouts after 15 s included, is printed and leaves text null.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // An empty but readable body still counts as text and is parsed; only a missing body or an
        // exception leads to setStatus(0).
        if (text != null) {
            result.parseResult(text);
        } else {
            result.setStatus(0);
        }
        return result;
    }

    /**
     * 调用方把参数值原样拼进 url（中文、空格），这里把 url 中不能出现的字符按 UTF-8 转义。
     */
    private static String escape(String url) throws Exception {
        // Works on UTF-8 bytes so each non-ASCII character becomes several %XX triples, e.g. a
        // space becomes %20 and 中 becomes %E4%B8%AD; % itself is kept, so already-encoded
        // sequences pass through unchanged.
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes("UTF-8")) {
            // Masking turns negative Java bytes into 0..255 before the comparisons.
            int c = b & 0xff;
            // Escapes control bytes and space, DEL and every byte from 0x80 up, plus the listed
            // characters; ?, & and = are kept so the query structure survives.
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                sb.append('%').append(String.format("%02X", c));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
