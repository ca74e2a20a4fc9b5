package cn.cyvorio.reader.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The curved edge of a "pull for more" page: a bulge from the right edge that grows with the
 * progress, 0 flat to 1 the full width.
 */
public class BezierView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mProgress;

    public BezierView(Context context) {
        this(context, null);
    }

    public BezierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFE6E6E6);
    }

    public void setProgress(float progress) {
        // Clamped to 0..1, so the bulge never passes the left edge.
        mProgress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        mPath.reset();
        // Starts at the top-right corner and ends at the bottom-right one; close() joins them
        // along the right edge.
        mPath.moveTo(width, 0);
        // The control point lies twice as far out as the curve's tip.
        mPath.quadTo(width - 2 * width * mProgress, height / 2, width, height);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
