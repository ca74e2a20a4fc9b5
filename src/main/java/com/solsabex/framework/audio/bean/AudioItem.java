/*
 * Serializable value for one audio entry; the constructor fills all three fields, and online
 * decides whether url or path is the meaningful location.
 */
package com.solsabex.framework.audio.bean;

import java.io.Serializable;

/**
 * 音频播放条目：网络音频用url，本地音频用path
 */
public class AudioItem implements Serializable {
    /**
     * 是否为网络音频
     */
    public boolean online;
    public String url;
    public String path;

    public AudioItem(boolean online, String url, String path) {
        this.online = online;
        this.url = url;
        this.path = path;
    }
}
