/*
 * Renders the style 2 feed card: a rounded cover beside the first book list's name, description
 * and book count, with a lock overlay. initViews builds the card and a single click handler once.
 * setReadingPlanItem fills the card and stores the item, and a tap reports that item's first book
 * list to the listener from setOnFeedItemClickListener. The handler checks both only at tap time,
 * so binding and listener setup may happen in either order.
 */
package cn.cyvorio.reader.modules.main.readingplan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.scale.ViewScaler;
import cn.cyvorio.reader.base.model.ReadingPlanItem;
import cn.cyvorio.reader.modules.main.readingplan.feed.FeedHeaderClickListener;
import cn.cyvorio.reader.modules.main.readingplan.feed.callback.FeedItemClickListener;
import cn.cyvorio.reader.widgets.RoundedImageTarget;

import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.base.util.BaseHelper;

public class ReadingPlanFeedStyle2View extends FrameLayout implements FeedHeaderClickListener {

    private ImageView bgImage;
    private View shadeView;
    private TextView bookNameText;
    private TextView descText;
    private TextView bookCountText;
    private View lockedIcon;
    private ReadingPlanItem item;
    private FeedItemClickListener feedItemClickListener;

    public ReadingPlanFeedStyle2View(Context context) {
        super(context);
        initViews();
    }

    public ReadingPlanFeedStyle2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ReadingPlanFeedStyle2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void initViews() {
        // Inflated without a parent, then added below with explicit centered, full-width,
        // wrap-height parameters, which take the place of any root parameters in the layout.
        final View content = inflate(getContext(), R.layout.layout_reading_plan_feed_content_style_2, null);
        bgImage = (ImageView) content.findViewById(R.id.iv_bg);
        shadeView = content.findViewById(R.id.iv_shade);
        bookNameText = (TextView) content.findViewById(R.id.tv_bookListName);
        descText = (TextView) content.findViewById(R.id.tv_bookListDesc);
        bookCountText = (TextView) content.findViewById(R.id.tv_book_count);
        lockedIcon = content.findViewById(R.id.iv_locked_icon);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(content, lp);
        // Uses the same two scale factors as the covers in FocusItemView, so both show covers with
        // the same proportions.
        ViewScaler.scaleView(bgImage, 0.296f, 1.3603604f);
        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedItemClickListener != null && item != null) {
                    feedItemClickListener.onFeedItemClick(content, item.bookLists.get(0));
                }
            }
        });
    }

    @Override
    public void setReadingPlanItem(ReadingPlanItem item) {
        // Entry 0 of bookLists must exist, since every field below reads it without a check.
        this.item = item;
        bookNameText.setText(item.bookLists.get(0).name);
        descText.setText(item.bookLists.get(0).description);
        // The count text is written before the visibility check, so a count of 0 still sets the
        // text to 0 plus the suffix, yet nothing is shown. INVISIBLE keeps the row's space, and a
        // later positive count on a recycled view makes it visible again.
        bookCountText.setText(item.bookLists.get(0).bookCount+"本 ");

        if(item.bookLists.get(0).bookCount <= 0) {
            bookCountText.setVisibility(INVISIBLE);
        } else {
            bookCountText.setVisibility(VISIBLE);
        }

        ImageLoader.getInstance().display(this.item.bookLists.get(0).coverUrl, new RoundedImageTarget(bgImage, BaseHelper.dpToPxByAppContext(8.0f)), R.drawable.default_feed_content_2_icon);
        // Any lockStatus other than 1 hides the icon and shade with INVISIBLE, so the card keeps
        // the same layout whether the list is locked or not.
        if (item.bookLists.get(0).lockStatus == 1) {
            lockedIcon.setVisibility(VISIBLE);
            shadeView.setVisibility(VISIBLE);
        } else {
            lockedIcon.setVisibility(INVISIBLE);
            shadeView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setOnFeedItemClickListener(FeedItemClickListener listener) {
        this.feedItemClickListener = listener;
    }


}
