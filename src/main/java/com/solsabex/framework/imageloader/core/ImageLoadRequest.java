/*
 * Snapshot of one load: size is read from the target once here, so later size changes of the view
 * do not affect this request. ImageEngine compares requests by identity to decide which result is
 * still current.
 */
package com.solsabex.framework.imageloader.core;

import com.solsabex.framework.image.callback.LoadCallback;
import com.solsabex.framework.image.target.PlaceholderProvider;

/**
 * 一次图片加载：地址、展示目标、失败占位图、解码尺寸和回调。
 */
public class ImageLoadRequest {

    public final String url;
    public final PlaceholderProvider target;
    public final int failRes;
    public final int width;
    public final int height;
    public final LoadCallback callback;

    public ImageLoadRequest(String url, PlaceholderProvider target, int failRes, LoadCallback callback) {
        this.url = url;
        this.target = target;
        this.failRes = failRes;
        this.width = target.getWidth();
        this.height = target.getHeight();
        this.callback = callback;
    }
}
