/*
 * Shows the reading plan home screen: a header with the user's avatar, coins, level and star
 * progress, above a six-span grid of category sections loaded from the index endpoint. Each action
 * code passed to loadData has a matching branch in onProcess, which issues the HTTP GET, and in
 * onGet, which applies the result. onFail stops the spinner and shows the empty view. One section
 * list is shared by the adapter, the span lookup and the item decoration, so each reload rebuilds
 * it in place. Scrolling accumulates totalDy, which fades the header and moves the decoration's
 * white background until the next load resets both.
 */
package cn.cyvorio.reader.modules.main.readingplan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.BookListInfo;
import cn.cyvorio.reader.base.model.CategoryListResult;
import cn.cyvorio.reader.base.model.ReadLevelInfo;
import cn.cyvorio.reader.base.model.ReadingPlanItem;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.FriendNotifier;
import cn.cyvorio.reader.modules.main.MainFragment;
import cn.cyvorio.reader.modules.main.dialog.LockedBookDialog;
import cn.cyvorio.reader.modules.main.dialog.UpgradeAnimationDialog;
import cn.cyvorio.reader.modules.main.readingplan.feed.callback.FeedHeaderCallback;
import cn.cyvorio.reader.modules.main.readingplan.feed.callback.FeedItemClickListener;
import cn.cyvorio.reader.modules.main.readingplan.feed.callback.SwipeOverListener;
import cn.cyvorio.reader.account.AccountService;
import cn.cyvorio.reader.stats.AnalyticsUtil;
import cn.cyvorio.reader.widgets.BaseDialog;
import cn.cyvorio.reader.widgets.CircleImageTarget;
import cn.cyvorio.reader.widgets.ColorProgressBar;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseQuickAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.imageloader.core.target.ImageViewTarget;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读计划列表界面
 */
@Scene("scene_readingPlanList")
public class ReadingPlanListFragment extends BaseSceneFragment implements View.OnClickListener, FeedHeaderCallback, FeedItemClickListener, SwipeOverListener {

    private static final String TAG = ReadingPlanListFragment.class.getSimpleName();
    /**
     * Action codes: 1 loads the index data, 2 requests a direct level upgrade, 3 fetches the
     * details for a locked book's dialog. onProcess and onGet match the same values.
     */
    private static final int ACTION_DIRECT_UPGRADE = 2;
    private static final int ACTION_GET_DATA = 1;
    private static final int ACTION_LOCKED_BOOK_DIALOG_INFO = 3;

    private ReadingPlanAdapter mReadingPlanAdapter;
    /**
     * Created once and afterwards only cleared and refilled, because the adapter and the
     * decoration hold this same instance.
     */
    private List<ReadingPlanItem> mReadingPlanSections = new ArrayList<>();
    private ReadingPlanItemDecoration mReadingPlanItemDecoration;

    @AttachViewId(R.id.iv_book_shelf)
    private ImageView mIvBookShelf;
    @AttachViewId(R.id.iv_user_icon)
    private ImageView mIvUserIcon;
    @AttachViewId(R.id.tv_user_name)
    private TextView mTvUserName;
    @AttachViewId(R.id.iv_user_level_icon)
    private ImageView mIvUserLevelIcon;
    @AttachViewId(R.id.tv_coin)
    private TextView mTvCoin;
    @AttachViewId(R.id.rl_charge)
    private RelativeLayout mRlcharge;
    @AttachViewId(R.id.tv_user_level)
    private TextView mTvUserLevel;
    @AttachViewId(R.id.tv_user_Level_current_star)
    private TextView mTvUserLevelCurrentStar;
    @AttachViewId(R.id.tv_user_Level_max_star)
    private TextView mTvUserLevelMaxStar;
    @AttachViewId(R.id.pb_use_level)
    private ColorProgressBar mPbUseLevel;

    @AttachViewId(R.id.recycleView)
    private RecyclerView mRecycleView;
    @AttachViewId(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @AttachViewId(R.id.rl_header_bottom)
    private View mHeaderBottom;
    @AttachViewId(R.id.lav_coin)
    private LottieAnimationView mlavCoin;

    private TextView mTvSearchBook;
    private View mEmptyView;//RecyclerView空布局
    private View mFooterView;//RecyclerView的footer布局
    @SystemService("login_srv")
    private AccountService mLoginService;

    /**
     * Last successful index response. It stays null until the first load finishes, and the upgrade
     * toast and the upgrade button read it.
     */
    private CategoryListResult mOnlineMainInfoBean;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The screen cannot be dismissed by sliding and opens without a transition animation.
        setSlideable(false);
        setAnimationType(TransitionAnim.ANIM_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        setTitleStyle(1);
        return mInflater.inflate(R.layout.layout_reading_plan, null, false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Views and the adapter must exist before the first load, since onGet writes into them.
        initViews();
        loadData(ACTION_GET_DATA, ACTION_GET_DATA);

        mSwipeRefreshLayout.setColorSchemeColors(0xFFFFCD00, 0xFFCB00);
        // The refresh spinner travels from 60 dp to 80 dp below the top.
        mSwipeRefreshLayout.setProgressViewOffset(false, DisplayUtils.dpToPxByAppContext(60f), DisplayUtils.dpToPxByAppContext(80f));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh reloads the whole index; onGet and onFail both stop the spinner.
                loadData(ACTION_GET_DATA, ACTION_DIRECT_UPGRADE);
            }
        });
    }

    @Override
    public String[] getFriendIds(Bundle arguments) {
        return new String[]{"scene_main"};
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Each listed action (user info edits, payment, level or star change, exchange, coin
        // change) triggers the same full reload; any other action is ignored.
        String action = intent.getStringExtra("friend_action");
        if ("cn.cyvorio.reader.action_userinfochange".equals(action)) {
            loadData(ACTION_GET_DATA, ACTION_DIRECT_UPGRADE);
        } else if ("cn.cyvorio.reader.action_set_user_info_finish".equals(action)) {
            loadData(ACTION_GET_DATA, ACTION_DIRECT_UPGRADE);
        } else if ("cn.cyvorio.reader.action_living_pay_success".equals(action)) {
            loadData(ACTION_GET_DATA, ACTION_DIRECT_UPGRADE);
        } else if ("cn.cyvorio.reader.action_user_level_or_star_change".equals(action)) {
            loadData(ACTION_GET_DATA, ACTION_DIRECT_UPGRADE);
        } else if ("action_exchange_success".equals(action)) {
            loadData(ACTION_GET_DATA, ACTION_DIRECT_UPGRADE);
        } else if ("cn.cyvorio.reader.action_coin_change".equals(action)) {
            loadData(ACTION_GET_DATA, ACTION_DIRECT_UPGRADE);
        }
    }

    private void initViews() {
        //adapter
        mReadingPlanAdapter = new ReadingPlanAdapter(mReadingPlanSections);
        mEmptyView = View.inflate(getActivity(), R.layout.layout_reading_plan_empty, null);
        mFooterView = View.inflate(getActivity(), R.layout.layout_reading_plan_footer, null);
        // The footer stays hidden until refreshData has content to show below.
        mFooterView.setVisibility(View.GONE);
        mTvSearchBook = (TextView) mFooterView.findViewById(R.id.tv_search_book);
        mEmptyView.setOnClickListener(this);
        mTvSearchBook.setOnClickListener(this);
        mIvBookShelf.setOnClickListener(this);
        mTvUserName.setOnClickListener(this);
        mIvUserIcon.setOnClickListener(this);
        mRlcharge.setOnClickListener(this);
        mHeaderBottom.findViewById(R.id.tv_upgrade).setOnClickListener(this);
        mlavCoin.setScale(0.5f);

        //布局
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 6);
        mRecycleView.setLayoutManager(gridLayoutManager);

        //滚动时渐隐头部
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive while the content moves up, so totalDy is the distance scrolled
                // from the top since the last reset.
                totalDy += dy;
                mReadingPlanItemDecoration.setScrollOffset(totalDy);
                // Alpha falls linearly with scroll. With a 200 px header and totalDy of 50 the
                // header is drawn at 0.75, and it reaches 0 at 200 px.
                float alpha = 1f - (float) totalDy / mHeaderBottom.getHeight();
                // Skips the call when the alpha is unchanged, for example on a purely horizontal
                // scroll.
                if (mHeaderBottom.getAlpha() != alpha) {
                    ViewCompat.setAlpha(mHeaderBottom, alpha);
                }

            }
        });

        mReadingPlanAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                // Indexes mReadingPlanSections directly, so any position passed to the lookup must
                // lie inside that list.
                return mReadingPlanSections.get(position).getSpanCount();
            }
        });

        mReadingPlanAdapter.openLoadAnimation();

        mRecycleView.setAdapter(mReadingPlanAdapter);
        // This fragment receives header clicks, book clicks and swipe-to-end events from the
        // adapter.
        mReadingPlanAdapter.setSectionListener(this);
        mReadingPlanAdapter.setFeedClickListener(this);
        mReadingPlanAdapter.setSwipeOverListener(this);
        // Receives the shared section list, so its per-position offsets follow every reload.
        mReadingPlanItemDecoration = new ReadingPlanItemDecoration(getActivity(), mReadingPlanSections);
        mRecycleView.addItemDecoration(mReadingPlanItemDecoration);
        // The adapter holds the empty view and the footer; onFail later reads the empty view back
        // through getEmptyView.
        mReadingPlanAdapter.setEmptyView(mEmptyView);
        mReadingPlanAdapter.addFooterView(mFooterView);
    }

    @Override
    public Response onProcess(int action, int execAction, Object... param) {
        // Stays null for an unknown action code.
        Response result = null;

        if (action == ACTION_GET_DATA) {
            String apiUrl = ApiRequestBuilder.getIndexUrl();
            result = new HttpTask<>().get(apiUrl, new CategoryListResult());
        } else if (action == ACTION_DIRECT_UPGRADE) {
            String apiUrl = ApiRequestBuilder.getUpgradeQuestionUrl();
            result = new HttpTask<>().get(apiUrl, new Response());
        } else if (action == ACTION_LOCKED_BOOK_DIALOG_INFO) {
            // param[0] carries the category id passed by onFeedItemClick.
            String apiUrl = ApiRequestBuilder.getIndexLockUrl(param[0].toString());
            result = new HttpTask<>().get(apiUrl, new ReadLevelInfo());
        }
        return result;
    }

    @Override
    public void onGet(int action, int execAction, Response result, Object... param) {
        super.onGet(action, execAction, result, param);
        if (action == ACTION_GET_DATA) {
            // Ends a pull-to-refresh if one is running.
            mSwipeRefreshLayout.setRefreshing(false);
            mOnlineMainInfoBean = (CategoryListResult) result;
            // Rebuilt in place: first the -2333 item, which ReadingPlanItemDecoration lays out
            // without side margins, then the categories in the order the server sent them.
            mReadingPlanSections.clear();
            mReadingPlanSections.add(0, new ReadingPlanItem(-2333));
            mReadingPlanSections.addAll(mOnlineMainInfoBean.categories);

            //刷新数据
            refreshData();
            // Runs after refreshData so the new list starts at the top, with a fully opaque header
            // and a zero scroll offset in the decoration.
            resetViewState();

            // Passes the user's daily read status, daily task status and first-read flag on to the
            // other scenes.
            FriendNotifier.notifyLoadReadingPlan(this, mOnlineMainInfoBean.userInfo.dailyReadStatus,
                    mOnlineMainInfoBean.userInfo.dailyTaskStatus, mOnlineMainInfoBean.userInfo.firstRead);
        }

        if (action == ACTION_DIRECT_UPGRADE) {
            // The level shown is the previously loaded level plus one, so level 2 shows Lv3; the
            // reload that follows fetches the real new level.
            ToastUtils.showLongToast(getActivity(), "成功升级到Lv" + (mOnlineMainInfoBean.userInfo.level + 1));
            loadData(ACTION_GET_DATA, ACTION_DIRECT_UPGRADE);
        }

        if (action == ACTION_LOCKED_BOOK_DIALOG_INFO) {
            ReadLevelInfo readLevelInfo = (ReadLevelInfo) result;
            // No dialog opens without lock details.
            if (readLevelInfo != null) {
                LockedBookDialog dialog = (LockedBookDialog) BaseDialog.createCenterDialog(getActivity(), LockedBookDialog.class, 0);
                dialog.setPlanInfo(readLevelInfo);
                // Clicks inside the dialog come back to this fragment's onFeedItemClick.
                dialog.setFeedItemListener(ReadingPlanListFragment.this);
                dialog.show(this);
            }
        }
    }

    @Override
    public void onFail(int action, int execAction, Response result, Object... param) {
        super.onFail(action, execAction, result, param);
        // Runs for a failure of any action, so a failed upgrade or lock request also stops the
        // spinner and shows the empty view.
        showContent();
        mSwipeRefreshLayout.setRefreshing(false);
        mReadingPlanAdapter.getEmptyView().setVisibility(View.VISIBLE);
    }

    /**
     * Vertical scroll in pixels, accumulated by the scroll listener since resetViewState last set
     * it to zero.
     */
    private int totalDy;

    private void resetViewState() {
        mRecycleView.scrollToPosition(0);
        ViewCompat.setAlpha(mHeaderBottom, 1f);
        // The counter and the decoration go back to zero together, so the white background and the
        // header alpha agree.
        totalDy = 0;
        mReadingPlanItemDecoration.setScrollOffset(totalDy);
    }

    private void refreshData() {
        //用户头像
        ImageLoader.getInstance().display(mOnlineMainInfoBean.userInfo.headPhoto,
                new CircleImageTarget(mIvUserIcon, Color.parseColor("#ffcb15"), 10), R.drawable.user_default_icon);
        ImageLoader.getInstance().display(mOnlineMainInfoBean.userInfo.readLevelImage,
                new ImageViewTarget(getContext(), mIvUserLevelIcon), R.drawable.main_level_default);

        // String concatenation turns the values into text, and a null name appears as the word
        // null.
        mTvUserName.setText("" + mOnlineMainInfoBean.userInfo.userName);
        mTvCoin.setText("" + mOnlineMainInfoBean.userInfo.readCoin);
        mTvUserLevel.setText("Lv." + mOnlineMainInfoBean.userInfo.level);
        mTvUserLevelCurrentStar.setText("" + mOnlineMainInfoBean.userInfo.hadStars);
        mTvUserLevelMaxStar.setText("/" + mOnlineMainInfoBean.userInfo.upgradeNeedStars);
        // The bar shows stars earned against stars needed, so 3 of 10 fills it to 30 percent.
        mPbUseLevel.setMax(mOnlineMainInfoBean.userInfo.upgradeNeedStars);
        mPbUseLevel.setProgress(mOnlineMainInfoBean.userInfo.hadStars);

        // The badge animation appears only when the user has upgraded and the upgrade list has at
        // least one entry.
        if (mOnlineMainInfoBean.userInfo.upgraded) {
            if (mOnlineMainInfoBean.userInfo.upgradeList.size() > 0) {//升级奖励徽章动画
                showUpgradeAnimationDialog();
            }
        }

        // Hands the adapter the same list it already holds, then shows the footer now that there
        // is content.
        mReadingPlanAdapter.setNewData(mReadingPlanSections);
        mFooterView.setVisibility(View.VISIBLE);
    }


    private void showUpgradeAnimationDialog() {
        // Returns early if no data has loaded yet.
        if (mOnlineMainInfoBean == null || mOnlineMainInfoBean.userInfo == null)
            return;
        UpgradeAnimationDialog upgradeAnimationDialog = (UpgradeAnimationDialog) BaseDialog.createCenterDialog(getActivity(), UpgradeAnimationDialog.class, 0);
        upgradeAnimationDialog.setLevelInfo(mOnlineMainInfoBean.userInfo);
        // The dialog can't be dismissed with the back key or by touching outside it.
        upgradeAnimationDialog.setBackKeyBlocked(true);
        upgradeAnimationDialog.setAnimationType(TransitionAnim.ANIM_NONE);
        upgradeAnimationDialog.setCanceledOnTouchOutside(false);
        upgradeAnimationDialog.show(null);


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fl_empty:
                // A click on a view with the fl_empty id retries the index load.
                loadData(ACTION_GET_DATA, ACTION_DIRECT_UPGRADE);
                break;
            case R.id.iv_book_shelf:
                AnalyticsUtil.onEvent("b_mian_library");
                getUIFragmentHelper().openScene("scene_book_shelf", (Bundle) null);
                break;
            case R.id.iv_user_icon:
            case R.id.tv_user_name:
                AnalyticsUtil.onEvent("b_main_nickname");
                // Only a MainFragment parent can switch to the zone page; under any other parent
                // the tap only logs the event.
                if (getParentFragment() instanceof MainFragment) {
                    ((MainFragment) getParentFragment()).switchoverZoneFragment();
                }
                break;
            case R.id.rl_charge:
                AnalyticsUtil.onEvent("b_main_add_coin");
                getUIFragmentHelper().openScene("scene_payment_charge", (Bundle) null);
                break;
            case R.id.tv_search_book:
                AnalyticsUtil.onEvent("b_main_search");
                getUIFragmentHelper().openScene("scene_book_sort", (Bundle) null);
                break;
            case R.id.tv_upgrade:
                // Acts only once data is loaded and the user may upgrade. Levels up to 2 upgrade
                // directly through the server and higher levels open the upgrade test, so level 2
                // goes direct and level 3 opens the test.
                if (mOnlineMainInfoBean != null && mOnlineMainInfoBean.userInfo.upgraded) {//可以升级
                    if (mOnlineMainInfoBean.userInfo.level <= 2) {
                        loadData(ACTION_DIRECT_UPGRADE, ACTION_DIRECT_UPGRADE);
                    } else {
                        getUIFragmentHelper().showUpgradeTest();
                    }
                }
                break;

        }
    }

    @Override
    public void onFeedHeaderClick(ReadingPlanItem.CategoryHeader categoryHeader) {

        // A tap on a header without more items does nothing.
        if (categoryHeader.hasMore) {
            getUIFragmentHelper().openListScene(categoryHeader.type, categoryHeader.categoryId);
        }
    }

    @Override
    public void onFeedItemClick(View view, BookListInfo bookListInfo) {

        // A lockStatus of 1 first fetches the lock details for the category, and onGet then opens
        // LockedBookDialog. Any other status opens the category at once.
        if (bookListInfo.lockStatus == 1) {
            loadData(ACTION_LOCKED_BOOK_DIALOG_INFO, ACTION_DIRECT_UPGRADE, bookListInfo.categoryId);
        } else {
            getUIFragmentHelper().openCategory(bookListInfo.readType, bookListInfo.categoryId, bookListInfo.famousPackageName);
        }
    }

    @Override
    public void onSwipeOver(ReadingPlanItem readingPlanItem) {

            // Swiping past the end of a section behaves like tapping its header: the full list
            // opens only when hasMore is set.
            if (readingPlanItem.header.hasMore) {
                getUIFragmentHelper().openListScene(readingPlanItem.header.type, readingPlanItem.header.categoryId);
            }
    }


}
