/*
 * Supplies a non-paragraph style named "under_line", created on first request and cached; the JSON
 * content is not read here.
 */
package com.cyvorio.base.coretext;

import com.solsabex.coretext.PageStyle;
import com.solsabex.coretext.render.Style;
import com.solsabex.coretext.render.StyleStart;

public class UnderlinedTextBlock extends StyleStart {
    private Style style;

    public UnderlinedTextBlock(PageStyle env, String json) {
        super(env, json);
    }

    @Override
    public Style getStyle() {
        if (style == null) {
            style = new Style(getTextEnv(), getParentStyle());
            style.setParagraph(false);
            style.setName("under_line");
        }
        return style;
    }
}
