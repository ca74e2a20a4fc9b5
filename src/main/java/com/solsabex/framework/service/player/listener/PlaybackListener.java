package com.solsabex.framework.service.player.listener;

/**
 * Position and result callbacks, driven by code 102 messages.
 */
public interface PlaybackListener {
    /**
     * 播放进度回调
     *
     * @param position 当前的播放进度
     */
    void onPosition(long position);

    /**
     * 播放结果回调
     *
     * @param result 播放结果
     */
    void onResult(boolean result);
}
