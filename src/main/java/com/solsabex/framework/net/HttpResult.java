/*
 * Outcome value: code is OK or one of the negative reason constants, and httpStatus keeps the
 * server status separately so a failure such as ERROR_HTTP can still show which status came back.
 */
package com.solsabex.framework.net;

/**
 * HttpClient 下载的结果：code 为 0 表示成功，负数为失败原因。
 */
public class HttpResult {

    public static final int OK = 0;
    /** 连不上服务器 */
    public static final int ERROR_CONNECT = -1;
    /** 超时 */
    public static final int ERROR_TIMEOUT = -2;
    /** url 不合法 */
    public static final int ERROR_URL = -3;
    /** 服务器返回的状态不是 200/206 */
    public static final int ERROR_HTTP = -4;
    /** 传输中断 */
    public static final int ERROR_READ = -5;
    /** 写入目标打不开 */
    public static final int ERROR_PREPARE = -6;
    /** 写入目标收尾失败 */
    public static final int ERROR_FINISH = -7;
    /** 写入目标中止了下载（取消） */
    public static final int ERROR_ABORTED = -8;

    public int code;

    /** 服务器返回的 http 状态，没有连上时为 0 */
    public int httpStatus;

    public HttpResult(int code, int httpStatus) {
        this.code = code;
        this.httpStatus = httpStatus;
    }

    /**
     * Only code decides success; httpStatus is not checked, so a 206 with code OK counts as
     * success.
     */
    public boolean isSuccess() {
        return code == OK;
    }
}
