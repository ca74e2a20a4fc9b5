/*
 * Shows a plan's book lists as a horizontally paged strip of cards. When the header reports more
 * lists, it adds a trailing blank page that serves as a pull-to-load area. setReadingPlanItem
 * stores the item and its hasMore flag, then makes FeedPagerAdapter rebuild every page from those
 * two fields. While the user drags from the last card toward the blank page, the page-change
 * listener drives the curve view and the label and sets loadMoreTriggered. The touch listener
 * reads that flag after release, notifies the swipe-over listener and snaps the pager back to the
 * last card.
 */
package cn.cyvorio.reader.modules.main.readingplan;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.scale.ViewScaler;
import cn.cyvorio.reader.base.model.ReadingPlanItem;
import cn.cyvorio.reader.base.utils.SimpleClickListener;
import cn.cyvorio.reader.modules.main.readingplan.feed.ReadingPlanSwipeView;
import cn.cyvorio.reader.modules.main.readingplan.feed.FeedHeaderClickListener;
import cn.cyvorio.reader.modules.main.readingplan.feed.callback.FeedItemClickListener;
import cn.cyvorio.reader.modules.main.readingplan.feed.callback.SwipeOverListener;
import cn.cyvorio.reader.widgets.BezierView;
import cn.cyvorio.reader.widgets.RoundedImageTarget;

import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.base.util.BaseHelper;

public class ReadingPlanFeedStyle3View extends FrameLayout implements FeedHeaderClickListener, ReadingPlanSwipeView {

    private ViewPager viewPager;
    private TextView moreText;
    private BezierView bezierView;

    private ReadingPlanItem readingPlanItem;
    private FeedItemClickListener feedItemClickListener;
    private FeedPagerAdapter pagerAdapter;
    /**
     * Set while a drag from the last card toward the blank page is past the threshold; read after
     * the finger lifts to decide whether to report a swipe-over.
     */
    private boolean loadMoreTriggered;

    /**
     * Copied from the item's header in setReadingPlanItem; the adapter's page count and its choice
     * of page layout both depend on it, so it should only change together with a data refresh.
     */
    private boolean hasMore;

    private SwipeOverListener swipeOverListener;

    public ReadingPlanFeedStyle3View(Context context) {
        super(context);
        init();
    }

    public ReadingPlanFeedStyle3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReadingPlanFeedStyle3View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        View contentView = View.inflate(getContext(), R.layout.layout_reading_plan_feed_content_style_3, null);
        viewPager = (ViewPager) contentView.findViewById(R.id.viewPager);
        moreText = (TextView) contentView.findViewById(R.id.tv_more);
        bezierView = (BezierView) contentView.findViewById(R.id.bezierView);
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.CENTER;
        addView(contentView, contentParams);
        // Keeps two pages on each side of the current one attached, so the neighbouring cards
        // pulled in by the negative page margin stay built.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On release, report the swipe-over once the pull passed the threshold and snap back
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // The flag is read 50 ms later because returning false below lets the
                    // ViewPager handle this same up event first, including any final page-scroll
                    // callbacks that update the flag.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (loadMoreTriggered) {
                                if (swipeOverListener != null) {
                                    swipeOverListener.onSwipeOver(readingPlanItem);
                                }
                                viewPager.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With hasMore the count is lists + 1, so count - 2 is the
                                        // last real card; for 5 lists the count is 6, the blank
                                        // page is index 5 and the pager returns to index 4.
                                        viewPager.setCurrentItem(pagerAdapter.getCount() - 2);
                                    }
                                });
                            }
                        }
                    }, 50);
                }
                // Leaves the event unconsumed so the ViewPager's own paging still runs.
                return false;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (hasMore) {
                    // Only the drag from the last card toward the trailing blank page matters; on
                    // other pages the flag and the label keep their last values.
                    if (position == pagerAdapter.getCount() - 2) {
                        // Past 55% of a page width a release will trigger loading. Curve progress
                        // is offset × 1.2, so 0.5 gives 0.6, the 0.55 threshold gives 0.66, and
                        // 1.0 is reached near an offset of 0.83.
                        if (positionOffset > 0.55) {
                            loadMoreTriggered = true;
                            // Each character is on its own line, so the label reads vertically;
                            // the text switches back at 107 when the drag falls under the
                            // threshold.
                            moreText.setText("释\n放\n加\n载");
                            moreText.setTextSize(11);
                            bezierView.setProgress(positionOffset * 1.2f);
                        } else {
                            bezierView.setProgress(positionOffset * 1.2f);
                            loadMoreTriggered = false;
                            moreText.setText("更\n多");
                            moreText.setTextSize(11);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (readingPlanItem.bookLists != null) {
                    if (hasMore && position == readingPlanItem.bookLists.size() - 1) {

                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pagerAdapter = new FeedPagerAdapter();
        // A negative 70 dp margin pulls adjacent pages that far into each other, so parts of
        // neighbouring cards overlap the current one.
        viewPager.setPageMargin(-BaseHelper.dpToPxByAppContext(70));
        viewPager.setAdapter(pagerAdapter);
        ViewScaler.scaleToScreen(viewPager, 1f, 0.36f);
    }

    @Override
    public void setReadingPlanItem(ReadingPlanItem readingPlanItem) {
        this.readingPlanItem = readingPlanItem;
        // The item and its header must be non-null. hasMore is assigned before
        // notifyDataSetChanged because getCount and instantiateItem read it during the refresh.
        hasMore = readingPlanItem.header.hasMore;
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void setOnFeedItemClickListener(FeedItemClickListener itemClickListener) {
        this.feedItemClickListener = itemClickListener;
    }

    @Override
    public void setOnSwipeOverListener(SwipeOverListener swipeOverListener) {
        this.swipeOverListener = swipeOverListener;
    }

    /**
     * Reads the outer readingPlanItem and hasMore fields directly instead of keeping its own copy,
     * so any change to them shows up on the next refresh.
     */
    private class FeedPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Gives zero pages until an item with a non-null list is set. With hasMore one extra
            // page is counted for the blank area, so 3 lists give 4 pages.
            int count = 0;
            if (readingPlanItem != null) {
                if (hasMore) {
                    if (readingPlanItem.bookLists != null) {
                        count = readingPlanItem.bookLists.size() + 1;
                    }
                } else {
                    if (readingPlanItem.bookLists != null) {
                        count = readingPlanItem.bookLists.size();
                    }
                }
            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view;
            // Without hasMore every position maps straight to a book list. The hasMore branch
            // binds cards the same way and only differs at the final position.
            if (!hasMore) {
                view = View.inflate(getContext(), R.layout.layout_reading_plan_feed_content_style_3_item, null);
                ImageView coverImage = (ImageView) view.findViewById(R.id.iv_bg);
                ViewScaler.scaleToScreen(coverImage, 0.768f, 0.33680555f);
                TextView nameText = (TextView) view.findViewById(R.id.tv_bookListName);
                TextView descText = (TextView) view.findViewById(R.id.tv_bookListDesc);
                TextView countView = (TextView)view.findViewById(R.id.tv_book_count);
                nameText.setText(readingPlanItem.bookLists.get(position).name);
                descText.setText(readingPlanItem.bookLists.get(position).description);
                // The count gets a unit suffix; zero or negative counts are hidden with INVISIBLE,
                // which keeps the text's space so the card layout does not shift.
                countView.setText(readingPlanItem.bookLists.get(position).bookCount + "本");
                if (readingPlanItem.bookLists.get(position).bookCount <= 0) {
                    countView.setVisibility(View.INVISIBLE);
                } else {
                    countView.setVisibility(View.VISIBLE);
                }
                // Loads the cover into a target that rounds its corners by 8 dp, showing the
                // default drawable until the image arrives.
                ImageLoader.getInstance().display(readingPlanItem.bookLists.get(position).coverUrl, new RoundedImageTarget(coverImage, BaseHelper.dpToPxByAppContext(8)), R.drawable.default_feed_content_3_icon);
                view.setOnClickListener(new SimpleClickListener() {
                    @Override
                    public void onClick(View view) {
                        super.onClick(view);
                        if (feedItemClickListener != null && readingPlanItem != null) {
                            // The position is captured when the page is built, but the list is
                            // read again at click time; every refresh rebuilds all pages, so the
                            // index matches the current list.
                            feedItemClickListener.onFeedItemClick(view, readingPlanItem.bookLists.get(position));
                        }
                    }
                });
                bindLockState(view, position, coverImage);
                container.addView(view);
            } else {
                // With hasMore the last position has no book list behind it (count is lists + 1),
                // so it gets an empty frame instead of a card.
                if (position == getCount() - 1) {
                    // Trailing blank page serves as the pull area for loading more
                    view = new FrameLayout(getContext());
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Uses the same scale factors as each card's cover, so the pull area is the
                    // size of a card.
                    ViewScaler.scaleToScreen(view, 0.768f, 0.33680555f);
                } else {
                    view = View.inflate(getContext(), R.layout.layout_reading_plan_feed_content_style_3_item, null);
                    ImageView coverImage = (ImageView) view.findViewById(R.id.iv_bg);
                    ViewScaler.scaleToScreen(coverImage, 0.768f, 0.33680555f);
                    TextView nameText = (TextView) view.findViewById(R.id.tv_bookListName);
                    TextView descText = (TextView) view.findViewById(R.id.tv_bookListDesc);
                    TextView countView = (TextView)view.findViewById(R.id.tv_book_count);
                    nameText.setText(readingPlanItem.bookLists.get(position).name);
                    descText.setText(readingPlanItem.bookLists.get(position).description);
                    countView.setText(readingPlanItem.bookLists.get(position).bookCount + "本");
                    if (readingPlanItem.bookLists.get(position).bookCount <= 0) {
                        countView.setVisibility(View.INVISIBLE);
                    } else {
                        countView.setVisibility(View.VISIBLE);
                    }
                    ImageLoader.getInstance().display(readingPlanItem.bookLists.get(position).coverUrl, new RoundedImageTarget(coverImage, BaseHelper.dpToPxByAppContext(8)), R.drawable.default_feed_content_3_icon);
                    view.setOnClickListener(new SimpleClickListener() {
                        @Override
                        public void onClick(View view) {
                            super.onClick(view);
                            if (feedItemClickListener != null && readingPlanItem != null) {
                                feedItemClickListener.onFeedItemClick(view, readingPlanItem.bookLists.get(position));
                            }
                        }
                    });
                    bindLockState(view, position, coverImage);
                    container.addView(view);
                }
            }
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page,
            // which is how a newly set item replaces the old cards.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * lockStatus 1 shows the lock icon and the shade over the card; any other value hides both
         * with INVISIBLE, keeping their space.
         */
        private void bindLockState(View view, int position, ImageView coverView) {
            View lockIcon = view.findViewById(R.id.iv_locked_icon);
            View shadeView = view.findViewById(R.id.iv_shade);
            if (readingPlanItem.bookLists.get(position).lockStatus == 1) {
                lockIcon.setVisibility(View.VISIBLE);
                shadeView.setVisibility(View.VISIBLE);
            } else {
                lockIcon.setVisibility(View.INVISIBLE);
                shadeView.setVisibility(View.INVISIBLE);
            }
        }
    }

}
