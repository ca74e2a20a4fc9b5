/*
 * Breaks a flat sequence of Blocks into Lines no wider than the page width, then stacks those
 * Lines into Columns no taller than the page's maximum height. layout first resets all shared
 * state. layoutBlocks then walks the blocks, while startNewLine advances lineY and refreshes the
 * floats active at that height. Empty or invalid lines are dropped, and each remaining line gets a
 * Y within its column. StyleStart and StyleEnd blocks keep a style stack that gives every later
 * block its style, paragraph styles force line breaks, and earlier floats push later blocks to
 * their right or below them.
 */
package com.solsabex.coretext.layout;

import android.graphics.Rect;

import com.solsabex.coretext.PageStyle;
import com.solsabex.coretext.render.Block;
import com.solsabex.coretext.render.Column;
import com.solsabex.coretext.render.FloatBlock;
import com.solsabex.coretext.render.FloatBlock.AlignStyle;
import com.solsabex.coretext.render.Line;
import com.solsabex.coretext.render.LineBreak;
import com.solsabex.coretext.render.Style;
import com.solsabex.coretext.render.StyleEnd;
import com.solsabex.coretext.render.StyleStart;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 将Block按照PageStyle中的宽度进行换行排版
 */
public class LineLayouter extends LayoutBase {

    private int remainingWidth = 0; // 当前行剩余宽度
    private int lineY = 0; // 当前Line的Y坐标
    private Line currentLine = null; // 当前要添加Block的Line

    private List<FloatBlock> lineFloats = new ArrayList<FloatBlock>(); // 已排版的所有Float
    /**
     * Recomputed only in startNewLine, so a newly placed float joins the collision checks from the
     * next line on; null when no floats have been recorded.
     */
    private List<FloatBlock> pendingFloats = new ArrayList<FloatBlock>(); // 当前lineY所在区域的Float

    /**
     * The top entry is the style given to each new Block and Line; it is pushed on StyleStart and
     * popped on StyleEnd.
     */
    private Stack<Style> styleStack = new Stack<Style>();

    /**
     * 测量的Line
     */
    private List<Line> lines = new ArrayList<Line>();

    private List<Block> blocks;

    private List<Column> columns = new ArrayList<Column>();

    /**
     * 便于循环中的Rect计算
     */
    private Rect tmpRectA = new Rect();
    /**
     * Scratch rectangles for findOverlappingFloat; tmpRectB is set again for every float because
     * Rect.intersect overwrites it with the overlap.
     */
    private Rect tmpRectB = new Rect();

    public LineLayouter(PageStyle context, List<Block> blocks) {
        super(context);
        this.remainingWidth = context.getWidth();
        this.blocks = blocks;
    }

    /**
     * Returns every field to its starting value so layout can run again on the same blocks;
     * columns gets a new list because the previous one was handed to the caller.
     */
    private void resetState() {
        this.remainingWidth = getContext().getWidth();
        this.lineY = 0;
        this.currentLine = null;

        if (lineFloats == null) {
            lineFloats = new ArrayList<FloatBlock>();
        }
        lineFloats.clear();

        if (pendingFloats == null) {
            pendingFloats = new ArrayList<FloatBlock>();
        }
        pendingFloats.clear();

        if (styleStack == null) {
            styleStack = new Stack<Style>();
        }

        styleStack.clear();

        if (lines == null) {
            lines = new ArrayList<Line>();
        }

        lines.clear();

        columns = new ArrayList<Column>();
    }

    public List<Column> layout() {
        resetState();

        List<Line> validLines = filterValidLines(layoutBlocks(this.blocks));

        int accumulatedHeight = 0; // 累积的高度
        Column column = new Column(getContext());

        if (validLines != null) {
            for (int i = 0; i < validLines.size(); i++) {
                Line line = validLines.get(i);
                // A line that would overflow closes the current Column and starts the next one.
                if (accumulatedHeight > 0 && line.getMaxBlockHeightInLine() + accumulatedHeight > getContext().getMaxHeight()) {
                    // 创建新页面
                    columns.add(column);
                    column = new Column(getContext());
                    accumulatedHeight = 0;
                }
                // 设置line相对于整页面的Y
                line.updateLineY(accumulatedHeight);
                // The overflow test uses the tallest block, but the running total grows by the
                // line height plus the page padding.
                accumulatedHeight += (line.getHeight() + getContext().getPadding());

                if (i == validLines.size() - 1) {
                    // 最后一行只保留顶部padding
                    line.setPadding(0, line.getPaddingTop(), 0, 0);
                }

                column.addChild(line);
            }
        }

        // The column being filled is always added last, so the result holds at least one Column,
        // which is empty when there are no valid lines.
        columns.add(column);

        return columns;
    }

    /**
     * 过滤掉非法的Line：无Child或非法或为空的Line
     */
    private List<Line> filterValidLines(List<Line> lines) {
        List<Line> filterLines = new ArrayList<Line>();

        if (lines != null) {
            for (int i = 0; i < lines.size(); i++) {
                Line line = lines.get(i);
                // Same test that a paragraph end applies inside layoutBlocks; here it also catches
                // lines left after the last StyleEnd, such as the trailing open line.
                if (line.getChildren() != null && !line.getChildren().isEmpty() && line.isValid() && !line.isEmpty()) {
                    filterLines.add(line);
                }
            }
        }

        return filterLines;
    }

    /**
     * 处理Block列表, 尝试在每一个Line放置一个Block, 如果放不下则在尝试放置到下一Line
     */
    private List<Line> layoutBlocks(List<Block> blocks) {
        // w - remainingWidth is the X at which the next block's margin box would start.
        final int w = getContext().getWidth();

        int size = blocks.size();
        for (int i = 0; i < size; i++) {
            Block child = blocks.get(i);

            if (child instanceof StyleStart) {
                StyleStart sStart = (StyleStart) child;
                // Linked to the enclosing style before the push, so nested styles can reach their
                // parent.
                sStart.setParentStyle(peekStyle(styleStack));

                Style style = sStart.getStyle();

                styleStack.push(style);

                if (style != null && style.isParagraph()) { // 开始一个新行
                    startNewLine();

                    if (currentLine != null) {
                        currentLine.setIsFirstLineInParagraph(true); // 设置成段落首字段标识
                    }
                }
            } else if (child instanceof StyleEnd) {
                // A StyleEnd on an empty stack pops nothing, and popStyle stays null.
                Style popStyle = null;

                if (!styleStack.isEmpty()) {
                    popStyle = styleStack.pop();
                }

                if (popStyle != null && popStyle.isParagraph()) { // 结束一个新行标签
                    List<Line> needRemoveLines = new ArrayList<Line>();
                    // Scans all lines, not only this paragraph's, and removes every empty or
                    // invalid one before the last survivor is marked as the paragraph's final
                    // line.
                    for (int j = lines.size() - 1; j >= 0; j--) {
                        Line line = lines.get(j);
                        // 去除那些不合法的行
                        if (line.getChildren() == null || line.getChildren().isEmpty() || !line.isValid() || line.isEmpty()) {
                            needRemoveLines.add(line);
                        }
                    }

                    lines.removeAll(needRemoveLines); // 去除多余的Line.

                    if (!lines.isEmpty()) {
                        lines.get(lines.size() - 1).setIsFinishingLineInParagraph(true);
                        startNewLine();
                    } else {
                        currentLine = null; // 当前Line已被移除
                    }

                }

                // Makes sure a current line exists for the following blocks; it takes the style
                // that just ended, not the stack's new top.
                if (currentLine == null) {
                    currentLine = new Line(getContext(), popStyle);
                    lines.add(currentLine);
                }

            } else if (child instanceof LineBreak) {
                // A line must exist first because startNewLine does nothing while currentLine is
                // null.
                if (currentLine == null) {
                    currentLine = new Line(getContext(), peekStyle(styleStack));
                    lines.add(currentLine);
                }

                // 当前是换行,处理完currentLine后再换行
                startNewLine(); // 至此，完成一个Line的处理
            } else {
                if (currentLine == null) {
                    currentLine = new Line(getContext(), peekStyle(styleStack));
                    lines.add(currentLine);
                }

                if (child != null) {
                    child.setStyle(peekStyle(styleStack));
                }

                // 当前是非换行，嵌入Block到Line中去，因Line中存在Float类型Block，故嵌入可能导致多Line嵌入. 这里用的是while循环来实现
                // 1. 在同一Line没有冲突的情况下，正常排版完成; 2. 若是有冲突则到新高度尝试

                if (child instanceof FloatBlock) {
                    AlignStyle aStyle = ((FloatBlock) child).getAlignStyle();
                    // A monopoly float gets a line of its own at X 0 between two line breaks and
                    // clears all earlier floats, so later blocks no longer flow around them.
                    if (aStyle == AlignStyle.Style_MONOPOLY) {
                        // 独占区域

                        // 当前的Line结束
                        startNewLine();

                        child.setX(0);
                        child.setLineY(lineY);

                        currentLine.addChild(child); // 至此，完成一个Float的处理

                        startNewLine();

                        // 之前排版的Float清空
                        if (lineFloats != null) {
                            lineFloats.clear();
                        }

                        continue;
                    } else {
                        // Other floats are placed like ordinary blocks and also recorded, so lines
                        // started later flow around them.
                        lineFloats.add((FloatBlock) child);
                    }
                }

                // 当前行是否排版宽度不够
                int childWidth = child.getWidth() + child.getMarginLeft();
                // Example: width 80 with margins 5 and 5 gives an occWidth of 90.
                int occWidth = childWidth + child.getMarginRight(); // +右边距

                // Only when the block fits in the space left does a float conflict move the start
                // X to the float's right edge. Example: w 300 and a float at X 0 with width 100
                // give remainingWidth 200, so the block starts at X 100.
                if (occWidth < remainingWidth) {
                    // 检测，当前的排版是否可能跟其他float产生冲突
                    FloatBlock conflictFloat = findOverlappingFloat(pendingFloats, w - remainingWidth, lineY, child);

                    while (conflictFloat != null) {
                        remainingWidth = w - conflictFloat.getWidth() - conflictFloat.getX();
                        conflictFloat = findOverlappingFloat(pendingFloats, w - remainingWidth, lineY, child);
                    }
                }

                // remainingWidth == w, 即排版的新Line，则直接放置；否则判断remainingWidth是否大于当前Block所需的宽度+边距宽度
                while (remainingWidth != w && remainingWidth < occWidth) {
                    // On a fresh line, where remainingWidth equals w, the loop stops and the block
                    // is placed even if it is wider than w.
                    startNewLine();

                    // 在新行上跳过与之重叠的Float
                    FloatBlock conflictFloat = findOverlappingFloat(pendingFloats, w - remainingWidth, lineY, child);
                    FloatBlock blockingFloat = null;
                    while (conflictFloat != null) {
                        blockingFloat = conflictFloat;
                        remainingWidth = w - conflictFloat.getWidth() - conflictFloat.getX();
                        conflictFloat = findOverlappingFloat(pendingFloats, w - remainingWidth, lineY, child);
                    }

                    // Float旁空间不足时，下一行从该Float底部开始
                    if (blockingFloat != null && remainingWidth < occWidth) {
                        // Moving lineY below the blocking float lets the next startNewLine in this
                        // loop collect the floats at that lower height.
                        lineY = Math.max(lineY, blockingFloat.getLineY() + blockingFloat.getHeight());
                    }
                }

                // Example: w 300, remainingWidth 180 and marginLeft 5 give X 125; remainingWidth
                // then drops by occWidth.
                child.setX(w - remainingWidth + child.getMarginLeft()); // x需要加上左边距
                child.setLineY(lineY);
                remainingWidth -= occWidth;

                currentLine.addChild(child); // 完成一个child的处理
            }
        }

        // Returns the shared lines field, which still holds the trailing current line even when it
        // is empty; layout filters those out.
        return lines;
    }

    /**
     * 开启新行
     * 空的currentLine会被移除，并按新的lineY重新筛选pendingFloats
     */
    private void startNewLine() {
        // Does nothing while no line is open.
        if (currentLine != null) {
            int currentLineHeight = 0;

            // An empty line is dropped, and lineY then advances by the padding alone.
            if (currentLine.getChildren() == null || currentLine.getChildren().isEmpty()) {
                if (lines != null) {
                    lines.remove(currentLine);
                }
            } else {
                currentLineHeight = currentLine.getHeight();
            }

            // lineY是累积排版
            lineY += (currentLineHeight + getContext().getPadding());
            this.remainingWidth = getContext().getWidth();

            currentLine = new Line(getContext(), peekStyle(styleStack));
            lines.add(currentLine);

            // 根据lineY重新划定pendingFloats
            pendingFloats = getFloatsAtY(lineY);
        }
    }

    /**
     * lineFloats中筛选出y对应的FloatBlock
     */
    private List<FloatBlock> getFloatsAtY(int y) {
        List<FloatBlock> filteredFloats = null;
        // Returns null rather than an empty list when no floats are recorded; findOverlappingFloat
        // treats both as meaning no conflict.
        if (lineFloats != null && !lineFloats.isEmpty()) {
            filteredFloats = new ArrayList<FloatBlock>();
            for (int i = 0, size = lineFloats.size(); i < size; i++) {
                FloatBlock floatBlock = lineFloats.get(i);
                int top = floatBlock.getLineY();
                int bottom = top + floatBlock.getHeight();

                // Both edges are inclusive, so a float that ends exactly at y is still checked;
                // Rect.intersect then rejects bare edge contact.
                if (y >= top && y <= bottom) {
                    filteredFloats.add(floatBlock);
                }
            }
        }

        return filteredFloats;
    }

    /**
     * 找到与offsetX,offsetY为坐标的Block重叠的FloatBlock
     */
    private FloatBlock findOverlappingFloat(List<FloatBlock> pendingFloats, int offsetX, int offsetY, Block current) {
        if (pendingFloats == null || pendingFloats.isEmpty()) {
            return null;
        }

        // The candidate rectangle spans the block's own width and height, without its margins.
        tmpRectA.set(offsetX, offsetY, offsetX + current.getWidth(),
                offsetY + current.getHeight());

        for (int i = 0, size = pendingFloats.size(); i < size; i++) {
            FloatBlock floatBlock = pendingFloats.get(i);

            tmpRectB.set(floatBlock.getX(), floatBlock.getLineY(), floatBlock.getX() + floatBlock.getWidth(),
                    floatBlock.getLineY() + floatBlock.getHeight());

            // The identity check skips the block being placed, so a float is never compared with
            // itself, and the first float that overlaps in list order is the one returned.
            if (floatBlock != current && tmpRectB.intersect(tmpRectA)) {
                return floatBlock;
            }
        }

        return null;
    }

    private Style peekStyle(Stack<Style> ss) {
        // Returns null when no style is open, so blocks outside any style get a null style.
        return ss == null || ss.isEmpty() ? null : ss.peek();
    }
}
