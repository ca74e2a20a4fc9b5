/*
 * Shows its drawable scaled to cover the whole padded view, anchored at the top-left, so any
 * overflow is cut from the bottom or the right. The constructors switch to MATRIX scale type, and
 * the matrix is recomputed on setFrame and onLayout.
 */
package cn.cyvorio.reader.modules.book.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 剪切图片显示上方的CropImageview
 */
public class TopCropImageView extends ImageView {
    public TopCropImageView(Context context) {
        super(context);
        initScaleType();
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleType();
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScaleType();
    }

    @TargetApi(21)
    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initScaleType();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateImageMatrix();
    }

    /**
     * Runs before super.setFrame applies the new bounds, so it reads the previous width and
     * height. onLayout then recomputes with the new ones.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        updateImageMatrix();
        return super.setFrame(l, t, r, b);
    }

    /**
     * MATRIX makes ImageView draw with the image matrix instead of replacing it with its own fit.
     */
    private void initScaleType() {
        setScaleType(ScaleType.MATRIX);
    }

    private void updateImageMatrix() {
        Drawable drawable = getDrawable();
        // Without a drawable there are no intrinsic sizes to scale, so the current matrix is left
        // unchanged.
        if (drawable == null) return;

        Matrix matrix = getImageMatrix();

        int dwidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int dheight = getHeight() - getPaddingTop() - getPaddingBottom();
        int intrinsicDrawableWidth = drawable.getIntrinsicWidth();
        int intrinsicDrawableHeight = drawable.getIntrinsicHeight();

        float scale;
        // Cross-multiplying compares the aspect ratios without division. Example: a 100x200
        // drawable in a 300x300 view gives 30000 vs 60000, so the width scale of 3 applies and the
        // image becomes 300x600 with the lower 300 cropped.
        if (intrinsicDrawableWidth * dheight > intrinsicDrawableHeight * dwidth) {
            scale = (float) dheight / (float) intrinsicDrawableHeight;
        } else {
            scale = (float) dwidth / (float) intrinsicDrawableWidth;
        }
        // Only scale is set, with no translation, so the image's top-left stays at the padded
        // origin.
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }
}
