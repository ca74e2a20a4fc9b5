/*
 * Shows one plan entry as a single card from the first book list: a cover with rounded corners, a
 * shadow layer, a title drawn as an image, a description, a finished marker and a lock overlay.
 * init inflates the layout, caches the views and wires the click. setReadingPlanItem then binds
 * the first list's data into those views. A tap passes that first book list to the feed item
 * listener.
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

public class ReadingPlanFeedStyle5View extends FrameLayout implements FeedHeaderClickListener {
    private ImageView coverImage;
    private TextView descText;
    private TextView finishText;
    private View shadeView;
    private ImageView shadowImage;
    private ImageView titleImage;
    private View lockedIcon;

    private ReadingPlanItem readingPlanItem;
    private FeedItemClickListener feedItemClickListener;

    public ReadingPlanFeedStyle5View(Context context) {
        super(context);
        init();
    }

    public ReadingPlanFeedStyle5View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReadingPlanFeedStyle5View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        View contentView = View.inflate(getContext(), R.layout.layout_reading_plan_feed_content_style_5, null);
        coverImage = (ImageView) contentView.findViewById(R.id.iv_bg);
        shadeView = contentView.findViewById(R.id.iv_shade);
        shadowImage = (ImageView) contentView.findViewById(R.id.iv_shadow);
        titleImage = (ImageView) contentView.findViewById(R.id.iv_bookListName);
        descText = (TextView) contentView.findViewById(R.id.tv_bookListDesc);
        finishText = (TextView)contentView.findViewById(R.id.tv_finish);
        lockedIcon = contentView.findViewById(R.id.iv_locked_icon);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(contentView, params);
        // Cover and shadow get identical factors so the shadow layer matches the cover's size.
        ViewScaler.scaleToScreen(coverImage, 0.94133335f, 0.36827195f);
        ViewScaler.scaleToScreen(shadowImage, 0.94133335f, 0.36827195f);
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps before any item is bound; the clicked view reported is the inflated
                // content view.
                if (feedItemClickListener != null && readingPlanItem != null) {
                    feedItemClickListener.onFeedItemClick(contentView, readingPlanItem.bookLists.get(0));
                }
            }
        });
    }

    @Override
    public void setReadingPlanItem(ReadingPlanItem readingPlanItem) {
        // All bindings read index 0, so bookLists must be non-null and non-empty.
        this.readingPlanItem = readingPlanItem;
        // The title is an image loaded from its own URL with placeholder resource 0, while the
        // cover below gets a default drawable.
        ImageLoader.getInstance().display(readingPlanItem.bookLists.get(0).titleImageUrl, titleImage, 0);
        descText.setText(readingPlanItem.bookLists.get(0).description);
        ImageLoader.getInstance().display(this.readingPlanItem.bookLists.get(0).coverUrl, new RoundedImageTarget(coverImage, BaseHelper.dpToPxByAppContext(8)), R.drawable.default_feed_content_1_icon);
        // The finished marker uses GONE, so it takes no space when hidden, unlike the lock icon
        // and shade, which use INVISIBLE.
        if (readingPlanItem.bookLists.get(0).finished) {
            finishText.setVisibility(View.VISIBLE);
        } else {
            finishText.setVisibility(View.GONE);
        }
        // lockStatus 1 shows the lock icon and the shade; any other value hides both.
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
