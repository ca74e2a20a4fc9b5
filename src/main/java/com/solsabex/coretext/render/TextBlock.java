/*
 * A single unbreakable piece of text that sizes itself using its own copy of the page paint. The
 * style's text size and color are used when a style is set, and the page's otherwise. Measuring
 * happens in the constructor and again whenever onMeasure is called.
 */
package com.solsabex.coretext.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solsabex.coretext.PageStyle;
import com.solsabex.coretext.utils.DensityConstants;
import com.solsabex.coretext.utils.TextMeasurer;

/**
 * 一段不可再拆分的文字：一个汉字、一个英文单词或一个符号
 */
public class TextBlock extends Block {
    private Paint mPaint;

    public TextBlock(PageStyle env, String text) {
        super(env, text);
        // A private copy, so size and color changes made here leave the page paint untouched.
        mPaint = new Paint(env.getPaint());
        onMeasure();
    }

    public String getText() {
        return getContent();
    }

    /**
     * 只含空白的文字
     */
    public boolean isBlank() {
        return getContent().trim().length() == 0;
    }

    @Override
    public void onMeasure() {
        Style style = getStyle();
        mPaint.setTextSize(style != null ? style.getTextSize() : getTextEnv().getTextSize());
        mPaint.setColor(style != null ? style.getTextColor() : getTextEnv().getTextColor());
        TextMeasurer measurer = TextMeasurer.getInstance();
        // Width is rounded up, e.g. 23.2 px becomes 24, so the block is never narrower than the
        // measured text.
        setSize((int) Math.ceil(measurer.measureText(mPaint, getContent())), measurer.getLineHeight(mPaint));
    }

    @Override
    public void draw(Canvas canvas) {
        // ascent is negative, so subtracting it puts the top of the text at the line Y.
        float baseLine = getLineY() - mPaint.ascent();
        canvas.drawText(getContent(), getX(), baseLine, mPaint);
        Style style = getStyle();
        if (style != null && style.isUnderline()) {
            // The underline sits half a descent plus one dp below the baseline and spans the
            // block's width.
            float y = baseLine + mPaint.descent() / 2 + DensityConstants.ONE_DP;
            canvas.drawLine(getX(), y, getX() + getWidth(), y, mPaint);
        }
    }
}
