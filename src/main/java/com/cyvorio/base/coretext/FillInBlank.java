/*
 * Builds a fill-in blank from its tag JSON. It reads the tab id, the size kind and optional
 * default text, makes the blank editable unless the page is locked, and then sizes it from the
 * text line height.
 */
package com.cyvorio.base.coretext;

import android.graphics.Paint;

import com.solsabex.coretext.PageStyle;
import com.solsabex.coretext.render.Cell;
import com.solsabex.coretext.render.Style;
import com.solsabex.coretext.utils.DensityConstants;
import com.solsabex.coretext.utils.TextMeasurer;

import org.json.JSONObject;

/**
 * 填空：{"type":"blank","class":"fillin","size":"number|flag|line","id":N,"default":"..."}；
 * id 是tab id，number 一个字大小，flag 半个字大小，line 独占一行；锁定的页面不可编辑
 */
public class FillInBlank extends Cell {
    private String mSize = "number";

    public FillInBlank(PageStyle env, String json) {
        super(env, json);
        try {
            JSONObject object = new JSONObject(json);
            // A missing id gives -1; on a parse failure, the size stays number and the blank is
            // still measured below.
            setTabId(object.optInt("id", -1));
            mSize = object.optString("size", mSize);
            if (object.has("default")) {
                setDefaultText(object.optString("default"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after parsing and outside the try, so editability and size are set even when the
        // JSON is bad.
        setEditable(!env.isLocked());
        onMeasure();
    }

    @Override
    public AlignStyle getAlignStyle() {
        return "line".equals(mSize) ? AlignStyle.Style_MONOPOLY : AlignStyle.Style_NORMAL;
    }

    @Override
    public void onMeasure() {
        Style style = getStyle();
        Paint paint = new Paint(getTextEnv().getPaint());
        paint.setTextSize(style != null ? style.getTextSize() : getTextEnv().getTextSize());
        // The base size is one text line plus 4dp. With a 40px line and 2px per dp it is 48, so
        // number is 48x48, flag is 24x24, and line is 48 high.
        int size = TextMeasurer.getInstance().getLineHeight(paint) + 4 * DensityConstants.ONE_DP;
        if ("flag".equals(mSize)) {
            setSize(size / 2, size / 2);
        } else if ("line".equals(mSize)) {
            // A line blank is two thirds of the text width, and getAlignStyle gives it a line of
            // its own.
            setSize(getTextEnv().getWidth() * 2 / 3, size);
        } else {
            setSize(size, size);
        }
    }

    @Override
    public int getMarginLeft() {
        return 2 * DensityConstants.ONE_DP;
    }

    @Override
    public int getMarginRight() {
        return 2 * DensityConstants.ONE_DP;
    }
}
