/*
 * Lets each item choose its row layout: getDefItemViewType returns the item's own type, and
 * onCreateDefViewHolder inflates the layout that addItemType registered for that type, so
 * subclasses call addItemType before rows are created.
 */
package cn.cyvorio.reader.widgets.recyclerviewadapter;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import cn.cyvorio.reader.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.util.List;

/**
 * BaseQuickAdapter whose rows pick their layout by MultiItemEntity.getItemType().
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    /**
     * Type-to-layout map; a second addItemType call for the same type replaces its layout.
     */
    private SparseIntArray mLayouts;

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId) {
        if (mLayouts == null) {
            mLayouts = new SparseIntArray();
        }
        mLayouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // SparseIntArray gives 0 for a type that was never registered.
        return createBaseViewHolder(mLayoutInflater.inflate(mLayouts.get(viewType), parent, false));
    }
}
