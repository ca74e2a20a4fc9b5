/*
 * Uploads a file in two steps on a new thread. A subclass supplies an upload token, then the whole
 * file is POSTed to /upload on the same host as the token URL, with the token and file name in the
 * query. The storage reply's key is joined to the token's domainName to form the file's address.
 * Subclasses define the token URLs and how a token is requested; this class owns threading and
 * callbacks.
 */
package com.cyvorio.base.service.upload;

import android.text.TextUtils;

import com.cyvorio.base.auth.AuthToken;
import com.solsabex.framework.utils.IoUtils;
import com.solsabex.framework.utils.MainThreadUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 上传服务：先向服务器取上传凭证，再把文件 POST 到存储服务（与凭证接口同一主机的 /upload），
 * 成功后的地址为 凭证的 domainName + "/" + 存储返回的 key
 */
public abstract class TokenProvider implements UploadService {

    public abstract String getTokenUrl();

    public abstract String getSecondaryTokenUrl();

    public abstract AuthToken requestAuthToken(UploadTask task);

    @Override
    public void upload(final UploadTask task, final UploadListener listener) {
        // Called on the caller's thread before any work, so the caller can show that the upload
        // began at once.
        listener.onUploadStart(task);
        new Thread() {
            @Override
            public void run() {
                super.run();
                doUpload(task, listener);
            }
        }.start();
    }

    private void doUpload(final UploadTask task, final UploadListener listener) {
        // Runs on the upload thread, so the subclass may block on a network call here.
        AuthToken token = requestAuthToken(task);
        if (token == null || TextUtils.isEmpty(token.token)) {
            // Code -1 marks local failures; info carries the token's error message when a token
            // object came back.
            listener.onUploadError(task, -1, "no upload token", token == null ? "" : token.getErrorMessage());
            return;
        }
        HttpURLConnection conn = null;
        try {
            File file = new File(task.path);
            InputStream in = new FileInputStream(file);
            // The whole file is read into memory before the request is opened.
            byte[] body = IoUtils.readBytes(in);
            in.close();
            URL tokenUrl = new URL(getTokenUrl());
            // Only the token URL's protocol, host and port are kept; a port of -1 (none given)
            // makes URL use the protocol default. The file name becomes the storage key, e.g.
            // key=photo.jpg.
            URL url = new URL(tokenUrl.getProtocol(), tokenUrl.getHost(), tokenUrl.getPort(), "/upload?token="
                    + URLEncoder.encode(token.token, "UTF-8") + "&key=" + URLEncoder.encode(file.getName(), "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // Reported once, as 1.0, after the full body is written; there are no partial steps.
            listener.onUploadProgress(task, 1.0);
            // HttpURLConnection throws on error status codes, so those replies end in the catch
            // block rather than here.
            String reply = new String(IoUtils.readBytes(conn.getInputStream()), "UTF-8");
            String key = new JSONObject(reply).optString("key");
            if (TextUtils.isEmpty(key)) {
                // A reply without a key counts as failure, passing the HTTP status, the reply's
                // message field and the raw reply.
                listener.onUploadError(task, conn.getResponseCode(), new JSONObject(reply).optString("message"), reply);
            } else {
                // 成功在主线程回调：调用方接着在界面上发请求
                final String address = token.domainName + "/" + key;
                MainThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadSuccess(task, address);
                    }
                });
            }
        } catch (Exception e) {
            // String.valueOf turns a null exception message into "null", so listeners never get
            // null here.
            listener.onUploadError(task, -1, String.valueOf(e.getMessage()), "");
        } finally {
            if (conn != null) {
                // Releases the connection on both success and failure, once it was opened.
                conn.disconnect();
            }
        }
    }
}
