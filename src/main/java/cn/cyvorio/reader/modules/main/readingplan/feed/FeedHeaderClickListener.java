/*
 * Contract for a feed header view that takes a listener for its feed-item clicks and the
 * reading-plan item it shows.
 */
package cn.cyvorio.reader.modules.main.readingplan.feed;

import cn.cyvorio.reader.base.model.ReadingPlanItem;
import cn.cyvorio.reader.modules.main.readingplan.feed.callback.FeedItemClickListener;

public interface FeedHeaderClickListener {
    void setOnFeedItemClickListener(FeedItemClickListener feedItemClickListener);

    void setReadingPlanItem(ReadingPlanItem item);
}
