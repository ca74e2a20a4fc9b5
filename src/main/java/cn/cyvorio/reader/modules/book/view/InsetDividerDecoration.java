/*
 * Draws a 1dp line in color_f6f6f6 under each visible RecyclerView row except the last one on
 * screen, inset 24dp on both sides. getItemOffsets reserves 1dp below every row, and onDraw fills
 * that gap.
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

public class InsetDividerDecoration extends RecyclerView.ItemDecoration {

    private Paint paint;

    public InsetDividerDecoration(Context context){
        this.paint=new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.color_f6f6f6));
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        // The loop bound skips the bottom visible child, so no line is drawn there even though its
        // 1dp gap is reserved.
        for (int i = 0; i < childCount - 1; i++) {
            View childView = parent.getChildAt(i);
            ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
            // Cast holds because a RecyclerView gives its children RecyclerView.LayoutParams.
            RecyclerView.LayoutParams recyclerLayoutParams = (RecyclerView.LayoutParams) layoutParams;
            int left = childView.getLeft() - recyclerLayoutParams.leftMargin;
            int bottom = childView.getBottom() + recyclerLayoutParams.bottomMargin;
            int right = childView.getRight() + recyclerLayoutParams.rightMargin;
            // Converted from dp on each pass, so it matches the gap set in getItemOffsets at any
            // density.
            int height = DisplayUtils.dpToPxByAppContext(1.0F);
            int top = bottom + height;

            int margin = DisplayUtils.dpToPxByAppContext(24.0F);
            // For a row 0 to 1080px at 3x density, the line spans 72 to 1008 and is 3px tall.
            c.drawRect(left + margin, bottom, right - margin, top, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the bottom is set, keeping whatever left, top and right offsets super produced.
        outRect.bottom = DisplayUtils.dpToPxByAppContext(1.0F);
    }
}
