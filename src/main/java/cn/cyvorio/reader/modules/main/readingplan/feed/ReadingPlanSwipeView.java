/*
 * Lets a reading-plan view take the SwipeOverListener it calls back.
 */
package cn.cyvorio.reader.modules.main.readingplan.feed;

import cn.cyvorio.reader.modules.main.readingplan.feed.callback.SwipeOverListener;

public interface ReadingPlanSwipeView {
    void setOnSwipeOverListener(SwipeOverListener swipeOverListener);
}
