package cn.cyvorio.reader.base.lyric.parser;

import cn.cyvorio.reader.base.lyric.model.Lyric;

import java.util.ArrayList;

public interface LyricFormat {

	/**
	 * time and endTime hold raw bracketed tags such as [01:02.03], not milliseconds.
	 */
	public static class LyricEntry {
		public String time;
		public String text;
		public String endTime;
		public boolean isPhrase;
	}

	/**
	 * Lyric header parameters
	 */
	public static class LyricHeader {

	}

	/**
	 * Merges an entry whose text equals the previous one into a single entry
	 * that keeps the earlier time.
	 */
	@SuppressWarnings("rawtypes")
	public static class LyricEntryList extends ArrayList {
		/**
		 * Only the most recently added entry is tracked, so merging applies to adjacent duplicates
		 * only.
		 */
		private LyricEntry lastEntry;

		@Override
		public boolean add(Object object) {
			return addEntry((LyricEntry) object);
		}

		@SuppressWarnings("unchecked")
		public boolean addEntry(LyricEntry object) {
			if (this.lastEntry != null && object != null && object.text != null
					&& object.text.equals(this.lastEntry.text)) {
				// Assumes the previous entry is still the last element; changing the list by any
				// means other than add breaks this.
				LyricEntry lastRemove = (LyricEntry) remove(size() - 1);
				// Example: entries at 10s and 12s with the same text end up as one entry at 10s.
				object.time = lastRemove.time;
			}
			lastEntry = object;
			return super.add(object);
		}
	}

	/**
	 * Parse the header
	 * 
	 * @param text
	 *            contents
	 * @return
	 */
	public LyricHeader parseHeader(String text);

	/**
	 * Parse the text into lyric object
	 * 
	 * @param header
	 * @param text
	 * @return
	 */
	public Lyric parse(LyricHeader header, String text);

}
