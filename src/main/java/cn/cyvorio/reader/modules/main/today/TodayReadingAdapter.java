/*
 * RecyclerView adapter for today-reading cards. It picks a card view class by view type and binds
 * each item through the TodayReadingItemView interface.
 */
package cn.cyvorio.reader.modules.main.today;

import android.view.ViewGroup;

import cn.cyvorio.reader.base.model.TodayReadingItem;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseMultiItemQuickAdapter;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseViewHolder;

import java.util.List;

public class TodayReadingAdapter extends BaseMultiItemQuickAdapter {

    public TodayReadingAdapter(List data) {
        super(data);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // View type 1 builds the single-style card, 2 the TodayReadingStyleMutiView card and 3 the
        // ad card; any other type falls back to the single-style card.
        BaseViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = createBaseViewHolder(new TodayReadingStyleSingleView(mContext));
                break;
            case 2:
                holder = createBaseViewHolder(new TodayReadingStyleMutiView(mContext));
                break;
            case 3:
                holder = createBaseViewHolder(new TodayReadingStyleAdView(mContext));
                break;
            default:
                holder = createBaseViewHolder(new TodayReadingStyleSingleView(mContext));
                break;
        }
        return holder;
    }


    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindReadingItem(helper, (TodayReadingItem) item);
    }

    protected void bindReadingItem(BaseViewHolder holder, TodayReadingItem item) {
        // All three card classes implement TodayReadingItemView, so every holder built above gets
        // bound.
        if (holder.itemView instanceof TodayReadingItemView) {
            ((TodayReadingItemView) holder.itemView).setTodayReadingItem(item);
        }
    }

}
