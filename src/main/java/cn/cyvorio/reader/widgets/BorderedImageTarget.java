/*
 * Turns a loaded bitmap into a rounded-rectangle drawable with an optional outline, and puts that
 * drawable into the target's ImageView. The target only holds the corner radius, inset and border
 * settings, and builds a BorderedDrawable from them in onBitmapLoaded. The drawable fills its
 * shape through a clamped bitmap shader. onBoundsChange recomputes the shader matrix so the inset
 * area of the bitmap is stretched over the inset area of the bounds. draw paints the fill first
 * and then the outline on the same rectangle.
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

public class BorderedImageTarget extends ImageViewTarget {
    protected final int cornerRadius;
    protected final int inset;
    /**
     * Nullable on purpose: a null colour means no outline is drawn.
     */
    protected final Integer borderColor;
    protected final float borderWidth;

    public BorderedImageTarget(ImageView imageView, int cornerRadius, Integer borderColor, float borderWidth) {
        // An inset of 0 makes the bitmap and the draw area both span their full size.
        this(imageView, cornerRadius, 0, borderColor, borderWidth);
    }

    public BorderedImageTarget(ImageView imageView, int cornerRadius, int inset, Integer borderColor, float borderWidth) {
        super(imageView.getContext(), imageView);

        this.cornerRadius = cornerRadius;
        this.inset = inset;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, ImageLoadRequest request) {
        // A new drawable is built for every loaded bitmap, so the settings given to the
        // constructor apply to each load.
        imageView.setImageDrawable(new BorderedDrawable(bitmap, cornerRadius, inset, borderColor, borderWidth));
    }

    public static class BorderedDrawable extends Drawable {
        /**
         * CLAMP repeats edge pixels, so any area outside the mapped bitmap shows edge colour and
         * the bitmap is never tiled.
         */
        protected final BitmapShader shader;
        protected final Paint fillPaint;
        protected final Paint borderPaint;
        protected final RectF bitmapRect;
        /**
         * Stays empty until onBoundsChange runs, so nothing visible is drawn before the drawable
         * gets bounds.
         */
        protected final RectF drawRect = new RectF();
        protected final float cornerRadius;
        protected final float borderWidth;
        /**
         * Corner radius reduced by half the stroke width. For example, cornerRadius 10 and
         * borderWidth 4 give 8.
         */
        protected final float borderRadius;
        protected final int inset;

        public BorderedDrawable(Bitmap bitmap, int cornerRadius, int edgeInset, Integer borderColor, float borderWidth) {
            super();

            this.cornerRadius = cornerRadius;
            inset = edgeInset;

            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The inset is cut from each edge of the bitmap in bitmap pixels. A 100x100 bitmap
            // with inset 4 gives the source rectangle 4,4 to 96,96.
            bitmapRect = new RectF(inset, inset, bitmap.getWidth() - inset, bitmap.getHeight() - inset);

            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setShader(shader);
            fillPaint.setFilterBitmap(true);
            fillPaint.setDither(true);

            // Either a null colour or a zero width leaves borderPaint null, and draw checks that
            // to skip the outline.
            if(borderColor == null || borderWidth == 0){
                borderPaint = null;
            }else {
                borderPaint = new Paint();
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setColor(borderColor);
                borderPaint.setStrokeWidth(borderWidth);
                borderPaint.setAntiAlias(true);
            }

            this.borderWidth = borderWidth;
            this.borderRadius = cornerRadius - borderWidth / 2.0f;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            // The same inset is cut from each edge of the bounds, this time in bounds pixels, and
            // the rectangle is placed at 0,0 rather than at bounds.left/top.
            drawRect.set(inset, inset, bounds.width() - inset, bounds.height() - inset);

            final Matrix shaderMatrix = new Matrix();
            // FILL scales the two axes independently, so the aspect ratio is not kept. For
            // example, source 4..96 (92 px) mapped to bounds 200 with inset 4 (4..196, 192 px)
            // scales by about 2.09 on that axis.
            shaderMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.FILL);

            shader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, fillPaint);
            if(borderPaint != null){
                // The outline is drawn after the fill, so it sits on top of the bitmap edge.
                canvas.drawRoundRect(drawRect, cornerRadius, borderRadius, borderPaint);
            }
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int value) {
            // Alpha and colour filter reach only the fill paint, so the outline keeps its own
            // colour and opacity.
            fillPaint.setAlpha(value);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            fillPaint.setColorFilter(cf);
        }
    }
}
