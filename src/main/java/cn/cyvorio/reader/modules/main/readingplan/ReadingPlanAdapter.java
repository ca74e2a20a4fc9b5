/*
 * Maps reading-plan rows to views in a multi-type recycler list. onCreateDefViewHolder picks a
 * layout or a code-built view from the view type, and bindItem, reached through convert, fills it
 * from the ReadingPlanItem of that type. Types -1 to -3 share one section-header layout, types 0
 * to 5 are feed cards, and -2333 has its own header layout. The setters store three listeners,
 * which are handed to headers and cards on every bind, so each bind picks up the current value.
 */
package cn.cyvorio.reader.modules.main.readingplan;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.model.ReadingPlanItem;
import cn.cyvorio.reader.modules.main.readingplan.feed.FeedHeaderClickListener;
import cn.cyvorio.reader.modules.main.readingplan.feed.ReadingPlanSwipeView;
import cn.cyvorio.reader.modules.main.readingplan.feed.callback.FeedHeaderCallback;
import cn.cyvorio.reader.modules.main.readingplan.feed.callback.FeedItemClickListener;
import cn.cyvorio.reader.modules.main.readingplan.feed.callback.SectionHeaderClickListener;
import cn.cyvorio.reader.modules.main.readingplan.feed.callback.SwipeOverListener;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseMultiItemQuickAdapter;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseViewHolder;

import com.solsabex.framework.log.Logger;

import java.util.List;

public class ReadingPlanAdapter extends BaseMultiItemQuickAdapter {

    /**
     * Given only to type 3 cards, whose view must also be a ReadingPlanSwipeView.
     */
    private SwipeOverListener swipeOverListener;
    private FeedItemClickListener feedClickListener;
    private FeedHeaderCallback sectionListener;


    public ReadingPlanAdapter(List data) {
        super(data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        // Every element of the data list must be a ReadingPlanItem, or this cast throws.
        bindItem(baseViewHolder, (ReadingPlanItem) o);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        Logger.debug("devuser", "   onCreateDefViewHolder-->   viewType: " + viewType);
        // These cases must match the itemType values in bindItem, because bindItem casts the
        // holder's view according to that type.
        switch (viewType) {
            // This type inflates a header layout but has no case in bindItem, so its content stays
            // as the layout defines it.
            case -2333:
                baseViewHolder = new BaseViewHolder(mLayoutInflater.inflate(R.layout.layout_reading_plan_header, parent, false));
                break;
            case -3:
            case -2:
            case -1:
                baseViewHolder = new BaseViewHolder(mLayoutInflater.inflate(R.layout.layout_reading_plan_feed_header, parent, false));
                break;
            // Types 0 and 1 both use the style 1 view and are bound the same way in bindItem.
            case 0:
            case 1:
                // Feed cards are built in code rather than inflated, so the card view itself
                // becomes the holder's itemView that bindItem casts.
                baseViewHolder = createBaseViewHolder(new ReadingPlanFeedStyle1View(mContext));
                break;
            case 2:
                baseViewHolder = createBaseViewHolder(new ReadingPlanFeedStyle2View(mContext));
                break;
            case 3:
                baseViewHolder = createBaseViewHolder(new ReadingPlanFeedStyle3View(mContext));
                break;
            case 4:
                baseViewHolder = createBaseViewHolder(new ReadingPlanFeedStyle4View(mContext));
                break;
            case 5:
                baseViewHolder = createBaseViewHolder(new ReadingPlanFeedStyle5View(mContext));
                break;

        }

        return baseViewHolder;
    }

    protected void bindItem(BaseViewHolder baseViewHolder, ReadingPlanItem readingPlanItem) {
        switch (readingPlanItem.itemType) {
            case -3:
            case -2:
            case -1:
                ((TextView) baseViewHolder.getView(R.id.tv_section_name)).setText(readingPlanItem.header.categoryName);
                baseViewHolder.setVisible(R.id.tv_more, readingPlanItem.header.hasMore);
                // Each bind makes a new click listener that wraps the current section callback and
                // this row's header, so a recycled header never keeps the previous row's data.
                baseViewHolder.itemView.setOnClickListener(new SectionHeaderClickListener(sectionListener, readingPlanItem.header));
                break;
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
                ((FeedHeaderClickListener) baseViewHolder.itemView).setReadingPlanItem(readingPlanItem);
                ((FeedHeaderClickListener) baseViewHolder.itemView).setOnFeedItemClickListener(feedClickListener);
                break;
            case 3:
                ((FeedHeaderClickListener) baseViewHolder.itemView).setReadingPlanItem(readingPlanItem);
                ((FeedHeaderClickListener) baseViewHolder.itemView).setOnFeedItemClickListener(feedClickListener);
                ((ReadingPlanSwipeView) baseViewHolder.itemView).setOnSwipeOverListener(swipeOverListener);
                break;

        }

    }


    public void setFeedClickListener(FeedItemClickListener feedClickListener) {
        this.feedClickListener = feedClickListener;
    }


    public void setSectionListener(FeedHeaderCallback sectionListener) {
        this.sectionListener = sectionListener;
    }

    public void setSwipeOverListener(SwipeOverListener swipeOverListener) {
        this.swipeOverListener = swipeOverListener;
    }
}
