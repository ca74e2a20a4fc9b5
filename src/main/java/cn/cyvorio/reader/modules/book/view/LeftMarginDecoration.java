/*
 * Shifts each RecyclerView item right, by 11dp for the first position and 10dp for every other
 * one.
 */
package cn.cyvorio.reader.modules.book.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.utils.DisplayUtils;

/**
 * 增加Item左边的间距
 */
public class LeftMarginDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Uses layout position, so the 11dp case follows whichever item is laid out first.
        int itemPosition = parent.getChildLayoutPosition(view);
        if (itemPosition == 0) {
            // 第一个Item向右移动11dp
            outRect.left = DisplayUtils.dpToPxByAppContext(11.0F);
        } else {
            // 除第一个Item外向右移动10dp
            outRect.left = DisplayUtils.dpToPxByAppContext(10.0F);
        }
    }
}
