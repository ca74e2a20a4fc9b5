/*
 * Base for blocks that later lines flow around; this class always reports NORMAL alignment,
 * leaving MONOPOLY to subclasses that override getAlignStyle.
 */
package com.solsabex.coretext.render;

import com.solsabex.coretext.PageStyle;

/**
 * 浮动元素：后续的行会避开它所占的区域；MONOPOLY 独占一行
 */
public class FloatBlock extends Block {

    public enum AlignStyle {
        Style_NORMAL, Style_MONOPOLY
    }

    public FloatBlock(PageStyle env, String content) {
        super(env, content);
    }

    public AlignStyle getAlignStyle() {
        return AlignStyle.Style_NORMAL;
    }
}
