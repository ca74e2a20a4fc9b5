/*
 * Title bar subclass that adds nothing to TitleBar's own layout and behavior.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;

/**
 * 默认的标题栏，DefaultViewFactory使用
 */
public class CommonTitleBar extends TitleBar {

    public CommonTitleBar(Context context) {
        super(context);
    }
}
