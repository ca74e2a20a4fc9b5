/*
 * Frame layout base for pull-to-refresh header or footer panels. Subclasses report their full
 * height and react to status changes, while pull progress is ignored unless onPull is overridden.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 下拉/上拉刷新的头部或底部面板；状态 1 空闲，2 拉动中，3 松手即刷新，4 刷新中
 */
public abstract class AbsRefreshablePanel extends FrameLayout {

    public AbsRefreshablePanel(Context context) {
        super(context);
    }

    /**
     * 面板完全展开时的高度（像素）
     */
    public abstract int getContentHeight();

    public abstract void setStatus(int status);

    /**
     * 拉动了offset像素，满额为contentHeight
     */
    public void onPull(float offset, int contentHeight) {
    }
}
