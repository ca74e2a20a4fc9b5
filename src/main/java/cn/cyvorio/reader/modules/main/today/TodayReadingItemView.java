/*
 * Binding contract for each today-reading card; TodayReadingAdapter calls it to fill a card.
 */
package cn.cyvorio.reader.modules.main.today;

import cn.cyvorio.reader.base.model.TodayReadingItem;

public interface TodayReadingItemView {
    void setTodayReadingItem(TodayReadingItem item);
}
