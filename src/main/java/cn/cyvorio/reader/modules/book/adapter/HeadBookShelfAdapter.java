/*
 * Binds recent reading entries to header shelf cards showing a category name, a book count tag and
 * a rounded cover. The tapped entry itself is handed to an OnBookListClickListener. Binding goes
 * through convert into the protected bindItem. The listener is looked up at tap time, so taps
 * before one is set are ignored.
 */
package cn.cyvorio.reader.modules.book.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.scale.ViewScaler;
import cn.cyvorio.reader.base.model.ReadHistory;
import cn.cyvorio.reader.widgets.RoundedImageTarget;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseQuickAdapter;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseViewHolder;

import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.ImageLoader;

public class HeadBookShelfAdapter extends BaseQuickAdapter<ReadHistory.RecentBook, BaseViewHolder> {
    private OnBookListClickListener bookListListener;

    public HeadBookShelfAdapter() {
        super(R.layout.head_item_book_shelf);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ReadHistory.RecentBook recentBook) {
        bindItem(baseViewHolder, recentBook);
    }

    protected void bindItem(BaseViewHolder viewHolder, final ReadHistory.RecentBook recentBook) {
        View itemView = viewHolder.itemView;
        ImageView ivCover = itemView.findViewById(R.id.iv_book_cover);

        TextView tvName = itemView.findViewById(R.id.tv_book_name);
        TextView tvCount = itemView.findViewById(R.id.tv_book_shelf_count_tag);

        // The card title is the entry's category name, not a book name.
        tvName.setText(recentBook.categoryName);
        // bookNum fills the format argument of the book_list_count_tag string resource.
        tvCount.setText(mContext.getString(R.string.book_list_count_tag, recentBook.bookNum));

        // The cover is scaled with its own fixed factors, which differ from BookShelfAdapter's,
        // then rounded at 7dp.
        ViewScaler.scaleView(ivCover, 0.4f, 0.64f);
        ImageLoader.getInstance().display(recentBook.coverUrl,
                new RoundedImageTarget(ivCover, DisplayUtils.dpToPxByAppContext(7.0f)),
                R.drawable.default_feed_content_4_icon);

        // The whole RecentBook is passed on click, so the listener gets its category name, cover
        // URL and book count together.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bookListListener != null) {
                    bookListListener.onBookListClick(recentBook);
                }
            }
        });
    }

    public interface OnBookListClickListener {
        void onBookListClick(ReadHistory.RecentBook recentBook);
    }

    public void setBookListListener(OnBookListClickListener bookListListener) {
        this.bookListListener = bookListListener;
    }
}
