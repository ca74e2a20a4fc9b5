/*
 * Shows filter options as checkable text rows and keeps one selected option, tracked both by
 * selectedPosition and by each option's selected flag. A tap unchecks the previously selected row
 * and moves the selection to the tapped layout position. It then reports that position to an
 * OnOptionSelectListener.
 */
package cn.cyvorio.reader.modules.book.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckedTextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.model.BookLibrary;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseQuickAdapter;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseViewHolder;

import java.util.List;

public class BookSortOptionAdapter extends BaseQuickAdapter<BookLibrary.FilterOption, BaseViewHolder> {

    private OnOptionSelectListener optionListener;
    /**
     * Layout position of the selected option; it starts at 0, which the check rule in bindItem
     * also treats as the default state.
     */
    private int selectedPosition;

    public BookSortOptionAdapter(@Nullable List<BookLibrary.FilterOption> data) {
        super(R.layout.item_book_sort_option, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BookLibrary.FilterOption option) {
        bindItem(baseViewHolder, option);
    }

    protected void bindItem(final BaseViewHolder holder, BookLibrary.FilterOption option) {
        final CheckedTextView textView = (CheckedTextView) holder.itemView;
        textView.setText(option.name);
        // Before any tap, and whenever row 0 is the selection, the option whose id is 0 is also
        // drawn checked.
        textView.setChecked(option.selected || (selectedPosition == 0 && option.id == 0));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getLayoutPosition();
                // view holder of the previously selected option, if it is on screen
                BaseViewHolder previousHolder = (BaseViewHolder) getRecyclerView().findViewHolderForLayoutPosition(selectedPosition);
                // An on-screen old row is unchecked directly; one scrolled off is marked changed
                // so it is rebound later, by which time its selected flag has been cleared below.
                if (previousHolder != null) {
                    ((CheckedTextView) previousHolder.itemView).setChecked(false);
                } else {
                    notifyItemChanged(selectedPosition);
                }
                // Example: with the selection at 0 and a tap on row 3, mData[0] is cleared,
                // selectedPosition becomes 3 and mData[3] is set; tapping the selected row again
                // clears and then re-sets the same flag.
                mData.get(selectedPosition).selected = false;
                selectedPosition = position;
                mData.get(selectedPosition).selected = true;
                textView.setChecked(true);
                if (optionListener != null) {
                    // The listener receives only the layout position, not the option object.
                    optionListener.onOptionSelected(position);
                }
            }
        });
    }

    public void setOptionListener(OnOptionSelectListener listener) {
        this.optionListener = listener;
    }

    public interface OnOptionSelectListener {
        void onOptionSelected(int position);
    }
}
