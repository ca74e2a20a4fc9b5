/*
 * Binds PlayerRemoteService as soon as it is constructed. Once connected, it wraps the service
 * binder in a Messenger, registers its own reply Messenger with MSG_REGISTER, and then attaches
 * the callback. Replies are handled on the main looper and forwarded to the callback with the
 * message code, the AudioItem under "song" and the whole Bundle. getMessenger returns null before
 * the connection and again after a disconnect. A callback set after connecting does not receive
 * attach.
 */
package com.solsabex.framework.service.messenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solsabex.framework.audio.bean.AudioItem;
import com.solsabex.framework.service.player.PlayerRemoteService;

/**
 * 绑定远程播放服务，提供发往服务的Messenger，并把服务回发的信令转给MessengerCallback
 */
public class MessengerProviderImpl implements MessengerProvider {
    private Messenger mMessenger;
    private MessengerCallback mCallback;

    /**
     * 接收服务回发的信令（101 状态，102 播放结果）
     */
    private final Messenger mReplyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // The class loader has to be set before getSerializable so the Bundle can resolve the
            // AudioItem class while unparcelling.
            data.setClassLoader(AudioItem.class.getClassLoader());
            if (mCallback != null) {
                // When the message has no "song" entry, getSerializable returns null and the
                // callback gets a null item.
                mCallback.onMessage(msg.what, (AudioItem) data.getSerializable("song"), data);
            }
        }
    });

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMessenger = new Messenger(service);
            Message message = Message.obtain(null, PlayerRemoteService.MSG_REGISTER);
            // replyTo tells the service which Messenger its answers should go to.
            message.replyTo = mReplyMessenger;
            try {
                mMessenger.send(message);
            } catch (RemoteException e) {
                // A failed register is only printed; attach still runs after it.
                e.printStackTrace();
            }
            if (mCallback != null) {
                mCallback.attach(MessengerProviderImpl.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so getMessenger reports null while the service is gone.
            mMessenger = null;
            if (mCallback != null) {
                mCallback.detach();
            }
        }
    };

    public MessengerProviderImpl(Context context) {
        // BIND_AUTO_CREATE creates the service if it is not running; the connection arrives later
        // through mConnection.
        context.bindService(new Intent(context, PlayerRemoteService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public Messenger getMessenger() {
        return mMessenger;
    }

    @Override
    public void setCallback(MessengerCallback messengerCallback) {
        mCallback = messengerCallback;
    }
}
