/*
 * Abstract overlay for empty or error states, linked to its fragment through setBaseUIFragment;
 * subclasses decide how the default tip and a two-line tip are shown.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.solsabex.framework.app.transition.BaseUIFragment;

/**
 * 空白页/出错页，盖在界面内容之上，由子类决定显示什么
 */
public abstract class EmptyView extends FrameLayout {
    protected BaseUIFragment<?> mFragment;

    public EmptyView(Context context) {
        super(context);
    }

    public void setBaseUIFragment(BaseUIFragment<?> fragment) {
        mFragment = fragment;
    }

    /**
     * 默认的空白提示
     */
    public abstract void showDefault();

    public abstract void showEmpty(String tip1, String tip2);
}
