package cn.cyvorio.reader.base.lyric.parser;

/**
 * 根据歌词文件选择解析格式，目前只有LRC一种格式
 */
public class LyricFormatFactory {
    private static LyricFormatFactory instance = new LyricFormatFactory();

    public static LyricFormatFactory getInstance() {
        return instance;
    }

    /**
     * @param path 歌词文件路径
     * @param text 歌词文件内容
     * @return 对应的歌词格式解析器
     */
    public LyricFormat getFormat(String path, String text) {
        // Path and text are not read; every call returns a new LrcParser.
        return new LrcParser();
    }
}
