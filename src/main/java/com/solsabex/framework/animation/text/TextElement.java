/*
 * Draws a string inside the element's box, with an optional icon stretched across the whole box
 * first. Alignment chooses the text's x position and its baseline y. Pressing switches the paint
 * to a highlight color and releasing restores the normal color. When the base size is not
 * positive, width and height fall back to the measured text, so an unsized element wraps its text.
 */
package com.solsabex.framework.animation.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.solsabex.framework.animation.anchor.AnchoredView;

/**
 * 文本元素，可带背景图标，按对齐方式绘制文本
 */
public class TextElement extends AnchoredView {

    private String text;
    private Drawable icon;
    private int normalColor;
    /**
     * The value -1 means the text keeps its normal color while pressed.
     */
    private int highlightColor;
    private Paint paint;
    private Anchor alignment;

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        return super.handleTouchEvent(event);
    }

    @Override
    protected void onPressed() {
        super.onPressed();
        if (highlightColor != -1){
            paint.setColor(highlightColor);
        }
    }

    @Override
    protected void onReleased() {
        super.onReleased();
        // Restores the normal color whether or not a highlight was applied.
        paint.setColor(normalColor);
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        super.draw(canvas);

        // When the text is empty or there is no paint, nothing is drawn, not even the icon.
        // super.draw has already run.
        if (TextUtils.isEmpty(text) || paint == null) return;
        if (icon != null) {
            int x = getPosition().x;
            int y = getPosition().y;
            // The icon covers the whole element box. That box is the text's own size when no size
            // is set.
            icon.setBounds(x, y, x + getWidth(), y + getHeight());
            icon.draw(canvas);
        }

        int x, y;

        switch (alignment) {
            case TOP_LEFT:
                x = getPosition().x;
                // drawText takes a baseline y, so top rows place the baseline one line height
                // below the top. For example, top -30 and bottom 8 give y = position.y + 38.
                y = getPosition().y + measureTextHeight();
                break;
            case TOP_CENTER:
                // Centers horizontally. For example, width 200 and text width 80 give x =
                // position.x + 60.
                x = getPosition().x + (getWidth() - measureTextWidth()) / 2;
                y = getPosition().y + measureTextHeight();
                break;
            case TOP_RIGHT:
                // Right-aligns the text. For example, width 200 and text width 80 give x =
                // position.x + 120.
                x = getPosition().x + getWidth() - measureTextWidth();
                y = getPosition().y + measureTextHeight();
                break;
            case CENTER_LEFT:
                x = getPosition().x;
                Paint.FontMetrics metrics = paint.getFontMetrics();
                // FontMetrics.top is negative, so this baseline centers the line box. For example,
                // height 100, top -30 and bottom 8 give a baseline of (100 - 8 + 30) / 2 = 61, so
                // the glyph box spans 31 to 69.
                y = (int) (getPosition().y + (getHeight() - metrics.bottom - metrics.top) / 2);
                break;
            case CENTER_CENTER:
                x = getPosition().x + (getWidth() - measureTextWidth()) / 2;
                Paint.FontMetrics metrics2 = paint.getFontMetrics();
                y = (int) (getPosition().y + (getHeight() - metrics2.bottom - metrics2.top) / 2);
                break;
            case CENTER_RIGHT:
                x = getPosition().x + getWidth() - measureTextWidth();
                Paint.FontMetrics metrics3 = paint.getFontMetrics();
                y = (int) (getPosition().y + (getHeight() - metrics3.bottom - metrics3.top) / 2);
                break;
            case BOTTOM_LEFT:
                x = getPosition().x;
                // The baseline sits on the bottom edge, so descenders extend below the box.
                y = getPosition().y + getHeight();
                break;
            case BOTTOM_CENTER:
                x = getPosition().x + (getWidth() - measureTextWidth()) / 2;
                y = getPosition().y + getHeight();
                break;
            case BOTTOM_RIGHT:
                x = getPosition().x + getWidth() - measureTextWidth();
                y = getPosition().y + getHeight();
                break;
            default:
                x = getPosition().x + (getWidth() - measureTextWidth()) / 2;
                // Any other alignment uses (height + line height) / 2 instead. For example, 100
                // and 38 give a baseline of 69, not the 61 from the CENTER rows.
                y = getPosition().y + (getHeight() + measureTextHeight()) / 2;
                break;
        }

        canvas.drawText(text, x, y, paint);
    }

    @Override
    public int getHeight() {
        int height = super.getHeight();
        // A non-positive base height falls back to the font's line height.
        return height > 0 ? height : measureTextHeight();
    }

    @Override
    public synchronized int getWidth() {
        int width = super.getWidth();
        return width > 0 ? width : measureTextWidth();
    }

    // 文本绘制宽度
    private int measureTextWidth() {
        int w = 0;
        if (paint != null && !TextUtils.isEmpty(text)) {
            // measureText returns a float, and the cast truncates it toward zero.
            w = (int) paint.measureText(text);
        }
        return w;
    }

    private int measureTextHeight() {
        int height = 0;
        if (paint != null) {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // The span from bottom to top covers ascent and descent, whatever the text is. For
            // example, top -30 and bottom 8 give 38. Without a paint it is 0.
            height = (int) (metrics.bottom - metrics.top);
        }
        return height;
    }


    @Override
    public boolean isTouchable() {
        return super.isTouchable();
    }
}
