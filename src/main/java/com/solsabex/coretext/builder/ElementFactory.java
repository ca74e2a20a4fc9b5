/*
 * Implementations receive the page style, so the blocks they create are built with it.
 */
package com.solsabex.coretext.builder;

import com.solsabex.coretext.PageStyle;
import com.solsabex.coretext.utils.Segment;

/**
 * 把一段带 #{...}# 标签的文字转换成Block
 */
public interface ElementFactory {
    Segment parseSegment(PageStyle style, String text);
}
