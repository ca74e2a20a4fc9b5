/*
 * Wraps one BookListEntry with a row type so the multi-type list adapter can pick a layout for
 * each row; the constructor sets the type and getItemType returns it.
 */
package cn.cyvorio.reader.modules.growth;

import cn.cyvorio.reader.base.model.BookListEntry;
import cn.cyvorio.reader.widgets.recyclerviewadapter.entity.MultiItemEntity;

public class GrowthPlanItem implements MultiItemEntity {

    public static final int ITEM_GROWTH = 0x1;//多个计划列表
    public static final int ITEM_SUBJECT = 0x3;//多个书列表

    private int itemType = ITEM_GROWTH;

    public BookListEntry planInfo;

    public GrowthPlanItem(int itemType, BookListEntry planInfo) {
        this.itemType = itemType;
        this.planInfo = planInfo;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
