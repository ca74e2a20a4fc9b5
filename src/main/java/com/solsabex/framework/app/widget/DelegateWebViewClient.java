/*
 * Forwards URL-loading, page start, page finish and error callbacks to a wrapped client; any other
 * callback keeps WebViewClient's default behavior.
 */
package com.solsabex.framework.app.widget;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 把页面事件转给另一个WebViewClient，子类只需覆盖关心的方法
 */
public class DelegateWebViewClient extends WebViewClient {
    private WebViewClient mDelegate;

    public DelegateWebViewClient(WebViewClient delegate) {
        mDelegate = delegate;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // With no delegate, WebViewClient's default decision is used instead of a forwarded one.
        return mDelegate != null ? mDelegate.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Without a delegate, these forwarding callbacks do nothing.
        if (mDelegate != null) {
            mDelegate.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mDelegate != null) {
            mDelegate.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mDelegate != null) {
            mDelegate.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
