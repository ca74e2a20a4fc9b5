/*
 * Draws mStarCount five-pointed stars left to right in equal square slots, filling the first mStar
 * yellow and the rest grey. Each setter stores its value and redraws.
 */
package cn.cyvorio.reader.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of stars, the first ones filled yellow and the rest grey.
 */
public class RatingBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mStarCount = 5;
    /**
     * Number of filled stars. A value above the star count fills all of them; zero or below fills
     * none.
     */
    private int mStar;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStarCount(int starCount) {
        mStarCount = starCount;
        invalidate();
    }

    public void setStar(int star) {
        mStar = star;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStarCount <= 0) {
            return;
        }
        // The slot side is the height or an equal share of the width, whichever is smaller. A 200
        // x 30 view with 5 stars gives 30, so the stars sit at the left.
        float slot = Math.min(getHeight(), getWidth() / (float) mStarCount);
        // An outer radius of 0.45 of the slot leaves a small gap between stars; the inner points
        // sit at 0.4 of that radius.
        float outer = slot * 0.45f;
        float inner = outer * 0.4f;
        for (int i = 0; i < mStarCount; i++) {
            float cx = slot * i + slot / 2;
            float cy = getHeight() / 2f;
            mPath.reset();
            // Ten points placed every 36 degrees, alternating outer and inner, starting at the top
            // (-90 degrees).
            for (int p = 0; p < 10; p++) {
                float r = p % 2 == 0 ? outer : inner;
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (p == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            mPath.close();
            mPaint.setColor(i < mStar ? 0xFFFFC107 : 0xFFDDDDDD);
            canvas.drawPath(mPath, mPaint);
        }
    }
}
