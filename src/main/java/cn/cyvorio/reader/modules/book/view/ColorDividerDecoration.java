/*
 * Draws a thin colored line under each visible RecyclerView row except the last one on screen,
 * inset 24dp from both sides. getItemOffsets reserves dividerHeight pixels below every row, and
 * onDraw paints into that reserved gap.
 */
package cn.cyvorio.reader.modules.book.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.cyvorio.reader.R;

import com.solsabex.framework.utils.DisplayUtils;

public class ColorDividerDecoration extends RecyclerView.ItemDecoration {

    private Paint paint;
    /**
     * Thickness in raw pixels, not dp, so the line stays 1px on every screen density.
     */
    private int dividerHeight;

    public ColorDividerDecoration(Context context) {
        this.paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.color_d3dde7));
        paint.setAntiAlias(true);
        this.dividerHeight = 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        // Stopping at childCount - 1 skips the last attached child, so no line is drawn under the
        // bottom visible row, though its gap is still reserved.
        for (int i = 0; i < childCount - 1; i++) {
            View childView = parent.getChildAt(i);
            ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
            // Cast holds because a RecyclerView gives its children RecyclerView.LayoutParams.
            RecyclerView.LayoutParams recyclerLayoutParams = (RecyclerView.LayoutParams) layoutParams;
            int left = childView.getLeft() - recyclerLayoutParams.leftMargin;
            int bottom = childView.getBottom() + recyclerLayoutParams.bottomMargin;
            int right = childView.getRight() + recyclerLayoutParams.rightMargin;
            // The rectangle runs downward from the row's bottom edge into the space reserved by
            // getItemOffsets.
            int top = bottom + dividerHeight;
            int margin = DisplayUtils.dpToPxByAppContext(24.0F);
            // For a row spanning 0 to 1080px with margin 72px (24dp at 3x), the line covers 72 to
            // 1008.
            c.drawRect(left + margin, bottom, right - margin, top, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Replaces any default offsets: only the bottom gets dividerHeight, for every row
        // including the last.
        outRect.set(0, 0, 0, dividerHeight);
    }
}
