/*
 * A ViewPager whose swipe paging can be switched off with setCanScroll, while setCurrentItem and
 * scrollTo still move pages from code.
 */
package cn.cyvorio.reader.modules.book.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可控制是否允许手势滑动的ViewPager
 */

public class GradedNoScrollViewPager extends ViewPager {

    /**
     * Starts true, so swiping works until setCanScroll(false) is called.
     */
    private boolean canScroll = true;

    public GradedNoScrollViewPager(Context context) {
        super(context);
    }

    public GradedNoScrollViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // When canScroll is false, the && short-circuits, so super never sees the event and it is
        // reported as not consumed.
        return canScroll && super.onTouchEvent(ev);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here also stops the pager from taking gestures away from its child
        // views.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
