package cn.cyvorio.reader.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dim backdrop from which a white circle grows out of the centre until it covers the view.
 */
public class CircleExpandView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;

    public CircleExpandView(Context context) {
        this(context, null);
    }

    public CircleExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Grows the circle over duration ms; the listener hears the animation's start and end.
     */
    public void startExpand(int duration, Animator.AnimatorListener listener) {
        // The half-diagonal, so the circle reaches the corners. Example: 600x800 gives hypot(300,
        // 400) = 500. It is measured now, so a call before layout yields radius 0.
        float cornerDistance = (float) Math.hypot(getWidth() / 2f, getHeight() / 2f);
        ValueAnimator animator = ValueAnimator.ofFloat(0, cornerDistance);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRadius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (listener != null) {
            // The listener also receives cancel and repeat callbacks.
            animator.addListener(listener);
        }
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The backdrop is drawn every frame; the circle only once the radius is above 0.
        canvas.drawColor(0x66000000);
        if (mRadius > 0) {
            mPaint.setColor(0xFFFFFFFF);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mRadius, mPaint);
        }
    }
}
