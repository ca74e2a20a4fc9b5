/*
 * Marker block that opens a style span and carries a parent style, which is set by its caller
 * through setParentStyle.
 */
package com.solsabex.coretext.render;

import com.solsabex.coretext.PageStyle;

/**
 * 样式开始标记，其后的Block使用getStyle()给出的样式，直到对应的StyleEnd
 */
public class StyleStart extends Block {
    private Style mParentStyle;

    public StyleStart(PageStyle env, String json) {
        super(env, json);
    }

    public void setParentStyle(Style style) {
        mParentStyle = style;
    }

    public Style getParentStyle() {
        return mParentStyle;
    }
}
