/*
 * A fillable, focusable block whose text is looked up from the page's elements by tab id. Its
 * painting and cursor blinking are delegated to a renderer created on first use. Focus changes
 * start or stop blinking and request a redraw, while stop only halts blinking.
 */
package com.solsabex.coretext.render;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.solsabex.coretext.PageStyle;
import com.solsabex.coretext.utils.DensityConstants;
import com.solsabex.coretext.utils.Segment;

/**
 * 可获得焦点、可填写的格子；文字取自PageStyle中与tabId对应的元素，由CellRenderer绘制
 */
public class Cell extends FloatBlock {
    /**
     * Stays -1 until setTabId is called; getText returns null whenever no element is found for the
     * id.
     */
    private int mTabId = -1;
    private boolean mFocus = false;
    private boolean mFocusable = true;
    private boolean mEditable = true;
    private String mDefaultText;
    private CellRenderer mRenderer;

    public Cell(PageStyle env, String content) {
        super(env, content);
    }

    public int getTabId() {
        return mTabId;
    }

    public void setTabId(int tabId) {
        mTabId = tabId;
    }

    public boolean hasFocus() {
        return mFocus;
    }

    /**
     * 可编辑的格子获得焦点时光标开始闪烁
     */
    public void setFocus(boolean focus) {
        mFocus = focus;
        // Blinking is decided from the editable flag at the moment focus changes, so a
        // non-editable cell gets focus without a blinking cursor.
        getRenderer().setBlinking(focus && mEditable);
        postInvalidateThis();
    }

    public boolean isFocusable() {
        return mFocusable;
    }

    public void setFocusable(boolean focusable) {
        mFocusable = focusable;
    }

    public boolean isEditable() {
        return mEditable;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    public String getText() {
        Segment element = getTextEnv().getElement(mTabId);
        return element != null ? element.getText() : null;
    }

    public String getDefaultText() {
        return mDefaultText;
    }

    public void setDefaultText(String text) {
        mDefaultText = text;
    }

    public boolean hasBottomLine() {
        return getStyle() != null && getStyle().isUnderline();
    }

    /**
     * Created on first use and then reused, so draw, setFocus and stop all act on the same
     * renderer and its blink state.
     */
    protected CellRenderer getRenderer() {
        if (mRenderer == null) {
            mRenderer = new CellPainter(getTextEnv(), this);
        }
        return mRenderer;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBlockRect();
        Rect content = new Rect(bounds);
        // Content is inset by two dp on each side; with one dp equal to 3 px, a 100x40 bounds
        // gives an 88x28 content rect.
        content.inset(2 * DensityConstants.ONE_DP, 2 * DensityConstants.ONE_DP);
        getRenderer().draw(canvas, bounds, content);
    }

    @Override
    public boolean onTouchEvent(int action, int x, int y) {
        // Consumes the touch exactly when the cell is focusable, whatever the action or position.
        return mFocusable;
    }

    @Override
    public void stop() {
        getRenderer().stopBlinking();
    }
}
