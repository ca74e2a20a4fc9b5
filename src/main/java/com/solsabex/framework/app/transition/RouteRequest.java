/*
 * A fragment base for hybrid pages. It installs a page client and a JavaScript bridge on the web
 * view and turns each bridge call's JSON argument into a string table. On the main thread it
 * offers the call first to the route registry found under "web_event_srv", then to
 * onCallMethodImpl. runJs builds a javascript: URL to call back into the page.
 */
package com.solsabex.framework.app.transition;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsabex.framework.app.widget.HybirdWebView;
import com.solsabex.framework.route.RouteRegistry;
import com.solsabex.framework.utils.MainThreadUtils;

import org.json.JSONObject;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * 混合页面的界面基类：页面调用 jsbridge.callMethod(name, json) 时，先交给"web_event_srv"的路由，
 * 未处理的交给onCallMethodImpl；runJs 调用页面中的函数。
 */
public class RouteRequest<T extends BaseScene> extends BaseUIFragment<T> {
    protected HybirdWebView mWebView;

    /**
     * Shows the content once a page finishes loading and forwards load errors to onError.
     */
    protected WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            showContent();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            onError(errorCode, description, failingUrl);
        }
    };

    public void setWebView(HybirdWebView webView) {
        mWebView = webView;
        webView.setWebViewClient(mWebViewClient);
        // Exposes callMethod to page scripts under the name jsbridge; only methods marked
        // @JavascriptInterface can be reached from the page.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void callMethod(final String name, final String json) {
                // Bridge methods run on a WebView background thread, so the call is posted to the
                // main thread before it touches the fragment.
                MainThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        onCallMethod(name, toParams(json));
                    }
                });
            }
        }, "jsbridge");
    }

    private Hashtable<String, String> toParams(String json) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        try {
            // Null or empty input becomes an empty object; each value is read as a string, e.g.
            // {"id":5} gives id mapped to "5".
            JSONObject object = new JSONObject(json == null || json.length() == 0 ? "{}" : json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString never yields null, which Hashtable would reject.
                params.put(key, object.optString(key));
            }
        } catch (Exception e) {
            // Malformed JSON is logged and yields an empty table.
            e.printStackTrace();
        }
        return params;
    }

    private boolean onCallMethod(String name, Hashtable<String, String> params) {
        Object registry = getSystemService("web_event_srv");
        // The registry handles the call only when it is present and dispatch returns true;
        // otherwise the call falls through to onCallMethodImpl.
        if (registry instanceof RouteRegistry && ((RouteRegistry) registry).dispatch(this, name, params)) {
            return true;
        }
        return onCallMethodImpl(name, params);
    }

    /**
     * @return 是否已处理
     */
    public boolean onCallMethodImpl(String methodName, Hashtable<String, String> params) {
        return false;
    }

    /**
     * 页面加载出错
     */
    public void onError(int errorCode, String description, String failingUrl) {
    }

    /**
     * 调用页面中的函数，参数按字符串传入
     */
    public void runJs(String function, String... args) {
        // Calls made before setWebView are dropped.
        if (mWebView == null) {
            return;
        }
        StringBuilder sb = new StringBuilder("javascript:").append(function).append("(");
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            // Each argument is JSON-quoted, e.g. runJs("show", "hi", "x\"y") loads
            // javascript:show("hi","x\"y").
            sb.append(JSONObject.quote(args[i]));
        }
        mWebView.loadUrl(sb.append(")").toString());
    }
}
