/*
 * Queues a Runnable on the Android main thread through a new Handler on each call.
 */
package com.d.a.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreads {
    public MainThreads() {
    }

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
