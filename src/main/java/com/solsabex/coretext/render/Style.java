/*
 * Holds text attributes in a parent chain. Each getter returns the value set locally or asks the
 * parent style, and the root of the chain asks the PageStyle environment. Padding and name are
 * never inherited. Underline is true if this style or any style above it is named "under_line".
 */
package com.solsabex.coretext.render;

import com.solsabex.coretext.PageStyle;

/**
 * 文字样式：未设置的字号、颜色、对齐从父样式继承，最终取PageStyle的值；
 * isParagraph 的样式是段落，从新行开始
 */
public class Style {
    private PageStyle mEnv;
    private Style mParent;
    /**
     * 0 means unset. Any positive size overrides the inherited one, and setTextSize(0) restores
     * inheritance.
     */
    private int mTextSize = 0;
    /**
     * Boxed so that every int colour, including 0, can be set; null means inherit.
     */
    private Integer mTextColor;
    private Align mAlignment;
    private int mPadding = 0;
    private String mName;
    private boolean mParagraph = false;

    public Style(PageStyle env, Style parent) {
        mEnv = env;
        mParent = parent;
    }

    public boolean isParagraph() {
        return mParagraph;
    }

    public void setParagraph(boolean paragraph) {
        mParagraph = paragraph;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public int getTextSize() {
        if (mTextSize > 0) {
            return mTextSize;
        }
        return mParent != null ? mParent.getTextSize() : mEnv.getTextSize();
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        if (mTextColor != null) {
            return mTextColor;
        }
        return mParent != null ? mParent.getTextColor() : mEnv.getTextColor();
    }

    public void setAlignment(Align alignment) {
        mAlignment = alignment;
    }

    public Align getAlignment() {
        if (mAlignment != null) {
            return mAlignment;
        }
        // At the root, alignment falls back to LEFT rather than to the environment.
        return mParent != null ? mParent.getAlignment() : Align.LEFT;
    }

    /**
     * 段落上下的间距
     */
    public void setPadding(int padding) {
        mPadding = padding;
    }

    public int getPadding() {
        return mPadding;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * 自身或任一父样式为下划线样式
     */
    public boolean isUnderline() {
        return "under_line".equals(mName) || (mParent != null && mParent.isUnderline());
    }
}
