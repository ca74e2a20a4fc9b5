/*
 * A VideoView whose one change in behaviour is in measuring: it takes whatever size its parent's
 * measure specs allow instead of fitting the video's aspect ratio. The listener and key-event
 * overrides only pass through to VideoView.
 */
package cn.cyvorio.reader.modules.login;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.VideoView;

public class BoxVideoView extends VideoView {
    public BoxVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoxVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        super.setOnPreparedListener(l);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a zero minimum, getDefaultSize returns the spec size for EXACTLY and AT_MOST and 0
        // for UNSPECIFIED. For example, a 1080x1920 EXACTLY spec measures 1080x1920 for any video,
        // so the picture stretches to fill.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
