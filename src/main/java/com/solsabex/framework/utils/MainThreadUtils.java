/*
 * Runs work on the Android main thread through one shared Handler bound to the main Looper. Plain
 * posts are wrapped so that a thrown error is printed instead of crashing the loop.
 * postLatestDelayed keeps only the newest pending task. scheduleRetry drives a countdown: each
 * delivered message calls execute and reschedules itself with one fewer retry until onFinished
 * runs.
 */
package com.solsabex.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainThreadUtils {
    private static final int MSG_WHAT_COMMON_TASK = 0x001;

    private static final int MSG_WHAT_RETRY_TASK = 0x002;

    /**
     * Created against Looper.getMainLooper(), so every message below is handled on the main thread
     * whatever thread sent it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case MSG_WHAT_COMMON_TASK:
                    Runnable task = (Runnable) msg.obj;
                    runSafely(task);
                    break;

                case MSG_WHAT_RETRY_TASK:
                    RetryTask retryTask = (RetryTask) msg.obj;
                    // Failures in execute are dropped so the countdown still advances; with delay
                    // 500 and count 3, execute runs at about 500, 1000 and 1500 ms, and the third
                    // reschedule with count 0 calls onFinished.
                    try {
                        retryTask.execute();
                    } catch (Exception e) {
                    }
                    scheduleRetry(retryTask, msg.arg1, --msg.arg2);
                    break;
            }
        }

        /**
         * Run a runnable safely without impact on other tasks.
         */
        public void runSafely(Runnable r) {
            // Catches Exception only, so an Error thrown by the task still reaches the Looper.
            try {
                r.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Run a runnable safely without impact on other tasks.
     */
    public static final boolean post(Runnable r) {
        if (mainHandler == null) {
            return false;
        }
        return mainHandler.post(new SafeRunnable(r));
    }

    public static final boolean postDelayed(Runnable r, long delay) {
        if (mainHandler == null) {
            return false;
        }
        return mainHandler.postDelayed(new SafeRunnable(r), delay);
    }

    public static void postLatestDelayed(Runnable r, int delay) {
        if (mainHandler != null) {
            // Every pending common task is dropped first, so only the last call survives: two
            // calls 100 ms apart with delay 300 run just the second task.
            mainHandler.removeMessages(MSG_WHAT_COMMON_TASK);
            Message m = Message.obtain();
            m.what = MSG_WHAT_COMMON_TASK;
            m.obj = r;
            m.arg1 = delay;
            mainHandler.sendMessageDelayed(m, delay);
        }
    }

    /**
     * Schedule a retry task that will be executed after delayMillis;
     * onFinished is called once retryCount reaches zero.
     */
    public static void scheduleRetry(RetryTask task, int delayMillis, int retryCount) {
        if (mainHandler == null || task == null) {
            return;
        }

        // This cancels any pending retry message, including one for a different RetryTask, so only
        // one retry chain is active at a time.
        mainHandler.removeMessages(MSG_WHAT_RETRY_TASK);
        // A count of zero finishes at once without ever calling execute.
        if (retryCount == 0) {
            task.onFinished();
        } else {
            Message m = Message.obtain();
            m.what = MSG_WHAT_RETRY_TASK;
            m.obj = task;
            m.arg1 = delayMillis;
            m.arg2 = retryCount;

            mainHandler.sendMessageDelayed(m, delayMillis);
        }
    }


    private static Object lock = new Object();



    /**
     * Catches Throwable, which is wider than the handler's own guard, and does nothing when built
     * with null.
     */
    static public class SafeRunnable implements Runnable {

        private Runnable task;

        public SafeRunnable(Runnable r) {
            task = r;
        }

        @Override
        public void run() {
            if (task != null) {
                try {
                    task.run();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static public interface RetryTask {
        /**
         * Will be called on the main thread when the retry task is touched.
         */
        public void execute();

        /**
         * Will be called on the main thread when the retry task is finished, and will not be
         * executed again.
         */
        public void onFinished();
    }
}
