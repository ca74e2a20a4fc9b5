/*
 * A sliding scene that lists reading plans under a stretchable header. onProcess turns an action
 * code into an HTTP request: action 0 fetches a BookSeries, and action 3 fetches lock info for one
 * plan. onGet receives the matching response. A BookSeries becomes adapter rows and fills the
 * header cover and titles. Lock info opens a LockedBookDialog, and that dialog calls back into
 * onFeedItemClick. Scrolling fades the top bar in and out. Two touch listeners take turns on the
 * RecyclerView to decide, one drag at a time, whether PullMagnifyView or the list handles the
 * gesture.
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
import cn.cyvorio.reader.base.model.BookListInfo;
import cn.cyvorio.reader.base.model.BookSeries;
import cn.cyvorio.reader.base.model.ReadLevelInfo;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.modules.main.dialog.LockedBookDialog;
import cn.cyvorio.reader.modules.main.readingplan.feed.callback.FeedItemClickListener;
import cn.cyvorio.reader.widgets.PullMagnifyView;
import cn.cyvorio.reader.widgets.BaseDialog;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseQuickAdapter;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@Scene("scene_growth_plan_list")
public class GrowthPlanListFragment extends BaseSceneFragment implements View.OnClickListener, FeedItemClickListener {
    private static final String TAG = GrowthPlanListFragment.class.getName();
    /**
     * Action code for the lock-info request; the item click passes it to loadData, and onProcess
     * and onGet match on it.
     */
    private static final int ACTION_LOCKED_BOOK_DIALOG_INFO = 3;//解锁对话框
    /**
     * Filled in initData from the "app_key_booklistid" argument; it is an empty string when the
     * key is absent.
     */
    public String categoryId;
    /**
     * Latest plan list from action 0; RefreshData reads its list, cover URL and category name, and
     * does nothing while it is null.
     */
    private BookSeries mInfoBean;

    @AttachViewId(R.id.pull_magnify)
    private PullMagnifyView mPullMagnifyView;
    @AttachViewId(R.id.recycler_growth_list)
    private RecyclerView mRecyclerView;
    @AttachViewId(R.id.iv_back)
    private View mBack;
    @AttachViewId(R.id.iv_back_white)
    private View mBackWhite;
    @AttachViewId(R.id.tv_title)
    private TextView mTitle;
    @AttachViewId(R.id.tv_title_2)
    private TextView mTitle2;


    @AttachViewId(R.id.rl_top_view)
    private View mTopView;

    /**
     * These header views live in the adapter's header layout, so initHeadView looks them up by
     * hand rather than through AttachViewId.
     */
    private ImageView mHeadBg;
    private View mHeadCover;
    private View mHeadBgParentView;
    private View mHeadLine;
    private View mHeadView;

    private PlanMultipleAdapter mAdapter;
    /**
     * Reused across refreshes: RefreshData clears it and refills it before handing it to the
     * adapter.
     */
    private List mDatas = new ArrayList();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setAnimationType(TransitionAnim.RIGHT_TO_LEFT);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return mInflater.inflate(R.layout.fragment_growth_plan_list, null, false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // initView must run first, because a reload ends in RefreshData, which uses mAdapter and
        // the header views created there.
        initView();
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.iv_back_white:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");
        // Reloads the whole list when a finished-book-task action arrives, so the plan states and
        // lock flags are fetched again.
        if ("cn.cyvorio.reader.action_finished_book_task".equals(action)) {
            initData();
        }
    }

    @Override
    public void onPreAction(int action, int type) {
        super.onPreAction(action, type);
    }

    @Override
    public Response onProcess(int action, int type, Object... args) {
        super.onProcess(action, type, args);
        Response response = null;
        // Any action other than 0 and 3 returns a null response.
        if (action == 0) {
            String url = ApiRequestBuilder.getReadPlanListUrl();
            response = new HttpTask<BookSeries>().request(url, new BookSeries());
        } else if (action == ACTION_LOCKED_BOOK_DIALOG_INFO) {
            // args[0] is the plan id that the item click passes for a locked plan.
            String url = ApiRequestBuilder.getIndexLockUrl(args[0].toString());
            response = new HttpTask<ReadLevelInfo>().request(url, new ReadLevelInfo());
        }
        return response;
    }

    @Override
    public void onGet(int action, int type, Response response, Object... args) {
        super.onGet(action, type, response, args);
        if (action == 0) {
            // The response is cast without a check; a null response only leaves mInfoBean null,
            // and RefreshData then skips its work.
            mInfoBean = (BookSeries) response;
            RefreshData();
        }

        // 请求索引处的锁状态后, 弹出解锁对话框
        if (action == ACTION_LOCKED_BOOK_DIALOG_INFO) {//弹出对话框
            ReadLevelInfo contentInfo = (ReadLevelInfo) response;
            // The dialog is shown only when lock info came back. Registering this fragment as its
            // feed listener routes the dialog's item clicks to onFeedItemClick.
            if (contentInfo != null) {
                LockedBookDialog lockedBookDialog = BaseDialog.createCenterDialog(getActivity(), LockedBookDialog.class, 0);
                lockedBookDialog.setPlanInfo(contentInfo);
                lockedBookDialog.setFeedItemListener(this);
                lockedBookDialog.show(this);
            }
        }
    }

    @Override
    public void onFail(int action, int type, Response response, Object... args) {
        super.onFail(action, type, response, args);
    }


    private void initView() {
        initHeadView();
        mBack.setOnClickListener(this);
        mBackWhite.setOnClickListener(this);

        // The adapter starts with no data; rows arrive later through replaceData in RefreshData.
        // The header is attached once, here.
        mAdapter = new PlanMultipleAdapter(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.addHeaderView(mHeadView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                GrowthPlanItem bean = (GrowthPlanItem) adapter.getData().get(position);
                // A plan with locked == 1 first fetches its lock info and shows the unlock dialog.
                // Any other value opens the details scene, keyed by the plan id under
                // "app_key_readplanid".
                if (bean.planInfo.locked == 1) {
                    loadData(ACTION_LOCKED_BOOK_DIALOG_INFO, 2, bean.planInfo.id);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("app_key_readplanid", bean.planInfo.id);
                    getUIFragmentHelper().openScene("scene_growth_plan_details", bundle);
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Alpha comes from the screen y of the header's line view. The subtraction uses
                // int arithmetic, so y / 3 truncates. For example, with a top bar 200 px high and
                // y = 300: (200 - 100) / 200 × 2.5 = 1.25. With y = 600, alpha is 0. The value is
                // not clamped to 0–1.
                int y = ViewScaler.getViewScreenY(mHeadLine);
                float alpha = ((mTopView.getHeight() - y / 3) / (mTopView.getHeight() * 1.0f)) * 2.5f;
                // The bar is updated and logged only when the computed alpha differs from the
                // current one.
                if (mTopView.getAlpha() != alpha) {
                    Logger.log(TAG, "mTopView.getHeight():" + mTopView.getHeight() + "   y:" + y + " alpha:" + alpha);
                    updateTopAlpha(alpha);
                }
            }
        });

        //解决PullMagnifyView 上下滑动问题
        mRecyclerView.setOnTouchListener(mOnTouchListener);

        // The stretch height scales 232 units of a 375-wide layout to the screen width. For
        // example, 1080 px wide gives 1080 / 375 × 232 ≈ 668 px.
        mPullMagnifyView.setHeaderParams(mHeadBgParentView, (int) ((DisplayUtils.getScreenWidth(getActivity()) / 375f) * 232), 0);
        mPullMagnifyView.setChildViewStandard(new View[]{mHeadBg, mHeadCover});
        mPullMagnifyView.setOnAnimationListener(new PullMagnifyView.AnimationListener() {
            @Override
            public void onAnimationStart() {
                // Gesture routing is switched off while the pull animation runs, so a drag during
                // the animation cannot flip the intercept flag. onAnimationEnd puts the listener
                // back.
                mRecyclerView.setOnTouchListener(null);
            }

            @Override
            public void onAnimationEnd() {
                mRecyclerView.setOnTouchListener(mOnTouchListener);
            }
        });
    }

    private void initHeadView() {
        // Inflated with a null parent, because the adapter attaches this view as its header in
        // initView.
        mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.head_growth_list_view, null);
        mHeadBgParentView = mHeadView.findViewById(R.id.bg_parent_view);
        mHeadCover = mHeadView.findViewById(R.id.iv_cover);
        mHeadBg = (ImageView) mHeadView.findViewById(R.id.iv_head_bg);
        mHeadLine = mHeadView.findViewById(R.id.head_view_line);
    }

    private void initData() {
        if (getArguments() != null) {
            categoryId = getArguments().getString("app_key_booklistid", "");
        }
        loadDefaultData(2);
    }

    /**
     * Rebuilds every row as an ITEM_GROWTH entry from mInfoBean.list; that list must not be null.
     * It then refreshes the header.
     */
    private void RefreshData() {
        if (mInfoBean != null) {
            mDatas.clear();
            for (int i = 0; i < mInfoBean.list.size(); i++) {
                mDatas.add(new GrowthPlanItem(GrowthPlanItem.ITEM_GROWTH, mInfoBean.list.get(i)));
            }
            mAdapter.replaceData(mDatas);

            // 0.61866665 equals 232 / 375, the same proportion as the stretch height given to
            // PullMagnifyView, so the cover and background match the header area.
            ViewScaler.setAspectRatio(mHeadCover, 1, 0.61866665f);
            ViewScaler.setAspectRatio(mHeadBg, 1, 0.61866665f);
            // Shows the local top background until the cover URL loads, or if it fails.
            ImageLoader.getInstance().display(mInfoBean.coverUrl, mHeadBg, R.drawable.read_growth_plan_top_bg);
            mTitle.setText(mInfoBean.categoryName);
            mTitle2.setText(mInfoBean.categoryName);
        }
    }


    private void updateTopAlpha(float alpha) {
        // Above half opacity the back button takes its selected state. The state is written only
        // when it changes.
        if (alpha > 0.5f) {
            if (!mBack.isSelected()) {
                mBack.setSelected(true);
            }
        } else {
            if (mBack.isSelected()) {
                mBack.setSelected(false);
            }
        }
        ViewCompat.setAlpha(mTopView, alpha);
    }

    /**
     * Shared by the touch listeners: isFirstMove and firstY hold the first MOVE of the current
     * drag, and resetTouchState clears them once a decision is made.
     */
    private boolean isFirstMove = true;
    private float firstY = 0;
    /**
     * Read once when the fragment is created. The header's screen y is compared against it to
     * judge whether the header has scrolled off its resting place.
     */
    private int screenThreshold = ViewScaler.getScreenThreshold();

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Logger.log("OnTouch:", "初始监听器  按下:");
                    break;
                case MotionEvent.ACTION_MOVE:
                    //首次移动记录初始值,
                    if (isFirstMove) {
                        isFirstMove = false;
                        firstY = event.getY();
                        Logger.log("OnTouch:", "初始监听器  第一次移动: firstNumber:" + firstY);
                    } else {
                        //不是第一次移动 判断y是否满足要求
                        int y = ViewScaler.getViewScreenY(mHeadView);
                        Logger.log("OnTouch:", "初始监听器  移动:    event.getY():" + event.getY() + "    screenY:" + y);
                        // The header sits above the threshold, so the list has scrolled.
                        // PullMagnifyView stops intercepting, and the RecyclerView listener takes
                        // over for the rest of the gesture.
                        if (y < screenThreshold) {
                            resetTouchState();
                            mPullMagnifyView.setIntercept(false);
                            //2重新设置order, 让RecyclerView 处理
                            mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
                        } else if (y > screenThreshold) {
                            resetTouchState();
                            mPullMagnifyView.setIntercept(true);
                        } else if (y == 0) {
                            //3重新设置order, 让RecyclerView 处理
                            mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
                        } else if (y == screenThreshold) {
                            //e1 上拉 ==   滑动到RecycleView, 后 能上接触 RecyclerView 的执行权
                            if (firstY >= event.getY()) {
                                resetTouchState();
                                mPullMagnifyView.setIntercept(false);
                                //2重新设置order, 让RecyclerView 处理
                                mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
                            }
                            //e2 下拉
                            else if (firstY < event.getY()) {
                                //重新初始化数据,等待下一次触发
                                resetTouchState();
                                mPullMagnifyView.setIntercept(true);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    Logger.log("OnTouch:", "初始监听器  抬起:");
                    // Each UP restores this listener, so the next drag starts with routing again.
                    mRecyclerView.setOnTouchListener(mOnTouchListener);
                    break;
                default:
                    break;
            }
            // Returning false lets the RecyclerView keep handling every event, whichever way the
            // intercept flag was set.
            return false;
        }

        //重置判断
        private void resetTouchState() {
            isFirstMove = true;
            firstY = 0;
        }
    };
    /**
     * Installed once routing hands the drag to the list. A MOVE falls through into the UP case, so
     * the first MOVE or UP after the swap reinstalls mOnTouchListener.
     */
    private View.OnTouchListener mOnTouchListener_RecycyleVeiw = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Logger.log("OnTouch:", "RecycleView监听  按下:");
                    break;
                case MotionEvent.ACTION_MOVE:
                    Logger.log("OnTouch:", "RecycleView监听  移动:");
                case MotionEvent.ACTION_UP:
                    //恢复初始监听器
                    Logger.log("OnTouch:", "RecycleView监听  抬起:");
                    mRecyclerView.setOnTouchListener(mOnTouchListener);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    @Override
    public void onFeedItemClick(View view, BookListInfo item) {
        // Called by the unlock dialog; opens the item in the scene that matches its read type.
        getUIFragmentHelper().openByReadType(item.readType, item.categoryId, item.famousPackageName);
    }
}
