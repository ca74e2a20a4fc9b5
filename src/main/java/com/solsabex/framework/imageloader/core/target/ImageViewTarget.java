/*
 * Shows results in an ImageView and uses the view as the slot key, so a newer load on the same
 * view supersedes older ones.
 */
package com.solsabex.framework.imageloader.core.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solsabex.framework.image.target.PlaceholderProvider;
import com.solsabex.framework.imageloader.core.ImageLoadRequest;

/**
 * 把图片展示到ImageView上；子类可重写onBitmapLoaded改变展示方式（圆角、圆形等）。
 */
public class ImageViewTarget implements PlaceholderProvider {

    protected Context context;
    protected ImageView imageView;

    public ImageViewTarget(Context context, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
    }

    @Override
    public void showPlaceholder(int resId) {
        // 0 keeps whatever the view shows, so without a failRes the loading image or an older
        // picture stays.
        if (resId != 0) {
            imageView.setImageResource(resId);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, ImageLoadRequest request) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public int getWidth() {
        // Width and height are 0 before the view is laid out, which makes ImageEngine decode at
        // full size and cache under the @0x0 key.
        return imageView.getWidth();
    }

    @Override
    public int getHeight() {
        return imageView.getHeight();
    }

    @Override
    public Object getModel() {
        // No model, so LoadCallback receives null; subclasses can override this to attach one.
        return null;
    }

    @Override
    public Object getKey() {
        return imageView;
    }
}
