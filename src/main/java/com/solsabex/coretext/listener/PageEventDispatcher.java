/*
 * Holds the page's listeners in a copy-on-write list, so listeners may add or remove themselves
 * while being notified. notifyListeners reaches them through onSelectedChanged(true), and
 * postInvalidate reaches them through onBoundsChanged.
 */
package com.solsabex.coretext.listener;

import android.graphics.Rect;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把排版环境中的变化通知给页面：notifyListeners 要求重新排版，postInvalidate 要求重绘
 */
public class PageEventDispatcher {
    private List<RectListener> mListeners = new CopyOnWriteArrayList<RectListener>();

    public void addListener(RectListener listener) {
        // Null and already-registered listeners are ignored.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(RectListener listener) {
        mListeners.remove(listener);
    }

    public void notifyListeners() {
        for (RectListener listener : mListeners) {
            listener.onSelectedChanged(true);
        }
    }

    /**
     * rect 为 null 时重绘整个页面
     */
    public void postInvalidate(Rect rect) {
        for (RectListener listener : mListeners) {
            listener.onBoundsChanged(rect);
        }
    }
}
