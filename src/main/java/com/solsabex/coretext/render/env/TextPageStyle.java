/*
 * The constructor builds a PageStyle from a base one by copying its settings one at a time and
 * putting each element-map entry back under the same key. After that, changes to one style's
 * settings do not touch the other's.
 */
package com.solsabex.coretext.render.env;

import com.solsabex.coretext.PageStyle;

/**
 * 从另一个PageStyle复制设置的子排版环境，有自己的宽高与事件分发器，填空内容与原环境共用
 */
public class TextPageStyle extends PageStyle {

    public TextPageStyle(PageStyle base) {
        super(base.getContext());
        setElementFactory(base.getElementFactory());
        setTextSize(base.getTextSize());
        setTextColor(base.getTextColor());
        setPadding(base.getPadding());
        setWidth(base.getWidth());
        setMaxHeight(base.getMaxHeight());
        setWrapEnabled(base.isWrapEnabled());
        setVerticalAlign(base.getVerticalAlign());
        setScale(base.getScale());
        // Editable is set to the inverse of the base style's locked flag.
        setEditable(!base.isLocked());
        for (int i = 0; i < base.getElementMap().size(); i++) {
            putElement(base.getElementMap().keyAt(i), base.getElementMap().valueAt(i));
        }
    }
}
