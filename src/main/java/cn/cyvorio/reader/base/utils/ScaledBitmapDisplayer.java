/*
 * Crops a band out of a loaded bitmap and shows it, scaled, in the target ImageView. The fractions
 * and sizes are fixed at construction. onBitmapLoaded turns the fractions into pixel bounds
 * clamped to the bitmap, picks the output size, then crops with createBitmap and scales with
 * filtering.
 */
package cn.cyvorio.reader.base.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.core.ImageLoadRequest;
import com.solsabex.framework.imageloader.core.target.ImageViewTarget;

/**
 * Shows a band of the loaded bitmap: the part between the given fractions of its width and
 * height, scaled to the target width. A negative target height keeps the band's aspect ratio.
 */
public class ScaledBitmapDisplayer extends ImageViewTarget {

    private final float mLeft;
    private final float mTop;
    private final float mRight;
    private final float mBottom;
    private final int mTargetWidth;
    private final float mTargetHeight;

    public ScaledBitmapDisplayer(ImageView imageView, float left, float top, float right, float bottom,
                                 int targetWidth, float targetHeight) {
        super(imageView.getContext(), imageView);
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        mTargetWidth = targetWidth;
        mTargetHeight = targetHeight;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, ImageLoadRequest request) {
        int x = Math.round(bitmap.getWidth() * mLeft);
        int y = Math.round(bitmap.getHeight() * mTop);
        // Width is the fraction span in pixels, capped at what remains right of x and never below
        // 1, so createBitmap never gets a zero size. For a 200 px bitmap with left 0.25 and right
        // 0.75, x is 50 and width is min(150, 100) = 100.
        int width = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(bitmap.getWidth() * (mRight - mLeft))));
        int height = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(bitmap.getHeight() * (mBottom - mTop))));
        // A target width of zero or below keeps the band's own pixel width.
        int targetWidth = mTargetWidth > 0 ? mTargetWidth : width;
        // A target height of zero or below keeps the band's ratio: a 100x40 band at target width
        // 300 gives 40 * 300 / 100 = 120.
        int targetHeight = mTargetHeight > 0 ? Math.round(mTargetHeight)
                : Math.max(1, Math.round((float) height * targetWidth / width));
        Bitmap band = Bitmap.createBitmap(bitmap, x, y, width, height);
        imageView.setImageBitmap(Bitmap.createScaledBitmap(band, targetWidth, targetHeight, true));
    }
}
