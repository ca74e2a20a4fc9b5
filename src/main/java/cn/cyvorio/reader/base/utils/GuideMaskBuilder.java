/*
 * Builds and shows a dimmed overlay over the activity window. The setters collect the target view,
 * highlight shape, padding and guide items, and show inflates each item into a new GuideMaskView
 * added to the decor view. The highlight rectangle comes from the target's window position, read
 * right away if the target is laid out, or later otherwise. Touches, not callers, close the
 * overlay through the private dismiss.
 */
package cn.cyvorio.reader.base.utils;

import android.app.Activity;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solsabex.framework.app.transition.BaseUIFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a GuideMaskView over the whole window: the screen is dimmed except for the target view,
 * and each guide item is laid out around it. A tap closes the guide; with click-through a tap on
 * the target also reaches the target. A guide whose view fills the screen (MATCH_PARENT width) or
 * that has no target is laid out against the screen, using its top (or bottom) margin.
 */
public class GuideMaskBuilder {
    private final Activity mActivity;
    private final List<GuideBase> mItems = new ArrayList<>();
    private View mTargetView;
    private int mMaskAlpha = 180;
    private boolean mClickThrough;
    private int mShape;
    private int mCornerRadius;
    private int mPadding;
    private GuideListener mListener;
    private String mTag;
    private GuideMaskView mMaskView;

    /**
     * activity may be null; show then falls back to the fragment's activity.
     */
    public GuideMaskBuilder(Activity activity) {
        mActivity = activity;
    }

    public GuideMaskBuilder setTargetView(View targetView) {
        mTargetView = targetView;
        return this;
    }

    public GuideMaskBuilder setMaskAlpha(int alpha) {
        mMaskAlpha = alpha;
        return this;
    }

    public GuideMaskBuilder setClickThrough(boolean clickThrough) {
        mClickThrough = clickThrough;
        return this;
    }

    public GuideMaskBuilder setHighlightCircle(boolean circle) {
        // Passing false resets any shape chosen through setMaskShape back to 0.
        mShape = circle ? 1 : 0;
        return this;
    }

    /**
     * 0 rounded rect, 1 circle, 2 and 3 a rect with only the top-left or top-right corner rounded.
     */
    public GuideMaskBuilder setMaskShape(int shape) {
        mShape = shape;
        return this;
    }

    public GuideMaskBuilder setCornerRadius(int cornerRadius) {
        mCornerRadius = cornerRadius;
        return this;
    }

    /**
     * Grows the highlight by this many pixels on every side.
     */
    public GuideMaskBuilder setPadding(int padding) {
        mPadding = padding;
        return this;
    }

    public GuideMaskBuilder addItem(GuideBase item) {
        mItems.add(item);
        return this;
    }

    /**
     * The tag is handed back to the listener.
     */
    public GuideMaskBuilder setListener(GuideListener listener, String tag) {
        mListener = listener;
        mTag = tag;
        return this;
    }

    public void show(BaseUIFragment fragment) {
        // show returns early once mMaskView is set, and dismiss never clears it, so each builder
        // shows its overlay only once.
        Activity activity = mActivity != null ? mActivity : fragment.getActivity();
        if (activity == null || mMaskView != null) {
            return;
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final GuideMaskView mask = new GuideMaskView(activity);
        mMaskView = mask;
        mask.setMaskAlpha(mMaskAlpha);
        mask.setShape(mShape);
        mask.setCornerRadius(mCornerRadius);
        mask.setPaddingLeft(mPadding);
        mask.setPaddingTop(mPadding);
        mask.setPaddingRight(mPadding);
        mask.setPaddingBottom(mPadding);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // fullScreen starts true when there is no target, and once it turns true it stays true for
        // every later item and for the whole mask.
        boolean fullScreen = mTargetView == null;
        for (GuideBase item : mItems) {
            View view = item.getView(inflater);
            if (view == null) {
                continue;
            }
            // A view without layout params is treated as wrap-content on both axes.
            ViewGroup.LayoutParams source = view.getLayoutParams() != null ? view.getLayoutParams()
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            GuideMaskView.LayoutParams lp = new GuideMaskView.LayoutParams(source);
            lp.position = item.getAnchor();
            lp.alignment = item.getFitPosition();
            lp.offsetX = item.getXOffset();
            // Every item from the first match-parent one onward takes this branch, and each one
            // sets the single mask-wide top margin, so the last such item wins; a BOTTOM item
            // passes its bottom margin instead.
            if (fullScreen || source.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                fullScreen = true;
                mask.setTopMargin(lp.position == GuideMaskView.LayoutParams.BOTTOM ? item.getMarginBottom() : item.getYOffset());
            } else {
                lp.offsetY = item.getYOffset();
            }
            mask.addView(view, lp);
        }
        mask.setFullScreenLayout(fullScreen);

        if (mTargetView != null) {
            // A width of 0 means the target has not been laid out yet, so the position read is
            // deferred with post, which runs after the mask has been attached.
            if (mTargetView.getWidth() > 0) {
                highlightTarget(mask);
            } else {
                mask.post(new Runnable() {
                    @Override
                    public void run() {
                        highlightTarget(mask);
                    }
                });
            }
        }

        mask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // through is true only when click-through is on, a target is set and the touch
                // falls inside the highlight; the listener then returns false, so the mask does
                // not consume the event.
                boolean through = mClickThrough && mTargetView != null && mask.containsPoint(event.getX(), event.getY());
                int action = event.getAction();
                // A normal touch closes the overlay on ACTION_UP, while a click-through touch
                // closes it as early as ACTION_DOWN.
                if (action == MotionEvent.ACTION_UP || (through && action == MotionEvent.ACTION_DOWN)) {
                    // Removed after this event is dispatched, so the window's child list stays intact.
                    mask.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }
                return !through;
            }
        });
        decor.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mListener != null) {
            mListener.onShow(mTag);
        }
    }

    /**
     * getLocationInWindow gives the target's top-left corner in window coordinates; for example, a
     * 100×40 target at (20, 300) gives RectF(20, 300, 120, 340).
     */
    private void highlightTarget(GuideMaskView mask) {
        int[] location = new int[2];
        mTargetView.getLocationInWindow(location);
        mask.setHighlightRect(new RectF(location[0], location[1],
                location[0] + mTargetView.getWidth(), location[1] + mTargetView.getHeight()));
        mask.requestLayout();
    }

    private void dismiss() {
        // Returns when nothing was shown or the mask is already detached, so a second posted
        // dismiss, such as one from DOWN and then UP, neither removes the mask twice nor calls
        // onDismiss twice.
        if (mMaskView == null || !(mMaskView.getParent() instanceof ViewGroup)) {
            return;
        }
        ((ViewGroup) mMaskView.getParent()).removeView(mMaskView);
        if (mListener != null) {
            mListener.onDismiss(mTag);
        }
    }

    /**
     * Both callbacks receive the tag given to setListener; onShow runs after the mask is added and
     * onDismiss after it is removed.
     */
    public interface GuideListener {
        void onShow(String tag);

        void onDismiss(String tag);
    }
}
