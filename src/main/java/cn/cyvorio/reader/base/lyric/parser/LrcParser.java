/*
 * Parses LRC-style text, where timestamps in square brackets precede each line. Each run of tags
 * and its text becomes one entry per tag. Entries are sorted by time, consecutive entries with
 * equal text are merged, and each entry turns into a LyricLine lasting until the next entry's
 * time; the last line lasts 9999 ms. Line text is split into words at "(!note!)" markers,
 * punctuation and digit runs. Words get timing only when the line has at least one non-empty note.
 */
package cn.cyvorio.reader.base.lyric.parser;

import android.text.TextUtils;

import cn.cyvorio.reader.base.lyric.model.Lyric;
import cn.cyvorio.reader.base.lyric.model.LyricLine;
import cn.cyvorio.reader.base.lyric.model.LyricWord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LrcParser implements LyricFormat {
	/**
	 * Offset in milliseconds added to line and word start times. It is never assigned in this
	 * class, so it stays 0.
	 */
	private int counter = 0;

	@Override
	public LyricHeader parseHeader(String text) {
		// The header carries no fields, so there is nothing to read from the text.
		return new LyricHeader();
	}

	// 歌词解析
	@Override
	public Lyric parse(LyricHeader header, String text) {

		// 初始化歌词
		Lyric lyric = new Lyric();
		// 凑时间戳 便于循环
		text = text + "[99:99.99]";

		// 获取歌词时间戳的正则表达式，以便找出每句歌词时间戳、歌词内容
		Pattern pattern = Pattern.compile(
				"((\\[[0-9|\\:|\\.|\\-]*?\\])+)([\\w\\W]*?)(?=(\\[([0-9|\\:|\\.|\\-]*?)\\]))");
		// 对歌词进行匹配查找
		Matcher matcher = pattern.matcher(text);

		// 临时歌词列表，后面需要对本列表歌词进行排序
		List<LyricEntry> entries = new ArrayList<LyricEntry>();

		// Group 1 is one or more adjacent time tags, and group 3 is the text up to the next tag.
		// Group 4 is that next tag, matched by lookahead and not consumed. The appended sentinel
		// gives the final line a following tag. Example: "[00:01.00][00:05.00]Hi[00:03.00]Yo"
		// yields "Hi" with two tags, then "Yo".
		while (matcher.find()) {
			// 原始句子时间戳
			String linetimeText = matcher.group(1);
			// 歌词正文
			String lineText = matcher.group(3);
			// 下一句时间戳
			String nextLineTimeText = matcher.group(4);
			// Each tag gets its own entry, so a line with two tags appears twice, once at each
			// time.
			List<String> linetimeTextList = splitTimeTags(linetimeText);
			for (String timeText : linetimeTextList) {
				LyricEntry entry = new LyricEntry();
				entry.time = timeText;
				entry.text = lineText;
				entry.endTime = nextLineTimeText;
				// Text containing "[offset:" is dropped for every tag it carries.
				if(lineText.contains("[offset:")) {
					continue;
				}
				
				if (lineText.contains("[p]")) {
					entry.isPhrase = true;
					entry.text = lineText.replace("[p]", "");
				} else {
					entry.isPhrase = false;
				}
				entries.add(entry);
			}
		}

		// 对歌词列表进行排序，并整合到最终扫描的歌词列表
		Collections.sort(entries, new Comparator<Object>() {

			public int compare(Object object1, Object object2) {
				return compare((LyricEntry) object1, (LyricEntry) object2);
			}

			public int compare(LyricEntry src, LyricEntry dest) {
				// Orders entries by their times in milliseconds. Collections.sort is stable, so
				// entries with equal times keep their file order.
				return (int) (parseTime(src.time) - parseTime(dest.time));
			}
		});
		// Consecutive entries with equal text collapse into one that keeps the earlier time.
		// Example: A at 1 s, A at 2 s, B at 3 s becomes A at 1 s, B at 3 s.
		@SuppressWarnings("unchecked")
		List<LyricEntry> realEntries = new LyricEntryList();
		for (int i = 0; i < entries.size(); i++) {
			realEntries.add(entries.get(i));
		}

		// 最后转换为Lyric的歌词列表
		List<LyricLine> lines = new ArrayList<LyricLine>();
		for (int i = 0; i < realEntries.size(); i++) {
			LyricEntry entry = realEntries.get(i);
			// The end time is reset from the next entry in sorted order. The regex's group 4 is
			// the next tag in file order, which can differ after sorting.
			if (i < realEntries.size() - 1) {
				entry.endTime = realEntries.get(i + 1).time;
			} else {
				// parseLine treats the sentinel as a fixed 9999 ms duration.
				entry.endTime = "[99:99.99]";
			}
			lines.add(parseLine(i, entry));
		}

		int duration = 0;
		// Example: a last line starting at 60000 with 9999 ms gives 69999. With no lines, duration
		// stays 0.
		if (lines.size() > 0) {
			LyricLine lastLine = lines.get(lines.size() - 1);
			duration = (int) (lastLine.getStartTime() + lastLine.getDuration());
		}

		lyric.setLines(lines);
		lyric.setDuration(duration);
		return lyric;
	}

	private List<String> splitTimeTags(String multiTimeText) {
		Pattern pattern = Pattern.compile("\\[[0-9|\\:|\\.|\\-]*?\\]");
		// 对歌词进行匹配查找
		Matcher matcher = pattern.matcher(multiTimeText);
		List<String> timeTextList = new ArrayList<String>();
		while (matcher.find()) {
			timeTextList.add(matcher.group());
		}
		return timeTextList;
	}

	private LyricLine parseLine(int index, LyricEntry entry) {
		String lineText = entry.text.trim();

		// 空歌词构造
		if (TextUtils.isEmpty(lineText)) {
			lineText = "";
		}
		LyricLine line = new LyricLine();

		line.setIndex(index);

		// 时间戳计算，转换为毫秒计算
		long startTime = parseTime(entry.time);
		long endTime;
		// Example: this line at [00:10.00] with the next at [00:12.50] gives a 2500 ms duration.
		if ("[99:99.99]".equals(entry.endTime)) {
			endTime = startTime + 9999;
		} else {
			endTime = parseTime(entry.endTime);
		}

		// counter shifts only the start; the duration is computed from the unshifted times.
		line.setStartTime(startTime + counter);
		line.setDuration((int) (endTime - startTime));

		// 显示文本去掉注解，分词仍使用带注解的原文
		line.setText(lineText.replaceAll("\\(!.*?!\\)", ""));

		List<LyricWord> words = splitWords(lineText, index,
				startTime + counter,
				line.getDuration());

		line.setWords(words);

		line.setPhrase(entry.isPhrase);

		return line;
	}

	/**
	 * split text into words, and calculate every word's duration, and so on
	 * 
	 * @param lineText
	 * @param index
	 * @param startTime
	 * @param length
	 * @return
	 */
	private List<LyricWord> splitWords(String lineText, int index, long startTime, long length) {


		// 标注词语，以便进行分析
		Pattern wordPatern = Pattern
				.compile("([\\w\\W]*?)(\\(!(.*?)!\\))");

		// Each mark gets an empty "(!!)" appended, so it closes the current word. The strings are
		// used as regex patterns in replaceAll, and all of them are plain characters there.
		HashSet<String> punct = new HashSet<String>();
		punct.add(",");
		punct.add("，");
		punct.add("、");
		punct.add("。");
		punct.add(":");
		punct.add("：");
		punct.add("？");
		punct.add("：");
		punct.add(";");
		punct.add("'");
		punct.add("‘");
		punct.add("’");
		punct.add("\"");
		punct.add("“");
		punct.add("”");
		punct.add("！");
		punct.add("（");
		punct.add("）");
		punct.add("《");
		punct.add("》");
		punct.add("【");
		punct.add("】");
		punct.add("——");
		punct.add("……");
		for (String str : punct) {
			lineText = lineText.replaceAll(str, str + "(!!)");
		}

		// A final empty marker lets text after the last marker still match the word pattern.
		lineText = lineText + "(!!)";

		// Each digit run gets a marker, so "第12课" becomes "第12(!!)课". A run that occurs twice is
		// replaced twice, which leaves extra empty markers.
		Pattern p = Pattern.compile("[0-9]+");
		Matcher m = p.matcher(lineText);
		while (m.find()) {
			String digital = m.group();
			lineText = lineText.replaceAll(digital, digital + "(!!)");
		}

		Matcher wordMatcher = wordPatern.matcher(lineText);
		List<LyricWord> words = new ArrayList<LyricWord>();
		int phraseCount = 0;
		// Group 1 is the text before a marker and group 3 the note inside it. Example:
		// "春(!chun!)天,(!!)(!!)" gives "春" with note chun, then "天," with an empty note. The
		// trailing empty text is skipped, so word indexes stay consecutive.
		while (wordMatcher.find()) {
			String text = wordMatcher.group(1);
			String note = wordMatcher.group(3);
			if (TextUtils.isEmpty(text)) {
				continue;
			}
			LyricWord word = new LyricWord();
			word.setIndex(words.size());
			word.setLineIndex(index);
			word.setNote(note);
			if (!TextUtils.isEmpty(note)) {
				phraseCount++;
			}
			word.setText(text);
			words.add(word);
		}

		// Lines without any non-empty note keep every word's start time and duration at 0.
		long tmpTime = startTime;
		// Every word gets an equal slot of the line; example: 3000 ms with 2 notes and 3 words
		// gives 1000 ms each, ending at the line end.
		if (phraseCount > 0) {
			for (int j = 0; j < words.size(); j++) {
				LyricWord word = words.get(j);
				// Integer division drops the remainder; 1000 ms over 3 words gives 333 each,
				// ending 1 ms before the line end.
				int duration = (int) (length / words.size());
				word.setStartTime(tmpTime);
				word.setDuration(duration);
				tmpTime += duration;
			}
		}
		return words;
	}

	/**
	 * 将类似于[02:15.35]类似的时间字符串转换为毫秒数
	 * 
	 * @param timeString
	 * @return
	 */
	private long parseTime(String timeString) {
		// Example: [02:15.35] gives 350 + 135000 = 135350; the fraction is read as milliseconds
		// after padding or cutting it to three digits.
		timeString = timeString.replace("[", "");
		timeString = timeString.replace("]", "");

		int second = 0;
		int fraction = 0;
		int minute = 0;
		try {
			int colonIndex = timeString.indexOf(":");
			if (colonIndex != -1) {
				// 解析分钟
				minute = Integer.parseInt(timeString.substring(0, colonIndex));
				int dotIndex = timeString.indexOf(".");
				if (dotIndex != -1) {
					// The fraction is padded or cut to three digits: ".5" gives 500, ".35" gives
					// 350, ".1234" gives 123.
					fraction = Integer.parseInt((timeString.substring(dotIndex + 1) + "00").substring(0, 3));
					// 解析秒
					second = Integer.parseInt(timeString.substring(colonIndex + 1, dotIndex));
				} else {
					// Example: "[01:05]", with no dot, gives 65000.
					second = Integer.parseInt(timeString.substring(colonIndex + 1));
					fraction = 0;
				}
			} else {
				// Text without a colon yields 0.
				fraction = 0;
				minute = 0;
			}
		} catch (NumberFormatException e) {
			// 格式错误时保留已解析出的部分
		}
		// The sentinel would give 990 + (99 + 5940) * 1000 = 6039990. After a
		// NumberFormatException, only the parts parsed before the failure count.
		return fraction + (second + minute * 60) * 1000;
	}

}
