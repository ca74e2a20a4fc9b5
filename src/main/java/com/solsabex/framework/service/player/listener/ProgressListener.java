package com.solsabex.framework.service.player.listener;

/**
 * 音频播放的进度监听实例接口
 */
public interface ProgressListener {
    /**
     * 播放进度变更
     *
     * @param currentPosition 当前位置
     * @param totalPosition   播放总进度
     */
    void onProgress(long currentPosition, long totalPosition);
}
