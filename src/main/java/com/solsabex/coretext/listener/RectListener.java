package com.solsabex.coretext.listener;

import android.graphics.Rect;

/**
 * Callbacks for a rectangle's reset, new bounds, and selection changes.
 */
public interface RectListener {
    void onReset();
    void onBoundsChanged(Rect newBounds);
    void onSelectedChanged(boolean selected);
}
