/*
 * WebView with JavaScript and DOM storage turned on at construction, so page scripts can run and
 * call the jsbridge interface that RouteRequest installs.
 */
package com.solsabex.framework.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * 混合页面用的WebView：开启JavaScript与本地存储，页面通过RouteRequest注入的"jsbridge"调用本地方法
 */
public class HybirdWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public HybirdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
