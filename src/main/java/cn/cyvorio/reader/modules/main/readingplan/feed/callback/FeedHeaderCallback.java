/*
 * Receives the category header whose section header was clicked.
 */
package cn.cyvorio.reader.modules.main.readingplan.feed.callback;

import cn.cyvorio.reader.base.model.ReadingPlanItem;

public interface FeedHeaderCallback {
    void onFeedHeaderClick(ReadingPlanItem.CategoryHeader header);
}
