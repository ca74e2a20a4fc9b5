/*
 * Ties a host surface to a root touch container. It copies layout bounds and passes them to the
 * root. It forwards every view touch to the root. It restarts the host's frame loop when the host
 * reports a new size. Readiness needs positive bounds, a shown surface and a root.
 */
package com.solsabex.framework.animation;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

public class AnimationDirector implements View.OnTouchListener, AnimationHost.SizeChangeListener {

    private TouchContainer root;
    private Rect bounds = new Rect();
    private volatile boolean paused;
    private Handler handler = new Handler(Looper.getMainLooper());
    protected AnimationHost surface;
    private int frameDelay;


    public void start() {
        this.handler.removeMessages(1);
        handler.obtainMessage(1).sendToTarget();
        if (surface != null) {
            surface.start();
        }
        this.paused = false;
    }


    public void stop() {
        this.handler.removeMessages(1);
        if (surface != null) {
            surface.stop();
        }
        this.paused = true;
    }

    public TouchContainer getRoot() {
        return root;
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * Rect.set copies the coordinates, so later changes to the caller's rect do not move these
     * bounds. The root is laid out again with the new bounds.
     */
    public void updateBounds(Rect rect) {
        this.bounds.set(rect);
        if (this.root != null) {
            this.root.onLayout(surface, bounds);
        }
    }


    /**
     * 是否已经准备好
     *
     * @return 是否已经准备好
     */
    public boolean isReady() {
        // A zero-width or zero-height layout keeps this false, so the host's frame loop skips
        // invalidating until a real size arrives.
        return bounds != null && bounds.width() > 0 && bounds.height() > 0
                && surface != null && getRoot() != null && surface.isShown();
    }


    @Override
    public void onLayoutChanged(Rect rect) {
        // Bounds are updated before the restart, so the first new frame already sees them. Without
        // a root the loop is left stopped.
        updateBounds(rect);
        stop();
        if (getRoot() != null) {
            start();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        TouchContainer container = getRoot();
        if (container != null) {
            container.dispatchTouchEvent(event);
        }
        // Returning true consumes the event, so the view keeps receiving the rest of the gesture
        // after ACTION_DOWN.
        return true;
    }

    public int getFrameDelay() {
        // A non-positive delay, including the field's default 0, falls back to
        // AnimationConfig.defaultFrameDelay, for example 0 gives 50 ms.
        return frameDelay > 0 ? frameDelay : AnimationConfig.defaultFrameDelay;
    }
}
