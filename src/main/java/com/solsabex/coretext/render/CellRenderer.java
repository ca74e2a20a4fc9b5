/*
 * Contract for painting one cell into its bounds and content rect, and for controlling its cursor
 * blinking.
 */
package com.solsabex.coretext.render;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * 绘制一个填空Cell
 */
public interface CellRenderer {
    void draw(Canvas canvas, Rect bounds, Rect contentRect);

    void reset();

    void setBlinking(boolean blinking);

    void stopBlinking();
}
