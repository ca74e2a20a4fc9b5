/*
 * A frame layout the user can drag to the right to dismiss. Touch interception claims the gesture
 * once a press near the left edge moves right by more than the touch slop. From then on the layout
 * follows the finger and reports the slide fraction. On release it either reports closed, or snaps
 * back and reports opened.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 可向右滑动关闭的界面容器：从左边缘向右拖过三分之一宽度即关闭
 */
public class HSlidingPaneLayout extends FrameLayout {

    /**
     * 滑动状态回调
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelOpened(View panel);

        void onPanelClosed(View panel);
    }

    private boolean mSlideable;
    private PanelSlideListener mListener;
    private float mDownX;
    private boolean mDragging;
    private int mTouchSlop;

    public HSlidingPaneLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlideable(boolean slideable) {
        mSlideable = slideable;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSlideable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 只在左边缘按下时才可能开始滑动
                mDownX = ev.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The edge zone is the left tenth of the width, e.g. 108 px of a 1080 px width;
                // once dragging is set, later events are intercepted.
                if (mDownX < getWidth() / 10f && ev.getX() - mDownX > mTouchSlop) {
                    mDragging = true;
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        // Leftward motion is clamped to 0, so the panel never moves left of its rest position.
        float offset = Math.max(0, ev.getX() - mDownX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setTranslationX(offset);
                if (mListener != null && getWidth() > 0) {
                    // Reports the offset as a fraction of the width, e.g. 450 px on a 900 px
                    // layout gives 0.5.
                    mListener.onPanelSlide(this, offset / getWidth());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Closes past a third of the width, e.g. more than 300 px on a 900 px layout; the
                // translation is left in place for the listener to handle.
                if (offset > getWidth() / 3f) {
                    if (mListener != null) {
                        mListener.onPanelClosed(this);
                    }
                } else {
                    // A short drag snaps the panel back to its rest position.
                    setTranslationX(0);
                    if (mListener != null) {
                        mListener.onPanelOpened(this);
                    }
                }
                break;
        }
        return true;
    }
}
