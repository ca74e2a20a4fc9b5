/*
 * An abstract View that draws one laid-out Column and routes touches to the block under the
 * finger, while tracking which editable Cell has focus. onDraw shifts the canvas by the column's
 * left and top padding, and onTouchEvent subtracts the same padding, so drawing and hit testing
 * both work in column coordinates. On ACTION_DOWN, updateFocus finds the block at the point,
 * stores it as currentElement and moves focus; later MOVE, UP and CANCEL events go to that same
 * block in its own local coordinates. Focus changes pass through setFocusedEditable, which toggles
 * the Cell and reports to the PageListener, and subclasses supply the tab id lookup.
 */
package com.solsabex.coretext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solsabex.coretext.listener.PageListener;
import com.solsabex.coretext.listener.RectListener;
import com.solsabex.coretext.utils.BlockLocator;
import com.solsabex.coretext.render.Block;
import com.solsabex.coretext.render.Cell;
import com.solsabex.coretext.render.Column;
import com.solsabex.coretext.render.EditableContainer;

/**
 * PageView的基类
 *
 */
public abstract class CYPageView extends View implements RectListener {
    /**
     * The column being drawn and hit-tested; while it is null, onDraw draws nothing and touches go
     * straight to the plain View handling.
     */
    private Column pageBlock;
    private PageListener focusListener = null;
    /**
     * Block hit by the most recent ACTION_DOWN; it keeps receiving the gesture's events until the
     * next down or clearFocus resets it.
     */
    private Block currentElement;
    private Cell focusedEditable;
    /**
     * Static, so one value is shared by every page view; within this class it is only written,
     * reset to -1 by clearFocus.
     */
    public static int focusedTabId = -1;

    public CYPageView(Context context) {
        super(context);
        initView();
    }

    public CYPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CYPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageBlock != null) {
            canvas.save();
            // Drawing offset by the padding here matches the padding subtracted from touch points,
            // so a block drawn at (0,0) is hit by a touch at (paddingLeft, paddingTop); restore
            // undoes the shift.
            canvas.translate(pageBlock.getPaddingLeft(), pageBlock.getPaddingTop());
            pageBlock.draw(canvas);
            canvas.restore();
        }
    }

    public void setPageBlock(Column block) {
        pageBlock = block;
        // A new column can have a different size, so the view asks to be measured again.
        requestLayout();
    }

    public Column getPageBlock() {
        return pageBlock;
    }

    public abstract Cell getEditableByTabId(int tabId);

    @Override
    public void clearFocus() {
        focusedTabId = -1;
        if (focusedEditable != null) {
            focusedEditable.setFocus(false);
            // With false, setFocusedEditable reports onPageStateChanged(false, tabId) to the
            // listener but leaves the field set, which is why it is nulled on the next line.
            setFocusedEditable(false, focusedEditable);
        }
        focusedEditable = null;
        currentElement = null;
        this.postInvalidate();
    }

    /**
     * Unlike a touch, this changes focus without notifying the PageListener; an unknown tab id
     * leaves the current focus untouched.
     */
    public void setFocus(int tabId) {
        Cell editable = getEditableByTabId(tabId);
        if (editable != null) {
            if (focusedEditable != null) {
                focusedEditable.setFocus(false);
            }
            editable.setFocus(true);
            focusedEditable = editable;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (pageBlock == null) {
            result = super.onTouchEvent(event);
        } else {
            int action = MotionEventCompat.getActionMasked(event);
            // Touch point converted into column coordinates by removing the same padding onDraw
            // translates by.
            int x = (int) event.getX() - pageBlock.getPaddingLeft();
            int y = (int) event.getY() - pageBlock.getPaddingTop();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // The hit test must run first so that currentElement is the block under this
                    // down event rather than the one from the previous gesture.
                    dispatchTouchDown(event);
                    if (currentElement != null) {
                        // Coordinates are made local to the block; for example a touch at x 120
                        // with padding 3 on a block at x 100 reaches the block as 17.
                        result = currentElement.onTouchEvent(action, x - currentElement.getX(), y - currentElement.getLineY());
                    } else {
                        // No block was hit, so the view itself shows a pressed state and behaves
                        // like a plain clickable view.
                        this.setPressed(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (currentElement != null) {
                        result = currentElement.onTouchEvent(action, x - currentElement.getX(), y - currentElement.getLineY());
                    } else {
                        this.setPressed(false);
                        // A tap that started on empty space counts as a click on the whole view.
                        this.performClick();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (currentElement != null) {
                        result = currentElement.onTouchEvent(action, x - currentElement.getX(), y - currentElement.getLineY());
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    this.setPressed(false);
                    if (currentElement != null) {
                        result = currentElement.onTouchEvent(action, x - currentElement.getX(), y - currentElement.getLineY());
                    }
                    break;
            }
            // Events the block did not consume still reach View's default handling, so normal
            // click and long-press logic keeps working.
            if (!result) {
                result = super.onTouchEvent(event);
            }
        }
        return result;
    }

    private void dispatchTouchDown(MotionEvent event) {
        updateFocus(event);
    }

    private void updateFocus(MotionEvent event) {
        Cell editable = null;
        int x = (int) event.getX() - pageBlock.getPaddingLeft();
        int y = (int) event.getY() - pageBlock.getPaddingTop();
        // currentElement is overwritten even when nothing is hit, so a down on empty space clears
        // the previous target.
        Block block = BlockLocator.findBlockAt(pageBlock, x, y);
        currentElement = block;
        if (block != null) {
            if (block instanceof Cell) {
                editable = (Cell) block;
            } else if (block instanceof EditableContainer) {
                // A container is asked for the editable at the point relative to its own x and
                // line y, and may return null if the point holds none.
                editable = ((EditableContainer) block).findEditable(x - block.getX(), y - block.getLineY());
                if (editable == null) {
                    editable = null;
                }
            }
        }
        if (editable != null) {
            // The tab-selected callback fires on every down on an editable, even one that already
            // has focus or cannot take focus.
            this.notifyTabSelected(editable);
        }
        // Focus moves only to a focusable cell that differs from the current one, so tapping the
        // focused cell again changes nothing.
        if (editable != null && editable.isFocusable() && editable != focusedEditable) {

            if (focusedEditable != null) {
                focusedEditable.setFocus(false);
                if (focusedEditable instanceof Cell) {
                    this.setFocusedEditable(false, focusedEditable);
                } else if (focusedEditable instanceof EditableContainer) {
                    Cell oldEdit = ((EditableContainer) focusedEditable).getFocusEditable();
                    if (oldEdit != null) {
                        this.setFocusedEditable(false, oldEdit);
                    }
                }
            }
            // This also stores the new cell in focusedEditable and reports
            // onPageStateChanged(true, tabId).
            this.setFocusedEditable(true, editable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pageBlock != null) {
            // The column is told to stop once the view leaves its window.
            pageBlock.stop();
        }
    }

    /**
     * This only remeasures the column; it does not request layout or redraw this view on its own.
     */
    public void relayout() {
        if (pageBlock != null) {
            pageBlock.onMeasure();
        }
    }

    @Override
    public void onSelectedChanged(boolean selected) {
        relayout();
    }

    @Override
    public void onBoundsChanged(Rect rect) {
        // Only the reported rectangle is redrawn; a null rectangle means the whole view.
        if (rect != null) {
            postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
        } else {
            postInvalidate();
        }
    }

    public void setFocusEventListener(PageListener listener) {
        focusListener = listener;
    }

    private void notifyTabSelected(Cell editTextBlock) {
        if (focusListener != null && editTextBlock != null) {
            focusListener.onPageChanged(editTextBlock.getTabId());
        }
    }

    /**
     * When focused is true this also records the Cell as focusedEditable. When false the field is
     * left as it is, and callers clear it themselves.
     */
    private void setFocusedEditable(boolean focused, Cell editTextBlock) {
        if (editTextBlock == null) {
            return;
        }
        if (focused) {
            focusedEditable = editTextBlock;
        }
        editTextBlock.setFocus(focused);
        if (focusListener != null) {
            focusListener.onPageStateChanged(focused, editTextBlock.getTabId());
        }
    }

}
