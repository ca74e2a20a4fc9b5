/*
 * Shows the details of a book list. The fragment reads a reading-plan id from its arguments,
 * fetches a BookCategoryList for it over HTTP and fills a RecyclerView whose header shows the
 * list's name, description and cover. initData sets readPlanId and calls loadDefaultData.
 * onProcess builds the request URL from readPlanId, so the id must be set before it runs. onGet
 * stores the response in mInfoBean and calls RefreshData. Scrolling fades the top bar using the
 * header line's screen position, and two touch listeners take turns on the RecyclerView to decide
 * whether a drag pulls the PullMagnifyView header or scrolls the list.
 */
package cn.cyvorio.reader.modules.book;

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
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.Book;
import cn.cyvorio.reader.base.model.BookCategoryList;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.modules.growth.GrowthPlanDetailsBookAdapter;
import cn.cyvorio.reader.widgets.PullMagnifyView;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseQuickAdapter;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.ImageLoader;

/**
 * 书单详情
 */
@Scene("scene_book_list_details")
public class BookListDetailsFragment extends BaseSceneFragment implements View.OnClickListener {
    private static final String TAG = BookListDetailsFragment.class.getName();

    @AttachViewId(R.id.recycler_growth_list)
    private RecyclerView mRecyclerView;
    @AttachViewId(R.id.rl_top_view)
    private View mTopView;
    @AttachViewId(R.id.iv_back)
    private View mBack;
    @AttachViewId(R.id.iv_back_white)
    private View mBackWhite;

    @AttachViewId(R.id.tv_title)
    private TextView mTitle;
    @AttachViewId(R.id.tv_title_2)
    private TextView mTitle2;

    /**
     * Stays null when the fragment has no arguments, and becomes "" when the arguments lack the
     * plan-id key.
     */
    private String readPlanId;

    /**
     * The header views are inflated in code by initHeadView rather than bound by annotation, so
     * they are null until initView runs.
     */
    private View mHeadView;
    private View mHeadBgParentView;
    private View mHeadCover;
    private TextView mHeadDesc;
    private ImageView mHeadBg;
    @AttachViewId(R.id.pull_magnify)
    private PullMagnifyView mPullMagnifyView;
    private View mHeadLine;

    /**
     * Holds the latest response. It is null until the first onGet.
     */
    private BookCategoryList mInfoBean;

    private GrowthPlanDetailsBookAdapter mAdapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setAnimationType(TransitionAnim.RIGHT_TO_LEFT);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated with no parent, so the returned root is not attached here.
        return mInflater.inflate(R.layout.fragment_growth_plan_list, null, false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // initView must run before initData so the adapter and header views exist before any
        // result reaches RefreshData.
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
        String action = intent.getStringExtra("friend_action");
        // Both broadcast actions reload the whole list by re-reading the arguments and calling
        // loadDefaultData again.
        if ("action_exchange_success".equals(action)) {
            initData();
        } else if ("cn.cyvorio.reader.action_finished_book_task".equals(action)) {
            initData();
        }
    }

    @Override
    public void onPreAction(int actionId, int type) {
        super.onPreAction(actionId, type);

    }

    @Override
    public Response onProcess(int actionId, int type, Object... objects) {
        super.onProcess(actionId, type, objects);
        String requestURL = ApiRequestBuilder.getBookListDetailUrl(readPlanId);
        return new HttpTask<>().request(requestURL, new BookCategoryList());
    }

    @Override
    public void onGet(int actionId, int type, Response result, Object... objects) {
        super.onGet(actionId, type, result, objects);
        // The cast relies on the response being the BookCategoryList instance passed to HttpTask
        // in onProcess.
        mInfoBean = (BookCategoryList) result;
        RefreshData();
    }

    @Override
    public void onFail(int actionId, int type, Response result, Object... objects) {
        super.onFail(actionId, type, result, objects);
    }

    private void initView() {
        // The header must be inflated first, because setHeaderView and the PullMagnifyView setup
        // below use its child views.
        initHeadView();

        mBack.setOnClickListener(this);
        mBackWhite.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts with null data. RefreshData fills it once the response arrives.
        mAdapter = new GrowthPlanDetailsBookAdapter(R.layout.item_growth_plan_details_book, null, false);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setHeaderView(mHeadView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Book item = (Book) adapter.getData().get(position);
                // Only the five listed statuses open the book index scene with the book's id; a
                // tap on a book with any other status does nothing.
                switch (item.status) {
                    case STATUS_DEF:
                    case STATUS_TRY:
                    case STATUS_TODAY:
                    case STATUS_OVER:
                    case STATUS_FREE:
                        Bundle b = new Bundle();
                        b.putString("params_book_id", item.bookId);
                        getUIFragmentHelper().openScene("scene_book_index", b);
                        break;
                    default:
                        break;

                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int y = ViewScaler.getScreenY(mHeadLine);
                // y / 3 is integer division before the float cast. For example, with a top bar 150
                // tall: y = 150 gives (150 - 50) / 150 * 2.5 ≈ 1.67; y = 300 gives 50 / 150 * 2.5
                // ≈ 0.83; and y = 450 gives 0.
                float alpha = (float) (mTopView.getHeight() - y / 3) / mTopView.getHeight() * 2.5f;
                // The top bar is only touched when the computed alpha differs from the current
                // one.
                if (mTopView.getAlpha() != alpha) {
                    Logger.debug(TAG, "mTopView.getHeight():" + mTopView.getHeight() + "   y:" + y + " alpha:" + alpha);
                    updateTopAlpha(alpha);
                }
            }
        });
        mRecyclerView.setOnTouchListener(mOnTouchListener);
        // The magnify height scales a 282-unit height from a 375-wide design to the screen width.
        // For example, a 1080-pixel-wide screen gives 1080 / 375 * 282 ≈ 812.
        mPullMagnifyView.setMagnifyView(mHeadBgParentView, (int) (DisplayUtils.getScreenWidth(getActivity()) / 375f * 282), 0);
        mPullMagnifyView.setChildViewStandard(new View[]{mHeadBg, mHeadCover});
        mPullMagnifyView.setOnAnimationListener(new PullMagnifyView.AnimationListener() {
            @Override
            public void onAnimationStart() {
                // While the magnify view animates, no touch listener runs, so interception cannot
                // change mid-animation. The initial listener is restored when the animation ends.
                mRecyclerView.setOnTouchListener(null);
            }

            @Override
            public void onAnimationEnd() {
                mRecyclerView.setOnTouchListener(mOnTouchListener);
            }
        });
    }

    private void initHeadView() {
        mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.head_book_list_details_view, null);
        mHeadBgParentView = mHeadView.findViewById(R.id.bg_parent_view);
        mHeadCover = mHeadView.findViewById(R.id.iv_cover);
        mHeadDesc = (TextView) mHeadView.findViewById(R.id.tv_head_desc);
        mHeadBg = (ImageView) mHeadView.findViewById(R.id.iv_head_bg);
        mHeadLine = mHeadView.findViewById(R.id.head_view_line);
    }

    private void initData() {
        if (getArguments() != null) {
            readPlanId = getArguments().getString("app_key_readplanid", "");
        }
        // The argument 2 is passed to loadDefaultData as is.
        loadDefaultData(2);
    }

    private void RefreshData() {
        // The null guard skips the refresh until data exists. header is used without a check, so
        // it must be non-null.
        if (mInfoBean != null) {
            mAdapter.replaceData(mInfoBean.bookList);
            mTitle.setText(mInfoBean.header.categoryName);
            mTitle2.setText(mInfoBean.header.categoryName);
            mHeadDesc.setText(mInfoBean.header.description);
            // The cover and the background get the same scale arguments, 1 and 0.752.
            ViewScaler.scaleView(mHeadCover, 1.f, 752 / 1000f);
            ViewScaler.scaleView(mHeadBg, 1.f, 752 / 1000f);
            // The background shows read_growth_plan_top_bg as its placeholder image.
            ImageLoader.getInstance().display(mInfoBean.header.coverUrl, mHeadBg, R.drawable.read_growth_plan_top_bg);
        }
    }

    /**
     * This listener decides which view owns a drag. Its isFirstMove and firstY state persists
     * across events until resetTouchState or a new baseline replaces it.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        boolean isFirstMove = true;
        float firstY = 0;
        // Captured once, when the listener object is created with the fragment, and used as the
        // header's resting screen position.
        int initialHeadY = ViewScaler.getTopOffset();


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Logger.debug("OnTouch:", "初始监听器  按下:");
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The first move of a gesture only records the baseline finger position; later
                    // moves compare against it.
                    if (isFirstMove) {
                        isFirstMove = false;
                        firstY = event.getY();
                        Logger.debug("OnTouch:", "初始监听器  第一次移动: firstNumber:"+firstY);
                    } else {
                        int screenY = ViewScaler.getScreenY(mHeadView);

                        Logger.debug("OnTouch:", "初始监听器  移动:" +
                                "    event.getY():"+event.getY()+
                                "    screenY:"+screenY);
                        // If the header is above its resting spot, the list is scrolled, so the
                        // magnify view stops intercepting and the list-side listener takes over.
                        // If it is below, the header is being pulled down, so the magnify view
                        // intercepts.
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
                            // With the header exactly at rest, the direction from firstY decides.
                            // A move up or no move hands the drag to the list; a move down lets
                            // the magnify view intercept.
                            if(firstY >= event.getY()){ // 上滑
                                resetTouchState();
                                mPullMagnifyView.setIntercept(false);
                                mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
                            }else if(firstY < event.getY()){ // 下滑
                                resetTouchState();
                                mPullMagnifyView.setIntercept(true);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    Logger.debug("OnTouch:", "初始监听器  抬起:");
                    // Lifting the finger always restores this listener for the next gesture.
                    mRecyclerView.setOnTouchListener(mOnTouchListener);
                    break;
            }
            // Returning false leaves the event for the RecyclerView's own handling, so scrolling
            // still works.
            return false;
        }

        private void resetTouchState() {
            isFirstMove = true;
            firstY = 0;
        }
    };

    /**
     * The list-side listener hands control back to mOnTouchListener as soon as any move or up
     * event arrives.
     */
    private View.OnTouchListener mOnTouchListener_RecycyleVeiw = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Logger.debug("OnTouch:", "RecycleView监听  按下:");
                    break;
                case MotionEvent.ACTION_MOVE:
                    Logger.debug("OnTouch:", "RecycleView监听  移动:");
                // ACTION_MOVE has no break, so it runs this branch too and swaps the listener back
                // on its first move.
                case MotionEvent.ACTION_UP:
                    Logger.debug("OnTouch:", "RecycleView监听  抬起:");
                    mRecyclerView.setOnTouchListener(mOnTouchListener);
                    break;

            }
            return false;
        }
    };

    private void updateTopAlpha(float alpha) {
        // Above 0.5 the back button is marked selected. With a 150-tall bar, that holds while y /
        // 3 < 120, that is, y < 360.
        if (alpha > 0.5f) {
            if (!mBack.isSelected()) {
                mBack.setSelected(true);
            }
        } else {
            if (mBack.isSelected()) {
                mBack.setSelected(false);
            }

        }
        // ViewCompat.setAlpha is called on every change, even though the computed alpha can exceed
        // 1.
        ViewCompat.setAlpha(mTopView, alpha);
    }
}
