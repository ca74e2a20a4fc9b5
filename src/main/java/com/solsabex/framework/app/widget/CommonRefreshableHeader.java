/*
 * A pull-to-refresh header that shows one centered gray line of text, whose wording follows the
 * refresh status. Statuses 1 to 4 pick entries of the text array, and the panel is told a fixed
 * content height of 50 dp.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.solsabex.framework.utils.DisplayUtils;

/**
 * 默认的下拉刷新头部：一行随状态变化的文字
 */
public class CommonRefreshableHeader extends AbsRefreshablePanel {
    private TextView mText;
    private String[] mTexts;

    public CommonRefreshableHeader(Context context) {
        // The first two entries are the same, so statuses 1 and 2 both show the pull prompt.
        this(context, new String[]{"下拉刷新", "下拉刷新", "松开刷新", "正在刷新…"});
    }

    protected CommonRefreshableHeader(Context context, String[] texts) {
        super(context);
        mTexts = texts;
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        mText.setTextColor(Color.GRAY);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Status 1 shows the first text at once, so the header is not blank before the first
        // status change.
        setStatus(1);
    }

    @Override
    public int getContentHeight() {
        return DisplayUtils.dpToPx(getContext(), 50);
    }

    @Override
    public void setStatus(int status) {
        // Statuses are 1-based, so status 3 shows mTexts[2]; any value outside 1..length leaves
        // the current text unchanged.
        if (status >= 1 && status <= mTexts.length) {
            mText.setText(mTexts[status - 1]);
        }
    }
}
