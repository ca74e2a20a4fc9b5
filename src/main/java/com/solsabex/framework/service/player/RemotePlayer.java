/*
 * Turns player commands into Messages with codes 0 to 5 and sends them through the Messenger taken
 * from the provider in attach. Until attach runs, or after detach, every command builds its
 * message and then drops it without sending. Replies reach onMessage, which turns state and
 * playback codes into notifications on the shared PlayerCallbackDispatcher. A stop request also
 * carries a reply Messenger whose progress messages go to the same dispatcher.
 */
package com.solsabex.framework.service.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solsabex.framework.audio.bean.AudioItem;
import com.solsabex.framework.service.messenger.MessengerCallback;
import com.solsabex.framework.service.messenger.MessengerProvider;

public class RemotePlayer implements PlayerService, MessengerCallback {
    /**
     * Set only by attach and cleared by detach; every send checks it for null first.
     */
    private Messenger messenger;
    private PlayerCallbackDispatcher callbacks = new PlayerCallbackDispatcher();

    public RemotePlayer(Context context) {

    }

    @Override
    public void play(AudioItem audioItem) throws RemoteException {
        Message message = new Message();
        // Command codes used here: 0 play, 1 pause, 2 resume, 3 seek, 4 stop, 5 next.
        message.what = 0;
        Bundle bundle = new Bundle();
        // The receiving side has to read the item back from the "song" key, which requires
        // AudioItem to be Serializable.
        bundle.putSerializable("song", audioItem);
        message.setData(bundle);
        if (messenger != null) {
            messenger.send(message);
        }
    }

    @Override
    public void pause() throws RemoteException {
        Message message = new Message();
        message.what = 1;
        if (messenger != null) {
            messenger.send(message);
        }
    }

    @Override
    public void resume() throws RemoteException {
        Message message = new Message();
        message.what = 2;
        if (messenger != null) {
            messenger.send(message);
        }
    }

    @Override
    public void seekTo(long position) throws RemoteException {
        Message message = new Message();
        message.what = 3;
        // The long position is narrowed to int, so values above Integer.MAX_VALUE wrap; for
        // example 2147483648 arrives as -2147483648.
        message.arg1 = (int) position;
        if (messenger != null) {
            messenger.send(message);
        }
    }

    @Override
    public void stop() throws RemoteException {
        requestStop(false);
    }

    /**
     * Sends the stop code with "immediately" set to isTaskExit; stop always passes false.
     */
    public void requestStop(boolean isTaskExit) throws RemoteException {
        Message message = new Message();
        message.what = 4;
        Bundle bundle = new Bundle();
        bundle.putBoolean("immediately", isTaskExit);
        message.setData(bundle);
        // Handler() binds to the calling thread's Looper, so requestStop must run on a thread that
        // has one, or the constructor throws RuntimeException.
        message.replyTo = new Messenger(new Handler() {
            @Override
            public void handleMessage(Message progressMessage) {
                super.handleMessage(progressMessage);
                // arg1 and arg2 are ints and are widened to long before reaching notifyProgress.
                long currentProgress = progressMessage.arg1;
                long maxProgress = progressMessage.arg2;
                getCallbacks().notifyProgress(currentProgress, maxProgress);
            }
        });
        if (messenger != null) {
            messenger.send(message);
        }
    }

    @Override
    public void next() throws RemoteException {
        Message message = new Message();
        message.what = 5;
        if (messenger != null) {
            messenger.send(message);
        }
    }

    @Override
    public PlayerCallbackDispatcher getCallbacks() {
        return callbacks;
    }

    @Override
    public void onMessage(int what, AudioItem audioItem, Bundle data) {
        // MSG_STATE reports a state change; MSG_PLAYBACK reports a position when "status" is 0 and
        // otherwise a boolean result.
        switch (what) {
            case PlayerRemoteService.MSG_STATE:
                // A state message without a "status" entry is reported as state 0.
                int state = data.getInt("status", 0);
                getCallbacks().notifyState(audioItem, state);
                break;
            case PlayerRemoteService.MSG_PLAYBACK:
                // A default of 1 sends messages that lack "status" to the result branch, where a
                // missing "result" reads as false.
                int result = data.getInt("status", 1);
                if (result == 0) {
                    getCallbacks().notifyPosition(data.getLong("position"));
                } else {
                    getCallbacks().notifyResult(data.getBoolean("result"));
                }
                break;
        }
    }

    @Override
    public void attach(MessengerProvider provider) {
        messenger = provider.getMessenger();
    }

    @Override
    public void detach() {
        messenger = null;
    }
}
