/*
 * Particles falling over a result page. setSnowRes decodes the images and startSnow starts a frame
 * loop on a main-looper Handler. Each frame adds mCount flakes at the top, moves every flake down
 * by its own speed, drops those past the bottom, invalidates and re-posts itself. drawElements
 * paints the current list. The loop only stops when the view is detached.
 */
package cn.cyvorio.reader.modules.playnative.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import com.solsabex.framework.animation.AnimationConfig;
import com.solsabex.framework.animation.CGLView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 结果页飘落的粒子：setSnowRes 给出粒子图片，startSnow(count) 后每帧从顶部新落下 count 个，落出底部即移除
 */
public class SnowFall extends CGLView {

    /**
     * Everything is stored as float; the image index is cast back to int when drawing.
     */
    private final List<float[]> mFlakes = new ArrayList<>(); // x, y, 每帧下落距离, 图片下标
    private final Random mRandom = new Random();
    private Bitmap[] mBitmaps;
    private int mCount;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // No flakes are spawned until images are set and the view has a width, because nextInt
            // rejects a bound of zero.
            for (int i = 0; i < mCount && mBitmaps != null && mBitmaps.length > 0 && getWidth() > 0; i++) {
                // Speed is 4 + nextInt(12), so 4 to 15 px per frame; x runs from 0 to width - 1.
                mFlakes.add(new float[]{mRandom.nextInt(getWidth()), 0, 4 + mRandom.nextInt(12), mRandom.nextInt(mBitmaps.length)});
            }
            // Walks backwards so remove(i) does not shift unvisited entries.
            for (int i = mFlakes.size() - 1; i >= 0; i--) {
                float[] flake = mFlakes.get(i);
                flake[1] += flake[2];
                // A flake is removed once its top edge passes the view height.
                if (flake[1] > getHeight()) {
                    mFlakes.remove(i);
                }
            }
            invalidate();
            // Keeps running even with mCount at 0, so existing flakes still finish falling.
            sendEmptyMessageDelayed(1, AnimationConfig.defaultFrameDelay);
        }
    };

    public SnowFall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the whole image array; existing flakes keep indexes into the new one.
     */
    public void setSnowRes(int[] drawables) {
        mBitmaps = new Bitmap[drawables.length];
        for (int i = 0; i < drawables.length; i++) {
            mBitmaps[i] = BitmapFactory.decodeResource(getResources(), drawables[i]);
        }
    }

    public void startSnow(int count) {
        mCount = count;
        // Dropping pending frames first keeps repeated calls from running two loops at once.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessage(1);
    }

    @Override
    protected void drawElements(Canvas canvas) {
        for (float[] flake : mFlakes) {
            canvas.drawBitmap(mBitmaps[(int) flake[3]], flake[0], flake[1], null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the self-posting loop.
        mHandler.removeCallbacksAndMessages(null);
    }
}
