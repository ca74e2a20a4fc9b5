package cn.cyvorio.reader.base.lyric.model;

import cn.cyvorio.reader.base.lyric.parser.LyricFormat;

import java.util.List;

/**
 * 歌词
 */

public class Lyric {
	/** 歌词列表 */
	private List<LyricLine> lines = null;

	/** 时长,单位为毫秒，如果-1表示未知， 或者总时长可以根据lyricLine.getDuration+lyricLine.getStartTime */
	private int duration = -1;
    /**
     * Set after parsing, once the format has returned the lyric.
     */
    private LyricFormat.LyricHeader header;


	/**
	 * 设置列表
	 *
	 * @param lyricLines
	 *            List<LyricLine>
	 */
	public void setLines(List<LyricLine> lyricLines) {
		this.lines = lyricLines;
	}

	/**
	 * 获取列表
	 *
	 * @return List<LyricLine>
	 */
	public List<LyricLine> getLines() {
		return this.lines;
	}


	/**
	 * 设置播放时长
	 *
	 * @param duration
	 *            时长
	 */
	public void setDuration(int duration) {
		// LrcParser passes the start of the last line plus its duration, in milliseconds.
		this.duration = duration;
	}

    /**
     * 设置歌词头
     * @param header
     */
    public void setHeader(LyricFormat.LyricHeader header) {
        this.header = header;
    }
}
