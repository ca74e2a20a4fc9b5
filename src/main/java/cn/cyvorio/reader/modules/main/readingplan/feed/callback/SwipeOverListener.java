/*
 * Callback that receives the reading-plan item whose view finished swiping.
 */
package cn.cyvorio.reader.modules.main.readingplan.feed.callback;

import cn.cyvorio.reader.base.model.ReadingPlanItem;

public interface SwipeOverListener {
    /**
     * 当view滑动结束时调用
     */
    void onSwipeOver(ReadingPlanItem readingPlanItem);
}
