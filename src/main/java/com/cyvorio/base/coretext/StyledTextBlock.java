/*
 * Builds a paragraph style from the block's JSON content on first request and caches it. Size,
 * colour, margin, alignment and a named style are each optional, and absent keys keep the defaults
 * from the parent style.
 */
package com.cyvorio.base.coretext;

import android.graphics.Color;
import android.text.TextUtils;

import com.solsabex.coretext.PageStyle;
import com.solsabex.coretext.utils.DensityConstants;
import com.solsabex.coretext.render.Align;
import com.solsabex.coretext.render.Style;
import com.solsabex.coretext.render.StyleStart;

import org.json.JSONException;
import org.json.JSONObject;

public class StyledTextBlock extends StyleStart {
    /**
     * Created lazily by getStyle, so init runs only once for it.
     */
    private Style style;

    public StyledTextBlock(PageStyle env, String json) {
        super(env, json);
    }

    private void init(String json, Style style) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            if (jsonObj.has("size")) {
                // The size value is halved and scaled, e.g. size 32 at scale 1 gives 16 dp.
                style.setTextSize((int) (jsonObj.optInt("size") * DensityConstants.ONE_DP * getTextEnv()
                        .getScale() / 2f));
            }

            if (jsonObj.has("color")) {
                // An empty or invalid colour string is ignored, keeping the default colour.
                try {
                    style.setTextColor(Color.parseColor(jsonObj.optString("color")));
                } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            if (jsonObj.has("margin")) {
                // Margin is halved too, with integer division after multiplying, so margin 1 gives
                // ONE_DP/2 rounded down.
                style.setPadding(DensityConstants.ONE_DP * jsonObj.optInt("margin") / 2);
            }

            if (jsonObj.has("align")) {
                String value = jsonObj.optString("align");
                // Without wrapping, every alignment becomes left; "mid" centres, and any other
                // non-empty value aligns right.
                if (!getTextEnv().isWrapEnabled() || "left".equals(value) || TextUtils.isEmpty(value)) {
                    style.setAlignment(Align.LEFT);
                } else if ("mid".equals(value)) {
                    style.setAlignment(Align.CENTER);
                } else{
                    style.setAlignment(Align.RIGHT);
                }
            }

            if (jsonObj.has("style")) {
                style.setName(jsonObj.optString("style"));
            }
        } catch (JSONException e) {
            // Malformed JSON fails at construction, so the style keeps all its defaults.
            e.printStackTrace();
        }
    }

    @Override
    public Style getStyle() {
        if (style == null) {
            style = new Style(getTextEnv(), getParentStyle());
            init(getContent(), style);
            style.setParagraph(true);
        }
        return style;
    }
}
