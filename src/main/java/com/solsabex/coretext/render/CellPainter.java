/*
 * Paints one cell onto a canvas: a gray fill when the cell lacks focus, a black border, a blinking
 * cursor, and then either the cell's text or its default text. Paints are built once from the page
 * style, and font metrics are cached, so refreshMetrics has to run again after a paint's font
 * settings change. A handler on the main looper drives the blink loop. setBlinking(true) posts
 * message 1, and each handling flips cursorOn, reschedules itself 500 ms later and asks the page's
 * event dispatcher to redraw, until setBlinking(false) or stopBlinking removes the pending
 * message.
 */
package com.solsabex.coretext.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.solsabex.coretext.PageStyle;
import com.solsabex.coretext.utils.DensityConstants;
import com.solsabex.coretext.utils.Segment;
import com.solsabex.coretext.utils.TextMeasurer;

public class CellPainter implements CellRenderer {
    protected PageStyle pageStyle;

    protected Cell cell;

    protected Paint textPaint;

    /**
     * Copy of the text paint taken before any tab color is applied; drawDefaultText uses it to
     * measure the default text and to take its metrics.
     */
    protected Paint defaultTextPaint;

    protected Paint cursorPaint;

    protected Paint borderPaint;

    protected Paint dimPaint;

    protected Paint underlinePaint;

    /**
     * Cached values that stay stale until refreshMetrics is called.
     */
    protected Paint.FontMetrics textMetrics;

    protected Paint.FontMetrics defaultTextMetrics;

    /**
     * Flipped by the blink handler; drawCursor draws nothing while it is false.
     */
    protected boolean cursorOn = false;

    private Handler blinkHandler;

    public CellPainter(PageStyle pageStyle, Cell cell) {
        this.pageStyle = pageStyle;
        this.cell = cell;

        initPaints();
    }

    protected void initPaints() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.set(pageStyle.getPaint());
        defaultTextPaint = new Paint(textPaint);

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setStrokeWidth(2 * DensityConstants.ONE_DP);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

        dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimPaint.setColor(Color.GRAY);

        underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        underlinePaint.set(textPaint);
        underlinePaint.setStrokeWidth(DensityConstants.ONE_DP);

        refreshMetrics();

        // Bound to the main looper, so blink messages run on the UI thread whichever thread calls
        // setBlinking.
        blinkHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleBlinkMessage(msg);
            }
        };
    }

    public Paint getTextPaint () {
        return textPaint;
    }

    public Paint getDefaultTextPaint() {
        return defaultTextPaint;
    }

    public void refreshMetrics() {
        defaultTextMetrics = defaultTextPaint.getFontMetrics();
        textMetrics = textPaint.getFontMetrics();
    }

    @Override
    public void draw(Canvas canvas, Rect bounds, Rect contentRect) {
        applyTabColor();

        // Layers are painted bottom to top: background, border, cursor, then text, so the text
        // lands over the cursor line.
        drawUnfocusedBackground(canvas, bounds, contentRect);
        drawBorder(canvas, bounds, contentRect);

        drawCursor(canvas, bounds, contentRect);

        if (TextUtils.isEmpty(getText())) {
            drawDefaultText(canvas, bounds, contentRect);
        } else {
            drawTextLine(canvas, getText(), bounds, contentRect, shouldDrawUnderline());
        }
    }


    protected void drawBorder(Canvas canvas, Rect bounds, Rect contentRect) {
        canvas.drawRect(bounds, borderPaint);
    }

    protected void drawUnfocusedBackground(Canvas canvas, Rect bounds, Rect contentRect) {
        if (!cell.hasFocus()) {
            canvas.drawRect(bounds, dimPaint);
        }
    }

    protected void drawCursor(Canvas canvas, Rect bounds, Rect contentRect) {
        if (!cell.isEditable() || !cell.hasFocus() || !cursorOn) {
            return;
        }

        float x = 0;
        String text = getText();
        if (!TextUtils.isEmpty(text)) {
            float width = TextMeasurer.getInstance().measureText(textPaint, text);
            // The cursor sits at the right end of centered text, e.g. a content width of 100 and a
            // text width of 60 give left + 80; text wider than the box is right-aligned, so its
            // end is contentRect.right.
            if (width > contentRect.width()) { // cursor at the right edge
                x = contentRect.right;
            } else {
                x = contentRect.left + (contentRect.width() + width) / 2;
            }

        } else { // cursor at the center
            x = contentRect.left + contentRect.width() / 2;
        }

        x += DensityConstants.ONE_DP;
        int height = TextMeasurer.getInstance().getLineHeight(textPaint);
        // Example: a content height of 40, a line height of 20 and ONE_DP of 2 give (40 - 20) / 2
        // - 4 = 6; a non-positive result falls back to a 2 dp inset.
        int offset = (contentRect.height() - height) / 2 - 2 * DensityConstants.ONE_DP;
        if (offset <= 0) {
            offset = 2 * DensityConstants.ONE_DP;
        }

        canvas.drawLine(x, contentRect.top + offset, x, contentRect.bottom - offset, cursorPaint);
    }

    protected void drawTextLine (Canvas canvas, String text, Rect bounds, Rect contentRect, boolean drawUnderLine) {
        if (!TextUtils.isEmpty(text)) {

            float width = TextMeasurer.getInstance().measureText(textPaint, text);
            float x;
            // Over-wide text is right-aligned so its end stays visible, and the clip below hides
            // what spills past the left edge.
            if (width > contentRect.width()) {
                x = contentRect.right - width;
            } else {
                x = contentRect.left + (contentRect.width() - width)/2;
            }

            canvas.save();
            canvas.clipRect(contentRect);

            float baseLine;
            PageStyle.VerticalAlign align = pageStyle.getVerticalAlign();
            if (align == PageStyle.VerticalAlign.TOP) {
                // Subtracting metrics.bottom places the lowest glyph point on the bottom of one
                // line box; with CENTER, a height of 40, a line height of 20 and a bottom of 5
                // give top + 30 - 5 = top + 25.
                baseLine = contentRect.top + TextMeasurer.getInstance().getLineHeight(textPaint) - textMetrics.bottom;
            } else if (align == PageStyle.VerticalAlign.CENTER) {
                baseLine = contentRect.top + (contentRect.height() + TextMeasurer.getInstance().getLineHeight(textPaint))/2 - textMetrics.bottom;
            } else {
                baseLine = contentRect.bottom - textMetrics.bottom;
            }
            canvas.drawText(text, x, baseLine, textPaint);
            canvas.restore();

            // Drawn after restore, so the underline is not clipped and spans the full measured
            // width even when the text overflows.
            if (drawUnderLine) {
                float bottom = baseLine + textMetrics.descent + DensityConstants.ONE_DP;
                canvas.drawLine(x, bottom, x + width, bottom, underlinePaint);
            }
        }
    }

    protected void drawDefaultText(Canvas canvas, Rect bounds, Rect contentRect) {
        if (!TextUtils.isEmpty(cell.getDefaultText())) {
            float width = TextMeasurer.getInstance().measureText(defaultTextPaint, cell.getDefaultText());
            float x;
            if (width > contentRect.width()) {
                x = contentRect.right - width;
            } else {
                x = contentRect.left + (contentRect.width() - width) / 2;
            }

            canvas.save();
            canvas.clipRect(contentRect);
            // Default text is always placed against the bottom edge, whatever the page's vertical
            // alignment.
            canvas.drawText(cell.getDefaultText(), x, contentRect.bottom - defaultTextMetrics.bottom, textPaint);
            canvas.restore();
        }
    }

    private void handleBlinkMessage(Message msg) {
        switch (msg.what) {
            // 1: toggle the cursor and schedule the next blink
            case 1: {
                cursorOn = !cursorOn;
                Message blinkMsg = blinkHandler.obtainMessage(1);
                // Each toggle schedules the next one, so the loop runs until message 1 is removed.
                blinkHandler.sendMessageDelayed(blinkMsg, 500);
                if (null != pageStyle) {
                    pageStyle.getEventDispatcher().postInvalidate((Rect) null);
                }
                break;
            }
            default:
                break;
        }

    }

    public String getText () {
        // A null cell yields null, which TextUtils.isEmpty treats as empty, so draw takes the
        // default-text path.
        return null != cell ? cell.getText() : null;
    }

    public boolean shouldDrawUnderline () {

        return null != cell ? cell.hasBottomLine() : false;
    }

    // Applies the color of the cell's tab element to the text paint when one is set
    private void applyTabColor() {
        Segment element = pageStyle.getElement(cell.getTabId());

        // A type of -1 means no color; any other value is used directly as the paint's color int.
        if (null != element && element.getType() != -1) {
            int color = element.getType();
            textPaint.setColor(color);

        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void setBlinking(boolean blinking) {
        if (blinking) {
            // Pending messages are cleared first so repeated calls never run two loops, which
            // would toggle twice per period.
            blinkHandler.removeMessages(1);
            Message msg = blinkHandler.obtainMessage(1);
            // With no delay, the first toggle runs on the looper's next pass.
            blinkHandler.sendMessageDelayed(msg, 0);

        } else {
            blinkHandler.removeMessages(1);
        }
    }

    @Override
    public void stopBlinking() {
        // cursorOn keeps its last value, so a cursor that was showing stays drawn after blinking
        // stops.
        blinkHandler.removeMessages(1);
    }
}
