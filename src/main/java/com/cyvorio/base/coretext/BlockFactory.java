/*
 * Splits question text into render blocks: plain runs between tags go through ElementBuilder, and
 * each tag's JSON becomes a block chosen by its type. Everything is flattened into one Segment, in
 * text order.
 */
package com.cyvorio.base.coretext;

import com.solsabex.coretext.PageStyle;
import com.solsabex.coretext.builder.ElementBuilder;
import com.solsabex.coretext.builder.ElementFactory;
import com.solsabex.coretext.render.Block;
import com.solsabex.coretext.utils.Segment;

/**
 * 题目文字中 #{...}# 标签到Block的对应：blank、para_begin、under_line、img、formula；
 * 其余标签与普通文字交给ElementBuilder
 */
public class BlockFactory implements ElementFactory {

    @Override
    public Segment parseSegment(PageStyle style, String text) {
        Segment segment = new Segment();
        int end = 0;
        int[] tag;
        // Scans tag by tag, starting from end, the index just past the previous tag. The text
        // before each tag, and then the text after the last tag, is built as ordinary content;
        // text with no tags becomes one run.
        while ((tag = ElementBuilder.findTag(text, end)) != null) {
            addAll(segment, ElementBuilder.getInstance().buildSegment(style, text.substring(end, tag[0])));
            // The tag span is trimmed by one character at each end to give the JSON passed to
            // createBlock.
            String json = text.substring(tag[0] + 1, tag[1] - 1);
            Block block = createBlock(style, ElementBuilder.getType(json), json);
            if (block != null) {
                segment.addChild(block);
            } else {
                // For an unknown type, the whole tag text, delimiters included, goes to
                // ElementBuilder instead.
                addAll(segment, ElementBuilder.getInstance().buildSegment(style, text.substring(tag[0], tag[1])));
            }
            end = tag[1];
        }
        addAll(segment, ElementBuilder.getInstance().buildSegment(style, text.substring(end)));
        return segment;
    }

    /**
     * Copies the built segment's children into the result, so plain runs and tag blocks end up as
     * siblings.
     */
    private void addAll(Segment segment, Segment part) {
        for (Block block : part.getChildren()) {
            segment.addChild(block);
        }
    }

    /**
     * 不认识的类型返回null
     */
    protected <T extends Block> T createBlock(PageStyle style, String type, String json) {
        Block block = null;
        if ("blank".equals(type)) {
            block = new FillInBlank(style, json);
        } else if ("para_begin".equals(type)) {
            block = new StyledTextBlock(style, json);
        } else if ("under_line".equals(type)) {
            block = new UnderlinedTextBlock(style, json);
        } else if ("img".equals(type)) {
            block = new ImageBlock(style, json);
        } else if ("formula".equals(type)) {
            block = new FormulaBlock(style, json);
        }
        return (T) block;
    }
}
