/*
 * Plays audio for one client, driven by Messenger commands. The binder from onBind wraps a
 * main-looper Handler, so commands run on the main thread, as do the MediaPlayer listeners, since
 * the player is created in onCreate. mPrepared is shared by commands and listeners and gates
 * pause, resume, seek, stop and progress replies so they only act on a prepared player. Playback
 * changes go to the registered client as MSG_STATE messages carrying the status and the current
 * item, and seek completions go as MSG_PLAYBACK; nothing is sent before MSG_REGISTER arrives.
 */
package com.solsabex.framework.service.player;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solsabex.framework.audio.bean.AudioItem;

/**
 * 音频播放远程服务：在独立进程中用MediaPlayer执行RemotePlayer发来的指令，
 * 并以101（播放状态）、102（seek结果）通知MessengerProviderImpl注册的客户端
 */
public class PlayerRemoteService extends Service {
    // 客户端指令：0 播放，1 暂停，2 恢复，3 seek，4 停止/查询进度，5 下一首，6 注册回调
    public static final int MSG_REGISTER = 6;
    public static final int MSG_STATE = 101;
    public static final int MSG_PLAYBACK = 102;

    // 播放状态
    public static final int STATE_ERROR = -1;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_STOPPED = 6;
    public static final int STATE_COMPLETED = 7;

    /**
     * Created in onCreate and reused for every item through reset; it is released only in
     * onDestroy.
     */
    private MediaPlayer mPlayer;
    private AudioItem mCurrentItem;
    /**
     * True from onPrepared until stop, an error or the next play.
     */
    private boolean mPrepared;
    /**
     * Only the latest registering client is kept; an earlier one stops receiving notifications.
     */
    private Messenger mClient;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleCommand(msg);
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // prepareAsync leads here, so playback begins as soon as preparation ends, without
                // a separate start command.
                mPrepared = true;
                mp.start();
                notifyState(STATE_PLAYING);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyState(STATE_COMPLETED);
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mPrepared = false;
                notifyState(STATE_ERROR);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener, and only STATE_ERROR reaches the client.
                return true;
            }
        });
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                Bundle data = new Bundle();
                // Every completed seek reports success; no path here reports a failed seek.
                data.putInt("status", 1);
                data.putBoolean("result", true);
                sendToClient(MSG_PLAYBACK, data);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        mPlayer.release();
        super.onDestroy();
    }

    private void handleCommand(Message msg) {
        switch (msg.what) {
            case 0:
                Bundle data = msg.getData();
                // The class loader is set before the Serializable is read, so the AudioItem class
                // resolves when the bundle is unparcelled in this process.
                data.setClassLoader(AudioItem.class.getClassLoader());
                play((AudioItem) data.getSerializable("song"));
                break;
            case 1:
                // Pausing only while playing means a repeated pause sends no second STATE_PAUSED.
                if (mPrepared && mPlayer.isPlaying()) {
                    mPlayer.pause();
                    notifyState(STATE_PAUSED);
                }
                break;
            case 2:
                if (mPrepared && !mPlayer.isPlaying()) {
                    mPlayer.start();
                    notifyState(STATE_PLAYING);
                }
                break;
            case 3:
                if (mPrepared) {
                    // arg1 is the target position in milliseconds, as MediaPlayer.seekTo expects.
                    mPlayer.seekTo(msg.arg1);
                }
                break;
            case 4:
                // 回复当前进度；immediately为true时立即停止，否则放完当前音频
                replyProgress(msg.replyTo);
                if (msg.getData().getBoolean("immediately")) {
                    stop();
                }
                break;
            case 5:
                // 没有播放队列，下一首即停止当前音频
                stop();
                break;
            case MSG_REGISTER:
                // The reply Messenger of the register message becomes the target of all
                // notifications.
                mClient = msg.replyTo;
                break;
            default:
                break;
        }
    }

    private void play(AudioItem item) {
        mCurrentItem = item;
        mPrepared = false;
        try {
            // reset returns the player to the idle state that setDataSource requires, whether the
            // previous item was playing, finished or failed.
            mPlayer.reset();
            // Online items stream from url; other items play from the local path.
            mPlayer.setDataSource(item.online ? item.url : item.path);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // mPrepared stays false after this, so pause, resume, seek and progress requests are
            // ignored until a later play succeeds.
            notifyState(STATE_ERROR);
        }
    }

    private void stop() {
        // Only a prepared player is stopped and reported; a player still preparing is reset
        // without sending STATE_STOPPED.
        if (mPrepared) {
            mPrepared = false;
            mPlayer.stop();
            mPlayer.reset();
            notifyState(STATE_STOPPED);
        } else {
            // 仍在准备中时取消准备，避免准备完成后自动开始播放
            mPlayer.reset();
        }
    }

    private void replyProgress(Messenger replyTo) {
        // Before preparation, or without a reply Messenger, the caller gets no reply at all.
        if (replyTo == null || !mPrepared) {
            return;
        }
        try {
            // The reply uses what 4, with arg1 as the position and arg2 as the duration, both in
            // milliseconds.
            replyTo.send(Message.obtain(null, 4, mPlayer.getCurrentPosition(), mPlayer.getDuration()));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void notifyState(int state) {
        Bundle data = new Bundle();
        data.putInt("status", state);
        // Every state message carries the current item, which is null before the first play.
        data.putSerializable("song", mCurrentItem);
        sendToClient(MSG_STATE, data);
    }

    private void sendToClient(int what, Bundle data) {
        if (mClient == null) {
            return;
        }
        Message message = Message.obtain(null, what);
        message.setData(data);
        try {
            mClient.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
