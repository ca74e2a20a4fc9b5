/*
 * Sets the left offset of grid items so that columns sit at fixed edge and gap positions. The
 * constructor derives the gap between columns from the content width, both edge spacings, item
 * width and column count. getItemOffsets then picks a left offset by column, skipping leading
 * header rows.
 */
package cn.cyvorio.reader.modules.book.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 增加两边的间距
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int edgeSpacing;
    private int itemWidth;
    private int spacing;
    private int spanCount;
    // 处理grid的header
    private int headerCount=0;

    public GridSpacingDecoration(float contentWidth, int leftSpacing, int itemWidth, int spanCount, int headerCount) {
        this(contentWidth, leftSpacing, leftSpacing, itemWidth, spanCount, headerCount);
    }

    public GridSpacingDecoration(float contentWidth, int leftSpacing, int rightSpacing, int itemWidth, int spanCount, int headerCount) {
        this.edgeSpacing = leftSpacing;
        this.itemWidth = itemWidth;
        this.spanCount = spanCount;
        this.headerCount = headerCount;

        // Example: contentWidth 1080, both edges 40, itemWidth 300, spanCount 3 gives (1080 - 80 -
        // 900) / 2 = 50.
        this.spacing = (int) ((contentWidth - leftSpacing - rightSpacing - itemWidth * spanCount) / (spanCount - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Header rows come out negative, so their offsets are left untouched.
        int adapterPosition = parent.getChildAdapterPosition(view)-headerCount;
        if (adapterPosition >= 0) {
            // With spanCount 3, item 4 has mod 1 and gets left 0, while item 5 has mod 2 and gets
            // spacing/2.
            int mod = adapterPosition % spanCount;
            if( mod==0 ){
                outRect.left=edgeSpacing;
                return;
            }
            if( mod==spanCount-1){
                outRect.left=spacing/2;
                return;
            }

            outRect.left=0;
        }
    }
}
