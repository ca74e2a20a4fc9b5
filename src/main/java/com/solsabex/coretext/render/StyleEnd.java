/*
 * Marker block placed in the block stream to close a style span.
 */
package com.solsabex.coretext.render;

import com.solsabex.coretext.PageStyle;

/**
 * 样式结束标记
 */
public class StyleEnd extends Block {

    public StyleEnd(PageStyle env, String json) {
        super(env, json);
    }
}
