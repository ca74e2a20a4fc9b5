/*
 * Draws the director's root container and runs a main-thread redraw loop built on message 1. Start
 * queues the message. Each time it is handled, the view invalidates if the director is ready and
 * re-posts the message after the frame delay. Stop removes it. Size changes are reported to a
 * listener as a rect anchored at the origin. The director uses that rect to lay out its root again
 * and restart the loop.
 */
package com.solsabex.framework.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

/**
 * 承载动画元素的View，定时刷新并绘制Director的根容器
 */
public class CGLView extends View implements AnimationHost {

    private PaintFlagsDrawFilter drawFilter;
    /**
     * Bound to the main looper, so frame messages and invalidate run on the UI thread.
     */
    private Handler handler;
    private AnimationDirector director;
    private AnimationHost.SizeChangeListener sizeListener;

    public CGLView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // 准备好时重绘，并按帧间隔继续下一帧
                        if (null != director && director.isReady()) {
                            invalidate();
                        }
                        // Fallback frame delay when no director is set; with a director its own
                        // getFrameDelay is used, which also falls back to the default for
                        // non-positive values.
                        // Re-posts message 1 every frame whether or not anything was drawn, so the
                        // loop keeps running until stop() removes the pending message.
                        sendEmptyMessageDelayed(1, null != director ? director.getFrameDelay() : AnimationConfig.defaultFrameDelay);
                        break;
                }
            }
        };
        // The filter clears no paint flags and adds FILTER_BITMAP_FLAG to every paint drawn on the
        // canvas, smoothing scaled bitmaps.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Any throwable raised while drawing is swallowed, so that frame is simply cut short and
        // the loop keeps redrawing.
        try {
            if (null != drawFilter) {
                canvas.setDrawFilter(drawFilter);
            }
            drawElements(canvas);
        } catch (Throwable exp) {
        }
    }

    /**
     * Draws nothing when the director or its root is missing. Subclasses can override this to
     * change what is painted.
     */
    protected void drawElements(Canvas canvas) {
        if (director != null) {
            TouchContainer touchables = director.getRoot();
            if (touchables != null) {
                touchables.draw(canvas);
            }
        }
    }

    @Override
    public void start() {
        if (handler != null) {
            // Queues an immediate frame without removing one already pending. Each handled message
            // re-posts itself, so two calls without stop leave two frame chains running.
            handler.sendEmptyMessage(1);
        }

    }

    @Override
    public void stop() {
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rect spans the current size from the origin, for example a 1080x600 view gives
        // Rect(0, 0, 1080, 600).
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        if (sizeListener != null) {
            sizeListener.onLayoutChanged(rect);
        }
    }

    public void setSizeChangeListener(SizeChangeListener sizeListener) {
        this.sizeListener = sizeListener;
        // If the view is already laid out, the listener gets the current size at once, so a
        // listener set after the first onSizeChanged still receives bounds. With zero size it
        // waits for onSizeChanged.
        if (getWidth() > 0 && getHeight() > 0) {
            Rect rect = new Rect(0, 0, getWidth(), getHeight());
            if (sizeListener != null) {
                sizeListener.onLayoutChanged(rect);
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (director != null) {
        }
    }

    public void setDirector(AnimationDirector director) {
        // Only stores the reference. The frame loop and drawing read it again on every frame.
        this.director = director;
    }

}
