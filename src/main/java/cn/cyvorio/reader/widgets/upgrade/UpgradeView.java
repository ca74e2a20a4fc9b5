/*
 * Draws evenly spaced wedge-shaped rays around the view's centre and turns them one full circle
 * every eight seconds. A repeating linear ValueAnimator from 0 to 360 supplies the angle; each
 * update stores it and invalidates the view, and onDraw starts every ray from that angle. The
 * animation runs from attach to detach; once release() has dropped the animator, later attaches
 * draw the rays without turning them.
 */
package cn.cyvorio.reader.widgets.upgrade;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Slowly turning light rays behind a reward; release() stops the animation.
 */
public class UpgradeView extends View {
    private static final int RAY_COUNT = 12;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private ValueAnimator mAnimator;
    /**
     * Current rotation in degrees, written on each animator update and read by onDraw.
     */
    private float mAngle;

    public UpgradeView(Context context) {
        this(context, null);
    }

    public UpgradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0x66FFD54F);
        mAnimator = ValueAnimator.ofFloat(0, 360);
        mAnimator.setDuration(8000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAnimator != null) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    public void release() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator.removeAllUpdateListeners();
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the longer side, so the rays reach every edge; for a 200x100 view it
        // is 100, and the parts of the circle above and below the view fall outside it.
        float radius = Math.max(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // With 12 rays, each slot is 30 degrees and each ray sweeps half of it, 15 degrees, which
        // leaves an equal gap; useCenter set to true closes each arc into a wedge.
        float step = 360f / RAY_COUNT;
        for (int i = 0; i < RAY_COUNT; i++) {
            canvas.drawArc(mRect, mAngle + i * step, step / 2, true, mPaint);
        }
    }
}
