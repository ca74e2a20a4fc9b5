/*
 * Root container that sends every touch event to all children regardless of their results. On
 * layout it places an optional label a fixed margin above its bottom edge.
 */
package com.solsabex.framework.animation;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.solsabex.framework.animation.anchor.AnchoredView;
import com.solsabex.framework.animation.text.TextElement;
import com.solsabex.framework.utils.DisplayUtils;

/**
 * 根容器，将触摸事件分发给所有子元素
 */
public class TouchContainer extends GroupElement {

    private TextElement label;
    /**
     * 20 dp converted to pixels once, when the class loads.
     */
    private static final int margin = DisplayUtils.dpToPxByAppContext(20.0F);

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getChildren() != null){
            for (int i = 0; i < getChildren().size(); i++) {
                AnchoredView child = getChildren().get(i);
                child.dispatchTouchEvent(event);
            }
        }
        // Always reports the event as consumed and keeps no per-gesture capture, unlike
        // GroupElement.
        return true;
    }

    @Override
    public void onLayout(AnimationHost host, Rect bounds) {
        super.onLayout(host, bounds);
        if (label != null) {
            // For example, a height of 800 and a 60 px margin (20 dp at 3x density) put the label
            // at (0, 740).
            Point point = new Point(0, getHeight() - margin);
            label.setOffset(point);
        }
    }
}
