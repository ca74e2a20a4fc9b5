/*
 * Renders the style 1 feed card for the first book list of a ReadingPlanItem: a rounded cover, a
 * title image, a description, a new badge and a lock overlay. initViews builds the card and its
 * click handler once. setReadingPlanItem fills the card from bookLists.get(0) and keeps the item.
 * The handler reads the stored item and listener only when tapped, so both setters can be called
 * in any order after construction.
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

public class ReadingPlanFeedStyle1View extends FrameLayout implements FeedHeaderClickListener {

    private ImageView bgImage;
    private View shadeView;
    private ImageView shadowImage;
    private TextView newBadge;

    private ReadingPlanItem item;

    private FeedItemClickListener feedItemClickListener;
    private ImageView bookNameImage;
    private TextView descText;
    private View lockedIcon;

    public ReadingPlanFeedStyle1View(Context context) {
        super(context);
        initViews();
    }

    public ReadingPlanFeedStyle1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ReadingPlanFeedStyle1View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void initViews() {
        // Inflated with no parent, so the layout's own root parameters are not applied; the
        // explicit full-width, wrap-height, centered parameters below take their place when it is
        // added.
        final View content = inflate(getContext(), R.layout.layout_reading_plan_feed_content_style_1, null);

        bgImage = (ImageView) content.findViewById(R.id.iv_bg);
        shadeView = content.findViewById(R.id.iv_shade);
        shadowImage = (ImageView) content.findViewById(R.id.iv_shadow);
        bookNameImage = (ImageView) content.findViewById(R.id.iv_bookListName);
        descText = (TextView) content.findViewById(R.id.tv_bookListDesc);
        newBadge = (TextView) content.findViewById(R.id.tv_new);
        lockedIcon = content.findViewById(R.id.iv_locked_icon);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(content, lp);
        // The cover and its shadow are scaled by the same two factors, so the shadow stays the
        // same size as the cover.
        ViewScaler.scaleView(bgImage, 0.94133335f, 0.36827195f);
        ViewScaler.scaleView(shadowImage, 0.94133335f, 0.36827195f);
        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedItemClickListener != null && item != null) {
                    // Nothing is reported until a listener is set and an item has been bound. The
                    // first book list of the item bound at tap time is passed, not one captured
                    // when the handler was built.
                    feedItemClickListener.onFeedItemClick(content, item.bookLists.get(0));
                }
            }
        });

    }

    @Override
    public void setReadingPlanItem(ReadingPlanItem item) {
        this.item = item;
        ImageLoader.getInstance().display(item.bookLists.get(0).titleImageUrl, bookNameImage, 0);
        descText.setText(item.bookLists.get(0).description);
        ImageLoader.getInstance().display(this.item.bookLists.get(0).coverUrl, new RoundedImageTarget(bgImage, BaseHelper.dpToPxByAppContext(8.0f)), R.drawable.default_feed_content_1_icon);
        // The badge is hidden with GONE but the lock overlay with INVISIBLE, so a hidden badge
        // frees its space while a hidden lock icon and shade keep theirs.
        if (item.bookLists.get(0).isNew) {
            newBadge.setVisibility(VISIBLE);
        } else {
            newBadge.setVisibility(GONE);
        }
        // Only a lockStatus of exactly 1 shows the lock; any other value, such as 0 or 2, hides
        // it.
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
