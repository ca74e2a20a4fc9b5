/*
 * Requested decode size; ImageLoadRequest reads both values once when a load starts.
 */
package com.solsabex.framework.image.target;

/**
 * 提供期望的图片尺寸（像素），0表示不限，按原图解码。
 */
public interface ImageSizeProvider {

    int getWidth();

    int getHeight();
}
