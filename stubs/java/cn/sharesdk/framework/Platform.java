/*
 * Stand-in for the share SDK's platform class (ShareSDK), which can't be had here: one share
 * target (QQ, QZone, WeChat, WeChat moments). share() hands the content to Android as an
 * ACTION_SEND intent and reports complete, or an error when no app takes it. authorize() stands in
 * for the WeChat sign-in (no such app here): one sign-in account per install, whose code it reports.
 */
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.UUID;

/**
 * 一个分享平台；分享内容以 ACTION_SEND 交给系统
 */
public class Platform {
    /** 回调里的 action：分享 */
    public static final int ACTION_SHARE = 1;
    /** 回调里的 action：授权登录 */
    public static final int ACTION_AUTHORIZE = 2;

    private final String mName;

    public Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * 分享结果回调
     */
    public interface Callback {
        void onComplete(Platform platform, int action, HashMap<String, Object> result);

        void onError(Platform platform, int action, Throwable t);
    }

    /**
     * 把标题和正文交给能接收 text/plain 的应用，没有应用时回调 onError
     */
    public void share(Context context, String title, String text, Callback callback) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        if (context.getPackageManager().queryIntentActivities(send, 0).isEmpty()) {
            callback.onError(this, ACTION_SHARE, new ActivityNotFoundException("no app takes " + mName + " share"));
            return;
        }
        Intent chooser = Intent.createChooser(send, mName);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("title", title);
        result.put("text", text);
        callback.onComplete(this, ACTION_SHARE, result);
    }

    /**
     * 授权登录：本机的登录账号（首次授权时生成并保存）以 "code" 交给 onComplete
     */
    public void authorize(Context context, Callback callback) {
        SharedPreferences prefs = context.getSharedPreferences("sign_in_" + mName, Context.MODE_PRIVATE);
        String code = prefs.getString("code", null);
        if (code == null) {
            code = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("code", code).apply();
        }
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("code", code);
        callback.onComplete(this, ACTION_AUTHORIZE, result);
    }
}
