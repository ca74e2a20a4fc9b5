/*
 * Stand-in for the analytics SDK's event recorder (Umeng), which can't be had here: events and
 * error texts go to the Android log instead of an analytics server.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * 统计事件记录：写入日志
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void reportError(Context context, String error) {
        Log.w(TAG, "error " + error);
    }
}
