/*
 * Stand-in for the game engine's player, which is not rebuilt here. It is what the PageView
 * service "srv_game_provider" serves to scene_unity: a plain view that records each message sent
 * to it (game object, method, payload), shows the last payload, and reports that the game has
 * loaded once it is attached to a window. The back key is not consumed.
 */
package cn.cyvorio.reader.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏播放器替身：记录发给游戏的消息
 */
public class GamePlayerView extends FrameLayout implements PageView {
    private ViewListenerHolder mListeners = new ViewListenerHolder();
    private List<String[]> mMessages = new ArrayList<>();
    private TextView mTextView;
    private boolean mPaused = true;

    public GamePlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xC8, 0xE6, 0xC9));
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void attachTo(ViewGroup parent) {
        release();
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 游戏在显示到窗口后加载完成
        post(new Runnable() {
            @Override
            public void run() {
                mListeners.notifyLoadFinish();
            }
        });
    }

    @Override
    public void show() {
        mPaused = false;
    }

    @Override
    public void hide() {
        mPaused = true;
    }

    @Override
    public void release() {
        mPaused = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * 发送消息给游戏：游戏对象、方法、参数
     */
    @Override
    public void showMessage(String gameObject, String method, String payload) {
        mMessages.add(new String[]{gameObject, method, payload});
        mTextView.setText(payload);
    }

    @Override
    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public ViewListenerHolder getListeners() {
        return mListeners;
    }

    /**
     * 收到的消息，依次为 {游戏对象, 方法, 参数}
     */
    public List<String[]> getMessages() {
        return mMessages;
    }

    public boolean isPaused() {
        return mPaused;
    }
}
