/*
 * Shows the details of one growth plan: a scrolling list whose header holds the cover,
 * description, price or progress, and intro/read tabs, with a sticky copy of those tabs in a top
 * bar and a join bar at the bottom. initData reads the plan id and fires ACTION_GROWTH_PLAN_INFO;
 * onProcess fetches a BookDetail, and onGet stores it and calls RefreshData, which fills the
 * header and hands off to switchoverData. switchoverData swaps the list between an extra intro
 * header and the plan's story list. Scroll callbacks fade the title bar and show or hide the top
 * and bottom bars. Two touch listeners swap in and out to decide whether a drag magnifies the
 * header or scrolls the list.
 */
package cn.cyvorio.reader.modules.growth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.scale.ViewScaler;
import cn.cyvorio.reader.base.model.Book;
import cn.cyvorio.reader.base.model.BookDetail;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.AppUtils;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.stats.AnalyticsUtil;
import cn.cyvorio.reader.widgets.ColorProgressBar;
import cn.cyvorio.reader.widgets.PullMagnifyView;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseQuickAdapter;
import cn.sharesdk.framework.Platform;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.DisplayUtils;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 成长计划课程页面
 */
@Scene("scene_growth_plan_details")
public class GrowthPlanDetailsFragment extends BaseSceneFragment implements View.OnClickListener {
    private static final String TAG = GrowthPlanDetailsFragment.class.getSimpleName();
    /**
     * Action id for loading the plan detail; onProcess builds the request for it and onGet
     * consumes the result.
     */
    private static final int ACTION_GROWTH_PLAN_INFO = 0x01;

    @AttachViewId(R.id.iv_back)
    private View mBack;
    @AttachViewId(R.id.iv_back_white)
    private View mBackWhite;
    /**
     * The top bar repeats the header's intro/read tabs; setViewStatus keeps both copies selected
     * alike, and scrollListenerViewShow shows the bar once the header tabs reach it.
     */
    @AttachViewId(R.id.view_top_intro_line)
    private View mIntroTopLine;
    @AttachViewId(R.id.view_top_read_line)
    private View mReadTopLine;
    @AttachViewId(R.id.tv_top_intro)
    private View mTvIntroTop;
    @AttachViewId(R.id.tv_top_read)
    private View mTvReadTop;
    @AttachViewId(R.id.ll_top_intro)
    private View mLlIntroTop;
    @AttachViewId(R.id.ll_top_read)
    private View mLlReadTop;
    @AttachViewId(R.id.rl_top_view)
    private View mTopView;
    @AttachViewId(R.id.recycler_growth_list)
    private RecyclerView mRecyclerView;
    /**
     * Join bar at the bottom, shown by scrollListenerViewShow only for unbought plans once the
     * header's join button has scrolled up.
     */
    @AttachViewId(R.id.rl_bottom)
    private View mBottomView;
    @AttachViewId(R.id.ll_bottom_join)
    private View mBottomJoin;
    @AttachViewId(R.id.rl_top_title_view)
    private View mTopTitleView;
    @AttachViewId(R.id.tv_title)
    private TextView mTitle;
    @AttachViewId(R.id.tv_title_2)
    private TextView mTitle2;
    @AttachViewId(R.id.tv_bottom_name)
    private TextView mBottomName;
    @AttachViewId(R.id.tv_bottom_coin)
    private TextView mBottomCoin;
    /**
     * Shown only while the plan is unbought, unshared and has a nonzero discount; tapping it
     * starts a share.
     */
    @AttachViewId(R.id.iv_bottom_eighty_percent_discount)
    private ImageView mBottomEightyPercentDiscount;
    /**
     * Enlarges the header background when the list is pulled down at its top; mOnTouchListener
     * tells it when to intercept.
     */
    @AttachViewId(R.id.pull_magnify)
    private PullMagnifyView mPullMagnifyView;

    /**
     * Injected share service; mShareListener is registered on its notifier for the life of the
     * fragment.
     */
    @SystemService("service_share")
    private ShareService mShareService;

    /**
     * Views inside the list header, which is inflated separately in initHeadView and given to the
     * adapter so it scrolls with the items.
     */
    private View mHeadView;
    /**
     * Second header holding the intro texts; it is in the adapter only while the intro tab is
     * active.
     */
    private View mHeadViewIntro;
    private View mHeadCover;
    private View mHeadJoin;
    private TextView mHeadProgressNumber;
    private ColorProgressBar mHeadProgress;
    private ImageView mHeadEightyPercentDiscount;
    private ImageView mHeadBg;
    private TextView mHeadDesc;
    private TextView mHeadCoin;
    private View mHeadProgressParent;
    private View mHeadBgParentView;
    private View mLlIntroHead;
    private View mTvIntroHead;
    private View mLineIntroHead;
    private View mLlReadHead;
    private View mTvReadHead;
    private View mLineReadHead;
    private TextView mHeadReadWhatDesc;
    private TextView mHeadReadVipDesc;

    private GrowthPlanDetailsBookAdapter mAdapter;

    /**
     * Stays null until the first detail response arrives, so click and scroll handlers check it
     * before use.
     */
    private BookDetail mGrowthPlanDetailsInfoBean;
    /**
     * Plan id from the arguments; it feeds the detail URL, the join call and the post-share
     * request.
     */
    private String readPlanId;

    /**
     * Which list content is shown; RefreshData re-derives it from the tab selection state through
     * initDataType.
     */
    private DataType mDataType = DataType.INTRO;
    enum DataType {INTRO, READ}

    /**
     * Reacts only to shares tagged by this page's discount click; it fires action 344865 with the
     * plan id, and onGet then reloads the plan detail for that id.
     */
    private ShareListener mShareListener = new ShareListener() {
        @Override
        public void onComplete(Platform platform, int playType, HashMap<String, Object> data, String tag) {
            if ("share_tag_growth_plan_detail".equals(tag)) {
                loadData(344865, 2, readPlanId, 2);
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setAnimationType(TransitionAnim.RIGHT_TO_LEFT);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = mInflater.inflate(R.layout.fragment_growth_plan_details_list, null, false);
        // Paired with the removal in onDestroyImpl so the share notifier drops this fragment's
        // listener when it is destroyed.
        mShareService.getNotifier().addListener(mShareListener);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // initView must run first: it builds the header views and the adapter that the load result
        // fills.
        initView();
        initData();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        mShareService.getNotifier().removeListener(mShareListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Header tabs switch content in place; the top-bar tabs pass true so the intro content
            // is also scrolled back under the bars.
            case R.id.ll_head_intro:
                mDataType = DataType.INTRO;
                switchoverData(false);
                break;
            case R.id.ll_top_intro:
                mDataType = DataType.INTRO;
                switchoverData(true);
                break;
            case R.id.ll_head_read:
                mDataType = DataType.READ;
                switchoverData(false);
                break;
            case R.id.ll_top_read:
                mDataType = DataType.READ;
                switchoverData(true);
                break;
            // Both join buttons, in the header and in the bottom bar, start joining the same plan.
            case R.id.ll_bottom_join:
            case R.id.ll_head_join:
                getUIFragmentHelper().joinReadPlan(readPlanId);
                break;
            case R.id.iv_back:
            case R.id.iv_back_white:
                finish();
                break;
            // Both discount images log the share click, then either ask a guest to log in or open
            // the plan's share URL, with the common query appended, under the tag mShareListener
            // watches.
            case R.id.iv_head_eighty_percent_discount:
            case R.id.iv_bottom_eighty_percent_discount:
                AnalyticsUtil.onEvent("b_readPlan_shareClick");
                if (AppUtils.isGuest()) {
                    getUIFragmentHelper().showLoginDialog("登录之后, 小象可以为你定制课程,更可以获得:100+本免费故事", null);
                } else if (mGrowthPlanDetailsInfoBean != null) {
                    getUIFragmentHelper().openShare(ApiRequestBuilder.appendCommonQuery(mGrowthPlanDetailsInfoBean.shareUrl), "share_tag_growth_plan_detail");
                }
                break;
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");
        // Either broadcast action means the plan's state may have changed, so the whole detail is
        // reloaded.
        if ("action_exchange_success".equals(action)) {
            initData();
        } else if ("cn.cyvorio.reader.action_finished_book_task".equals(action)) {
            initData();
        }
    }

    @Override
    public void onPreAction(int actionId, int mode) {
        super.onPreAction(actionId, mode);
    }

    @Override
    public Response onProcess(int actionId, int type, Object... objs) {
        Response response;
        switch (actionId) {
            case ACTION_GROWTH_PLAN_INFO:
                // Builds the detail URL from readPlanId and parses the reply into a BookDetail;
                // any other action id is left to the base class.
                String url = ApiRequestBuilder.getReadPlanDetailUrl(readPlanId);
                response = new HttpTask<BookDetail>().request(url, new BookDetail());
                break;
            default:
                response = super.onProcess(actionId, type, objs);
                break;
        }
        return response;
    }

    @Override
    public void onGet(int actionId, int type, Response response, Object... objs) {
        super.onGet(actionId, type, response, objs);
        switch (actionId) {
            case ACTION_GROWTH_PLAN_INFO:
                // The response for this action is the BookDetail passed to HttpTask in onProcess,
                // so the cast matches.
                mGrowthPlanDetailsInfoBean = (BookDetail) response;
                RefreshData();
                break;
            // Completion of the post-share request: reload the detail so the shared price shows.
            case 344865:
                loadData(ACTION_GROWTH_PLAN_INFO, 2);
                break;
        }
    }

    @Override
    public void onFail(int actionId, int type, Response response, Object... objs) {
        super.onFail( actionId, type, response, objs);
    }

    private void initView() {
        initHeadView();
        // Both bars start hidden; RefreshData and the scroll listener decide when they appear.
        mTopView.setVisibility(View.GONE);
        mBottomView.setVisibility(View.GONE);
        mBottomJoin.setOnClickListener(this);
        mBackWhite.setOnClickListener(this);
        mBack.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // Starts with no items; rows arrive through replaceData in switchoverData.
        mAdapter = new GrowthPlanDetailsBookAdapter(R.layout.item_growth_plan_details_book, null, true);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setHeaderView(mHeadView);
        // List rows exist only after switchoverData has run with loaded data, so the detail bean
        // is set whenever a row is tapped.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                Book book = (Book) baseQuickAdapter.getData().get(position);
                switch (book.status) {
                    case STATUS_DEF:
                    case STATUS_LOCK:
                        // Locked books get a message that depends on purchase: bought plans unlock
                        // one book per day, unbought ones point to exchanging for the full course.
                        if (mGrowthPlanDetailsInfoBean.isBought) {
                            ToastUtils.showLongToast(getContext(), "书目按天解锁，先去阅读前面的书吧");
                        } else {
                            ToastUtils.showLongToast(getContext(), "立即兑换开启全部课程");
                        }
                        break;
                    // Books the user may read open the book index scene with the book's id.
                    case STATUS_TRY:
                    case STATUS_TODAY:
                    case STATUS_OVER:
                        Bundle args = new Bundle();
                        args.putString("params_book_id", book.bookId);
                        getUIFragmentHelper().openScene("scene_book_index", args);
                        break;
                }
            }
        });

        // Every scroll step recomputes bar visibility and the title bar's alpha from the header's
        // current screen position.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollListenerViewShow();
                scrollListenerViewAlpha();
            }
        });
        // Starts in the listener that decides between magnifying and scrolling; it may swap itself
        // for mOnTouchListener_RecycyleVeiw during a drag.
        mRecyclerView.setOnTouchListener(mOnTouchListener);

        // The magnify height keeps the 375:232 design ratio of the screen width; on a 1080 px wide
        // screen that is 1080 / 375 * 232 = 668 px.
        mPullMagnifyView.setMagnifyView(mHeadBgParentView, (int) (DisplayUtils.getScreenWidth(getActivity()) / 375f * 232f), DisplayUtils.dpToPxByAppContext(50.0F));
        mPullMagnifyView.setChildViewStandard(new View[]{mHeadBg, mHeadCover});
        // Touch handling is detached while the magnify animation plays and restored when it ends,
        // so a drag can't change the interception state midway.
        mPullMagnifyView.setOnAnimationListener(new PullMagnifyView.AnimationListener() {
            @Override
            public void onAnimationStart() {
                mRecyclerView.setOnTouchListener(null);
            }

            @Override
            public void onAnimationEnd() {
                mRecyclerView.setOnTouchListener(mOnTouchListener);
            }
        });
    }

    private void initHeadView() {
        // Inflated with no parent because the adapter attaches it as a header.
        mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.head_growth_details_view, null);
        mHeadBgParentView = mHeadView.findViewById(R.id.bg_parent_view);
        mHeadCover = mHeadView.findViewById(R.id.iv_cover);
        mHeadDesc = (TextView) mHeadView.findViewById(R.id.tv_head_desc);
        mHeadBg = (ImageView) mHeadView.findViewById(R.id.iv_head_bg);
        mHeadProgressParent = mHeadView.findViewById(R.id.ll_progress);
        mHeadProgressNumber = (TextView) mHeadView.findViewById(R.id.tv_progress_unmber);
        mHeadProgress = (ColorProgressBar) mHeadView.findViewById(R.id.pb_growth_plan);
        mHeadEightyPercentDiscount = (ImageView) mHeadView.findViewById(R.id.iv_head_eighty_percent_discount);
        mHeadJoin = mHeadView.findViewById(R.id.ll_head_join);
        mHeadCoin = (TextView) mHeadView.findViewById(R.id.tv_head_coin);
        mLlIntroHead = mHeadView.findViewById(R.id.ll_head_intro);
        mTvIntroHead = mHeadView.findViewById(R.id.tv_head_intro);
        mLineIntroHead = mHeadView.findViewById(R.id.view_head_intro_line);
        mLlReadHead = mHeadView.findViewById(R.id.ll_head_read);
        mTvReadHead = mHeadView.findViewById(R.id.tv_head_read);
        mLineReadHead = mHeadView.findViewById(R.id.view_head_read_line);
        // Marks the read tab as selected at start; since initDataType later reads the tab state,
        // this, not the field default, decides that the first loaded view is the story list.
        setViewStatus(false);
        mLlIntroHead.setOnClickListener(this);
        mLlReadHead.setOnClickListener(this);
        mLlIntroTop.setOnClickListener(this);
        mLlReadTop.setOnClickListener(this);
        mHeadJoin.setOnClickListener(this);

        // The intro header is only prepared here; switchoverData adds and removes it.
        mHeadViewIntro = LayoutInflater.from(getActivity()).inflate(R.layout.head_growth_details_intro_view, null);
        mHeadReadWhatDesc = (TextView) mHeadViewIntro.findViewById(R.id.tv_read_what_desc);
        mHeadReadVipDesc = (TextView) mHeadViewIntro.findViewById(R.id.tv_read_vip_desc);
    }

    private void initData() {
        // Without arguments readPlanId keeps its earlier value; a missing key yields an empty id.
        if (getArguments() != null)
            readPlanId = getArguments().getString("app_key_readplanid", "");
        loadData(ACTION_GROWTH_PLAN_INFO, 2);
    }

    private void RefreshData() {
        Logger.debug(TAG, " RefreshData  mGrowthPlanDetailsInfoBean:" + mGrowthPlanDetailsInfoBean);
        if (mGrowthPlanDetailsInfoBean != null) {
            // A bought plan shows reading progress instead of the price and join button; an
            // unbought one shows the price and join controls.
            if (mGrowthPlanDetailsInfoBean.isBought){
                mHeadJoin.setVisibility(View.GONE);
                mBottomView.setVisibility(View.GONE);
                mHeadProgressParent.setVisibility(View.VISIBLE);
                // Integer percentage of days read, e.g. 3 of 21 days gives 300 / 21 = 14.
                mHeadProgress.setProgress(mGrowthPlanDetailsInfoBean.currentLength * 100 / mGrowthPlanDetailsInfoBean.totalLength);
                mHeadProgressNumber.setText(mGrowthPlanDetailsInfoBean.currentLength + "/" + mGrowthPlanDetailsInfoBean.totalLength + "天");
            } else {
                mHeadJoin.setVisibility(View.VISIBLE);
                mBottomView.setVisibility(View.VISIBLE);
                mHeadCoin.setText(mGrowthPlanDetailsInfoBean.coin + "阅读币");
                mBottomCoin.setText(mGrowthPlanDetailsInfoBean.coin + "阅读币");
                mHeadProgressParent.setVisibility(View.GONE);
            }

            // The discount offer and discounted price appear only for an unbought, unshared plan
            // with a nonzero discount; otherwise both offer images are hidden.
            if (!mGrowthPlanDetailsInfoBean.isBought && !mGrowthPlanDetailsInfoBean.isShared && mGrowthPlanDetailsInfoBean.discount != 0) {
                mHeadEightyPercentDiscount.setVisibility(View.VISIBLE);
                mBottomEightyPercentDiscount.setVisibility(View.VISIBLE);
                mHeadEightyPercentDiscount.setOnClickListener(this);
                mBottomEightyPercentDiscount.setOnClickListener(this);
                mHeadCoin.setText(mGrowthPlanDetailsInfoBean.discountCoin + "阅读币");
                mBottomCoin.setText(mGrowthPlanDetailsInfoBean.discountCoin + "阅读币");
            }else{
                mHeadEightyPercentDiscount.setVisibility(View.GONE);
                mBottomEightyPercentDiscount.setVisibility(View.GONE);
            }

            // Once the plan has been shared, the discounted price replaces the full price even
            // though the offer images are gone.
            if (mGrowthPlanDetailsInfoBean.isShared){
                mHeadCoin.setText(mGrowthPlanDetailsInfoBean.discountCoin + "阅读币");
                mBottomCoin.setText(mGrowthPlanDetailsInfoBean.discountCoin + "阅读币");
            }

            mTitle.setText(mGrowthPlanDetailsInfoBean.categoryName);
            mTitle2.setText(mGrowthPlanDetailsInfoBean.categoryName);
            mHeadDesc.setText(mGrowthPlanDetailsInfoBean.description);

            // Cover and background are sized to the 375:232 design ratio, a height factor of about
            // 0.619, before the cover image is loaded.
            float headWidth = 375.0f;
            float headHeight = 232.0f;
            ViewScaler.scaleSize(mHeadCover, 1.0f, headHeight / headWidth);
            ViewScaler.scaleSize(mHeadBg, 1.0f, headHeight / headWidth);
            ImageLoader.getInstance().display(mGrowthPlanDetailsInfoBean.coverUrl, mHeadBg, R.drawable.read_growth_plan_top_bg);
            // Keeps the tab the user last chose across reloads, then redraws that content without
            // scrolling.
            initDataType();
            switchoverData(false);
            // Both bars are hidden again after a reload; the next scroll brings them back as
            // needed.
            mTopView.setVisibility(View.GONE);
            mBottomView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化 列表数据类型
     */
    private void initDataType() {
        // Tab selection is the source of truth here because setViewStatus sets the head and top
        // copies to the same state.
        if (mLlIntroHead.isSelected() || mLlIntroTop.isSelected()) {
            mDataType = DataType.INTRO;
        } else {
            mDataType = DataType.READ;
        }
    }

    private void scrollListenerViewShow() {
        if (mGrowthPlanDetailsInfoBean != null) {
            // The header's intro tab counts as reaching the top when its screen Y is at or above
            // the status bar plus 50 dp, the space the title bar takes.
            boolean introTabAtTop =  ViewScaler.getScreenY(mLlIntroHead) <= ViewScaler.getStatusBarHeight() + DisplayUtils.dpToPxByAppContext(50.0F);
            // Threshold works out to the status bar plus 15 dp; with a 72 px status bar at density
            // 3 that is 72 + 45 = 117 px.
            boolean joinScrolledAway =  ViewScaler.getScreenY(mHeadJoin) <= ViewScaler.getStatusBarHeight() - DisplayUtils.dpToPxByAppContext(35.0F) + DisplayUtils.dpToPxByAppContext(50.0F);
            Logger.debug(TAG, "onScrolled " + ViewScaler.getScreenY(mLlIntroHead) + "  " + ViewScaler.getScreenY(mHeadJoin));
            Logger.debug(TAG, "onScrolled()--> introTabAtTop:" + introTabAtTop +"  joinScrolledAway:" + joinScrolledAway);

            if (introTabAtTop) {
                if (mTopView.getVisibility() != View.VISIBLE) {
                    mTopView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mTopView.getVisibility() != View.GONE) {
                    mTopView.setVisibility(View.GONE);
                }
            }

            if (mGrowthPlanDetailsInfoBean.isBought) {
                if (mBottomView.getVisibility() != View.GONE) {
                    mBottomView.setVisibility(View.GONE);
                }
            } else {
                // A screen Y of 0 is also treated as the join button having scrolled away.
                if (joinScrolledAway ||  ViewScaler.getScreenY(mHeadJoin) == 0) {
                    if (mBottomView.getVisibility() != View.VISIBLE) {
                        mBottomView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mBottomView.getVisibility() != View.GONE) {
                        mBottomView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void scrollListenerViewAlpha() {
        int currY = ViewScaler.getScreenY(mLlIntroHead);
        // Alpha falls as the tab moves down: with a 150 px title bar and the tab at 300 px, (150 -
        // 100) / 150 * 2.5 = 0.83; the tab at 450 px gives 0, and at 0 px it gives 2.5.
        float alpha = (float) (mTopTitleView.getHeight() - currY/3) / (float) mTopTitleView.getHeight() * 2.5F;
        if (mTopTitleView.getAlpha() != alpha) {
            Logger.debug(TAG, "mTopTitleView.getHeight():" + mTopTitleView.getHeight() + "   y:" + currY  + " alpha:" + alpha);
            updateTopAlpha(alpha);
        }
    }

    private void updateTopAlpha(float alpha) {
        // The back button's selected state flips at alpha 0.5, and it is only changed when it
        // differs, avoiding needless updates on every scroll step.
        if (alpha > 0.5f) {
            if (!mBack.isSelected())
                mBack.setSelected(true);
        } else {
            if (mBack.isSelected())
                mBack.setSelected(false);
        }
        ViewCompat.setAlpha(mTopTitleView, alpha);
    }

    private void switchoverData(boolean scrollToTabs) {
        if (mGrowthPlanDetailsInfoBean != null)
            switch (mDataType) {
                case INTRO:
                    setViewStatus(true);
                    mBottomName.setText(mGrowthPlanDetailsInfoBean.categoryName);
                    mAdapter.replaceData(new ArrayList<Book>());
                    mHeadReadWhatDesc.setText(mGrowthPlanDetailsInfoBean.bookProfile);
                    mHeadReadVipDesc.setText(mGrowthPlanDetailsInfoBean.readPlanProfile);
                    // Header count 1 means only the main header is attached, so the intro header
                    // is added once, right after it, and never duplicated.
                    if (mAdapter.getHeaderLayoutCount() == 1)
                        mAdapter.setHeaderView(mHeadViewIntro, mAdapter.getHeaderLayoutCount());
                    Logger.debug(TAG, "switchoverData start:" + mHeadView.getHeight() + " ViewUtil.getStatusBarHeight():" + ViewScaler.getStatusBarHeight() + "  " + DisplayUtils.dpToPxByAppContext(40.0F));
                    // Scrolls by the header height minus 110 dp (60 dp plus 50 dp); with a 1200 px
                    // header at density 3 that is 1200 - 330 = 870 px.
                    if (scrollToTabs) {
                        mRecyclerView.scrollBy(0, mHeadView.getHeight() - DisplayUtils.dpToPxByAppContext(60.0F) - DisplayUtils.dpToPxByAppContext(50.0F));

                        Logger.debug(TAG, "switchoverData end:" + ViewScaler.getScreenY(mLlIntroHead));
                    }
                    break;
                case READ:
                    setViewStatus(false);
                    mBottomName.setText(mGrowthPlanDetailsInfoBean.categoryName);
                    // The story list replaces the empty intro data, and the intro header is
                    // detached so only book rows follow the main header.
                    mAdapter.replaceData(mGrowthPlanDetailsInfoBean.storyList);
                    mAdapter.removeHeaderView(mHeadViewIntro);
                    break;
            }
    }

    private void setViewStatus(boolean introSelected) {
        // Intro and read flags are always opposite, and each is mirrored on the header and top-bar
        // copies of the tab, its label and its underline.
        mLlIntroHead.setSelected(introSelected);
        mTvIntroHead.setSelected(introSelected);
        mLineIntroHead.setSelected(introSelected);
        mLlIntroTop.setSelected(introSelected);
        mTvIntroTop.setSelected(introSelected);
        mIntroTopLine.setSelected(introSelected);
        mLlReadHead.setSelected(!introSelected);
        mTvReadHead.setSelected(!introSelected);
        mLineReadHead.setSelected(!introSelected);
        mLlReadTop.setSelected(!introSelected);
        mTvReadTop.setSelected(!introSelected);
        mReadTopLine.setSelected(!introSelected);

        // The active tab is disabled so tapping it again does not reload the same content; the
        // other tab stays enabled.
        if (mLlIntroHead.isSelected() || mLlIntroTop.isSelected()) {
            mLlIntroHead.setEnabled(false);
            mLlIntroTop.setEnabled(false);
            mLlReadHead.setEnabled(true);
            mLlReadTop.setEnabled(true);
        } else {
            mLlIntroHead.setEnabled(true);
            mLlIntroTop.setEnabled(true);
            mLlReadHead.setEnabled(false);
            mLlReadTop.setEnabled(false);
        }
    }

    // Decides from the header position whether the pull-magnify view or the list handles the drag
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        // Per-gesture state: the Y of the first move event, and whether the next move is the first
        // since the last reset.
        float firstY = 0;
        boolean isFirstMove = true;
        int statusBarHeight = ViewScaler.getStatusBarHeight();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Logger.debug("OnTouch:", "初始监听器  按下:");
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isFirstMove) {
                        isFirstMove = false;
                        firstY = event.getY();
                        Logger.debug("OnTouch:", "初始监听器  第一次移动: firstNumber:" + firstY);
                    } else {
                        // The header's screen Y compared with the status bar height tells whether
                        // the list is scrolled away from its top.
                        int screenY = ViewScaler.getScreenY(mHeadView);
                        Logger.debug("OnTouch:", "初始监听器  移动:    event.getY():" + event.getY() + "    screenY:" + screenY);
                        // Header above the status bar: the list is scrolled, so the magnify view
                        // stops intercepting and the list listener takes over.
                        if (screenY < statusBarHeight) {
                            reset();
                            mPullMagnifyView.setIntercept(false);
                            mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
                        } else if (screenY > statusBarHeight) {
                            reset();
                            mPullMagnifyView.setIntercept(true);
                        }else if (screenY == 0){
                            mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
                        } else if (screenY == statusBarHeight){
                            if (firstY >= event.getY()) {
                                reset();
                                mPullMagnifyView.setIntercept(false);
                                mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
                            } else if (firstY < event.getY()) {
                                reset();
                                mPullMagnifyView.setIntercept(true);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    Logger.debug("OnTouch:", "初始监听器  抬起:");
                    // Each gesture ends by restoring this listener so the next drag is judged
                    // again.
                    mRecyclerView.setOnTouchListener(mOnTouchListener);
                    break;
            }
            // Returning false lets the RecyclerView still handle every event itself.
            return false;
        }

        private void reset() {
            isFirstMove = true;
            firstY = 0;
        }
    };

    /**
     * Used while the list owns the drag; it does no routing itself and only hands control back to
     * mOnTouchListener.
     */
    private View.OnTouchListener mOnTouchListener_RecycyleVeiw = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Logger.debug("OnTouch:", "RecycleView监听  按下:");
                    break;
                // With no break here, a move event also runs the up branch, so the first move
                // already restores mOnTouchListener.
                case MotionEvent.ACTION_MOVE:
                    Logger.debug("OnTouch:", "RecycleView监听  移动:");
                case MotionEvent.ACTION_UP:
                    Logger.debug("OnTouch:", "RecycleView监听  抬起:");
                    mRecyclerView.setOnTouchListener(mOnTouchListener);
                    break;
            }
            return false;
        }
    };

}
