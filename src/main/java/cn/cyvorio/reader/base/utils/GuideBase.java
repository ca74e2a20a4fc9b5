package cn.cyvorio.reader.base.utils;

import android.view.LayoutInflater;
import android.view.View;

/**
 * One guide shown by GuideMaskBuilder: its view, where it sits against the highlighted target and
 * its offsets. Positions use GuideMaskView.LayoutParams codes (1 left, 2 top, 3 right, 4 bottom,
 * 5 centre; alignments such as 96 LEFT_INSIDE). Guides override whichever of the equivalent names
 * below they like: getView/inflateView/createView, getAnchor/getPosition/getPageIndex,
 * getXOffset/getMarginLeft, getYOffset/getMarginTop.
 */
public abstract class GuideBase {

    /**
     * Each getter falls through to the next name, so overriding any one link changes the result,
     * and overriding getView bypasses the rest.
     */
    public View getView(LayoutInflater inflater) {
        return inflateView(inflater);
    }

    public View inflateView(LayoutInflater inflater) {
        return createView(inflater);
    }

    /**
     * Returning null means no view, and GuideMaskBuilder skips the item.
     */
    public View createView(LayoutInflater inflater) {
        return null;
    }

    /**
     * Side of the target the guide is placed on.
     */
    public int getAnchor() {
        return getPosition();
    }

    public int getPosition() {
        return getPageIndex();
    }

    /**
     * By default the guide is placed at the centre.
     */
    public int getPageIndex() {
        return GuideMaskView.LayoutParams.CENTER;
    }

    /**
     * Alignment along the other axis of the target.
     */
    public int getFitPosition() {
        return GuideMaskView.LayoutParams.CENTER_HORIZONTAL;
    }

    public int getXOffset() {
        return getMarginLeft();
    }

    public int getMarginLeft() {
        return 0;
    }

    public int getYOffset() {
        return getMarginTop();
    }

    public int getMarginTop() {
        return 0;
    }

    /**
     * Distance from the bottom edge for a full-screen guide placed at the bottom.
     */
    public int getMarginBottom() {
        // Used in place of getYOffset when the guide is laid out against the screen and anchored
        // at the bottom.
        return 0;
    }
}
