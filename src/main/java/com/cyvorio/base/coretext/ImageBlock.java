/*
 * Shows an image tag as a block. It starts as a 40dp square placeholder and fetches the bitmap
 * from src on a background thread. It then stores the bitmap on the main thread and calls
 * requestLayout, so the page measures it again at the image's own size, shrunk to the page width.
 * onMeasure both sizes the block and starts the load, so the first measure from the constructor
 * starts loading.
 */
package com.cyvorio.base.coretext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.solsabex.coretext.PageStyle;
import com.solsabex.coretext.render.Block;
import com.solsabex.coretext.utils.DensityConstants;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.MainThreadUtils;

import org.json.JSONObject;

/**
 * 图片标签 {"type":"img","src":"..."}：在后台线程加载，加载完成后按图片大小（不超过页宽）重新排版
 */
public class ImageBlock extends Block {
    private String mSrc;
    private Bitmap mBitmap;
    /**
     * Set once a load thread starts, so repeated onMeasure calls (for example from setStyle) do
     * not start more threads.
     */
    private boolean mLoading = false;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ImageBlock(PageStyle env, String json) {
        super(env, json);
        try {
            // A tag whose JSON cannot be parsed leaves mSrc null, so load never starts and the
            // block stays a placeholder.
            mSrc = new JSONObject(json).optString("src");
        } catch (Exception e) {
            e.printStackTrace();
        }
        onMeasure();
    }

    @Override
    public void onMeasure() {
        if (mBitmap == null) {
            load();
            int size = 40 * DensityConstants.ONE_DP;
            setSize(size, size);
            return;
        }
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        int max = getTextEnv().getWidth();
        // Scales down and keeps the aspect ratio, e.g. 800x600 on a 400 px page becomes 400x300. A
        // page width of 0 or less means no limit yet, so the natural size is kept.
        if (max > 0 && width > max) {
            height = height * max / width;
            width = max;
        }
        setSize(width, height);
    }

    private void load() {
        if (mLoading || TextUtils.isEmpty(mSrc)) {
            return;
        }
        mLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageLoader.getInstance().loadBitmap(mSrc);
                if (bitmap != null) {
                    MainThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            // Assigned on the main thread, where measuring and drawing read it.
                            mBitmap = bitmap;
                            requestLayout();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBlockRect();
        if (mBitmap != null) {
            // A null source rect draws the whole bitmap stretched into the block rect.
            canvas.drawBitmap(mBitmap, null, rect, mPaint);
        } else {
            // Until the bitmap arrives, a light gray box fills the placeholder area.
            mPaint.setColor(Color.LTGRAY);
            canvas.drawRect(rect, mPaint);
        }
    }
}
