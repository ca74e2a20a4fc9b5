/*
 * Shows an audio tag as an icon inside laid-out text and plays the tag's source with MediaPlayer
 * when tapped. A tap on an idle block calls play(), which prepares the source asynchronously in
 * the DOWNLOADING state and moves to PLAYING once the player is prepared; a tap in any other
 * state, the end of playback or an error calls stop(). Every state change goes through setState,
 * which restarts the frame counter and its timer, redraws the block and tells the listener. draw
 * picks the subclass's bitmap for the current state and cycles through the frames by the counter.
 */
package com.cyvorio.base.coretext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.cyvorio.base.service.audio.AudioPlayListener;
import com.solsabex.coretext.PageStyle;
import com.solsabex.coretext.render.Block;
import com.solsabex.coretext.render.Style;
import com.solsabex.coretext.utils.TextMeasurer;

import org.json.JSONObject;

/**
 * 音频标签 {"type":"audio","src":"..."}：点击后下载并播放，再次点击停止；
 * 下载和播放时轮流显示对应的图标帧
 */
public abstract class AudioBlock extends Block {
    private static final int STATE_IDLE = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_PLAYING = 2;

    private String mSrc;
    private boolean mInline = true;
    /**
     * mFrame counts timer ticks since the last state change; draw takes it modulo the number of
     * frames.
     */
    private int mState = STATE_IDLE;
    private int mFrame = 0;
    private MediaPlayer mPlayer;
    private AudioPlayListener mListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Tied to the main looper, so the frame task changes mFrame and asks for redraws on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Advances one frame and re-posts itself every 300 ms until setState removes it.
     */
    private Runnable mFrameTask = new Runnable() {
        @Override
        public void run() {
            mFrame++;
            postInvalidateThis();
            mHandler.postDelayed(this, 300);
        }
    };

    public AudioBlock(PageStyle env, String json) {
        super(env, json);
    }

    public void init(String json) {
        init(json, true);
    }

    /**
     * inline 为 true 时图标与一行文字等高，否则使用图片本身的大小
     */
    public void init(String json, boolean inline) {
        mInline = inline;
        try {
            // A missing src gives an empty string, and a parse failure leaves mSrc as it was; in
            // either case play() returns without playing while mSrc is empty.
            mSrc = new JSONObject(json).optString("src");
        } catch (Exception e) {
            e.printStackTrace();
        }
        onMeasure();
    }

    public void setListener(AudioPlayListener listener) {
        mListener = listener;
    }

    protected abstract Bitmap getStartPlayBitmap();

    protected abstract Bitmap[] getPlayingBitmaps();

    protected abstract Bitmap[] getDownloadBitmaps();

    @Override
    public void onMeasure() {
        Bitmap start = getStartPlayBitmap();
        // When not inline, the block takes the start bitmap's own size. When inline, or when there
        // is no start bitmap, it is a square one text line high, using the style's text size if a
        // style is set.
        if (!mInline && start != null) {
            setSize(start.getWidth(), start.getHeight());
            return;
        }
        Style style = getStyle();
        Paint paint = new Paint(getTextEnv().getPaint());
        paint.setTextSize(style != null ? style.getTextSize() : getTextEnv().getTextSize());
        int size = TextMeasurer.getInstance().getLineHeight(paint);
        setSize(size, size);
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = getStartPlayBitmap();
        // Idle shows the start bitmap. While downloading or playing, the frame is mFrame modulo
        // the frame count, so with 3 frames, mFrame 4 shows frame 1. An empty or missing frame
        // array falls back to the start bitmap.
        Bitmap[] frames = mState == STATE_DOWNLOADING ? getDownloadBitmaps()
                : (mState == STATE_PLAYING ? getPlayingBitmaps() : null);
        if (frames != null && frames.length > 0) {
            bitmap = frames[mFrame % frames.length];
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, getBlockRect(), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(int action, int x, int y) {
        if (action == MotionEvent.ACTION_UP) {
            // Only the finger lifting acts; every event is consumed.
            if (mState == STATE_IDLE) {
                play();
            } else {
                stop();
            }
        }
        return true;
    }

    private void play() {
        if (TextUtils.isEmpty(mSrc)) {
            return;
        }
        // A new player is created for each play, and stop() releases it, so no player is reused.
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                setState(STATE_PLAYING);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                stop();
                return true;
            }
        });
        try {
            mPlayer.setDataSource(mSrc);
            mPlayer.prepareAsync();
            setState(STATE_DOWNLOADING);
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    @Override
    public void stop() {
        // With no player and an idle state this does nothing, so repeated calls report no change.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mState != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    private void setState(int state) {
        mState = state;
        // Any pending tick is removed before a new one is posted, so only one frame timer runs;
        // the idle state posts none, which stops the cycling.
        mFrame = 0;
        mHandler.removeCallbacks(mFrameTask);
        if (state != STATE_IDLE) {
            mHandler.postDelayed(mFrameTask, 300);
        }
        postInvalidateThis();
        if (mListener != null) {
            mListener.onPlayStateChanged();
        }
    }
}
