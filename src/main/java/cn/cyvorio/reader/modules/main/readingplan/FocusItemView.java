/*
 * Shows up to two book-list cards side by side, each with a rounded cover image, a title and a
 * description, and reports a tap on a cover to a registered listener. Every constructor calls
 * initViews, which inflates the layout once. bindItems then fills or hides each card and stores
 * the bound entry as the cover's tag. onClick reads that tag back and passes the entry's read type
 * and id on. The listener is looked up only when a tap arrives, so it may be set before or after
 * binding.
 */
package cn.cyvorio.reader.modules.main.readingplan;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.scale.ViewScaler;
import cn.cyvorio.reader.base.model.BookListEntry;
import cn.cyvorio.reader.widgets.RoundedImageTarget;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.base.util.BaseHelper;

public class FocusItemView extends FrameLayout implements View.OnClickListener {

    private View item1Container;
    private View item2Container;
    private ImageView bgImage1;
    private ImageView bgImage2;

    private TextView bookNameText1;
    private TextView bookNameText2;
    private TextView descText1;
    private TextView descText2;

    /**
     * Set through setOnBookListClickListener; while it is null, a tap on a cover is logged and
     * nothing else happens.
     */
    private OnBookListClickListener bookListClickListener;


    public FocusItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public FocusItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FocusItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the layout to this frame, and inflate then returns
        // this frame, so the lookups below search its attached children.
        View contentView = inflate(getContext(), R.layout.layout_focus_item, this);
        item1Container = contentView.findViewById(R.id.view_item1);
        item2Container = contentView.findViewById(R.id.view_item2);
        bgImage1 = (ImageView) contentView.findViewById(R.id.iv_bg1);
        bgImage2 = (ImageView) contentView.findViewById(R.id.iv_bg2);
        bookNameText1 = (TextView) contentView.findViewById(R.id.tv_bookListName1);
        bookNameText2 = (TextView) contentView.findViewById(R.id.tv_bookListName2);
        descText1 = (TextView) contentView.findViewById(R.id.tv_bookListDesc1);
        descText2 = (TextView) contentView.findViewById(R.id.tv_bookListDesc2);
    }

    /**
     * Either argument may be null, which hides that card with GONE so it takes no space. A
     * non-null entry makes its card visible again, so a recycled view can switch between showing
     * one and two cards.
     */
    public void bindItems(BookListEntry bookListEntry1, BookListEntry bookListEntry2) {
        if (bookListEntry1 != null) {
            Logger.debug("FocusItemView", " item1:" + bookListEntry1 + "     :" + bookListEntry1.coverUrl);
            item1Container.setVisibility(VISIBLE);
            // The entry travels on the cover's tag so that the single shared onClick can tell
            // which list was tapped without keeping extra fields.
            bgImage1.setTag(bookListEntry1);
            bgImage1.setOnClickListener(this);
            ViewScaler.scaleView(bgImage1, 0.296f, 1.3603604f);
            // A new rounded target with an 8 dp corner radius is made on each bind, and the
            // drawable resource is passed last alongside the cover URL.
            ImageLoader.getInstance().display(bookListEntry1.coverUrl, new RoundedImageTarget(bgImage1, BaseHelper.dpToPxByAppContext(8.0f)), R.drawable.default_feed_content_2_icon);
            bookNameText1.setText(bookListEntry1.title);
            descText1.setText(bookListEntry1.description);
        } else {
            item1Container.setVisibility(GONE);
        }
        if (bookListEntry2 != null) {
            Logger.debug("FocusItemView", " item2:" + bookListEntry2 + "     :" + bookListEntry2.coverUrl);
            item2Container.setVisibility(VISIBLE);
            bgImage2.setTag(bookListEntry2);
            bgImage2.setOnClickListener(this);
            ViewScaler.scaleView(bgImage2, 0.296f, 1.3603604f);
            ImageLoader.getInstance().display(bookListEntry2.coverUrl, new RoundedImageTarget(bgImage2, BaseHelper.dpToPxByAppContext(8.0f)), R.drawable.default_feed_content_2_icon);
            bookNameText2.setText(bookListEntry2.title);
            descText2.setText(bookListEntry2.description);
        } else {
            item2Container.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two cover images register this view as their click handler. The tag they carry
        // is set in bindItems before the handler, so both cases can read the entry from it.
        switch (v.getId()) {
            case R.id.iv_bg1:
            case R.id.iv_bg2:
                Logger.debug("FocusItemView", " 点击事件");
                BookListEntry entry = (BookListEntry) v.getTag();
                if (bookListClickListener != null) {
                    bookListClickListener.onBookListClick(entry.readType, entry.bookListId);
                }
                break;
            default:
                break;
        }
    }

    public void setOnBookListClickListener(OnBookListClickListener listener) {
        this.bookListClickListener = listener;
    }

    public interface OnBookListClickListener {
        void onBookListClick(int readType, String bookListId);
    }
}
