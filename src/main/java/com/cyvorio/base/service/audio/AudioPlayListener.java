/*
 * Callback fired when audio playback state changes; it carries no data about the new state.
 */
package com.cyvorio.base.service.audio;

/**
 * 音频播放状态变化的回调
 */
public interface AudioPlayListener {
    void onPlayStateChanged();
}
