/*
 * Base layout element holding its style environment, raw content, position and measured size.
 * Subclasses override onMeasure to call setSize, and override draw to paint into getBlockRect.
 * Changes go back to the page through the environment's event dispatcher: postInvalidateThis asks
 * for a redraw of this block's rectangle, and requestLayout asks for a full relayout. Blocks with
 * children expose them through getChildren, so searches like findAllEditable can walk the tree.
 */
package com.solsabex.coretext.render;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.solsabex.coretext.PageStyle;

import java.util.List;

/**
 * 排版元素的基类：x 与 lineY 是在整个Column中的坐标，宽高由onMeasure给出
 */
public class Block {
    private PageStyle mTextEnv;
    private String mContent;
    private Style mStyle;
    private int mX;
    private int mLineY;
    private int mWidth;
    private int mHeight;
    /**
     * Neighbour links; this class only stores them.
     */
    private Block mPrevBlock;
    private Block mNextBlock;

    public Block(PageStyle env, String content) {
        mTextEnv = env;
        mContent = content;
    }

    public PageStyle getTextEnv() {
        return mTextEnv;
    }

    public String getContent() {
        return mContent;
    }

    public int getX() {
        return mX;
    }

    public void setX(int x) {
        mX = x;
    }

    public int getLineY() {
        return mLineY;
    }

    public void setLineY(int lineY) {
        mLineY = lineY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Protected, so a block's size is set only from its own class hierarchy; width and height stay
     * 0 until then.
     */
    protected void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getMarginLeft() {
        return 0;
    }

    public int getMarginRight() {
        return 0;
    }

    public Style getStyle() {
        return mStyle;
    }

    /**
     * 样式会改变字号，所以设置后重新测量
     */
    public void setStyle(Style style) {
        mStyle = style;
        onMeasure();
    }

    /**
     * Does nothing here, so the size stays 0x0 unless a subclass overrides it.
     */
    public void onMeasure() {
    }

    public void draw(Canvas canvas) {
    }

    public void stop() {
    }

    /**
     * x, y 相对于本Block的左上角
     */
    public boolean onTouchEvent(int action, int x, int y) {
        return false;
    }

    public Rect getBlockRect() {
        // Right and bottom are x + width and lineY + height, e.g. x 10, lineY 20 and size 30x40
        // give (10, 20, 40, 60).
        return new Rect(mX, mLineY, mX + mWidth, mLineY + mHeight);
    }

    /**
     * Null means a leaf block.
     */
    public List<Block> getChildren() {
        return null;
    }

    public void setPrevBlock(Block block) {
        mPrevBlock = block;
    }

    public void setNextBlock(Block block) {
        mNextBlock = block;
    }

    /**
     * 收集自身及子元素中的可编辑Cell
     */
    public void findAllEditable(List<Cell> cells) {
        // Pre-order and depth-first: a Cell is added before its own children, and children are
        // visited in list order.
        if (this instanceof Cell) {
            cells.add((Cell) this);
        }
        List<Block> children = getChildren();
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                children.get(i).findAllEditable(cells);
            }
        }
    }

    /**
     * 通知页面重绘本Block所在区域
     */
    public void postInvalidateThis() {
        // A block without an environment cannot reach the page, so both notifications are skipped.
        if (mTextEnv != null) {
            mTextEnv.getEventDispatcher().postInvalidate(getBlockRect());
        }
    }

    /**
     * 尺寸变化后通知页面重新排版
     */
    public void requestLayout() {
        if (mTextEnv != null) {
            mTextEnv.getEventDispatcher().notifyListeners();
        }
    }
}
