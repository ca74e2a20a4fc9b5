/*
 * Item decoration that adds a 20 dp gap below every RecyclerView item, the last included. The base
 * call leaves all other offsets at zero, and the context is used only for the dp-to-pixel
 * conversion.
 */
package cn.cyvorio.reader.modules.main.today;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.utils.DisplayUtils;

public class ItemBottomSpacingDecoration extends RecyclerView.ItemDecoration {

    private Context context;

    public ItemBottomSpacingDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = DisplayUtils.dpToPx(context, 20);
    }
}
