/*
 * Wraps one content view with an optional header panel above it and an optional footer panel below
 * it, both hidden by negative padding. Pulling past the content's top or bottom edge reveals a
 * panel by scrolling the whole layout vertically. onInterceptTouchEvent uses canScrollUp and
 * canScrollDown on the resolved scroll target to decide whether a vertical drag belongs to the
 * layout. onTouchEvent then moves the offset through updateOffset, and on release finishPull
 * either holds the panel open and calls the RefreshListener or animates back to zero.
 * setRefreshing and setLoadingMore drive the same panel states from code, and while either busy
 * flag is set all touches go to the children.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.R;
import com.solsabex.framework.reflect.ReflectUtils;
import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.ImageCallbacks;

public class RefreshableLayout extends RelativeLayout {

    /**
     * First child that is not a panel, found lazily; it is kept positioned below the header and
     * above the footer.
     */
    private View contentChild = null;
    private View targetView = null; // 滑动的target view

    /**
     * Minimum finger travel in pixels before a move can start a pull, taken from the system
     * ViewConfiguration.
     */
    private int touchSlop = 0;

    /**
     * Y of the last ACTION_DOWN, -1 until one arrives; moves are measured against it in
     * onInterceptTouchEvent.
     */
    private float downY = -1;
    /**
     * Y from which drag distance is computed once a pull starts: downY shifted by touchSlop, so a
     * header pull starts near zero instead of jumping by the slop.
     */
    private float pullOriginY = -1;

    // 0: none, 1: header, 2: footer
    private int activePanelType = 0;

    /**
     * Largest offset in pixels a pull can reach (120dp). It is static, so all instances share it
     * and each init overwrites it with its own context's value.
     */
    private static int maxPullDistance = 0;

    /**
     * While set, touch handling is skipped; it is set by finishPull or setRefreshing and cleared
     * only through setRefreshing(false).
     */
    private boolean isRefreshing;
    /**
     * Footer counterpart of isRefreshing, cleared only through setLoadingMore(false).
     */
    private boolean isLoadingMore;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;

    /**
     * True once the current gesture has been claimed for a pull.
     */
    private boolean isDragging;
    private AbsRefreshablePanel headerPanel = null;
    private AbsRefreshablePanel footerPanel = null;

    private RefreshListener refreshListener;

    public interface RefreshListener {

        void onRefresh();

        void onLoadMore();

    }

    public RefreshableLayout(Context context) {
        super(context);
        init();
    }

    public RefreshableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 120dp converted to pixels; at a density of 2 this is 240px.
        maxPullDistance = DisplayUtils.dpToPx(getContext(), 120.0f);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Both panels are still null here, so this only resets top and bottom padding to 0.
        initPanels();
    }

    // 仅对下拉刷新有效
    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    // 仅对上拉加载更多有效
    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
    }

    private void initPanels() {
        addHeaderPanel();
        addFooterPanel();
    }

    private void addHeaderPanel() {
        int top = 0;
        if (headerPanel != null) {
            // Sized to the panel's content height so the panel exactly fills the space hidden by
            // the negative padding below.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerPanel.getContentHeight());
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            headerPanel.setId(R.id.refresh_header);
            addView(headerPanel, params);
            // Negative top padding pushes the header above the visible area; a 150px header gets
            // padding -150 and is revealed by scrolling to -150.
            top = -headerPanel.getContentHeight();
        }
        // Keeps the existing bottom padding so a footer set earlier stays hidden.
        setPadding(0, top, 0, getPaddingBottom());
    }

    private void addFooterPanel() {
        int bottom = 0;
        if (footerPanel != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, footerPanel.getContentHeight());
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            footerPanel.setId(R.id.refresh_footer);
            addView(footerPanel, params);
            bottom = -footerPanel.getContentHeight();
        }
        // Mirrors addHeaderPanel: keeps the top padding and hides the footer below the bottom edge
        // with negative bottom padding.
        setPadding(0, getPaddingTop(), 0, bottom);
    }

    /**
     * Replaces the header. Passing null removes it and resets the top padding to 0, which also
     * stops header pulls, since the touch code requires headerPanel to be non-null.
     */
    public void setHeaderPanel(AbsRefreshablePanel panel) {
        if (headerPanel != null) {
            removeView(headerPanel);
        }
        headerPanel = panel;
        addHeaderPanel();
    }

    /**
     * Replaces the footer; null removes it and stops footer pulls the same way.
     */
    public void setFooterPanel(AbsRefreshablePanel panel) {
        if (footerPanel != null) {
            removeView(footerPanel);
        }
        footerPanel = panel;
        addFooterPanel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Inflated children are added before this runs, so the content child is normally found
        // here.
        if (contentChild == null) {
            findContentChild();
        }

        if (contentChild != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentChild.getLayoutParams();
            // The rules refer to the panels by the ids that addHeaderPanel and addFooterPanel
            // assign.
            params.addRule(RelativeLayout.BELOW, R.id.refresh_header);
            params.addRule(RelativeLayout.ABOVE, R.id.refresh_footer);
        }
    }

    // Every other addView overload of ViewGroup ends here.
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Also runs for panels, since addHeaderPanel and addFooterPanel call addView;
        // findContentChild skips panels, so a panel is never taken as content.
        if (contentChild == null) {
            findContentChild();
        }

        // Re-applied after every add so content added before the panels is still placed between
        // them.
        if (contentChild != null) {
            RelativeLayout.LayoutParams reLayoutParams = (RelativeLayout.LayoutParams) contentChild.getLayoutParams();
            reLayoutParams.addRule(RelativeLayout.BELOW, R.id.refresh_header);
            reLayoutParams.addRule(RelativeLayout.ABOVE, R.id.refresh_footer);
        }
    }

    /**
     * Picks the first child that is not an AbsRefreshablePanel; if there is none, contentChild
     * stays null and the search is retried on later adds and touches.
     */
    private void findContentChild() {
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!(child instanceof AbsRefreshablePanel)) {
                    contentChild = child;
                    break;
                }
            }
        }

        findScrollTarget();
    }

    /**
     * Resolves the view whose scroll position decides when a pull may start. The result is cached:
     * once non-null it is never replaced, even if the content child changes.
     */
    private void findScrollTarget() {
        if (targetView == null) {
            if (contentChild != null && contentChild instanceof SwipeRefreshLayout) {
                // For a SwipeRefreshLayout, the view it keeps in its mTarget field is read by
                // reflection. If that yields null, the lookup runs again at the next measure,
                // layout or intercepted touch.
                targetView = (View) ReflectUtils.getFieldValue(contentChild, "mTarget");
            } else {
                targetView = contentChild;
            }
        }
    }

    /**
     * Measure and layout both retry the target lookup, which returns at once when a target is
     * cached.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        findScrollTarget();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        findScrollTarget();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Nothing is intercepted while a refresh or load is running, when there is no panel, or
        // when both directions are disabled, so the child keeps the touches.
        if (isRefreshing || isLoadingMore || (headerPanel == null && footerPanel == null) ||
                (!enableRefresh && !enableLoadMore)) {
            return false;
        }
        if (contentChild == null) {
            findContentChild();
        }
        findScrollTarget();
        // A nested SwipeRefreshLayout that is itself refreshing keeps the gesture.
        if (contentChild != null && contentChild instanceof SwipeRefreshLayout) {
            if (((SwipeRefreshLayout) contentChild).isRefreshing()) {
                return false;
            }
        }

        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                // Only the down position is recorded; the gesture is not claimed until a move
                // passes the slop.
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();

                float dy = y - downY;
                // 防止 conflict with child view's scrolling
                if (Math.abs(dy) > touchSlop && !isDragging) {
                    // A downward move with the target at its top starts a header pull; for
                    // example, down at 100 with slop 16 and a move to 130 gives dy 30 and
                    // pullOriginY 116.
                    if (headerPanel != null && enableRefresh && !canScrollUp() && dy > 1) {
                        activePanelType = 1;
                        pullOriginY = downY + touchSlop;
                        isDragging = true;
                    } else if (footerPanel != null && enableLoadMore && !canScrollDown() && dy < -1) {
                        activePanelType = 2;
                        pullOriginY = downY + touchSlop;
                        isDragging = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
        }

        // Returning true hands the rest of the gesture to this view's onTouchEvent, and the child
        // receives ACTION_CANCEL.
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Same guards as onInterceptTouchEvent; returning false passes the event back to the
        // parent.
        if (isRefreshing || isLoadingMore || (headerPanel == null && footerPanel == null) ||
                (!enableRefresh && !enableLoadMore)) {
            return false;
        }

        if (contentChild != null && contentChild instanceof SwipeRefreshLayout) {
            if (((SwipeRefreshLayout) contentChild).isRefreshing()) {
                return false;
            }
        }

        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:

                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();

                // Half the finger travel, with the sign flipped so a downward pull gives a
                // negative scroll; with pullOriginY 116 and the finger at 316 this is -100.
                float dragY = (pullOriginY - y) * 0.5f;

                if (isDragging) {
                    if (activePanelType == 1) {
                        // Header pulls are clamped to [-maxPullDistance, 0] and footer pulls to
                        // [0, maxPullDistance]; with a limit of 240, -100 passes unchanged while
                        // -300 becomes -240.
                        dragY = Math.max(Math.min(0, dragY), -maxPullDistance);
                    } else if (activePanelType == 2) {
                        dragY = Math.min(Math.max(0, dragY), maxPullDistance);
                    } else {
                        dragY = 0;
                    }
                    updateOffset(dragY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                // On release, finishPull decides between starting a refresh or load and springing
                // back.
                finishPull();
                break;
        }

        // Every event that passes the guards is consumed, so this view keeps receiving the
        // gesture.
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        // if this is a List < L or another view that doesn't support nested
        // scrolling, ignore this request so that the vertical scroll event
        // isn't stolen
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                targetView instanceof AbsListView) {
            return;
        }

        // Otherwise the request is honoured only when the target is unknown or supports nested
        // scrolling; for other targets it is dropped so this layout can still intercept the pull.
        if (targetView == null || ViewCompat.isNestedScrollingEnabled(targetView)) {
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * Starts or ends a refresh from code, and does nothing when there is no header. Starting
     * animates from 0 rather than from the current offset, and isRefreshing then blocks pulls
     * until setRefreshing(false).
     */
    public void setRefreshing(boolean refreshing) {
        if (headerPanel != null) {
            isRefreshing = refreshing;
            activePanelType = 1;
            if (refreshing) {
                animateOffset(0, -headerPanel.getContentHeight());
                // Status 4 is the same value finishPull sets when a released pull starts a
                // refresh; status 1 is set on ending.
                headerPanel.setStatus(4);
            } else {
                animateOffset(getScrollY(), 0);
                headerPanel.setStatus(1);
            }
        }
    }

    /**
     * Footer counterpart of setRefreshing: it scrolls to the positive footer height while loading
     * and back to 0 when done.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (footerPanel != null) {
            isLoadingMore = loadingMore;
            activePanelType = 2;
            if (loadingMore) {
                animateOffset(0, footerPanel.getContentHeight());
                footerPanel.setStatus(4);
            } else {
                animateOffset(getScrollY(), 0);
                footerPanel.setStatus(1);
            }
        }
    }

    /**
     * Called on release; it uses the activePanelType chosen when the pull started.
     */
    private void finishPull() {
        AbsRefreshablePanel panel = null;
        int toY = 0;
        if (activePanelType == 1) {
            panel = headerPanel;
            toY = -panel.getContentHeight();
        } else if (activePanelType == 2) {
            panel = footerPanel;
            toY = panel.getContentHeight();
        }

        if (panel != null) {
            // The threshold is the panel's own height: with a 150px header, releasing at -160
            // holds the layout at -150 and calls onRefresh, while releasing at -120 animates back
            // to 0.
            if (Math.abs(getScrollY()) >= panel.getContentHeight()) {
                panel.setStatus(4);
                animateOffset(getScrollY(), toY);
                if (activePanelType == 1) {
                    // The busy flag is set before the listener runs, so touches stay ignored until
                    // the caller resets it through setRefreshing or setLoadingMore.
                    isRefreshing = true;
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else if (activePanelType == 2) {
                    isLoadingMore = true;
                    if (refreshListener != null) {
                        refreshListener.onLoadMore();
                    }
                }
            } else {
                animateOffset(getScrollY(), 0);
            }

        }
    }

    private void updateOffset(float offset) {
        // Scrolls the whole layout, panels and content together; a negative offset uncovers the
        // header above and a positive one the footer below.
        scrollTo(0, (int) offset);

        AbsRefreshablePanel panel = null;
        if (activePanelType == 1) {
            panel = headerPanel;
        } else if (activePanelType == 2) {
            panel = footerPanel;
        }

        if (panel != null) {
            // onPull receives the signed offset and the panel height.
            panel.onPull(offset, panel.getContentHeight());

            // 3 once the pull reaches the panel height, 2 while still below it
            if (Math.abs(offset) >= panel.getContentHeight()) {
                panel.setStatus(3);
            } else {
                panel.setStatus(2);
            }
        }
    }

    private void animateOffset(final float from, final float to) {
        // Animates a fraction from 0 to 1 linearly over 200ms, and the callback maps it onto the
        // range from..to.
        ValueAnimator anim = ValueAnimator.ofFloat(new float[]{0f, 1f});
        anim.setDuration(200);
        anim.setInterpolator(new LinearInterpolator());
        // One object serves as both update listener and lifecycle listener, as the two add calls
        // below register it.
        ImageCallbacks.Callback callback = new ImageCallbacks.Callback() {

            @Override
            public void onAnimationStart(Animator animator) {
                // Snaps to the start value so motion begins exactly at from.
                scrollTo(0, (int) from);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // End and cancel both land exactly on the target, so a cut-short animation does
                // not leave the layout between positions.
                scrollTo(0, (int) to);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                scrollTo(0, (int) to);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Linear interpolation: going from -150 to 0, a fraction of 0.5 gives -75.
                float value = ((Float) animation.getAnimatedValue()).floatValue() * (to - from) + from;
                RefreshableLayout.this.scrollTo(0, (int) value);
            }
        };
        // updateListener
        anim.addUpdateListener(callback);
        // listener
        anim.addListener(callback);
        anim.start();
    }

    /**
     * True when the target can still scroll toward its top, in which case a downward drag does not
     * start a header pull. Below ICE_CREAM_SANDWICH, a list counts as scrolled when its first
     * visible row is past 0 or its first row's top is above the top padding; other views use
     * scrollY.
     */
    private boolean canScrollUp() {
        boolean ret = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (targetView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) targetView;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return targetView.getScrollY() > 0;
            }
        } else {
            // From ICE_CREAM_SANDWICH on, the view's own vertical scroll check decides, where -1
            // means upward.
            ret = ViewCompat.canScrollVertically(targetView, -1);
        }

        return ret;
    }

    private boolean canScrollDown() {
        boolean ret = false;
        if (!canScrollUp()) {
            ret = true;
        } else {
            // For a RecyclerView with a LinearLayoutManager and at least one item, the end is
            // reached when the last item is visible; with 20 items, a last visible position of 19
            // gives false.
            if (targetView instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) targetView;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int itemCount = recyclerView.getAdapter().getItemCount();
                if (layoutManager instanceof LinearLayoutManager && itemCount > 0) {
                    if (((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == itemCount - 1) {
                        ret = false;
                    } else {
                        ret = true;
                    }
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                    // Holds one entry per span.
                    int[] lastItemPosition = new int[staggeredGridLayoutManager.getSpanCount()];
                    staggeredGridLayoutManager.findLastVisibleItemPositions(lastItemPosition);
                    // A staggered grid is at its end when the largest last-visible position across
                    // spans equals the last index; spans showing 17 and 19 of 20 items give 19, so
                    // false.
                    if (findMaxValue(lastItemPosition) == itemCount - 1) {
                        ret = false;
                    } else {
                        ret = true;
                    }
                } else {
                    // Other layout managers are always treated as scrollable.
                    ret = true;
                }
            } else if (targetView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) targetView;
                int itemCount = absListView.getAdapter().getCount();
                if (absListView.getFirstVisiblePosition() == 0
                        && absListView.getChildAt(0).getTop() >= absListView.getPaddingTop()) {
                    ret = false;
                } else {
                    int lastVisiblePos = absListView.getLastVisiblePosition();
                    // lastVisiblePos must be above 0, so a list whose last visible row is position
                    // 0 is never treated as at its end here.
                    if (lastVisiblePos > 0 && itemCount > 0 && lastVisiblePos == (itemCount - 1)) {
                        ret = false;
                    } else {
                        ret = true;
                    }
                }
            } else if (targetView instanceof ScrollView) {
                final ScrollView sv = (ScrollView) targetView;
                final View child = sv.getChildAt(sv.getChildCount() - 1);
                if (child != null) {
                    // Gap between the child's bottom and the viewport's bottom; a bottom of 2000,
                    // height 800 and scrollY 1200 give 0, so the view is at its end and false is
                    // returned.
                    return (child.getBottom() - (sv.getHeight() + sv.getScrollY())) != 0;
                }
                // A ScrollView with no child counts as scrollable.
                ret = true;
            } else {
                // Any other view uses its own scroll check, with 1 meaning downward.
                ret = ViewCompat.canScrollVertically(targetView, 1);
            }
        }
        return ret;
    }

    /**
     * Returns the largest entry, working on a copy of the input. The array must be non-empty,
     * since index 0 is read.
     */
    private int findMaxValue(int[] array) {
        int[] cloneArray = new int[array.length];
        System.arraycopy(array, 0, cloneArray, 0, array.length);
        int max = cloneArray[0];
        for (int i = 1; i < cloneArray.length; i++) {
            if (cloneArray[i] > max) {
                max = cloneArray[i];
            }
        }
        return max;
    }

    /**
     * May be null; a completed pull then still enters the busy state, but no one is notified.
     */
    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }
}
