/*
 * Shows a level-up dialog with a level badge, a level number and a swipeable pager of book-list
 * entries, two per page, with a row of page dots. onCreateView inflates the layout and caches the
 * child views. onViewCreatedImpl sets the root background and queues the shared-element animation
 * for the badge. The caller then fills the content through setUpgradeInfo, which must come after
 * the views exist. The inner adapter keeps its own copy of the entries and builds a fresh page
 * view per position, and choosing a book list on any page opens it and dismisses the dialog.
 */
package cn.cyvorio.reader.modules.main.readingplan;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.model.BookListEntry;
import cn.cyvorio.reader.widgets.BaseDialog;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UpgradeDialog extends BaseDialog {

    private View closeButton;
    private ImageView levelImage;
    private TextView levelText;
    private ViewPager focusPager;
    private LinearLayout focusPointLayout;
    private FocusPagerAdapter pagerAdapter;
    private Activity activity;

    /**
     * Read only by onKeyDown and false by default, so the back key is swallowed until
     * setBackKeyBlocked(true) is called.
     */
    private boolean backKeyBlocked;

    /**
     * Returns true without calling super for the back key while backKeyBlocked is false. Once the
     * flag is set, and for every other key, the base dialog handles the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && !backKeyBlocked){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Entrance animation that fades mContentPanel from transparent to opaque over 300 ms.
     */
    @Override
    public Animator getInAnimator() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mContentPanel, "alpha", new float[]{0.0F, 1.0F});
        AnimatorSet in = new AnimatorSet();
        in.setDuration(300L);
        in.playTogether(new Animator[]{alpha});
        return in;
    }

    /**
     * Caches the views that setUpgradeInfo later writes into. A tap anywhere on the inflated view
     * dismisses the dialog, while the close button gets whatever listener setUpgradeInfo is given.
     */
    @Override
    public View onCreateView() {
        View dialogView = View.inflate(getActivityIn(), R.layout.dialog_upgrade, null);
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setAnimationType(TransitionAnim.ANIM_NONE);
        closeButton = dialogView.findViewById(R.id.iv_upgrade_close);
        levelImage = (ImageView) dialogView.findViewById(R.id.iv_upgrade_level);
        levelText = (TextView) dialogView.findViewById(R.id.tv_level_number);
        focusPager = (ViewPager) dialogView.findViewById(R.id.vp_upgrade_focus);
        focusPointLayout = (LinearLayout) dialogView.findViewById(R.id.ll_upgrade_focus_point_parent);

        return dialogView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        startShareAnimator();
        mRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_black_60));
        mRootView.setClickable(false);
    }

    /**
     * 等级图标从升级动画处飞到本弹窗（共享元素 "userLevelIconAnim"），布局完成后再播
     */
    private void startShareAnimator() {
        levelImage.post(new Runnable() {
            @Override
            public void run() {
                getUIFragmentHelper().playShareAnimation(false, null);
            }
        });
    }

    public void setBackKeyBlocked (boolean backKeyBlocked) {
        this.backKeyBlocked = backKeyBlocked;
    }

    /**
     * Must run after onCreateView, because it writes into the cached views. The activity is kept
     * only to build the indicator dots. A null or empty list leaves the pager and dots as they
     * were. Example: level 7 is shown as "Lv7".
     */
    public void setUpgradeInfo(Activity activity, ArrayList<BookListEntry> items, String imageUrl, int level, View.OnClickListener listener) {
        this.activity = activity;
        closeButton.setOnClickListener(listener);
        levelText.setText("Lv" + level);
        ImageLoader.getInstance().display(imageUrl, levelImage, R.drawable.reading_level_big_def_icon);
        if (items != null && !items.isEmpty()) {
            // The adapter is created once and reused; later calls replace its copied entries and
            // refresh it.
            if (pagerAdapter == null) {
                pagerAdapter = new FocusPagerAdapter();
                pagerAdapter.setItems(items);
                focusPager.setAdapter(pagerAdapter);
            } else {
                pagerAdapter.setItems(items);
                pagerAdapter.notifyDataSetChanged();
                focusPager.setAdapter(pagerAdapter);
            }
            // Dots appear only with more than one page, which takes at least three entries: 2
            // entries make 1 page, 3 make 2.
            if (pagerAdapter != null && pagerAdapter.getCount() > 1) {
                updatePointIndicators(items.size());
            }
        }

        focusPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Rebuilds one dot per page, ceil(size / 2), which matches getCount; for example, 5 entries
     * give 3 dots. The first dot starts selected to match page 0.
     */
    private void updatePointIndicators(int size) {
        focusPointLayout.removeAllViews();
        LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pointParams.leftMargin = DisplayUtils.dpToPxByAppContext(5);
        pointParams.rightMargin = pointParams.leftMargin;
        int count = size % 2 == 0 ? size / 2 : size / 2 + 1;
        for (int i = 0; i < count; i++) {
            ImageView view = new ImageView(activity);
            view.setBackgroundResource(R.drawable.select_upgrade_dialog_point_icon);
            focusPointLayout.addView(view, pointParams);
            if (i == 0) {
                view.setSelected(true);
            }
        }
    }


    /**
     * Selects the dot at position modulo the dot count and clears the rest, so with three dots,
     * page 2 lights dot 2. With no dots the loop does nothing.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            for (int j = 0; j < focusPointLayout.getChildCount(); j++) {
                View ivPoint = focusPointLayout.getChildAt(j);
                if (j == position % focusPointLayout.getChildCount()) {
                    ivPoint.setSelected(true);
                } else {
                    ivPoint.setSelected(false);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    /**
     * Holds its own copy of the entries and shows them two per page: page p binds entries 2p and
     * 2p+1.
     */
    class FocusPagerAdapter extends PagerAdapter {
        private List<BookListEntry> items = new ArrayList<BookListEntry>();

        public void setItems(List<BookListEntry> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
        }

        /**
         * Returns null past the end, so the last page of an odd-sized list gets a null second
         * entry. With 5 entries, page 2 binds entry 4 and null.
         */
        private BookListEntry getItem(int position) {
            return items != null && items.size() > position ? items.get(position) : null;
        }

        /**
         * Builds a new FocusItemView for every page. A book-list click on it opens the page for
         * that type and id, then dismisses the dialog. The view itself is returned as the page
         * key, which isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FocusItemView targetView;
            targetView = new FocusItemView(getContext());
            targetView.setOnBookListClickListener(new FocusItemView.OnBookListClickListener() {
                @Override
                public void onBookListClick(int type, String id) {
                    getUIFragmentHelper().openPage(type, id, null);
                    dismiss();
                }
            });
            BookListEntry item1 = getItem(position * 2);
            BookListEntry item2 = getItem(position * 2 + 1);
            targetView.bindItems(item1, item2);
            container.addView(targetView);
            return targetView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Equals ceil(size / 2): 0 entries give 0 pages, 1 or 2 give 1, and 5 give 3.
         */
        @Override
        public int getCount() {
            int size = items.size();
            // two items per page
            return size == 1 ? 1 : size % 2 == 0 ? size / 2 : size / 2 + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
