/*
 * Turns a JSON reply body into a status, an error code and the server's message, and passes the
 * whole object to parse only when the status is 1. Subclasses therefore read their own fields only
 * from successful replies. A body that is not valid JSON sets status 0 and an empty code. The text
 * shown to the user comes from ErrorManager, looked up by the code and the message.
 */
package com.solsabex.framework.network;

import com.solsabex.framework.error.ErrorManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次请求的结果。服务端返回 {"status":1,"code":"0","message":"","data":{...}}，失败时 status 为 0，
 * code 为错误码，message 为服务端的提示；网络失败时 code 为空。子类在 parse 中读取 data 里自己的字段。
 */
public class Response {
    /**
     * 1 means success; any other value counts as failure, including the 0 that optInt gives when
     * "status" is missing.
     */
    protected int mStatus;
    protected String mErrorCode = "";
    protected String mRawResult;

    public Response() {
    }

    /**
     * 由 HttpTask 调用：读取外层字段，只有成功时才交给子类 parse，失败的返回没有 data。
     */
    void parseResult(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // The outer fields are read first, so isSuccess can decide whether the subclass parse
            // runs.
            readStatus(json);
            if (isSuccess()) {
                parse(json);
            }
        } catch (JSONException e) {
            mStatus = 0;
            mErrorCode = "";
        }
    }

    /**
     * The base version reads the outer fields again. An override receives the whole reply object,
     * not only its "data" part.
     */
    public void parse(JSONObject json) {
        if (json != null) {
            readStatus(json);
        }
    }

    private void readStatus(JSONObject json) {
        mStatus = json.optInt("status");
        // This is an empty string when "code" is absent.
        mErrorCode = json.optString("code");
        // With a null fallback, a reply without "message" leaves this null, so getErrorDescription
        // and getRawResult can return null.
        mRawResult = json.optString("message", null);
    }

    public boolean isSuccess() {
        return mStatus == 1;
    }

    public boolean isAvailable() {
        return isSuccess();
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * 错误码；网络失败时为空。
     */
    public String getErrorCode() {
        return mErrorCode;
    }

    /**
     * 给用户看的错误提示，由 ErrorManager 按错误码与服务端提示给出。
     */
    public String getErrorMessage() {
        // The code is empty after a body that is not JSON, so the hint then depends only on the
        // stored message.
        return ErrorManager.getInstance().getErrorHint(mErrorCode, mRawResult);
    }

    /**
     * 服务端原样返回的提示。
     */
    public String getErrorDescription() {
        return mRawResult;
    }

    /**
     * 服务端原样返回的提示（未经错误码表处理）。
     */
    public String getRawResult() {
        return mRawResult;
    }
}
