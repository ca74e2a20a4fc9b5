package com.solsabex.coretext.listener;

/**
 * Callbacks reporting page position changes and scrolling state changes.
 */
public interface PageListener {
    void onPageChanged(int position);
    void onPageStateChanged(boolean scrolling, int position);
}
