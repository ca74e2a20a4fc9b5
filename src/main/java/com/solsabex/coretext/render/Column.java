/*
 * One laid-out page made of an ordered list of lines, whose blocks are flattened for drawing,
 * measuring, stopping and hit lookup. Width and height are derived on demand from block and line
 * positions plus the column's own padding, while the layout width is fixed at construction.
 */
package com.solsabex.coretext.render;

import android.graphics.Canvas;

import com.solsabex.coretext.PageStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页排版结果：若干行，宽高为内容大小加padding
 */
public class Column {
    private List<Line> mLines = new ArrayList<Line>();
    private int mMeasureWidth;
    private int mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;

    public Column(PageStyle env) {
        // Copies the page width once, so later changes to the page style do not alter it.
        mMeasureWidth = env.getWidth();
    }

    public void addChild(Line line) {
        mLines.add(line);
    }

    /**
     * 所有行中的Block，用于点击查找
     */
    public List<Block> getBlocks() {
        // A new list is built on every call, in line order and then block order, so callers may
        // modify it without touching the lines.
        List<Block> blocks = new ArrayList<Block>();
        for (int i = 0; i < mLines.size(); i++) {
            blocks.addAll(mLines.get(i).getChildren());
        }
        return blocks;
    }

    public void draw(Canvas canvas) {
        List<Block> blocks = getBlocks();
        for (int i = 0; i < blocks.size(); i++) {
            blocks.get(i).draw(canvas);
        }
    }

    public void onMeasure() {
        List<Block> blocks = getBlocks();
        for (int i = 0; i < blocks.size(); i++) {
            blocks.get(i).onMeasure();
        }
    }

    public void stop() {
        List<Block> blocks = getBlocks();
        for (int i = 0; i < blocks.size(); i++) {
            blocks.get(i).stop();
        }
    }

    /**
     * 排版时页面的宽度
     */
    public int getMeasureWidth() {
        return mMeasureWidth;
    }

    public int getWidth() {
        int right = 0;
        List<Block> blocks = getBlocks();
        for (int i = 0; i < blocks.size(); i++) {
            Block block = blocks.get(i);
            // Takes the rightmost edge including the right margin; e.g. blocks ending at 100 and
            // at 150 with margin 10 give 160, and with padding 8 on each side the width is 176.
            right = Math.max(right, block.getX() + block.getWidth() + block.getMarginRight());
        }
        // With no blocks the width is just the left and right padding.
        return mPaddingLeft + right + mPaddingRight;
    }

    public int getHeight() {
        int bottom = 0;
        for (int i = 0; i < mLines.size(); i++) {
            Line line = mLines.get(i);
            // Uses each line's Y plus its padded height, so the last line's paragraph padding
            // counts toward the bottom.
            bottom = Math.max(bottom, line.getY() + line.getHeight());
        }
        return mPaddingTop + bottom + mPaddingBottom;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    public int getPaddingTop() {
        return mPaddingTop;
    }
}
