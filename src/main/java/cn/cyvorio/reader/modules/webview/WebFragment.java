/*
 * Shows one web page as a scene, with title, title color, url and slidability taken from its
 * arguments. When no url is given it falls back to getPageUrl, which subclasses may override, and
 * before loading it appends a token taken from the user id. The hybrid web view is created in
 * onCreateViewImpl, paused and resumed with the scene, destroyed with its view, and reloaded on
 * request from a closing child scene. A load failure records the failing url and shows an error
 * view with a retry button, and showContent keeps that view while the failed url is still the
 * current one.
 */
package cn.cyvorio.reader.modules.webview;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.utils.AppUtils;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.widget.DelegateWebViewClient;
import com.solsabex.framework.app.widget.HybirdWebView;

@Scene("scene_web")
public class WebFragment extends BaseWebFragment {

    private String mWebUrl;
    private String mTitle;
    private HybirdWebView mWebView;
    /**
     * Set by onError and cleared by the retry click; showContent compares it with mWebUrl.
     */
    private String mFailingUrl;
    /**
     * Zero, which is also the value when the argument is missing, keeps the title bar's own
     * background.
     */
    private int mTitleColor;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            // Sliding defaults to on when there are no arguments.
            setSlideable(getArguments().getBoolean("slidable", true));
        } else {
            setSlideable(true);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        if (getArguments() == null) {
            // Without arguments no view is created at all.
            return null;
        }
        mTitle = getArguments().getString("title");
        mTitleColor = getArguments().getInt("titleColor");
        mWebUrl = getArguments().getString("weburl");
        // A url carrying hideTitleBar=true clears the title, which hides the title bar below.
        if (mWebUrl != null && mWebUrl.contains("hideTitleBar=true")) {
            mTitle ="";
        }
        if (!TextUtils.isEmpty(mTitle)) {
            getTitleBar().setTitleVisible(true);
            getTitleBar().setTitle(mTitle);
            if (mTitleColor != 0){
                this.getUIFragmentHelper().getTitleBar().setTitleBgColor(mTitleColor);
            }
            this.getUIFragmentHelper().getTitleBar().setTitleMoreEnable(true);
        } else {
            getTitleBar().setTitleVisible(false);
        }
        mWebView = new HybirdWebView(getActivity());
        if (TextUtils.isEmpty(mWebUrl)) {
            mWebUrl = getPageUrl();
        }
        setWebView(mWebView);
        // Links followed inside the page can hide the title bar too, but this never shows it
        // again.
        mWebView.setWebViewClient(new DelegateWebViewClient(mWebViewClient) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("hideTitleBar=true")) {
                    getTitleBar().setTitleVisible(false);
                }
                return super.shouldOverrideUrlLoading(view,url);
            }
        });
        // The token is added only when the url has none yet, so "a.html" becomes "a.html?token="
        // plus the user id and "a.html?x=1" becomes "a.html?x=1&token=" plus the user id; mWebUrl
        // keeps this form for the showContent comparison.
        if (!TextUtils.isEmpty(mWebUrl) && !mWebUrl.contains("token=")) {
            if (mWebUrl.contains("?")) {
                mWebUrl += "&token=" + AppUtils.getUserId();
            } else {
                mWebUrl += "?token=" + AppUtils.getUserId();
            }
        }
        mWebView.loadUrl(mWebUrl);
        mWebView.setBackgroundColor(Color.parseColor("#f6f6f6"));
        return mWebView;
    }

    /**
     * Does nothing before the view exists or after it is gone.
     */
    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // WebView.onResume and onPause exist only from API 11.
        if (Build.VERSION.SDK_INT >= 11 && mWebView != null) {
            mWebView.onResume();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (Build.VERSION.SDK_INT >= 11 && mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    public String getPageUrl() {
        return null;
    }

    @Override
    public void showContent() {
        // While the current url is the one that failed, the content is not shown, so the error
        // view stays up.
        if (mWebUrl != null && mWebUrl.equals(mFailingUrl)) {
            // keep the error view while the failed page is current
        } else {
            super.showContent();
        }
    }

    @Override
    public void onError(int errorCode, String description, String failingUrl) {
        super.onError(errorCode, description, failingUrl);
        // Remembered so that showContent keeps the error view; the retry click clears it before
        // reloading.
        this.mFailingUrl = failingUrl;
        this.getUIFragmentHelper().getEmptyView().showError(R.drawable.empty_error, "页面加载失败", "", "点击重新加载", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebFragment.this.mFailingUrl = "";
                mWebView.reload();
            }
        });
    }
}
