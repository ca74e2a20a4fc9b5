/*
 * Draws a screen-sized mask with transparent holes cut over highlighted rectangles, and lays out
 * child views beside those holes. Callers set one highlight with setHighlightRect, or several with
 * putViewHighlight; both grow the rectangle by the current paddings and invalidate. Each onDraw
 * refills an off-screen bitmap with the mask color, clears the holes with a CLEAR-mode paint and
 * copies the bitmap to the view. dispatchDraw then paints the children above it. onLayout places
 * each child from its nested LayoutParams, either against an anchor rectangle or, in full-screen
 * mode, against the bitmap's size.
 */
package cn.cyvorio.reader.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

class GuideMaskView extends ViewGroup {
    /**
     * The padded rectangle of the single highlight. It is also the default anchor for children and
     * the only area containsPoint tests.
     */
    private final RectF highlightRect = new RectF();
    private final RectF tempRect = new RectF();
    /**
     * Scratch rectangle reused for every child in onLayout. The chosen position and alignment
     * cases write its edges, and then child.layout uses them.
     */
    private final RectF layoutRect = new RectF();
    /**
     * Only its color and alpha matter, because onDraw floods the bitmap with this color before the
     * holes are cut.
     */
    private final Paint maskPaint = new Paint();
    /**
     * Padded rectangles keyed by view. Once this map exists, onDraw cuts these holes instead of
     * highlightRect, and a child with an anchorView looks up its anchor here.
     */
    private HashMap<View, RectF> viewRects;
    private int extraPadding = 0;
    /**
     * Amounts withPadding adds outward on each side. They are read when a highlight is set, so
     * changing them later does not move holes already set.
     */
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    /**
     * When true, onLayout ignores anchors and places children relative to the bitmap's width and
     * height.
     */
    private boolean fullScreenLayout = false;
    /**
     * Used both as the radius of rounded holes and as the side of the squares drawCornerMarker
     * clears.
     */
    private int cornerRadius = 0;
    /**
     * Sized to the display in pixels once, in the constructor. Its width and height also serve as
     * the screen size in onLayout.
     */
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    /**
     * With CLEAR mode, every shape drawn with this paint sets its pixels to fully transparent,
     * which is how the holes are made.
     */
    private Paint clearPaint;
    /**
     * Hole shape: 0 is a rounded rectangle, 1 a circle, and 2 or 3 a rounded rectangle with three
     * corners squared. Any other value draws the same as 0.
     */
    private int shape = 0;
    private final int cornerTopLeft = 1;
    private final int cornerTopRight = 2;
    private final int cornerBottomLeft = 3;
    private final int cornerBottomRight = 4;
    /**
     * Gap from the top edge for the default and TOP full-screen placements, and from the bottom
     * edge for BOTTOM.
     */
    private int topMargin;

    public GuideMaskView(Context context) {
        this(context, null);
    }

    public GuideMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A ViewGroup skips onDraw unless this is cleared, and without onDraw the mask would never
        // be painted.
        setWillNotDraw(false);
        Point size = new Point();
        // The bitmap takes the display size read here, not the view's measured size.
        size.x = getResources().getDisplayMetrics().widthPixels;
        size.y = getResources().getDisplayMetrics().heightPixels;

        // Creates the bitmap for the mask
        maskBitmap = Bitmap.createBitmap(size.x, size.y,
                Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        // Creates the Paint
        clearPaint = new Paint();
        clearPaint.setColor(0xFFFFFFFF);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            clearFocus();
            // Unbinds the bitmap from the canvas and drops the field reference. Any exception here
            // is printed and otherwise ignored.
            maskCanvas.setBitmap(null);
            maskBitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes exactly the sizes in both specs, whatever their mode, and then measures each child
        // against those same specs.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }

            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            if (layoutParams == null) {
                child.setLayoutParams(layoutParams);
            }

            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children must carry this class's LayoutParams for the cast below, and children with no
        // params are skipped. For each child, the rectangle is computed into layoutRect, shifted
        // by offsetX and offsetY, then applied.
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }

            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp == null) {
                continue;
            }

            RectF anchorRect;
            // A child with an anchorView uses that view's padded rect from viewRects; any other
            // child uses the single highlight.
            if (lp.anchorView != null) {
                anchorRect = viewRects.get(lp.anchorView);
            } else {
                anchorRect = highlightRect;
            }

            // Example with a 1080x1920 bitmap and a 400x200 child: CENTER gives left 340 and top
            // 860, while BOTTOM with topMargin 50 gives top 1920 - 200 - 50 = 1670.
            if (fullScreenLayout) {
                switch (lp.position) {
                    // Any position other than TOP, BOTTOM or CENTER pins the child to the left
                    // edge, topMargin below the top.
                    default:
                        layoutRect.left = 0;
                        layoutRect.top = 0 + topMargin;
                        layoutRect.right = layoutRect.left
                                + child.getMeasuredWidth();
                        layoutRect.bottom = layoutRect.top
                                + child.getMeasuredHeight();
                        break;
                    case LayoutParams.TOP:
                        layoutRect.left = (maskBitmap.getWidth() - child
                                .getMeasuredWidth()) / 2;
                        layoutRect.top = 0 + topMargin;
                        layoutRect.right = layoutRect.left
                                + child.getMeasuredWidth();
                        layoutRect.bottom = layoutRect.top
                                + child.getMeasuredHeight();
                        break;
                    case LayoutParams.BOTTOM:
                        layoutRect.left = (maskBitmap.getWidth() - child
                                .getMeasuredWidth()) / 2;
                        layoutRect.top = maskBitmap.getHeight()
                                - child.getMeasuredHeight() - topMargin;
                        layoutRect.right = layoutRect.left
                                + child.getMeasuredWidth();
                        layoutRect.bottom = layoutRect.top
                                + child.getMeasuredHeight();
                        break;
                    case LayoutParams.CENTER:
                        layoutRect.left = (maskBitmap.getWidth() - child
                                .getMeasuredWidth()) / 2;
                        layoutRect.top = (maskBitmap.getHeight() - child
                                .getMeasuredHeight()) / 2;
                        layoutRect.right = layoutRect.left
                                + child.getMeasuredWidth();
                        layoutRect.bottom = layoutRect.top
                                + child.getMeasuredHeight();
                        break;
                }
            } else {
                // The position puts the child on one side of the anchor, and the alignment then
                // fixes the other axis. Example: anchor (100,500,300,600) with a 120x80 child, TOP
                // and CENTER_HORIZONTAL. That gives bottom 500 and top 420, then left 40 and right
                // 160, shifted by 100 to 140 and 260.
                switch (lp.position) {
                    case LayoutParams.TOP:
                        layoutRect.bottom = anchorRect.top;
                        layoutRect.top = layoutRect.bottom
                                - child.getMeasuredHeight();
                        alignHorizontal(child, layoutRect, anchorRect,
                                lp.alignment);
                        break;
                    // LEFT and RIGHT align vertically against highlightRect, not against the
                    // anchor, even when anchorView is set.
                    case LayoutParams.LEFT:
                        layoutRect.right = anchorRect.left;
                        layoutRect.left = layoutRect.right
                                - child.getMeasuredWidth();
                        alignVertical(child, layoutRect, lp.alignment);
                        break;
                    case LayoutParams.BOTTOM:
                        layoutRect.top = anchorRect.bottom;
                        layoutRect.bottom = layoutRect.top
                                + child.getMeasuredHeight();
                        alignHorizontal(child, layoutRect, anchorRect,
                                lp.alignment);
                        break;
                    case LayoutParams.RIGHT:
                        layoutRect.left = anchorRect.right;
                        layoutRect.right = layoutRect.left
                                + child.getMeasuredWidth();
                        alignVertical(child, layoutRect, lp.alignment);
                        break;
                    // Centers the child on the anchor. The span is first built around zero using
                    // the anchor's width and height cast to int, then shifted by the anchor's left
                    // and top.
                    case LayoutParams.CENTER:
                        layoutRect.left = ((int) anchorRect.width() - child
                                .getMeasuredWidth()) / 2;
                        layoutRect.top = ((int) anchorRect.height() - child
                                .getMeasuredHeight()) / 2;
                        layoutRect.right = ((int) anchorRect.width() + child
                                .getMeasuredWidth()) / 2;
                        layoutRect.bottom = ((int) anchorRect.height() + child
                                .getMeasuredHeight()) / 2;
                        layoutRect.offset(anchorRect.left, anchorRect.top);
                        break;
                }
            }

            // The offsets apply after every placement, including the full-screen ones.
            layoutRect.offset(lp.offsetX, lp.offsetY);
            child.layout((int) layoutRect.left, (int) layoutRect.top,
                    (int) layoutRect.right, (int) layoutRect.bottom);
        }
    }

    /**
     * Sets left and right for a child above or below the anchor. ALIGN_START and ALIGN_END match
     * the anchor's left or right edge, and RIGHT_INSIDE gives the same result as ALIGN_END.
     * LEFT_INSIDE ends the child where the anchor starts, and CENTER_IN_PARENT centers on the
     * bitmap width. Alignment values not listed write nothing.
     */
    private void alignHorizontal(View child, RectF layoutRect,
                                 RectF anchorRect, int alignment) {
        switch (alignment) {
            case LayoutParams.ALIGN_START:
                layoutRect.left = anchorRect.left;
                layoutRect.right = layoutRect.left + child.getMeasuredWidth();
                break;
            case LayoutParams.ALIGN_END:
                layoutRect.right = anchorRect.right;
                layoutRect.left = layoutRect.right - child.getMeasuredWidth();
                break;
            // CENTER_HORIZONTAL and CENTER_IN_SELF give the same span. For a 200-wide anchor at
            // left 100 and a 120-wide child, both yield 140 to 260.
            case LayoutParams.CENTER_HORIZONTAL:
                layoutRect.left = (anchorRect.width() - child
                        .getMeasuredWidth()) / 2;
                layoutRect.right = (anchorRect.width() + child
                        .getMeasuredWidth()) / 2;
                layoutRect.offset(anchorRect.left, 0);
                break;
            case LayoutParams.LEFT_INSIDE:
                layoutRect.right = anchorRect.left;
                layoutRect.left = anchorRect.left - child.getMeasuredWidth();
                break;
            case LayoutParams.RIGHT_INSIDE:
                layoutRect.right = anchorRect.right;
                layoutRect.left = anchorRect.right - child.getMeasuredWidth();
                break;
            case LayoutParams.CENTER_IN_PARENT:
                layoutRect.left = (maskBitmap.getWidth() - child
                        .getMeasuredWidth()) / 2;
                layoutRect.right = layoutRect.left + child.getMeasuredWidth();
                break;
            case LayoutParams.CENTER_IN_SELF:
                layoutRect.left = anchorRect.left
                        + (anchorRect.width() - child.getMeasuredWidth()) / 2;
                layoutRect.right = layoutRect.left + child.getMeasuredWidth();
                break;
        }
    }

    /**
     * Sets top and bottom for a child left or right of the anchor, always measured against
     * highlightRect. CENTER_VERTICAL shares the value 32 with CENTER_HORIZONTAL, so the default
     * alignment centers the child on the other axis whichever side it is on. Example: a highlight
     * with top 500 and height 100, and a child 60 tall, gives 520 to 580.
     */
    private void alignVertical(View child, RectF layoutRect, int alignment) {
        switch (alignment) {
            case LayoutParams.ALIGN_START:
                layoutRect.top = highlightRect.top;
                layoutRect.bottom = layoutRect.top + child.getMeasuredHeight();
                break;
            case LayoutParams.ALIGN_END:
                layoutRect.bottom = highlightRect.bottom;
                layoutRect.top = layoutRect.bottom - child.getMeasuredHeight();
                break;
            case LayoutParams.CENTER_VERTICAL:
                layoutRect.top = (highlightRect.height() - child
                        .getMeasuredHeight()) / 2;
                layoutRect.bottom = (highlightRect.height() + child
                        .getMeasuredHeight()) / 2;
                layoutRect.offset(0, highlightRect.top);
                break;
            case LayoutParams.CENTER_IN_SELF:
                layoutRect.top = highlightRect.top
                        + (highlightRect.height() - child.getMeasuredHeight())
                        / 2;
                layoutRect.bottom = layoutRect.top + child.getMeasuredHeight();
                break;
        }
    }

    /**
     * Returns a new rect grown outward by the four paddings and leaves the argument unchanged. For
     * example, (100,100,200,200) with every padding 10 becomes (90,90,210,210).
     */
    private RectF withPadding(RectF rectF) {
        RectF result = new RectF();
        result.left = rectF.left - paddingLeft;
        result.top = rectF.top - paddingTop;
        result.right = rectF.right + paddingRight;
        result.bottom = rectF.bottom + paddingBottom;
        return result;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    /**
     * Default children wrap their content and keep the LayoutParams defaults, which place them
     * below the anchor, centered horizontally, with no offset.
     */
    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Runs after onDraw, so children appear above the mask. A NullPointerException from any
        // child ends the loop and is swallowed, so the children after it are not drawn in that
        // pass.
        long drawingTime = getDrawingTime();
        try {
            for (int i = 0; i < getChildCount(); i++) {
                drawChild(canvas, getChildAt(i), drawingTime);
            }
        } catch (NullPointerException e) {

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole mask is redrawn each pass. When viewRects exists, only its rects are cut and
        // highlightRect gets no hole. The shape and corner radius setters do not invalidate, so
        // set them before a highlight setter or force a redraw.
        super.onDraw(canvas);
        maskBitmap.eraseColor(android.graphics.Color.TRANSPARENT);
        maskCanvas.drawColor(maskPaint.getColor());
        if (highlightRect != null && viewRects == null) {
            switch (shape) {
                case 0:
                    maskCanvas.drawRoundRect(highlightRect, cornerRadius,
                            cornerRadius, clearPaint);
                    break;
                case 1:
                    // The radius is half the rect's width, so for a rect taller than it is wide,
                    // the circle does not reach its top and bottom.
                    maskCanvas.drawCircle(highlightRect.centerX(),
                            highlightRect.centerY(), highlightRect.width() / 2,
                            clearPaint);
                    break;
                // Shape 2 squares every corner except top-left, and shape 3 squares every corner
                // except top-right.
                case 2:
                    maskCanvas.drawRoundRect(highlightRect, cornerRadius,
                            cornerRadius, clearPaint);
                    drawCornerMarker(maskCanvas, clearPaint, cornerRadius,
                            highlightRect, cornerTopRight);
                    drawCornerMarker(maskCanvas, clearPaint, cornerRadius,
                            highlightRect, cornerBottomLeft);
                    drawCornerMarker(maskCanvas, clearPaint, cornerRadius,
                            highlightRect, cornerBottomRight);
                    break;
                case 3:
                    maskCanvas.drawRoundRect(highlightRect, cornerRadius,
                            cornerRadius, clearPaint);
                    drawCornerMarker(maskCanvas, clearPaint, cornerRadius,
                            highlightRect, cornerTopLeft);
                    drawCornerMarker(maskCanvas, clearPaint, cornerRadius,
                            highlightRect, cornerBottomLeft);
                    drawCornerMarker(maskCanvas, clearPaint, cornerRadius,
                            highlightRect, cornerBottomRight);
                    break;
                default:
                    maskCanvas.drawRoundRect(highlightRect, cornerRadius,
                            cornerRadius, clearPaint);
                    break;
            }
        } else if (highlightRect != null && viewRects != null) {
            for (View view : viewRects.keySet()) {
                RectF targetRect = viewRects.get(view);

                switch (shape) {
                    case 0:
                        maskCanvas.drawRoundRect(targetRect, cornerRadius,
                                cornerRadius, clearPaint);
                        break;
                    case 1:
                        maskCanvas.drawCircle(targetRect.centerX(),
                                targetRect.centerY(), targetRect.width() / 2,
                                clearPaint);
                        break;
                    case 2:
                        maskCanvas.drawRoundRect(targetRect, cornerRadius,
                                cornerRadius, clearPaint);
                        drawCornerMarker(maskCanvas, clearPaint, cornerRadius,
                                targetRect, cornerTopRight);
                        drawCornerMarker(maskCanvas, clearPaint, cornerRadius,
                                targetRect, cornerBottomLeft);
                        drawCornerMarker(maskCanvas, clearPaint, cornerRadius,
                                targetRect, cornerBottomRight);
                        break;
                    case 3:
                        maskCanvas.drawRoundRect(targetRect, cornerRadius,
                                cornerRadius, clearPaint);
                        drawCornerMarker(maskCanvas, clearPaint, cornerRadius,
                                targetRect, cornerTopLeft);
                        drawCornerMarker(maskCanvas, clearPaint, cornerRadius,
                                targetRect, cornerBottomLeft);
                        drawCornerMarker(maskCanvas, clearPaint, cornerRadius,
                                targetRect, cornerBottomRight);
                        break;
                    default:
                        maskCanvas.drawRoundRect(targetRect, cornerRadius,
                                cornerRadius, clearPaint);
                        break;
                }
            }
        }

        canvas.drawBitmap(maskBitmap, 0, 0, null);
    }

    /**
     * Cuts a square of side size at the given corner. Top and bottom are passed swapped, and
     * drawRect still fills the square between them.
     */
    private void drawCornerMarker(Canvas canvas, Paint paint, int size,
                                  RectF rectF, int corner) {
        // Example: rect (100,100,300,200), size 20 and the top-right corner give left 280, right
        // 300, top 120 and bottom 100. The square 280 to 300 by 100 to 120 is cleared, filling in
        // the rounded corner. An unknown corner code leaves all four values at 0.
        float left = 0;
        float top = 0;
        float right = 0;
        float bottom = 0;
        switch (corner) {
            case cornerTopLeft:
                left = rectF.left;
                top = rectF.top + size;
                right = rectF.left + size;
                bottom = rectF.top;
                break;
            case cornerTopRight:
                left = rectF.right - size;
                top = rectF.top + size;
                right = rectF.right;
                bottom = rectF.top;
                break;
            case cornerBottomLeft:
                left = rectF.left;
                top = rectF.bottom;
                right = rectF.left + size;
                bottom = rectF.bottom - size;
                break;
            case cornerBottomRight:
                left = rectF.right - size;
                top = rectF.bottom;
                right = rectF.right;
                bottom = rectF.bottom - size;
                break;
        }
        RectF rect = new RectF(left, top, right, bottom);
        canvas.drawRect(rect, paint);
    }

    public boolean containsPoint(float x, float y) {
        // Hit test against the padded single highlight only, with edges inclusive; rects from
        // putViewHighlight are not checked. For a highlight of (90,90,210,210), the point
        // (210,150) is inside and (211,150) is not.
        if (x > highlightRect.right || x < highlightRect.left
                || y < highlightRect.top || y > highlightRect.bottom) {
            return false;
        }

        return true;
    }

    public void setHighlightRect(RectF rect) {
        // Stores a padded copy, so later changes to the caller's rect have no effect. Set the
        // paddings before calling this.
        highlightRect.set(withPadding(rect));
        invalidate();
    }

    public void putViewHighlight(View view, RectF rect) {
        if (viewRects == null) {
            // The map is keyed by view, so putting the same view again replaces its rect. Creating
            // the map switches onDraw to cutting only these rects.
            viewRects = new HashMap<>();
        }
        viewRects.put(view, withPadding(rect));
        invalidate();
    }

    public void setMaskAlpha(int alpha) {
        // Paint.setColor also sets alpha, so call this after setMaskColor, or the color's own
        // alpha wins.
        maskPaint.setAlpha(alpha);
        invalidate();
    }

    public void setMaskColor(int color) {
        maskPaint.setColor(color);
        invalidate();
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setFullScreenLayout(boolean fullScreen) {
        // Read only in onLayout, so it takes effect on the next layout pass.
        this.fullScreenLayout = fullScreen;
    }

    public void setExtraPadding(int padding) {
        this.extraPadding = padding;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setTopMargin(int top) {
        this.topMargin = top;
    }

    /**
     * Per-child placement: position picks the side of the anchor, alignment fixes the other axis,
     * anchorView chooses the anchor, and offsetX and offsetY shift the result in pixels.
     */
    static class LayoutParams extends ViewGroup.LayoutParams {
        // Position of the child relative to its anchor rect
        public static final int LEFT = 1;
        public static final int TOP = 2;
        public static final int RIGHT = 3;
        public static final int BOTTOM = 4;
        public static final int CENTER = 5;

        // Alignment of the child along the other axis of the anchor rect
        public static final int ALIGN_START = 16;
        public static final int CENTER_HORIZONTAL = 32;
        public static final int CENTER_VERTICAL = 32;
        public static final int ALIGN_END = 48;
        public static final int RIGHT_INSIDE = 64;
        public static final int CENTER_IN_SELF = 80;
        public static final int LEFT_INSIDE = 96;
        public static final int CENTER_IN_PARENT = 112;

        public int position = BOTTOM;
        public int alignment = CENTER_HORIZONTAL;
        public View anchorView = null;
        public int offsetX = 0;
        public int offsetY = 0;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
