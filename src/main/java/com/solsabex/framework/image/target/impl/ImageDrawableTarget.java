/*
 * Headless target: every display hook is empty and getModel returns null, so only the LoadCallback
 * sees the result.
 */
package com.solsabex.framework.image.target.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.solsabex.framework.image.target.PlaceholderProvider;
import com.solsabex.framework.imageloader.core.ImageLoadRequest;

/**
 * 不对应任何View的目标：结果只通过LoadCallback交给调用方。
 */
public class ImageDrawableTarget implements PlaceholderProvider {

    protected Context mContext;

    public ImageDrawableTarget(Context context) {
        mContext = context;
    }

    @Override
    public int getWidth() {
        // Width and height of 0 make ImageEngine decode at full size.
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public void showPlaceholder(int resId) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, ImageLoadRequest request) {
    }

    @Override
    public Object getModel() {
        return null;
    }

    @Override
    public Object getKey() {
        // Keyed by the instance itself, so each target object is its own slot and loads through
        // different instances never supersede each other.
        return this;
    }
}
