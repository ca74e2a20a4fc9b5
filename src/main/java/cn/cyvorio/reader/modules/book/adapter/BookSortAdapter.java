/*
 * Binds each Book to a sort-list row with cover, name, description and a formatted read count, and
 * reports row taps by book id to an optional BookClickListener. Rows are bound through convert,
 * which forwards to the protected bindItem. The listener is looked up when a tap happens rather
 * than when the row is bound.
 */
package cn.cyvorio.reader.modules.book.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.model.Book;
import cn.cyvorio.reader.modules.book.listener.BookClickListener;
import cn.cyvorio.reader.widgets.RoundedImageTarget;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseQuickAdapter;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseViewHolder;

import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.ImageLoader;

public class BookSortAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {
    private BookClickListener bookClickListener;

    public BookSortAdapter() {
        // The second argument is null, so no initial data list is handed to the base adapter here.
        super(R.layout.item_book_sort, null);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Book book) {
        bindItem(baseViewHolder, book);
    }

    protected void bindItem(BaseViewHolder viewHolder, final Book book) {
        View itemView = viewHolder.itemView;
        ImageView ivCover = itemView.findViewById(R.id.iv_book_cover);

        TextView tvName = itemView.findViewById(R.id.tv_book_name);
        TextView tvDesc = itemView.findViewById(R.id.tv_book_desc);
        TextView tvRead = itemView.findViewById(R.id.tv_book_read_num);

        // Covers are rounded with a 6dp radius, converted to pixels at the app context's density.
        ImageLoader.getInstance().display(book.coverUrl,
                new RoundedImageTarget(ivCover, DisplayUtils.dpToPxByAppContext(6.0f)),
                R.drawable.bg_default_reading_card);

        tvName.setText(book.bookName);
        tvDesc.setText(book.description);
        // readCount fills the format argument of the book_read_count string resource, resolved
        // through the base class's mContext.
        tvRead.setText(mContext.getString(R.string.book_read_count, book.readCount));

        // Replacing the listener on every bind keeps a recycled row tied to the book it currently
        // shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bookClickListener != null) {
                    bookClickListener.onBookClick(book.bookId);
                }
            }
        });
    }

    public void setBookClickListener(BookClickListener bookClickListener) {
        this.bookClickListener = bookClickListener;
    }
}
