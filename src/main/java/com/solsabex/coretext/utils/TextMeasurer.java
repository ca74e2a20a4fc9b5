/*
 * Measures text widths and line heights for a Paint, caching the results by text size in one
 * shared instance that is created on first use. A width is summed character by character: a
 * non-CJK char is measured once per char and size, while every char judged CJK takes the width of
 * one sample CJK char at that size. Line heights are cached by text size alone, so two paints of
 * equal size but different typefaces share an entry.
 */
package com.solsabex.coretext.utils;

import android.graphics.Paint;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 按字体大小缓存字符宽度与行高的文本测量工具
 */
public class TextMeasurer {
    private static TextMeasurer sTextMeasurer;

    private HashMap<Float, Integer> heightCache;
    private HashMap<String, Float> charWidthCache;
    private HashMap<Float, Float> cjkWidthCache;

    private TextMeasurer() {
        heightCache = new HashMap<Float, Integer>();
        charWidthCache = new HashMap<String, Float>();
        cjkWidthCache = new HashMap<Float, Float>();
    }

    public static TextMeasurer getInstance() {
        if (sTextMeasurer == null) {
            sTextMeasurer = new TextMeasurer();
        }

        return sTextMeasurer;
    }

    public int getLineHeight(Paint paint) {
        Integer h = heightCache.get(paint.getTextSize());

        if (h == null) {
            h = computeLineHeight(paint);

            heightCache.put(paint.getTextSize(), h);
        }

        return h;
    }

    public float measureText(Paint paint, String text) {
        float width = 0;

        if (!TextUtils.isEmpty(text)) {
            char[] ca = text.toCharArray();
            for (int i = 0; i < ca.length; i++) {
                width += measureChar(paint, ca[i]);
            }
        }

        return width;
    }

    private float measureChar(Paint paint, char ch) {
        Float w;

        if (!isCjkChar(ch)) {
            // The key joins the char and the size; for example, 'a' at 16.0 gives "a-16.0".
            w = charWidthCache.get(ch + "-" + paint.getTextSize());

            if (w == null) {
                w = paint.measureText(ch + "");

                charWidthCache.put(ch + "-" + paint.getTextSize(), w);
            }
        } else {
            // 所有CJK字符共用同一宽度
            w = cjkWidthCache.get(paint.getTextSize());

            if (w == null) {
                w = paint.measureText("我");

                cjkWidthCache.put(paint.getTextSize(), w);
            }
        }

        return w;
    }

    private int computeLineHeight(Paint paint) {
        // Example: a descent minus ascent of 18.3 rounds up to 19, and adding 0.5 before the int
        // cast still yields 19.
        double d = paint.descent() - paint.ascent();
        double ceil = Math.ceil(d);
        return (int) (ceil + 0.5);
    }

    public static boolean isCjkChar(final char ch) {
        return ch >= 0x4E00 && ch <= 0x29FA5;
    }

    public static boolean isLatinOrDash(final char ch) {
        return ('A' <= ch && ch <= 'Z') || ('a' <= ch && ch <= 'z') || ch == '-';
    }
}
