/*
 * Shows a loaded bitmap as a circle, optionally backed by a solid coloured disc that shows as a
 * ring around it. The target keeps the ring colour and width and builds a CircleDrawable on each
 * load. The drawable computes its radii from the bitmap size at construction and again from the
 * bounds in onBoundsChange. Its shader matrix stretches the whole bitmap over the whole bounds.
 * draw paints the coloured disc first and the bitmap circle on top of it, both with the same
 * centre.
 */
package cn.cyvorio.reader.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.core.ImageLoadRequest;
import com.solsabex.framework.imageloader.core.target.ImageViewTarget;
import com.solsabex.framework.log.Logger;

public class CircleImageTarget extends ImageViewTarget {
    protected float strokeWidth;
    /**
     * Nullable: a null colour means only the bitmap circle is drawn.
     */
    protected Integer strokeColor;

    public CircleImageTarget(ImageView imageView, Integer strokeColor, float strokeWidth) {
        super(imageView.getContext(), imageView);
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, ImageLoadRequest request) {
        imageView.setImageDrawable(new CircleDrawable(bitmap, strokeColor, strokeWidth));
    }

    public static class CircleDrawable extends Drawable {
        protected final BitmapShader shader;
        protected final Paint bitmapPaint;
        protected final Paint strokePaint;
        protected final RectF drawRect;
        protected final RectF bitmapRect = new RectF();
        /**
         * Set first from the bitmap and then from the bounds; both use integer division, so an odd
         * size rounds down (a 101 px side gives 50).
         */
        protected float outerRadius;
        protected final float strokeWidth;
        /**
         * Radius of the bitmap circle, always half a stroke width smaller than outerRadius.
         */
        protected float circleRadius;
        /**
         * Kept so onBoundsChange can rebuild the source rectangle from the bitmap size each time
         * the bounds change.
         */
        private Bitmap mBitmap;

        public CircleDrawable(Bitmap bitmap, Integer strokeColor, float strokeWidth) {
            this.outerRadius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2;
            this.mBitmap = bitmap;
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            // Until bounds are set, the draw rectangle matches the bitmap size, so the shader maps
            // 1:1.
            drawRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setShader(shader);
            bitmapPaint.setFilterBitmap(true);
            bitmapPaint.setDither(true);

            // Only the colour decides whether the ring paint exists; a zero width with a colour
            // still draws the disc, which the bitmap circle then fully covers.
            if (strokeColor == null) {
                strokePaint = null;
            } else {
                // filled circle behind the bitmap circle, forming the ring
                strokePaint = new Paint();
                strokePaint.setStyle(Paint.Style.FILL);
                strokePaint.setColor(strokeColor);
                strokePaint.setStrokeWidth(strokeWidth);
                strokePaint.setAntiAlias(true);
            }

            this.strokeWidth = strokeWidth;
            // For example, a 101x80 bitmap gives outerRadius 40, and strokeWidth 4 gives
            // circleRadius 38.
            this.circleRadius = outerRadius - strokeWidth / 2.0f;
            Logger.log("devuser", "CircleDrawable  radius:" + circleRadius + " strokeWidth:"
                    + strokeWidth + "strokeRadius:" + outerRadius + "bitmap.getWidth():" + bitmap
                    .getWidth() + " bitmap.getHeight():" + bitmap.getHeight());

        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            drawRect.set(0.0f, 0.0f, bounds.width(), bounds.height());
            // The full bitmap is the source, with no inset, so none of it is cropped before
            // mapping.
            bitmapRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());

            // The shorter side of the bounds decides the circle size, so on non-square bounds the
            // circle fits the short side.
            outerRadius = Math.min(bounds.width(), bounds.height()) / 2;
            circleRadius = outerRadius - strokeWidth / 2.0f;

            final Matrix shaderMatrix = new Matrix();
            // FILL stretches each axis separately. On non-square bounds the bitmap is distorted
            // before the circle is cut out of it.
            shaderMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.FILL);

            shader.setLocalMatrix(shaderMatrix);

            Logger.log("devuser", "onBoundsChange  radius:" + circleRadius + " strokeWidth:"
                    + strokeWidth + "strokeRadius:" + outerRadius + "bounds.width():" + bounds
                    .width() + " bitmap.height():" + bounds.height());

        }

        @Override
        public void draw(Canvas canvas) {
            if (strokePaint != null) {
                // The centre works out to outerRadius on both axes, so the circle is anchored at
                // the top-left of the bounds. On 200x100 bounds it sits at 50,50 on the left, not
                // in the middle.
                canvas.drawCircle(circleRadius + strokeWidth / 2, circleRadius + strokeWidth / 2,
                        outerRadius, strokePaint);
                Logger.log("devuser", "draw  radius:" + circleRadius + "strokeRadius:"
                        + outerRadius);
            }
            // Painted over the disc with a radius smaller by half the stroke width, so the visible
            // ring is strokeWidth/2 thick. For example, outer 50 and stroke 4 leave a 2 px band.
            canvas.drawCircle(circleRadius + strokeWidth / 2, circleRadius + strokeWidth / 2,
                    circleRadius, bitmapPaint);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int value) {
            // Only the bitmap paint is changed, so the ring keeps its full opacity and its colour.
            bitmapPaint.setAlpha(value);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            bitmapPaint.setColorFilter(cf);
        }

    }
}
