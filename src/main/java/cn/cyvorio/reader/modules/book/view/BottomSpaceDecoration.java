/*
 * Sets each RecyclerView item's bottom offset to bottomSpace after the default offsets from super,
 * leaving the other sides unchanged.
 */
package cn.cyvorio.reader.modules.book.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 增加底部的间距
 */
public class BottomSpaceDecoration extends RecyclerView.ItemDecoration {
    /**
     * Offset in pixels applied under every item, whatever its position.
     */
    private int bottomSpace = 0;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = bottomSpace;
    }
}
