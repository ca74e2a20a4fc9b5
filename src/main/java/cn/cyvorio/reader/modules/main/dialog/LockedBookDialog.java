/*
 * Tells the reader that a book category is locked and how many stars they still need, with their
 * current level and progress, plus up to two sample books. setPlanInfo must run before the view is
 * created, because onViewCreatedImpl reads planInfo to fill the category name, the level block
 * through refreshLevel, and the book slots. The close button and a tap on either book both close
 * the dialog. A book tap is then passed on to the listener given through setFeedItemListener.
 */
package cn.cyvorio.reader.modules.main.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.model.BookListInfo;
import cn.cyvorio.reader.base.model.ReadLevelInfo;
import cn.cyvorio.reader.modules.main.readingplan.ReadingPlanFeedStyle2View;
import cn.cyvorio.reader.modules.main.readingplan.feed.callback.FeedItemClickListener;
import cn.cyvorio.reader.widgets.BaseDialog;
import cn.cyvorio.reader.widgets.ColorProgressBar;

import com.solsabex.framework.utils.ImageLoader;

public class LockedBookDialog extends BaseDialog implements View.OnClickListener, FeedItemClickListener {

    /**
     * Source for every value shown; it is read during view creation, so it must be set by then.
     */
    private ReadLevelInfo planInfo;

    private View closeButton;
    private TextView needStarsText;
    private TextView bookNameText;
    private ImageView levelIcon;
    private TextView levelText;
    private TextView maxStarText;
    private TextView currentStarText;
    private ColorProgressBar levelProgress;
    private View book2Layout;
    private ReadingPlanFeedStyle2View book1View;
    private ReadingPlanFeedStyle2View book2View;

    /**
     * Optional receiver for book taps; when it stays null, a book tap only closes the dialog.
     */
    private FeedItemClickListener feedItemListener;

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(getActivityIn()).inflate(R.layout.dialog_locked_book, null);
        closeButton = view.findViewById(R.id.locked_book_dialog_close);
        needStarsText = (TextView) view.findViewById(R.id.locked_book_dialog_need_stars);
        bookNameText = (TextView) view.findViewById(R.id.locked_book_dialog_book_name);
        levelIcon = (ImageView) view.findViewById(R.id.iv_user_level_icon);
        levelText = (TextView) view.findViewById(R.id.tv_user_level);
        maxStarText = (TextView) view.findViewById(R.id.tv_user_Level_max_star);
        currentStarText = (TextView) view.findViewById(R.id.tv_user_Level_current_star);
        levelProgress = (ColorProgressBar) view.findViewById(R.id.pb_use_level);
        book2Layout = view.findViewById(R.id.locked_book_dialog_book_2_layout);
        book1View = (ReadingPlanFeedStyle2View) view.findViewById(R.id.locked_book_dialog_book_1);
        book2View = (ReadingPlanFeedStyle2View) view.findViewById(R.id.locked_book_dialog_book_2);
        closeButton.setOnClickListener(this);
        return view;
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        bookNameText.setText(String.format("就可以看《%s》啦～", planInfo.categoryName));

        refreshLevel();

        // With a null list, no book is bound and no click listener is attached. Two or more items
        // fill both slots from the first two and ignore the rest. One item removes the second slot
        // with GONE so the layout closes up. An empty list makes both books INVISIBLE, which keeps
        // their space.
        if (planInfo.list != null) {
            if (planInfo.list.size() >= 2) {
                book1View.setReadingPlanItem(planInfo.list.get(0));
                book2View.setReadingPlanItem(planInfo.list.get(1));
            } else if (planInfo.list.size() == 1) {
                book2Layout.setVisibility(View.GONE);
                book1View.setReadingPlanItem(planInfo.list.get(0));
            } else {
                book1View.setVisibility(View.INVISIBLE);
                book2View.setVisibility(View.INVISIBLE);
            }

            book1View.setOnFeedItemClickListener(LockedBookDialog.this);
            book2View.setOnFeedItemClickListener(LockedBookDialog.this);
        }

    }

    /**
     * The progress bar uses upgradeNeedStars as its max and hadStars as its progress, and the
     * prompt shows their difference. With 7 of 10 stars, the texts read 7 and /10 and the prompt
     * asks for 3 more.
     */
    private void refreshLevel() {
        ImageLoader.getInstance().display(planInfo.readLevelImage, levelIcon, R.drawable.main_level_default);
        levelText.setText("Lv." + planInfo.readLevel);
        currentStarText.setText("" + planInfo.hadStars);
        maxStarText.setText("/" + planInfo.upgradeNeedStars);
        levelProgress.setMax(planInfo.upgradeNeedStars);
        levelProgress.setProgress(planInfo.hadStars);

        needStarsText.setText(String.format("再收集%s颗星星", planInfo.upgradeNeedStars - planInfo.hadStars));
    }

    public void setPlanInfo(ReadLevelInfo planInfo) {
        this.planInfo = planInfo;
    }

    public void setFeedItemListener(FeedItemClickListener feedItemListener) {
        this.feedItemListener = feedItemListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.locked_book_dialog_close:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFeedItemClick(View view, BookListInfo info) {
        // The dialog is closed first, and only then is the tap forwarded with the same view and
        // book info.
        finish();
        if (feedItemListener != null)
            feedItemListener.onFeedItemClick(view, info);
    }
}
