/*
 * Draws in one pass a dark disc and a grey ring. While running it adds a yellow arc for progress /
 * max, with an optional centred percentage.
 */
package cn.cyvorio.reader.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download ring on a dark disc. While running the ring fills with the progress; style 1 also
 * shows the percentage in the middle.
 */
public class ProgressCircleView extends View {
    /**
     * Read only in onDraw. Assigning running or style does not redraw by itself, so the change
     * shows at the next invalidate.
     */
    public boolean running;
    public int style;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMax = 100;
    private int mProgress;

    public ProgressCircleView(Context context) {
        this(context, null);
    }

    public ProgressCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // For a 96 px view: stroke is 8 and ring radius 40, so the ring lies inside the full-size
        // disc.
        float stroke = size / 12;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2 - stroke;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        canvas.drawCircle(cx, cy, size / 2, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0x66FFFFFF);
        canvas.drawCircle(cx, cy, radius, mPaint);
        // When idle, only the disc and the grey ring are drawn.
        if (!running) {
            return;
        }
        // Clamped to 0..1, and 0 when max is not positive. For example, 37 of 200 gives 0.185, an
        // arc of 66.6 degrees and the text "18%".
        float ratio = mMax > 0 ? Math.max(0, Math.min(1, mProgress / (float) mMax)) : 0;
        mPaint.setColor(0xFFFFD24C);
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 starts the arc at the top and sweeps clockwise.
        canvas.drawArc(mRect, -90, 360 * ratio, false, mPaint);
        if (style == 1) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFFFFFFFF);
            mPaint.setTextSize(size / 4);
            // Ascent is negative, so this baseline puts the middle of the text box on cy.
            canvas.drawText((int) (ratio * 100) + "%", cx, cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }
}
