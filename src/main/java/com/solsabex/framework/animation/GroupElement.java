/*
 * A container element that draws its children translated by its own offset and passes layout on to
 * each child. Touch handling keeps one child per gesture. On ACTION_DOWN the remembered child is
 * cleared. A later event goes to the child that claimed the gesture. Otherwise it goes to the
 * group itself when handleTouch allows it, or else to the children in list order.
 */
package com.solsabex.framework.animation;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.solsabex.framework.animation.anchor.AnchoredView;

import java.util.List;

/**
 * 可包含子元素的容器元素，按偏移量绘制子元素并向子元素分发触摸和布局事件
 */
public class GroupElement extends AnchoredView {

    private int offsetX;
    private int offsetY;
    private List<AnchoredView> children;
    /**
     * The child that consumed an earlier event of the current gesture. It gets every following
     * event until the next ACTION_DOWN.
     */
    private AnchoredView touched;

    @Override
    public synchronized void draw(Canvas canvas) {
        // An untouchable group is skipped during drawing as well, not just an invisible one.
        if (!isTouchable() || !isVisible()) return;
        // Save and restore limit the translation to this group, so elements drawn after it are not
        // shifted.
        canvas.save();
        canvas.translate(offsetX, offsetY);
        super.draw(canvas);
        if (children != null) {
            // An exception from one child stops the remaining children for this frame. The canvas
            // is still restored after the catch.
            try {
                for (AnchoredView e : children) {
                    if (e != null && e.isVisible()) {
                        e.draw(canvas);
                    }
                }
            } catch (Exception exp) {
            }
        }
        canvas.restore();
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;

        // A new gesture clears the capture, so a different child can claim it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touched = null;
        }
        // A group with no children behaves like a plain element.
        if (children == null || children.isEmpty()) {
            return super.dispatchTouchEvent(event);
        } else {
            if (touched != null) {
                handled = touched.dispatchTouchEvent(event);
            } else if (handleTouch(event)) {
                handled = handleTouchEvent(event);
            } else {
                // The first child that returns true captures the gesture, and children after it
                // never see this event. If none claims it, false is returned.
                for (int i = 0; i < children.size(); i++) {
                    AnchoredView child = children.get(i);
                    if (child.dispatchTouchEvent(event)) {
                        touched = child;
                        return true;
                    }
                }
            }

            return handled;
        }
    }

    /**
     * 返回true时由自身处理触摸事件，不再分发给子元素
     */
    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    /**
     * 将布局变化传递给所有子元素
     */
    @Override
    public void onLayout(AnimationHost host, Rect bounds) {

        // An exception from one child skips layout for the children after it.
        try {
            if (children != null && children.size() > 0) {
                for (int i = 0; i < children.size(); i++) {
                    AnchoredView child = children.get(i);
                    child.onLayout(host, bounds);
                }
            }
        } catch (Exception exp) {

        }
    }

    public List<AnchoredView> getChildren() {
        return children;
    }

}
