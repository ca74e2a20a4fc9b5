/*
 * Binds each Book to a shelf grid cell showing its name and a rounded cover image, and reports
 * taps by book id to a BookClickListener set on the adapter. convert forwards to the protected
 * bindItem. The listener field is read when a tap happens, so it can be set before or after items
 * are bound.
 */
package cn.cyvorio.reader.modules.book.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.scale.ViewScaler;
import cn.cyvorio.reader.base.model.Book;
import cn.cyvorio.reader.modules.book.listener.BookClickListener;
import cn.cyvorio.reader.widgets.RoundedImageTarget;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseQuickAdapter;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseViewHolder;

import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.ImageLoader;

public class BookShelfAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {
    private BookClickListener bookClickListener;

    public BookShelfAdapter() {
        super(R.layout.item_book_shelf);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Book book) {
        bindItem(baseViewHolder, book);
    }

    protected void bindItem(BaseViewHolder viewHolder, final Book book) {
        View itemView = viewHolder.itemView;
        ImageView ivCover = itemView.findViewById(R.id.iv_book_cover);
        TextView tvName = itemView.findViewById(R.id.tv_book_name);

        tvName.setText(book.bookName);
        // Sizes the cover through ViewScaler with fixed factors before the image request is made.
        ViewScaler.scaleView(ivCover, 0.256f, 1.4375f);

        // The rounding radius is 7dp, converted to pixels at the app context's density.
        ImageLoader.getInstance().display(book.coverUrl,
                new RoundedImageTarget(ivCover, DisplayUtils.dpToPxByAppContext(7.0f)),
                R.drawable.bg_default_reading_card);

        // Each bind replaces the cell's click listener, so a recycled view reports the id of the
        // book last bound to it; with no listener set, taps do nothing.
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
