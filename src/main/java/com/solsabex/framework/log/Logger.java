/*
 * Static logging front end: the d, debug and log variants all go through d, which checks the
 * debuggable flag on every call, while e and error always write.
 */
package com.solsabex.framework.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.solsabex.framework.utils.BaseApp;

/**
 * 日志工具：调试信息只在可调试的安装包中输出，错误总是输出。
 */
public class Logger {

    private static final String DEFAULT_TAG = "Logger";

    /**
     * 应用是否为可调试包（android:debuggable），决定调试日志和调试入口是否开启。
     */
    public static boolean isEnabled() {
        Context context = BaseApp.getContext();
        // False when BaseApp has no context yet, so debug logs written that early are dropped.
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String msg) {
        if (isEnabled()) {
            // String.valueOf prints a null message as "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void e(String tag, Throwable tr) {
        // The throwable's toString becomes the message and its stack trace is appended.
        Log.e(tag, String.valueOf(tr), tr);
    }

    public static void error(String tag, Throwable tr) {
        e(tag, tr);
    }
}
