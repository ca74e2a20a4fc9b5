/*
 * Draws a full-width track and then a fill from the left whose width is progress / max of the
 * view. Both use a corner radius of half the height, and each setter stores its value and redraws.
 */
package cn.cyvorio.reader.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with fully rounded ends: a light track and a coloured fill.
 */
public class RoundCornerProgressBar extends View {
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Protected so subclasses can recolour the bar in their constructors.
     */
    protected int mTrackColor = 0xFFE6E6E6;
    protected int mProgressColor = 0xFF4198F5;
    private float mMax = 100;
    private float mProgress;

    public RoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(float max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Half the height makes both ends full semicircles.
        float radius = height / 2;
        mPaint.setColor(mTrackColor);
        mRect.set(0, 0, width, height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // A zero or negative max shows an empty bar.
        float ratio = mMax > 0 ? Math.max(0, Math.min(1, mProgress / mMax)) : 0;
        if (ratio > 0) {
            mPaint.setColor(mProgressColor);
            // The fill is never narrower than the height, so a small fill is a circle rather than
            // a squashed pill. For example, width 200, height 20 and ratio 0.05 give 10, which is
            // widened to 20.
            mRect.set(0, 0, Math.max(height, width * ratio), height);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
    }
}
