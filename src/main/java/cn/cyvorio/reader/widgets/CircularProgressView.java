/*
 * Spinner drawn as a 270-degree arc whose start angle is driven by a repeating animator. The
 * animator starts when the view is attached and is cancelled by stop() or on detach. Each update
 * stores the angle and redraws.
 */
package cn.cyvorio.reader.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Endless loading spinner: a turning arc, running while shown until stop().
 */
public class CircularProgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final ValueAnimator mAnimator;
    private float mAngle;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(0xFF4198F5);
        // Runs from 0 to 360 degrees in 1000 ms, repeated linearly, which gives one even turn per
        // second.
        mAnimator = ValueAnimator.ofFloat(0, 360);
        mAnimator.setDuration(1000);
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
        // Starts again on every attach, even after stop().
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    public void stop() {
        mAnimator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 100 x 80 view: size is 80, stroke 8 and radius 32. The stroke is centred on the
        // radius, so the arc's outer edge is 36 from the centre, inside the 40 available.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        mPaint.setStrokeWidth(stroke);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2 - stroke;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The 90-degree gap left by the 270-degree sweep is what makes the turning visible.
        canvas.drawArc(mRect, mAngle, 270, false, mPaint);
    }
}
