/*
 * A single-page text view for question text whose page builder turns tags into blocks with
 * BlockFactory.
 */
package com.cyvorio.base.coretext;

import android.content.Context;
import android.util.AttributeSet;

import com.solsabex.coretext.CYSinglePageView;

/**
 * 显示题目文字的View，排版时使用BlockFactory解析标签
 */
public class QuestionTextView extends CYSinglePageView {

    public QuestionTextView(Context context) {
        super(context);
    }

    public QuestionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds with the inherited createBuilder and then installs a fresh BlockFactory, so every
     * call gets its own factory instance for parsing tags in text.
     */
    public PageBuilder getPageBuilder(String text) {
        PageBuilder builder = createBuilder(text);
        builder.setElementFactory(new BlockFactory());
        return builder;
    }
}
