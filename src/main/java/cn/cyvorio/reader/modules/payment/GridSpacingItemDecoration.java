/*
 * Spaces the items of a RecyclerView grid. The first adapter item gets 15dp below it and the last
 * gets 15dp above it. Every item in between is placed as if the first item were absent, with a 6dp
 * gap shared across spanCount columns.
 */
package cn.cyvorio.reader.modules.payment;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvorio.base.util.BaseHelper;

/**
 * 首项下方和末项上方留15dp,中间各项按列均分6dp间距
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;

    public GridSpacingItemDecoration(int spanCount) {
        this.spanCount = spanCount;
        this.spacing = BaseHelper.dpToPxByAppContext(6.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.bottom = BaseHelper.dpToPxByAppContext(15.0F);
        } else if (position == state.getItemCount() - 1) {
            outRect.top = BaseHelper.dpToPxByAppContext(15.0F);
        } else {
            // Shifting the position makes the first middle item column 0. With spanCount 3 and
            // spacing 6: column 0 gets left 0, right 4; column 1 gets 2, 2; column 2 gets 4, 0.
            // Each gap between neighbours therefore totals 6.
            position--;
            int column = position % spanCount; // item column
            outRect.left = spacing * column / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
