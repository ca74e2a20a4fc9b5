/*
 * Footer variant of the common header, built with four label strings for loading more.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;

/**
 * 默认的上拉加载底部
 */
public class CommonRefreshableFooter extends CommonRefreshableHeader {

    public CommonRefreshableFooter(Context context) {
        super(context, new String[]{"上拉加载更多", "上拉加载更多", "松开加载", "正在加载…"});
    }
}
