/*
 * Reads a lyric file as UTF-8 text and asks the format factory for a parser matched by path and
 * text. It parses the header, then the body, and attaches the header to the result. Any failure is
 * logged and turned into a null result.
 */
package cn.cyvorio.reader.base.lyric;

import cn.cyvorio.reader.base.lyric.model.Lyric;
import cn.cyvorio.reader.base.lyric.parser.LyricFormat;
import cn.cyvorio.reader.base.lyric.parser.LyricFormatFactory;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.FileUtils;

import java.io.File;

public class LyricParser {

	public Lyric parseFile(File file){
		try {
			return parsePath(file.getAbsolutePath());
		} catch(Exception e) {
			Logger.e("Parser", e);
		}
		return null;
	}

	/**
	 * Catching Throwable also covers a null format or a null lyric from parse; both end as a null
	 * result rather than an exception.
	 */
	private Lyric parsePath(String path) {
		Lyric lyric = null;
		try {
			String txt = FileUtils.readText(new File(path), "utf-8");
			LyricFormatFactory driver = LyricFormatFactory.getInstance();
			LyricFormat format = driver.getFormat(path, txt);
			LyricFormat.LyricHeader header = null;
			header = format.parseHeader(txt);
			lyric = format.parse(header, txt);
			lyric.setHeader(header);
		} catch (Throwable e) {
			Logger.e("Parser", e);
			lyric = null;
		}
		return lyric;
	}
	
}
