/*
 * Adds to RectListener a way to receive the Column produced by a finished layout.
 */
package com.solsabex.coretext;

import com.solsabex.coretext.listener.RectListener;
import com.solsabex.coretext.render.Column;

/**
 * 排版完成后接收新的Column
 */
public interface PageBlockListener extends RectListener {
    void setPageBlock(Column block);
}
