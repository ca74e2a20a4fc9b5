/*
 * Display-side contract used by ImageEngine: size comes from the inherited ImageSizeProvider,
 * loading and failure go to showPlaceholder and success to onBitmapLoaded, all called on the main
 * thread.
 */
package com.solsabex.framework.image.target;

import android.graphics.Bitmap;

import com.solsabex.framework.imageloader.core.ImageLoadRequest;

/**
 * 图片的展示目标：加载中、失败时展示占位图，加载完成后展示图片。
 */
public interface PlaceholderProvider extends ImageSizeProvider {

    /**
     * 展示占位图，resId为0时不改变当前内容。
     */
    void showPlaceholder(int resId);

    void onBitmapLoaded(Bitmap bitmap, ImageLoadRequest request);

    /**
     * 随加载结果交给LoadCallback的对象。
     */
    Object getModel();

    /**
     * 展示位的标识（如同一个ImageView）；同一展示位上只有最后一次加载的结果会被展示。
     */
    Object getKey();
}
