/*
 * One laid-out row of blocks with its own padding; its height is the tallest block plus top and
 * bottom padding. Once the row's Y is known, updateLineY places each block vertically by the
 * page's vertical alignment and shifts it horizontally by the paragraph's alignment. Paragraph
 * padding is switched on for a paragraph's first and last lines through setIsFirstLineInParagraph
 * and setIsFinishingLineInParagraph.
 */
package com.solsabex.coretext.render;

import com.solsabex.coretext.PageStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * 排版后的一行：段落首行与末行带段落样式的上下间距，定位时按样式对齐
 */
public class Line {
    private PageStyle mEnv;
    private Style mStyle;
    private List<Block> mChildren = new ArrayList<Block>();
    private int mY = 0;
    private int mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;

    public Line(PageStyle env, Style style) {
        mEnv = env;
        mStyle = style;
    }

    public void addChild(Block block) {
        mChildren.add(block);
    }

    public List<Block> getChildren() {
        return mChildren;
    }

    public boolean isValid() {
        // False for a line with no children or with only zero-height children.
        return getMaxBlockHeightInLine() > 0;
    }

    /**
     * 只有空白文字的行
     */
    public boolean isEmpty() {
        // A line with no children also counts as empty, since the loop finds nothing to reject.
        for (int i = 0; i < mChildren.size(); i++) {
            Block block = mChildren.get(i);
            if (!(block instanceof TextBlock) || !((TextBlock) block).isBlank()) {
                return false;
            }
        }
        return true;
    }

    public int getMaxBlockHeightInLine() {
        int max = 0;
        for (int i = 0; i < mChildren.size(); i++) {
            max = Math.max(max, mChildren.get(i).getHeight());
        }
        return max;
    }

    public int getHeight() {
        return mPaddingTop + getMaxBlockHeightInLine() + mPaddingBottom;
    }

    public int getY() {
        return mY;
    }

    /**
     * 设置行的Y，并按页面的垂直对齐和段落的水平对齐重新定位各Block
     */
    public void updateLineY(int y) {
        mY = y;
        int max = getMaxBlockHeightInLine();
        int right = 0;
        for (int i = 0; i < mChildren.size(); i++) {
            Block block = mChildren.get(i);
            int offset = 0;
            if (mEnv.getVerticalAlign() == PageStyle.VerticalAlign.CENTER) {
                // Example: the tallest block is 40 and this block is 20; CENTER offsets it by 10,
                // BOTTOM by 20, and any other alignment leaves it at the top.
                offset = (max - block.getHeight()) / 2;
            } else if (mEnv.getVerticalAlign() == PageStyle.VerticalAlign.BOTTOM) {
                offset = max - block.getHeight();
            }
            // Top padding is added before the offset, so paragraph spacing sits above the aligned
            // blocks.
            block.setLineY(y + mPaddingTop + offset);
            right = Math.max(right, block.getX() + block.getWidth() + block.getMarginRight());
        }
        // Example: page width 300, right padding 10 and content ending at 200 give 90 free pixels;
        // CENTER shifts by 45 and RIGHT by 90. Overflowing content makes free negative.
        int free = mEnv.getWidth() - mPaddingRight - right;
        Align align = mStyle != null ? mStyle.getAlignment() : Align.LEFT;
        int shift = align == Align.CENTER ? free / 2 : (align == Align.RIGHT ? free : 0);
        if (shift > 0 || mPaddingLeft > 0) {
            for (int i = 0; i < mChildren.size(); i++) {
                Block block = mChildren.get(i);
                // X is moved relative to its current value, so blocks must hold their unshifted
                // positions when this runs; the left padding is applied here together with the
                // alignment shift.
                block.setX(block.getX() + shift + mPaddingLeft);
            }
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    public int getPaddingTop() {
        return mPaddingTop;
    }

    public void setIsFirstLineInParagraph(boolean first) {
        // A line that is both first and last in its paragraph gets the style padding on both
        // sides; without a style the padding is 0.
        mPaddingTop = first && mStyle != null ? mStyle.getPadding() : 0;
    }

    public void setIsFinishingLineInParagraph(boolean finishing) {
        mPaddingBottom = finishing && mStyle != null ? mStyle.getPadding() : 0;
    }
}
