/*
 * Shows one category's catalog of plans in a three-column grid under a pull-to-magnify header, and
 * sends each tap either to a lock-details request or to a details scene. After the views are
 * built, initData reads categoryId from the arguments and starts the load. onProcess runs the HTTP
 * request for action 0 or action 3, and onGet turns the result into grid rows or a
 * LockedBookDialog. Scrolling fades the top bar by the header line's screen Y. Two touch listeners
 * swap in and out on the RecyclerView to decide whether a drag enlarges the header or scrolls the
 * list.
 */
package cn.cyvorio.reader.modules.book;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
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
import cn.cyvorio.reader.modules.growth.GrowthPlanItem;
import cn.cyvorio.reader.modules.growth.PlanMultipleAdapter;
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

/**
 * 书单滑动Fragment
 */
@Scene(value = "scene_book_list")
public class BookListFragment extends BaseSceneFragment implements View.OnClickListener, FeedItemClickListener {

    @AttachViewId(R.id.tv_title)
    private TextView mTitle;
    @AttachViewId(R.id.tv_title_2)
    private TextView mTitle2;
    @AttachViewId(R.id.recycler_growth_list)
    private RecyclerView mRecyclerView;
    @AttachViewId(R.id.iv_back)
    private View mBack;
    @AttachViewId(R.id.iv_back_white)
    private View mBackWhite;
    @AttachViewId(R.id.rl_top_view)
    private View mTopView;
    @AttachViewId(R.id.pull_magnify)
    private PullMagnifyView mPullMagnifyView;
    /**
     * These views come from the header layout inflated in initHeadView, not from the fragment
     * layout, so they stay null until initView has run.
     */
    private ImageView mHeadBg;
    private View mHeadCover;
    private View mHeadBgParentView, mHeadLine;
    private static final String TAG = BookListFragment.class.getName();
    private View mHeadView;
    /**
     * Rebuilt from scratch on every successful action 0 load, so a reload replaces the grid rather
     * than appending to it.
     */
    private List mDatas = new ArrayList();
    /**
     * Latest catalog response; it stays null until an action 0 result arrives, and RefreshData
     * does nothing while it is null.
     */
    private BookSeries mInfoBean;
    /**
     * Set from the "app_key_booklistid" argument each time initData runs, falling back to "" when
     * the key is absent; it stays null if the fragment has no arguments.
     */
    public String categoryId;
    /**
     * Task action for fetching the lock details of a tapped plan; action 0 is the catalog load for
     * categoryId.
     */
    private static final int ACTION_LOCKED_BOOK_DIALOG_INFO = 3;
    /**
     * Created with null data in initView; RefreshData replaces its whole data set on each catalog
     * load.
     */
    private PlanMultipleAdapter mAdapter;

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
        initView();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.iv_back_white:
                finish();
                break;
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // A notification whose friend_action extra matches the finished-book-task action reruns
        // initData, so the catalog is fetched again and the grid rebuilt.
        if ("cn.cyvorio.reader.action_finished_book_task".equals(intent.getStringExtra("friend_action"))) {
            initData();
        }
    }

    @Override
    public void onPreAction(int action, int type) {
        super.onPreAction(action, type);
    }

    /**
     * Action 0 builds the catalog URL from categoryId; action 3 takes the plan id passed as
     * params[0] by the item click. Any other action returns null.
     */
    @Override
    public Response onProcess(int action, int type, Object... params) {
        super.onProcess(action, type, params);
        if (action == 0) {
            String url = ApiRequestBuilder.getBookListCatalogUrl(categoryId);
            return new HttpTask<>().get(url, new BookSeries());
        }
        if (action == ACTION_LOCKED_BOOK_DIALOG_INFO) {
            String url = ApiRequestBuilder.getIndexLockUrl(params[0].toString());
            return new HttpTask<>().get(url, new ReadLevelInfo());
        }
        return null;
    }

    @Override
    public void onGet(int action, int type, Response result, Object... params) {
        super.onGet(action, type, result, params);
        if (action == 0) {
            // A null result leaves mInfoBean null, so RefreshData keeps the previous grid.
            mInfoBean = (BookSeries) result;
            RefreshData();
        }
        // The dialog gets this fragment as its feed listener, so item taps inside it come back
        // through onFeedItemClick.
        if (action == ACTION_LOCKED_BOOK_DIALOG_INFO) {
            ReadLevelInfo lockedInfo = (ReadLevelInfo) result;
            if (lockedInfo != null) {
                LockedBookDialog dialog = (LockedBookDialog) BaseDialog.createCenterDialog(getActivity(), LockedBookDialog.class, 0);
                dialog.setPlanInfo(lockedInfo);
                dialog.setFeedItemListener(this);
                dialog.show(this);
            }
        }
    }

    @Override
    public void onFail(int action, int type, Response result, Object... params) {
        super.onFail(action, type, result, params);
    }

    private void initView() {
        initHeadView();
        mBack.setOnClickListener(this);
        mBackWhite.setOnClickListener(this);
        // The grid starts empty with the inflated header attached; rows arrive only through
        // RefreshData.
        mAdapter = new PlanMultipleAdapter(null);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.addHeaderView(mHeadView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes adapter.getData(), and the cast holds because RefreshData
                // adds only GrowthPlanItem entries.
                GrowthPlanItem growthPlanItem = (GrowthPlanItem) adapter.getData().get(position);
                // lockState 1 fetches lock details with the planId as params[0], which onGet shows
                // as a dialog. Any other state opens the details scene keyed by
                // "app_key_readplanid".
                if (growthPlanItem.planInfo.lockState == 1) {
                    BookListFragment.this.loadData(ACTION_LOCKED_BOOK_DIALOG_INFO, 2, growthPlanItem.planInfo.planId);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("app_key_readplanid", growthPlanItem.planInfo.planId);
                    BookListFragment.this.getUIFragmentHelper().openScene("scene_book_list_details", bundle);
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Worked example with a 100px top bar: y = 240 gives (100 - 80) / 100 * 2.5 = 0.5.
                // y / 3 is integer division, so y = 241 gives the same value. Smaller y drives
                // alpha above 1.
                int y = ViewScaler.getScreenY(mHeadLine);
                float alpha = (float) (mTopView.getHeight() - y / 3) / mTopView.getHeight() * 2.5f;
                // Only a changed alpha triggers logging and updateTopAlpha, which keeps repeated
                // scroll callbacks cheap.
                if (mTopView.getAlpha() != alpha) {
                    Logger.debug(TAG, "mTopView.getHeight():" + mTopView.getHeight() + "   y:" + y + " alpha:" + alpha);
                    updateTopAlpha(alpha);
                }
            }
        });
        // The header-deciding listener is installed first; the listeners below swap it out and put
        // it back during gestures.
        mRecyclerView.setOnTouchListener(mOnTouchListener);
        // The header height keeps a 232:375 ratio to the screen width, so a 750px-wide screen
        // gives 464px.
        mPullMagnifyView.bindHeaderView(mHeadBgParentView, (int) (DisplayUtils.getScreenWidth(getActivity()) / 375.0f * 232), 0);
        // The background image and the cover are handed to the magnify view as the children it
        // scales while the header is pulled.
        mPullMagnifyView.setChildViewStandard(new View[]{mHeadBg, mHeadCover});
        mPullMagnifyView.setOnAnimationListener(new PullMagnifyView.AnimationListener() {
            @Override
            public void onAnimationStart() {
                // The touch listener is detached while the magnify animation runs, so drags can't
                // flip the intercept state mid-animation. It is reattached when the animation
                // ends.
                mRecyclerView.setOnTouchListener(null);
            }

            @Override
            public void onAnimationEnd() {
                mRecyclerView.setOnTouchListener(mOnTouchListener);
            }
        });
    }

    private void initHeadView() {
        // Inflated without a parent because the adapter takes ownership of the view through
        // addHeaderView.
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
        // categoryId must be set before this load, because onProcess builds the action 0 URL from
        // it.
        loadDefaultData(2);
    }


    private void RefreshData() {
        if (mInfoBean != null) {
            // The list is cleared first so each load replaces the grid. Every catalog entry is
            // wrapped as a GrowthPlanItem of item type 3.
            mDatas.clear();
            // Assumes list is non-null whenever mInfoBean is non-null.
            for (int i = 0; i < mInfoBean.list.size(); i++) {
                GrowthPlanItem itemData = new GrowthPlanItem(3, mInfoBean.list.get(i));
                mDatas.add(itemData);
            }
            mAdapter.replaceData(mDatas);
            // 0.61866665 equals 232/375, the same ratio used for the header height in initView, so
            // the cover and background match the bound header.
            ViewScaler.scaleView(mHeadCover, 1.0f, 0.61866665f);
            ViewScaler.scaleView(mHeadBg, 1.0f, 0.61866665f);
            ImageLoader.getInstance().display(mInfoBean.coverUrl, mHeadBg, R.drawable.read_growth_plan_top_bg);
            // Both title views show the category name.
            mTitle.setText(mInfoBean.categoryName);
            mTitle2.setText(mInfoBean.categoryName);
        }
    }

    /**
     * Decides per gesture whether a drag should enlarge the header or scroll the list.
     * initialHeadY is captured once, when this listener object is created. The first MOVE only
     * records firstY; later moves compare the header's current screen Y with initialHeadY. The
     * method returns false so the RecyclerView still receives every event.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        boolean isFirstMove = true;
        float firstY = 0;
        int initialHeadY = ViewScaler.getTopOffset();

        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    Logger.debug("OnTouch:", "初始监听器  按下:");
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (isFirstMove) {
                        isFirstMove = false;
                        firstY = motionEvent.getY();
                        Logger.debug("OnTouch:", "初始监听器  第一次移动: firstNumber:" + firstY);
                    } else {
                        int screenY = ViewScaler.getScreenY(mHeadView);
                        Logger.debug("OnTouch:", "初始监听器  移动:" + "    event.getY():" + motionEvent.getY() + "    screenY:" + screenY);
                        // The header is above its resting spot, so the list is scrolled: the
                        // magnify view stops intercepting and the list listener takes over for the
                        // rest of the gesture.
                        if (screenY < initialHeadY) {
                            resetTouchState();
                            mPullMagnifyView.setIntercept(false);
                            mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
                        } else if (screenY > initialHeadY) {
                            resetTouchState();
                            mPullMagnifyView.setIntercept(true);
                        } else if (screenY == 0) {
                            mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
                        } else if (screenY == initialHeadY) {
                            // At rest the finger direction decides. Equal or upward movement
                            // (firstY >= current y) scrolls the list, and downward movement starts
                            // the pull.
                            if (firstY >= motionEvent.getY()) {
                                resetTouchState();
                                mPullMagnifyView.setIntercept(false);
                                mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
                            } else if (firstY < motionEvent.getY()) {
                                resetTouchState();
                                mPullMagnifyView.setIntercept(true);
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    Logger.debug("OnTouch:", "初始监听器  抬起:");
                    // Lifting the finger makes sure the header-deciding listener handles the next
                    // gesture.
                    mRecyclerView.setOnTouchListener(mOnTouchListener);
                    break;
                }
            }
            return false;
        }

        private void resetTouchState() {
            isFirstMove = true;
            firstY = 0;
        }
    };

    /**
     * Listens while the list owns the gesture. ACTION_MOVE has no break and falls into ACTION_UP,
     * so the first move or lift puts mOnTouchListener back.
     */
    private View.OnTouchListener mOnTouchListener_RecycyleVeiw = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    Logger.debug("OnTouch:", "RecycleView监听  按下:");
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    Logger.debug("OnTouch:", "RecycleView监听  移动:");
                }
                case MotionEvent.ACTION_UP: {
                    Logger.debug("OnTouch:", "RecycleView监听  抬起:");
                    mRecyclerView.setOnTouchListener(mOnTouchListener);
                    break;
                }
            }
            return false;
        }
    };

    /**
     * The back icon's selected state flips at alpha 0.5, and setSelected is called only when that
     * state actually changes.
     */
    private void updateTopAlpha(float alpha) {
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

    @Override
    public void onFeedItemClick(View v, BookListInfo item) {
        getUIFragmentHelper().openReadPlan(item.readType, item.categoryId, item.famousPackageName);
    }
}
