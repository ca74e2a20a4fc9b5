/*
 * Converts a string into a flat list of blocks, letting the caller put chosen blocks in place of
 * given character ranges. addSpan records each range and its block; buildElements sorts the spans
 * by start, parses each stretch of text between spans into a Segment and adds that segment's
 * children, then the span's block, then any text after the last span. Parsing uses the style's
 * ElementFactory when one is set and ElementBuilder otherwise.
 */
package com.solsabex.coretext;

import android.text.TextUtils;

import com.solsabex.coretext.builder.ElementBuilder;
import com.solsabex.coretext.builder.ElementFactory;
import com.solsabex.coretext.render.Block;
import com.solsabex.coretext.utils.Segment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 富文本构建器，可以把一段文字转换成element列表，与PageStyle对应
 *
 */
public class SpanTextBuilder {
    private List<Span> spans;
    private PageStyle style;
    private String text;

    public SpanTextBuilder(PageStyle style, String text) {
        this.style = style;
        this.text = text;
    }

    public void addSpan(int start, int end, Block element) {
        // Empty text or a null block is ignored without error.
        if (TextUtils.isEmpty(text) || element == null) {
            return;
        }
        if (spans == null) {
            spans = new ArrayList<Span>();
        }
        // A range must lie within 0 to the text length with start not after end; an empty range
        // where start equals end is accepted.
        if (start < 0 || end < 0 || end > text.length() || start > text.length() || end < start){
            throw new IndexOutOfBoundsException("IndexOutOfBoundsException");
        }
        Span span = new Span(start, end, element);
        this.spans.add(span);
    }

    public List<Block> buildElements() {
        List<Block> list = new ArrayList<Block>();
        if (this.spans == null) {
            // With no spans the whole text is parsed as one segment.
            list.addAll(createSegment(0, text.length()).getChildren());
        } else {
            Collections.sort(this.spans, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compareSpanStart((Span) o1, (Span) o2);
                }

                public int compareSpanStart(Span span1, Span span2) {
                    return span1.start - span2.start;
                }
            });
            int end = 0;
            for (int i = 0; i < spans.size(); i++) {
                Span span = spans.get(i);
                // For text of length 10 with spans 2 to 4 and 6 to 8 this yields parsed 0 to 2, a
                // block, parsed 4 to 6, a block, parsed 8 to 10; spans must not overlap, since a
                // start before the previous end makes substring throw.
                if (span.start != end) {
                    Segment segment = createSegment(end, span.start);
                    list.addAll(segment.getChildren());
                }
                list.add(span.getElement());
                // The span's end marks where the next stretch of plain text begins.
                end = span.end;
            }
            if (end < text.length()) {
                Segment segment = createSegment(end, text.length());
                list.addAll(segment.getChildren());
            }
        }
        return list;
    }

    private Segment createSegment(int start, int end) {
        String tmp = text.substring(start, end);
        ElementFactory factory = style.getElementFactory();
        // A style-supplied factory takes precedence over the shared ElementBuilder for parsing
        // plain text.
        return factory != null ? factory.parseSegment(style, tmp) : ElementBuilder.getInstance().buildSegment(style, tmp);
    }

    private class Span {
        public int start;
        public int end;
        private Block element;

        public Span(int start, int end, Block element) {
            this.start = start;
            this.end = end;
            this.element = element;
        }

        public Block getElement() {
            return element;
        }
    }
}
