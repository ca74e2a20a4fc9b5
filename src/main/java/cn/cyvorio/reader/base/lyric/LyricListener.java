package cn.cyvorio.reader.base.lyric;

import cn.cyvorio.reader.base.lyric.model.Lyric;

/**
 * Lyric 监听器
 */
public interface LyricListener {

    /**
     * 歌词已经加载
     *
     * @param lyric Lyric 对象。
     */
	public void onLyricLoaded(Lyric lyric);

}
