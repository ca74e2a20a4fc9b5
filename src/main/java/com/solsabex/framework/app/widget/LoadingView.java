/*
 * Abstract loading overlay linked to its fragment through setBaseUIFragment; subclasses decide how
 * a loading tip is shown.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.solsabex.framework.app.transition.BaseUIFragment;

/**
 * 加载页，盖在界面内容之上
 */
public abstract class LoadingView extends FrameLayout {
    protected BaseUIFragment<?> mFragment;

    public LoadingView(Context context) {
        super(context);
    }

    public void setBaseUIFragment(BaseUIFragment<?> fragment) {
        mFragment = fragment;
    }

    public abstract void showLoading(String tip);
}
