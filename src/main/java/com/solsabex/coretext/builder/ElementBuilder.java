/*
 * Splits text into blocks. buildSegment walks the text, turning plain stretches into word or
 * single-character TextBlocks and each #{...}# tag into a block chosen by its JSON type. findTag
 * locates tags by matching braces while skipping quoted strings, and getType reads the tag's type.
 * buildElements and build hand the whole job to SpanTextBuilder instead. One shared instance is
 * created lazily on the first getInstance call.
 */
package com.solsabex.coretext.builder;

import com.solsabex.coretext.PageStyle;
import com.solsabex.coretext.SpanTextBuilder;
import com.solsabex.coretext.render.Block;
import com.solsabex.coretext.render.LineBreak;
import com.solsabex.coretext.render.StyleEnd;
import com.solsabex.coretext.render.TextBlock;
import com.solsabex.coretext.utils.Segment;
import com.solsabex.coretext.utils.TextMeasurer;

import org.json.JSONObject;

import java.util.List;

/**
 * 把文字拆成可换行的文字Block；#{...}# 标签交给PageStyle的ElementFactory，
 * 没有ElementFactory时只认识 br、para_end、under_line_end
 */
public class ElementBuilder {
    private static ElementBuilder sInstance;

    public static ElementBuilder getInstance() {
        if (sInstance == null) {
            sInstance = new ElementBuilder();
        }
        return sInstance;
    }

    public List<Block> buildElements(PageStyle style, String text) {
        return new SpanTextBuilder(style, text).buildElements();
    }

    /**
     * Same as buildElements; the argument is handled as text.
     */
    public List<Block> build(PageStyle style, String json) {
        return buildElements(style, json);
    }

    public Segment buildSegment(PageStyle style, String text) {
        Segment segment = new Segment();
        int end = 0;
        int[] tag;
        // Each pass emits the plain text before the tag, then the tag's block, and continues after
        // the closing #.
        while ((tag = findTag(text, end)) != null) {
            splitText(style, text.substring(end, tag[0]), segment);
            // Strips the leading # and trailing #, leaving the JSON object; a tag of an unknown
            // type yields null and is dropped.
            Block block = createTag(style, text.substring(tag[0] + 1, tag[1] - 1));
            if (block != null) {
                segment.addChild(block);
            }
            end = tag[1];
        }
        splitText(style, text.substring(end), segment);
        return segment;
    }

    /**
     * 从from开始找下一个 #{...}# 标签，返回 {开始, 结束}（含两端的#）；
     * 括号按层数配对，字符串中的括号不计，所以标签的值里可以再含标签
     */
    public static int[] findTag(String text, int from) {
        int start = text.indexOf("#{", from);
        while (start >= 0) {
            int depth = 0;
            boolean inString = false;
            // Scanning starts at the opening brace, so depth becomes 1 at once. For a#{"x":1}#b
            // the tag starts at 1, depth returns to 0 at the brace at 8, the # at 9 matches, and
            // {1, 10} is returned.
            for (int i = start + 1; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (inString) {
                    if (ch == '\\') {
                        // Skips the escaped character so that \" does not end the string.
                        i++;
                    } else if (ch == '"') {
                        inString = false;
                    }
                } else if (ch == '"') {
                    inString = true;
                } else if (ch == '{') {
                    depth++;
                } else if (ch == '}' && --depth == 0) {
                    if (i + 1 < text.length() && text.charAt(i + 1) == '#') {
                        return new int[]{start, i + 2};
                    }
                    // A closing brace not followed by # ends this attempt; the search retries from
                    // the next #{ after start, as it also does when the text ends with braces
                    // still open.
                    break;
                }
            }
            start = text.indexOf("#{", start + 1);
        }
        return null;
    }

    /**
     * 标签JSON中的type
     */
    public static String getType(String json) {
        // A missing type and invalid JSON both give an empty string.
        try {
            return new JSONObject(json).optString("type");
        } catch (Exception e) {
            return "";
        }
    }

    private Block createTag(PageStyle style, String json) {
        String type = getType(json);
        // Only these three types are built here; all others return null.
        if ("br".equals(type)) {
            return new LineBreak(style, json);
        } else if ("para_end".equals(type) || "under_line_end".equals(type)) {
            return new StyleEnd(style, json);
        }
        return null;
    }

    /**
     * 汉字、空格、符号各占一个Block，连续的字母数字合成一个单词
     */
    private void splitText(PageStyle style, String text, Segment segment) {
        int wordStart = -1;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Letters, digits and hyphens that TextMeasurer does not count as CJK collect into one
            // word, so "ab-1 中x" yields "ab-1", " ", "中", "x".
            boolean wordChar = !TextMeasurer.isCjkChar(ch) && (Character.isLetterOrDigit(ch) || ch == '-');
            if (wordChar) {
                if (wordStart < 0) {
                    wordStart = i;
                }
                continue;
            }
            // A non-word character first flushes the pending word, which keeps the original order.
            if (wordStart >= 0) {
                segment.addChild(new TextBlock(style, text.substring(wordStart, i)));
                wordStart = -1;
            }
            segment.addChild(new TextBlock(style, String.valueOf(ch)));
        }
        // Flushes a word that runs to the end of the text.
        if (wordStart >= 0) {
            segment.addChild(new TextBlock(style, text.substring(wordStart)));
        }
    }
}
