package cn.cyvorio.reader.base.lyric.model;

/**
 * One segment of a lyric line, with its own timing that LrcParser sets only when the line has
 * annotated words.
 */
public class LyricWord {

	/**
	 * 文本
	 */
	private String text;
	

	/**
	 * 注解
	 */
	private String note; 

	/**
	 * 聚词在所在歌词行中的位置索引号
	 */
	private int index; 
	

	/**
	 * word开始时间
	 */
	private long startTime; 

	/**
	 * 时长
	 */
	private int duration; 

	/**
	 * 当前聚词所在歌词行的lineIndex
	 */
	private int lineIndex; 

	
	/**
	 * 设置聚词显示文本
	 * 
	 * @param text
	 */
	public void setText(String text) {
		this.text = text;	
	}

	/**
	 * 设置聚词注释
	 * 
	 * @param note
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * 设置聚词索引
	 * 
	 * @param index
	 *            聚词位于所在歌词行中的位置
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	
	/** 
	 * 设置word开始时间
	 * @param startTime
	 *			word开始时间
	 */
	public void setStartTime(Long startTime) {
		// Unboxes the value, so a null argument throws NullPointerException.
		this.startTime = startTime;
	}

	/**
	 * 设置word时长
	 * @param duration
	 *            word时长
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * 设置当前聚词所在歌词行的lineIndex
	 * @param lineIndex
	 */
	public void setLineIndex(int lineIndex) {
		this.lineIndex = lineIndex;
	}

	
}
