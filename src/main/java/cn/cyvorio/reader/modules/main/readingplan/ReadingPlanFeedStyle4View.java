/*
 * Shows one plan entry as a single card built from the first book list only: cover, name,
 * description, book count and a lock overlay. init inflates the layout once and caches its child
 * views; setReadingPlanItem fills them in and relies on those cached views. A tap on the card
 * hands that first book list to the feed item listener.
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
import com.solsabex.framework.utils.DisplayUtils;

public class ReadingPlanFeedStyle4View extends FrameLayout implements FeedHeaderClickListener {

    private ImageView coverImage;
    private TextView nameText;
    private TextView descText;
    private TextView countText;
    private View lockedIcon;
    private View shadeView;

    private ReadingPlanItem readingPlanItem;
    private FeedItemClickListener feedItemClickListener;

    public ReadingPlanFeedStyle4View(Context context) {
        super(context);
        init();
    }

    public ReadingPlanFeedStyle4View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReadingPlanFeedStyle4View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        View view = View.inflate(getContext(), R.layout.layout_reading_plan_feed_content_style_4, null);
        coverImage = (ImageView) view.findViewById(R.id.iv_bg);
        nameText = (TextView) view.findViewById(R.id.tv_bookListName);
        descText = (TextView) view.findViewById(R.id.tv_bookListDesc);
        countText = (TextView)view.findViewById(R.id.tv_book_count);
        lockedIcon = view.findViewById(R.id.iv_locked_icon);
        shadeView = view.findViewById(R.id.iv_shade);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(view, layoutParams);
        // The cover is sized through the screen scaler once here, independent of any data bound
        // later.
        ViewScaler.scaleToScreen(coverImage, 0.45866665f, 0.5697674f);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps before an item is bound. The view passed on is the inflated content
                // view, not this frame.
                if (feedItemClickListener != null && readingPlanItem != null) {
                    feedItemClickListener.onFeedItemClick(view, readingPlanItem.bookLists.get(0));
                }
            }
        });
    }

    @Override
    public void setReadingPlanItem(ReadingPlanItem readingPlanItem) {
        this.readingPlanItem = readingPlanItem;
        // Every field reads index 0, so bookLists must be non-null and hold at least one entry;
        // any further entries are ignored.
        nameText.setText(readingPlanItem.bookLists.get(0).name);
        descText.setText(readingPlanItem.bookLists.get(0).description);
        // The count gets a unit suffix and a trailing space; counts of zero or below are hidden
        // while keeping their space.
        countText.setText(readingPlanItem.bookLists.get(0).bookCount + "本 ");
        if (readingPlanItem.bookLists.get(0).bookCount <= 0) {
            countText.setVisibility(View.INVISIBLE);
        } else {
            countText.setVisibility(View.VISIBLE);
        }
        ImageLoader.getInstance().display(readingPlanItem.bookLists.get(0).coverUrl, new RoundedImageTarget(coverImage, DisplayUtils.dpToPxByAppContext(8)), R.drawable.default_feed_content_4_icon);
        // lockStatus 1 shows the lock icon and the shade; any other value hides both with
        // INVISIBLE.
        if (readingPlanItem.bookLists.get(0).lockStatus == 1) {
            lockedIcon.setVisibility(View.VISIBLE);
            shadeView.setVisibility(View.VISIBLE);
        } else {
            lockedIcon.setVisibility(View.INVISIBLE);
            shadeView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setOnFeedItemClickListener(FeedItemClickListener itemClickListener) {
        this.feedItemClickListener = itemClickListener;
    }

}
