package com.solsabex.framework.image.callback;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 图片加载回调，均在主线程调用。
 */
public interface LoadCallback {

    /**
     * 下载进度：已读字节数和总字节数（总数未知时为-1）。
     */
    void onProgressUpdate(String url, View view, int current, int total);

    /**
     * 加载结束；失败时bitmap为null，model为发起加载时带上的对象。
     */
    void onLoadComplete(String url, Bitmap bitmap, Object model);
}
