package cn.cyvorio.reader.base.lyric.model;

import java.util.List;

/**
 * One timed lyric line; the start time and duration are in milliseconds, set by LrcParser.
 */
public class LyricLine {


	private int index = 0;
	private long startTime = 0;
	private int duration = 0;
	private String text = "";
	/**
	 * Words are null until setWords is called.
	 */
	protected List<LyricWord> words;	
	private boolean isPhrase;
	/**
	 * 设置line 聚词列表
	 *
	 * @param words
	 *            List<LyricWord>
	 */
	public void setWords(List<LyricWord> words) {
		this.words = words;
	}

	public long getStartTime() {
		return this.startTime;
	}

	/**
	 * 设置line显示文本
	 *
	 * @param text
	 *            string
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * 设置Line索引
	 *
	 * @param index
	 *            位于整个歌词的位置
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * 设置line开始时间
	 *
	 * @param startTime
	 *            开始时间
	 */
	public void setStartTime(Long startTime) {
		// Unboxes the value, so a null argument throws NullPointerException.
		this.startTime = startTime;
	}

	/**
	 *
	 * @return duration
	 */
	public int getDuration() {
		return this.duration;
	}

	/**
	 *
	 * @param duration
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setPhrase(boolean phrase) {
		this.isPhrase = phrase;
	}

}
