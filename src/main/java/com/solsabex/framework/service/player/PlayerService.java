package com.solsabex.framework.service.player;

import android.os.RemoteException;

import com.solsabex.framework.audio.bean.AudioItem;
import com.solsabex.framework.service.ServiceCallback;
import com.solsabex.framework.service.messenger.MessengerCallback;

/**
 * 音频播放服务接口
 */
public interface PlayerService extends ServiceCallback, MessengerCallback {

    /**
     * 播放指定的音频
     *
     * @param audioItem 指定的音频实例
     * @throws RemoteException
     */
    public void play(AudioItem audioItem) throws RemoteException;

    /**
     * 暂停当前播放
     *
     * @throws RemoteException
     */
    public void pause() throws RemoteException;

    /**
     * 恢复播放
     *
     * @throws RemoteException
     */
    public void resume() throws RemoteException;

    /**
     * 音频播放停止
     *
     * @throws RemoteException
     */
    public void stop() throws RemoteException;

    /**
     * 播放下一首
     *
     * @throws RemoteException
     */
    public void next() throws RemoteException;

    /**
     * 拖动当前播放进度条
     *
     * @param position 播放进度
     * @throws RemoteException
     */
    public void seekTo(long position) throws RemoteException;

    /**
     * 获取播放状态通知通道
     *
     * @return PlayerCallbackDispatcher 具体实例
     */
    public PlayerCallbackDispatcher getCallbacks();
}
