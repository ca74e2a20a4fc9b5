/*
 * Runs up to two millisecond countdowns on a main-looper Handler, one per message code, each
 * driven by a delayed message that reschedules itself. On every tick a countdown subtracts the
 * interval unless it is paused, then either reports the time left or, at zero, reports its finish
 * and cancels all pending ticks. start, pause, resume and stop drive the first countdown and the
 * status field, which start checks so it will not begin a second run.
 */
package cn.cyvorio.reader.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 倒计时工具类，每 500ms 回调一次剩余时间
 */
public final class PlaybackCountdown {

    public interface PlaybackListener {
        void onStart(int totalTime);
        void onTick(int leftTime, int totalTime, boolean isPause, boolean belowThreshold);
        void onFinish(int totalTime);
        void onResume(int totalTime);
        void onPause(int totalTime);
    }

    public static class EmptyPlaybackListener implements PlaybackListener {
        @Override
        public void onStart(int totalTime) {

        }

        @Override
        public void onTick(int leftTime, int totalTime, boolean isPause, boolean belowThreshold) {

        }

        @Override
        public void onFinish(int totalTime) {

        }

        @Override
        public void onResume(int totalTime) {

        }

        @Override
        public void onPause(int totalTime) {

        }

    }

    /**
     * Milliseconds left in the first countdown; duration is the total that every callback reports.
     */
    private int remaining;
    private int duration;
    private boolean paused;
    private PlaybackListener listener;
    private PlaybackListener secondListener;
    /**
     * Constant initializers make these values usable as switch labels; the two codes keep the
     * countdowns apart on one handler.
     */
    private final int firstMessageWhat = 1;
    private final int secondMessageWhat = 2;
    private final int tickIntervalMs = 500;
    private Handler handler;
    private PlayStatus status = PlayStatus.STATUS_IDLE;
    /**
     * onTick's belowThreshold flag is true once the remaining time is at or below this value.
     */
    private int threshold;
    private int secondDuration;
    private boolean secondPaused ;
    private int secondRemaining;

    public enum PlayStatus {
        STATUS_IDLE,
        STATUS_PLAYING,
        STATUS_COLDING;
    }


    /**
     * Both parameters are typed as the no-op class, so callers pass subclasses that override only
     * the callbacks they need; the main-looper handler runs every callback on the main thread,
     * whatever thread calls start.
     */
    public PlaybackCountdown(EmptyPlaybackListener listener, EmptyPlaybackListener secondListener) {
        this.listener = listener;
        this.secondListener = secondListener;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleTick(msg);
            }
        };
    }

    /**
     * Example start(3000, 1000): ticks report 2500, 2000, 1500, 1000 and 500, with belowThreshold
     * true for the last two; the sixth tick reaches 0, calls onFinish(3000) and stops.
     */
    private void handleTick(Message msg) {
        switch (msg.what) {
            case firstMessageWhat:
                // While paused, ticks keep arriving every 500 ms with the time unchanged, and
                // onTick reports isPause as true.
                if (!paused) {
                    remaining -= tickIntervalMs;
                }
                if (remaining <= 0) {
                    if (listener != null) {
                        status = PlayStatus.STATUS_IDLE;
                        listener.onFinish(duration);
                        stop();
                    }
                    break;
                }
                if (listener != null) {
                    listener.onTick(remaining, duration, paused,remaining <= threshold);
                }
                handler.sendEmptyMessageDelayed(firstMessageWhat, tickIntervalMs);
                break;
            case secondMessageWhat:
                if (!secondPaused) {
                    secondRemaining -= tickIntervalMs;
                }
                if (secondRemaining <= 0) {
                    handler.sendEmptyMessageDelayed(firstMessageWhat, tickIntervalMs);
                    secondListener.onFinish(secondDuration);
                    stop();
                    break;
                }
                if (secondListener != null) {
                    secondListener.onTick(secondRemaining, secondDuration, secondPaused,remaining <= threshold);
                }
                handler.sendEmptyMessageDelayed(secondMessageWhat, tickIntervalMs);
                break;
        }
    }

    /**
     * Ignored unless idle. It clears pending messages of both codes, so only one tick chain runs;
     * onStart fires at once and the first tick 500 ms later.
     */
    public void start(int duration,int threshold) {
        if (!isIdle()) {
            return;
        }
        status = PlayStatus.STATUS_PLAYING;
        this.threshold = threshold;
        this.duration = duration;
        remaining = duration;
        paused = false;
        handler.removeMessages(firstMessageWhat);
        handler.removeMessages(secondMessageWhat);
        handler.sendEmptyMessageDelayed(firstMessageWhat, tickIntervalMs);
        if (listener != null) {
            listener.onStart(duration);
        }
    }

    /**
     * Restores the playing status only when a listener is set, matching pause.
     */
    public void resume() {
        paused = false;
        if (listener != null) {
            listener.onResume(duration);
            status = PlayStatus.STATUS_PLAYING;
        }
    }

    /**
     * Marks the countdown idle when a listener is set, so a later start is accepted and restarts
     * from the full new duration.
     */
    public void pause() {
        paused = true;
        if (listener != null) {
            listener.onPause(duration);
            status = PlayStatus.STATUS_IDLE;
        }
    }

    /**
     * Cancels pending ticks without calling onFinish.
     */
    public void stop() {
        if (handler != null) {
            handler.removeMessages(firstMessageWhat);
            handler.removeMessages(secondMessageWhat);
            status = PlayStatus.STATUS_IDLE;
        }
    }

    public boolean isIdle() {
        return status == PlayStatus.STATUS_IDLE;
    }
}
