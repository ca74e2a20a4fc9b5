/*
 * Gives the reading plan list its spacing and background. getItemOffsets picks margins from the
 * type of the item at each adapter position, read from the same list the fragment fills. onDraw
 * paints a white area behind the items, and its top edge rises as the list scrolls. The owning
 * fragment must feed the accumulated scroll distance through setScrollOffset and reset it to zero
 * when it jumps back to the top, so the white area stays lined up with the fading header.
 */
package cn.cyvorio.reader.modules.main.readingplan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.cyvorio.reader.base.model.ReadingPlanItem;
import com.cyvorio.base.util.BaseHelper;

import java.util.List;

/**
 * 阅读计划列表的ItemDecoration
 */

public class ReadingPlanItemDecoration extends RecyclerView.ItemDecoration {

    //兼容滚动隐藏头部
    private int headerHeight = BaseHelper.dpToPxByAppContext(67f);
    /**
     * Paint with a fully transparent color, used for the band above the white area.
     */
    private Paint clearPaint;
    private Paint whitePaint;
    /**
     * Total vertical scroll in pixels since the fragment last reset it; it is positive once the
     * list has moved up.
     */
    private int scrollOffset;
    private Rect topRect = new Rect();
    private Rect bottomRect = new Rect();
    /**
     * Holds the fragment's own section list by reference, so offsets follow whatever the fragment
     * has most recently put in it.
     */
    private List<ReadingPlanItem> sections;
    private Context context;

    public ReadingPlanItemDecoration(Context context, List<ReadingPlanItem> sections) {

        super();
        this.context = context;
        this.whitePaint = new Paint();
        this.clearPaint = new Paint();
        this.clearPaint.setColor(Color.TRANSPARENT);
        this.whitePaint.setColor(Color.WHITE);
        this.sections = sections;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        //顶部头部隐藏
        topRect.set(0, 0, parent.getWidth(),
                Math.max(0, headerHeight + scrollOffset));
        c.drawRect(topRect, clearPaint);

        // The white area starts headerHeight minus the scroll offset from the top, clamped at 0.
        // With a 200 px header and 50 px of scroll it begins at 150 px; after 250 px of scroll it
        // starts at the top and covers the whole list.
        bottomRect.set(0, Math.max(0, headerHeight - scrollOffset),
                parent.getWidth(), parent.getHeight());
        c.drawRect(bottomRect, whitePaint);

    }

    /**
     * Only stores the value; the new offset takes effect on the next onDraw.
     */
    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Nothing gets an offset until the section list has data.
        if (sections == null || sections.size() == 0)
            return;
        int position = parent.getChildAdapterPosition(view);
        // Positions outside the section list, such as views not backed by a section, keep zero
        // offsets.
        if (position >= 0 && position < sections.size()) {
            switch (sections.get(position).getItemType()) {
                // -2333 is the type of the item the fragment inserts at index 0; it spans edge to
                // edge with no side margins.
                case -2333:
                    outRect.left = 0;
                    outRect.right = 0;
                    break;
                case -3:
                case -2:
                case -1:
                    // Top spacing depends on position: 10 dp for the second item in the list, 30
                    // dp further down, and none at position 0.
                    if (position == 1) {
                        outRect.top = com.solsabex.framework.utils.DisplayUtils.dpToPx(context, 10);
                    } else if (position > 1) {
                        outRect.top = com.solsabex.framework.utils.DisplayUtils.dpToPx(context, 30);
                    }
                    outRect.bottom = com.solsabex.framework.utils.DisplayUtils.dpToPx(context, 3);
                    outRect.left = com.solsabex.framework.utils.DisplayUtils.dpToPx(context, 11);
                    outRect.right = com.solsabex.framework.utils.DisplayUtils.dpToPx(context, 11);
                    break;
                // Types 1 to 5 only get a 10 dp gap above and keep zero side margins.
                case 1:
                    outRect.top = com.solsabex.framework.utils.DisplayUtils.dpToPx(context, 10);
                    break;
                case 2:
                    outRect.top = com.solsabex.framework.utils.DisplayUtils.dpToPx(context, 10);
                    break;
                case 3:
                    outRect.top = com.solsabex.framework.utils.DisplayUtils.dpToPx(context, 10);
                    break;
                case 4:
                    outRect.top = com.solsabex.framework.utils.DisplayUtils.dpToPx(context, 10);
                    break;
                case 5:
                    outRect.top = com.solsabex.framework.utils.DisplayUtils.dpToPx(context, 10);
                    break;

                // Any other type gets 11 dp on both sides and no vertical spacing.
                default:
                    outRect.left = com.solsabex.framework.utils.DisplayUtils.dpToPx(context, 11);
                    outRect.right = com.solsabex.framework.utils.DisplayUtils.dpToPx(context, 11);
                    break;

            }
        }
    }

}
