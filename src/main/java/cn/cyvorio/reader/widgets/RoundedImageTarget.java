/*
 * Displays a loaded bitmap with separate radii for the top and bottom corners, and can first turn
 * the bitmap into a grey copy. The target stores the radii, inset and grayscale flag, then in
 * onBitmapLoaded builds a RoundedDrawable from either the original bitmap or its desaturated copy.
 * The drawable maps the inset area of the bitmap onto the inset area of its bounds through a
 * clamped shader. On every draw it rebuilds a rounded path and fills that path with the shader.
 */
package cn.cyvorio.reader.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.core.ImageLoadRequest;
import com.solsabex.framework.imageloader.core.target.ImageViewTarget;

public class RoundedImageTarget extends ImageViewTarget {
    protected final int bottomRadius;
    protected final int topRadius;
    protected final int inset;

    /**
     * Not final, unlike the other settings, and read on each load to choose between the original
     * bitmap and a grey copy.
     */
    protected boolean grayscale;

    public RoundedImageTarget(ImageView imageView, int radius) {
        // The same radius for the top and bottom corners, with no inset and no grayscale.
        this(imageView, radius, radius, 0, false);
    }

    public RoundedImageTarget(ImageView imageView, int topRadius, int bottomRadius, int inset) {
        this(imageView, topRadius, bottomRadius, inset, false);
    }

    public RoundedImageTarget(ImageView imageView, int topRadius, int bottomRadius, int inset, boolean grayscale) {
        super(imageView.getContext(), imageView);
        this.topRadius = topRadius;
        this.bottomRadius = bottomRadius;
        this.inset = inset;
        this.grayscale = grayscale;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, ImageLoadRequest request) {
        if(!grayscale) {
            imageView.setImageDrawable(new RoundedDrawable(bitmap, topRadius, bottomRadius, inset));
        } else {
            // The loaded bitmap is replaced by a new grey bitmap; the original is not drawn.
            bitmap = toGrayscale(bitmap);
            // If the grey copy is null or recycled, setImageDrawable is not called and the view
            // keeps whatever it showed before.
            if(bitmap != null && !bitmap.isRecycled()){
                imageView.setImageDrawable(new RoundedDrawable(bitmap, topRadius, bottomRadius, inset));
            }
        }
    }

    private Bitmap toGrayscale(Bitmap bmpOriginal)

    {



        int width, height;

        height = bmpOriginal.getHeight();

        width = bmpOriginal.getWidth();



        // A new bitmap of the same width and height, in the 16-bit ARGB_4444 format, which gives
        // each channel 4 bits.
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

        Canvas c = new Canvas(bmpGrayscale);

        Paint paint = new Paint();

        ColorMatrix cm = new ColorMatrix();

        // Saturation 0 makes the matrix turn each pixel's colour into grey.
        cm.setSaturation(0);

        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);

        paint.setColorFilter(f);

        // Drawn at 0,0 with no scaling, so each pixel maps onto the same position in the copy.
        c.drawBitmap(bmpOriginal, 0, 0, paint);

        return bmpGrayscale;

    }

    public static class RoundedDrawable extends Drawable {
        protected final BitmapShader shader;
        protected final Paint paint;
        protected final RectF bitmapRect;
        protected final RectF drawRect = new RectF();
        protected final int inset;

        /**
         * Reused across draws to avoid allocating a new path each frame; it is reset before being
         * filled again.
         */
        private Path path;

        protected final float topRadius;
        protected final float bottomRadius;

        public RoundedDrawable(Bitmap bitmap, int topCornerRadius, int bottomCornerRadius, int edgeInset) {
            super();

            topRadius = topCornerRadius;
            bottomRadius = bottomCornerRadius;
            inset = edgeInset;

            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The inset is cut from the bitmap edges in bitmap pixels. A 120x80 bitmap with inset
            // 0 uses the whole bitmap.
            bitmapRect = new RectF(inset, inset, bitmap.getWidth() - inset, bitmap.getHeight() - inset);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            path = new Path();
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            // The inset is applied to the bounds size, and the rectangle starts at 0,0, not at
            // bounds.left/top.
            drawRect.set(inset, inset, bounds.width() - inset, bounds.height() - inset);

            final Matrix shaderMatrix = new Matrix();
            // FILL scales each axis on its own; the 120x80 source drawn into 60x40 bounds with
            // inset 0 scales by 0.5 on both axes.
            shaderMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.FILL);

            shader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(Canvas canvas) {
            // Without the reset, each draw would add another rectangle to the path.
            path.reset();
            // top-left and top-right corners use topRadius, bottom corners use bottomRadius
            path.addRoundRect(drawRect, new float[] { topRadius, topRadius, topRadius,topRadius, bottomRadius, bottomRadius, bottomRadius, bottomRadius }, Path.Direction.CCW);
            // The shader paints the bitmap only inside the path, so the corners outside the
            // rounded shape stay transparent.
            canvas.drawPath(path, paint);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the cut-off corners are transparent.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int value) {
            // The path is the only thing drawn, so alpha and the colour filter apply to the whole
            // image.
            paint.setAlpha(value);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }
}
