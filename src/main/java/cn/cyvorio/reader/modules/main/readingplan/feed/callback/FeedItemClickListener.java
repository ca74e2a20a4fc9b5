/*
 * Callback for a feed-item click, given the clicked view and its book-list info.
 */
package cn.cyvorio.reader.modules.main.readingplan.feed.callback;

import android.view.View;

import cn.cyvorio.reader.base.model.BookListInfo;

public interface FeedItemClickListener {
    void onFeedItemClick(View view, BookListInfo info);
}
