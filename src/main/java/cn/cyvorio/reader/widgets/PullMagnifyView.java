/*
 * Stretch-on-pull wrapper for a list's header. onInterceptTouchEvent takes over the gesture once
 * the finger moves down past the touch slop, while interception is on and a header is set.
 * onTouchEvent then turns finger travel into a pull distance. applyPull grows the header's layout
 * height by that distance and scales the registered picture views to match. On release or cancel,
 * springBack animates the pull back to zero and reports its start and end to the
 * AnimationListener.
 */
package cn.cyvorio.reader.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps a list whose header holds a picture. While interception is on, dragging down stretches the
 * header and magnifies its picture views; on release both spring back. The owner switches
 * interception on only while the list is at its top.
 */
public class PullMagnifyView extends FrameLayout {
    /**
     * The header grows by half the finger's travel.
     */
    private static final float DRAG_RATE = 0.5f;

    private final int mTouchSlop;
    private boolean mIntercept;
    private View mHeaderView;
    private int mHeaderHeight;
    private int mExtraHeight;
    private View[] mChildViews;
    private AnimationListener mAnimationListener;
    private float mDownY;
    private boolean mDragging;
    /**
     * Current pull in pixels; it is the start value for springBack.
     */
    private float mPull;

    public PullMagnifyView(Context context) {
        this(context, null);
    }

    public PullMagnifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIntercept(boolean intercept) {
        mIntercept = intercept;
    }

    /**
     * The header whose height grows: height is its picture part, extraHeight a fixed part below it.
     */
    public void setMagnifyView(View headerView, int height, int extraHeight) {
        mHeaderView = headerView;
        mHeaderHeight = height;
        mExtraHeight = extraHeight;
    }

    /**
     * Same as setMagnifyView, as is setHeaderParams.
     */
    public void bindHeaderView(View headerView, int height, int extraHeight) {
        setMagnifyView(headerView, height, extraHeight);
    }

    public void setHeaderParams(View headerView, int height, int extraHeight) {
        setMagnifyView(headerView, height, extraHeight);
    }

    /**
     * Views scaled with the header's picture part, about their top centre.
     */
    public void setChildViewStandard(View[] views) {
        mChildViews = views;
    }

    public void setOnAnimationListener(AnimationListener listener) {
        mAnimationListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts undragged from the down point.
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move past the slop counts. mDownY moves to this point so the
                // pull starts at zero instead of jumping by the slop.
                if (mIntercept && mHeaderView != null && ev.getY() - mDownY > mTouchSlop) {
                    mDownY = ev.getY();
                    mDragging = true;
                }
                break;
        }
        // Returning true takes the gesture from the list, which receives a cancel, and later
        // events come to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside a drag, the touch is handled as FrameLayout handles it.
        if (!mDragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A finger 120 px below mDownY gives a pull of 60; moving back above that point
                // clamps the pull to 0.
                applyPull(Math.max(0, (event.getY() - mDownY) * DRAG_RATE));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                springBack();
                break;
        }
        return true;
    }

    private void springBack() {
        // Animates from the current pull to 0 over 300 ms, applying each value through applyPull.
        ValueAnimator animator = ValueAnimator.ofFloat(mPull, 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyPull((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    private void applyPull(float pull) {
        mPull = pull;
        // mPull is stored first so springBack still has a start value. With no header, or a height
        // of 0 or less, nothing else changes, which also keeps the scale from dividing by zero.
        if (mHeaderView == null || mHeaderHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        if (lp != null) {
            // With height 300, extra 60 and pull 60, the header is 420 high.
            lp.height = (int) (mHeaderHeight + mExtraHeight + pull);
            mHeaderView.setLayoutParams(lp);
        }
        if (mChildViews != null) {
            // In the same example, (300 + 60) / 300 scales the picture views by 1.2.
            float scale = (mHeaderHeight + pull) / mHeaderHeight;
            for (View child : mChildViews) {
                if (child != null) {
                    // The pivot is at the top centre, so the views grow downward and evenly to
                    // both sides.
                    child.setPivotX(child.getWidth() / 2f);
                    child.setPivotY(0);
                    child.setScaleX(scale);
                    child.setScaleY(scale);
                }
            }
        }
    }

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }
}
