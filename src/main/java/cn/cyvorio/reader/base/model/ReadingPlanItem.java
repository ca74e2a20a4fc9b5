/*
 * Wraps one row of the home reading-plan grid: the adapter reads the row type from itemType, and
 * getSpanCount says how many of the grid's six columns the row fills.
 */
package cn.cyvorio.reader.base.model;

import cn.cyvorio.reader.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 首页阅读计划列表的一行。itemType：-2333 页头，负数为分类标题（-categoryType），正数为内容样式 styleType。
 */
public class ReadingPlanItem implements MultiItemEntity, Serializable {

    // 列表是 6 列的网格
    private static final int SPAN_FULL = 6;

    public int itemType;
    public CategoryHeader header;
    public List<BookListInfo> bookLists;

    public ReadingPlanItem(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * 样式 2（窄封面）一行三个，样式 4 一行两个，其余占满一行。
     */
    public int getSpanCount() {
        // For example, itemType 2 gives 6 / 3 = 2 columns, so three such rows fit side by side;
        // headers, which have negative types, take the full 6.
        switch (itemType) {
            case 2:
                return SPAN_FULL / 3;
            case 4:
                return SPAN_FULL / 2;
            default:
                return SPAN_FULL;
        }
    }

    public static class CategoryHeader implements Serializable {
        public int type;
        public String categoryName;
        public String categoryId;
        public boolean hasMore;
    }
}
