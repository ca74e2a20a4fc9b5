/*
 * A page view holding a single Column built from a text string by the nested PageBuilder.
 * createBuilder registers the view as the builder's PageBlockListener and as a listener on its
 * event dispatcher, so each build pushes the resulting column back through setPageBlock. onMeasure
 * reuses the current column while its measured width matches the view width and otherwise
 * rebuilds, then reports the column size unless the spec is EXACTLY. PageBuilder parses the text
 * into blocks, links them as neighbours, lays them out with LineLayouter keeping only the first
 * column, and collects the editable cells sorted by tab id.
 */
package com.solsabex.coretext;

import android.content.Context;
import android.util.AttributeSet;

import com.solsabex.coretext.builder.ElementBuilder;
import com.solsabex.coretext.layout.LineLayouter;
import com.solsabex.coretext.utils.DensityConstants;
import com.solsabex.coretext.render.Block;
import com.solsabex.coretext.render.Cell;
import com.solsabex.coretext.render.Column;
import com.solsabex.framework.utils.MainThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 只包含一个Block的PageView
 *
 */
public class CYSinglePageView extends CYPageView implements PageBlockListener {
    private PageBuilder pageBuilder;

    public CYSinglePageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CYSinglePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CYSinglePageView(Context context) {
        super(context);
    }

    public PageBuilder createBuilder(String text) {
        // Each call replaces the builder, so any column, elements and editables from an earlier
        // builder are no longer used by this view.
        pageBuilder = new PageBuilder(getContext(), text);
        pageBuilder.setPageListener(this);
        pageBuilder.getEventDispatcher().addListener(this);
        return pageBuilder;
    }

    public PageBuilder getBuilder() {
        return pageBuilder;
    }

    @Override
    public Cell getEditableByTabId(int tabId) {
        // A linear scan returning the first cell with the tab id; the list is sorted by tab id,
        // but the scan does not depend on that order.
        List<Cell> list = this.getEditableList();
        for (int i = 0; i < list.size(); i++) {
            Cell cell = list.get(i);
            if (cell.getTabId() == tabId) {
                return cell;
            }
        }
        return null;
    }

    public List<Cell> getEditableList() {
        return pageBuilder != null ? pageBuilder.getEditables() : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (pageBuilder == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            Column oldBlock = pageBuilder.getBlock();
            // The width comes from the spec (or the suggested minimum when unspecified) and
            // becomes the layout width the builder lines text into.
            int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            pageBuilder.setWidth(w);
            // Equal widths mean the current line breaks still fit, so the rebuild is skipped; a
            // change such as 1080 to 1920 pixels forces a new layout.
            if (oldBlock != null && oldBlock.getMeasureWidth() == pageBuilder.getWidth()) {
                setMeasuredDimension(resolveMeasureSize(oldBlock.getWidth(), widthMeasureSpec), resolveMeasureSize(oldBlock.getHeight(), heightMeasureSpec));
            } else {
                //build布局
                pageBuilder.rebuild(true);
                Column block = pageBuilder.getBlock();
                // rebuild has already passed the column to this view through the listener; setting
                // it here also covers a builder without a listener.
                setPageBlock(block);
                if (block != null) {
                    setMeasuredDimension(resolveMeasureSize(block.getWidth(), widthMeasureSpec), resolveMeasureSize(block.getHeight(), heightMeasureSpec));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pageBuilder != null) {
            // The listener removed on detach is added back so a re-attached view hears dispatcher
            // events again.
            pageBuilder.getEventDispatcher().addListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pageBuilder != null) {
            pageBuilder.getEventDispatcher().removeListener(this);
        }
    }

    @Override
    public void onReset() {
    }

    /**
     * Only EXACTLY overrides the content size; AT_MOST and UNSPECIFIED return the content size
     * unchanged, so a 500 pixel column under AT_MOST 400 still reports 500.
     */
    private int resolveMeasureSize(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    @Override
    public void onSelectedChanged(boolean selected) {
        super.onSelectedChanged(selected);
        // The builder remeasures its existing elements and lays them out again, pushing the new
        // column into this view.
        pageBuilder.rebuild(selected);
        // Layout and redraw are posted through MainThreadUtils so they run as a separate task
        // rather than inside this callback.
        MainThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                CYSinglePageView.this.requestLayout();
                CYSinglePageView.this.postInvalidate();
            }
        });
    }

    /**
     * Builds the page from text: elements are parsed once, then remeasured and laid out again on
     * later rebuilds, keeping the first resulting column and the cells that can take input.
     */
    public static class PageBuilder extends PageStyle {
        private Column block;
        private String sourceText;
        private List<Block> elements;
        private List<Cell> editables;
        private PageBlockListener pageListener;

        public PageBuilder(Context context, String text) {
            super(context);
            // Defaults for a single page: full screen width, 20dp text, centred vertically, no
            // height limit and 3dp padding; callers can change any of them with the chained
            // setters.
            setWidth(context.getResources().getDisplayMetrics().widthPixels).setTextColor(0xff333333)
                .setTextSize(DensityConstants.ONE_DP * 20).setVerticalAlign(VerticalAlign.CENTER)
                .setMaxHeight(Integer.MAX_VALUE)
                .setPadding(DensityConstants.ONE_DP * 3);
            // Line breaks are stripped so the whole text is parsed as one run, with wrapping left
            // to the layouter.
            sourceText = text.replaceAll("\n", "").replaceAll("\r", "");
        }

        public List<Block> getElements() {
            return elements;
        }

        public Column getBlock() {
            return block;
        }

        public void rebuild(boolean rebuild) {
            // The first call parses the text into elements; later calls only remeasure the
            // existing elements, so changed source text is not parsed again.
            if (elements == null) {
                elements = ElementBuilder.getInstance().buildElements(this, sourceText);
                if (elements != null) {
                    linkElements();
                }
            } else {
                for (int i = 0; i < elements.size(); i++) {
                    elements.get(i).onMeasure();
                }
            }
            // Only the first column of the layout is kept; if layout yields none, block keeps its
            // previous value.
            if (elements != null && !elements.isEmpty()) {
                LineLayouter layouter = new LineLayouter(this, elements);
                List<Column> list = layouter.layout();
                if (list != null && list.size() > 0) {
                    block = list.get(0);
                    // Padding on the column is zeroed because the view offsets drawing and touches
                    // by the column's padding, so this keeps both offsets at zero.
                    block.setPadding(0, 0, 0, 0);
                }
                editables = collectEditables();
            }
            if (pageListener != null) {
                pageListener.setPageBlock(block);
            }
        }

        @Override
        public void onBuild() {
            // Building happens only while no column exists; once one does, this just re-announces
            // it and notifies the dispatcher's listeners, which rebuild does not.
            if (block == null) {
                elements = ElementBuilder.getInstance().buildElements(this, sourceText);
                if (elements != null && !elements.isEmpty()) {
                    linkElements();
                    LineLayouter layouter = new LineLayouter(this, elements);
                    List<Column> list = layouter.layout();
                    if (list != null && list.size() > 0) {
                        block = list.get(0);
                        block.setPadding(0, 0, 0, 0);
                    }
                }
                // Collected even when parsing produced nothing, giving an empty list rather than
                // null.
                editables = collectEditables();
            }
            if (pageListener != null) {
                pageListener.setPageBlock(block);
            }
            if (getEventDispatcher() != null) {
                getEventDispatcher().notifyListeners();
            }
        }

        private void linkElements() {
            // A single element has no neighbours, and an empty list skips the loop.
            if (elements.size() == 1) {
                return;
            }
            // Links the list both ways; for three elements, 0 gets next 1, 1 gets prev 0 and next
            // 2, and 2 gets prev 1.
            for (int i = 0; i < elements.size(); i++) {
                Block element = elements.get(i);
                if (i == 0) {
                    element.setNextBlock(elements.get(i + 1));
                } else {
                    if (i == elements.size() - 1) {
                        element.setPrevBlock(elements.get(i - 1));
                    } else {
                        element.setNextBlock(elements.get(i + 1));
                        element.setPrevBlock(elements.get(i - 1));
                    }
                }
            }
        }

        public List<Cell> getEditables() {
            return editables;
        }

        private List<Cell> collectEditables() {
            List<Cell> cells = new ArrayList<Cell>();
            if (elements == null || elements.isEmpty()) {
                return cells;
            }
            for (int i = 0; i < elements.size(); i++) {
                Block element = elements.get(i);
                // Each element adds its own editable cells, including nested ones, into the shared
                // list.
                element.findAllEditable(cells);
            }
            // Ascending by tab id, so the list order matches the tab order.
            Collections.sort(cells, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compareTabIds((Cell) o1, (Cell) o2);
                }

                public int compareTabIds(Cell cellx, Cell celly) {
                    return cellx.getTabId() - celly.getTabId();
                }
            });
            return cells;
        }

        public void setPageListener(PageBlockListener listener) {
            this.pageListener = listener;
        }
    }
}
