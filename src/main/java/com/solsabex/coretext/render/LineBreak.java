/*
 * Marker block placed in the block stream to signal a line break.
 */
package com.solsabex.coretext.render;

import com.solsabex.coretext.PageStyle;

/**
 * 换行标记
 */
public class LineBreak extends Block {

    public LineBreak(PageStyle env, String json) {
        super(env, json);
    }
}
