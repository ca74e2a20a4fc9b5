/*
 * Click listener tied to one category header. It keeps the callback and header given at
 * construction, and on each click, after the base SimpleClickListener handling, passes that header
 * to the callback; a null callback fails on the first click.
 */
package cn.cyvorio.reader.modules.main.readingplan.feed.callback;

import android.view.View;

import cn.cyvorio.reader.base.model.ReadingPlanItem;
import cn.cyvorio.reader.base.utils.SimpleClickListener;

public class SectionHeaderClickListener extends SimpleClickListener {
    private FeedHeaderCallback feedHeaderCallback;
    private ReadingPlanItem.CategoryHeader header;

    public SectionHeaderClickListener(FeedHeaderCallback feedHeaderCallback, ReadingPlanItem.CategoryHeader header) {
        this.feedHeaderCallback = feedHeaderCallback;
        this.header = header;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        feedHeaderCallback.onFeedHeaderClick(header);
    }
}
