package cn.cyvorio.reader.audio;

import com.solsabex.framework.service.ServiceCallback;

/**
 * 音乐播放接口.
 */
public interface AudioController extends ServiceCallback {

    /**
     * 播放音乐
     * @param music 是否为背景音乐
     */
    void play(String name, boolean music);

    /**
     * 暂停音乐
     */
    void pause();

    /**
     * 继续播放
     */
    void resume();

    /**
     * 停止当前播放.
     */
    void suspend();

}
