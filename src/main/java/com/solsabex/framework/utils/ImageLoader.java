/*
 * Lazily created single instance that forwards image requests to ImageEngine, using BaseApp's
 * context. The display overloads narrow down to two engine calls. One takes a placeholder target
 * and resource; the other wraps a model and an optional size override in an ImageDrawableTarget.
 * loadBitmap asks the engine for a bitmap directly.
 */
package com.solsabex.framework.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solsabex.framework.image.ImageEngine;
import com.solsabex.framework.image.target.ImageSizeProvider;
import com.solsabex.framework.image.callback.LoadCallback;
import com.solsabex.framework.image.target.PlaceholderProvider;
import com.solsabex.framework.image.target.impl.ImageDrawableTarget;
import com.solsabex.framework.imageloader.core.target.ImageViewTarget;

public class ImageLoader {

    private static ImageLoader instance;

    private ImageLoader() {

    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public Bitmap loadBitmap(String url) {
        return ImageEngine.getInstance().loadBitmap(BaseApp.getContext(), url, null);
    }

    public void display(String url, ImageView view, int placeholderRes) {
        // Wraps the view in an ImageViewTarget built with the view's own context, and passes no
        // load callback.
        display(url, new ImageViewTarget(view.getContext(), view), placeholderRes, null);
    }

    public void display(String url, PlaceholderProvider placeholderProvider, int placeholderRes) {
        display(url, placeholderProvider, placeholderRes, null);
    }

    /**
     * Same as display with a PlaceholderProvider and no callback.
     */
    public void displayInto(String url, PlaceholderProvider target, int placeholder) {
        display(url, target, placeholder, null);
    }

    public void display(String url, Object model, LoadCallback callback) {
        // A null size provider means the target keeps its own width and height.
        display(url, null, model, callback);
    }

    public void display(String url, PlaceholderProvider placeholderProvider, int placeholderRes, LoadCallback callback) {
        // The same placeholder is shown while loading and when the load fails.
        ImageEngine.getInstance().display(BaseApp.getContext(), url, placeholderProvider, placeholderRes, placeholderRes, callback);
    }

    public void display(String url, final ImageSizeProvider sizeProvider, final Object model, LoadCallback callback) {
        // The size provider overrides the target size only when given, otherwise the target's own
        // size is used; no placeholder is shown.
        ImageEngine.getInstance().display(BaseApp.getContext(), url, new ImageDrawableTarget(BaseApp.getContext()) {

            @Override
            public int getWidth() {
                return sizeProvider != null ? sizeProvider.getWidth() : super.getWidth();
            }

            @Override
            public int getHeight() {
                return sizeProvider != null ? sizeProvider.getHeight() : super.getHeight();
            }

            @Override
            public Object getModel() {
                // Returns the model captured from the display call, so the engine can read it from
                // the target.
                return model;
            }
        }, 0, 0, callback);

    }
}
