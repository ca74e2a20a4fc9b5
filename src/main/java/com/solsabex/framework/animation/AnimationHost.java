/*
 * Drawing host for animations: it can start and stop its loop, report whether it is shown, and
 * notify listeners of size changes.
 */
package com.solsabex.framework.animation;

import android.graphics.Rect;

/**
 * 动画的绘制宿主（如CGLView）：可启动、停止绘制循环，并在尺寸变化时通知监听者。
 */
public interface AnimationHost {

    void start();

    void stop();

    boolean isShown();

    /**
     * 宿主尺寸变化的监听
     */
    interface SizeChangeListener {
        void onLayoutChanged(Rect rect);
    }
}
