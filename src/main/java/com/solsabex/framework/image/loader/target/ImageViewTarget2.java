/*
 * Convenience subclass that needs only the view, taking the context from it.
 */
package com.solsabex.framework.image.loader.target;

import android.widget.ImageView;

import com.solsabex.framework.imageloader.core.target.ImageViewTarget;

/**
 * 以ImageView自身的Context创建的ImageViewTarget。
 */
public class ImageViewTarget2 extends ImageViewTarget {

    public ImageViewTarget2(ImageView imageView) {
        super(imageView.getContext(), imageView);
    }
}
