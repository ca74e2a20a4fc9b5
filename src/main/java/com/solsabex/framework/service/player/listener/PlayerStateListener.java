package com.solsabex.framework.service.player.listener;

import com.solsabex.framework.audio.bean.AudioItem;

/**
 * Receives the raw "status" int from code 101 messages, which defaults to 0.
 */
public interface PlayerStateListener {
    /**
     * 播放器状态变化
     *
     * @param audioItem 当前的音频
     * @param state     状态变更
     */
    void onPlayStatusChange(AudioItem audioItem, int state);
}
