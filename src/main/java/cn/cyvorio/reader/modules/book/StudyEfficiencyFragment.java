/*
 * Shows a study summary: a header with totals, then a two-column grid of efficiency items, inside
 * a PullMagnifyView that enlarges the header background when pulled down. initView builds the
 * header, grid and magnify settings. loadDefaultData then requests the learning result, and onGet
 * and onGetImpl fill the header and grid. Two touch listeners are swapped on the grid during a
 * drag. They compare the header's on-screen Y with ViewScaler's standard Y to decide whether
 * PullMagnifyView intercepts the drag (pull to magnify) or leaves it to the list (scroll). An
 * animation listener removes touch handling while the magnify animation runs.
 */
package cn.cyvorio.reader.modules.book;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.StudyEfficiencyData;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.modules.book.adapter.StudyEfficiencyAdapter;
import cn.cyvorio.reader.modules.book.view.GridSpacingDecoration;
import cn.cyvorio.reader.scale.ViewScaler;
import cn.cyvorio.reader.widgets.PullMagnifyView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.base.util.BaseHelper;

@Scene("scene_study_efficiency")
public class StudyEfficiencyFragment extends BaseSceneFragment implements View.OnClickListener{

    @AttachViewId(R.id.pull_magnify)
    private PullMagnifyView mPullMagnifyView;
    @AttachViewId(R.id.rv_study_efficiency)
    RecyclerView mRecyclerView;

    private StudyEfficiencyData mStudyInfo;

    private View mHeadView;
    private TextView mTvTotalStudyWordsNum, mTvStudyWordsNum, mTvStudyTime, mTvWeekArrivedNumber;

    private ImageView mHeadBg;

    private StudyEfficiencyAdapter mAdapter;

    /**
     * Starts each gesture. The first move only records firstY, and later moves compare the
     * header's screen Y with standardY. Above it, the list has scrolled, so interception is turned
     * off and the list listener takes over. Below it, the header is being pulled, so interception
     * is turned on. Exactly at it, the direction decides: moving up hands control to the list,
     * moving down turns interception on. The listener always returns false, so the grid still
     * handles every event itself.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        boolean first = true;
        float firstY = 0;
        // Read once, when the listener is created, and then reused for every comparison.
        int standardY = ViewScaler.getStandardY();
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Logger.log("OnTouch:", "初始监听器  按下:");
                    break;
                case MotionEvent.ACTION_MOVE://移动的时候
                    if(first){
                        first = false;
                        firstY = event.getY();
                        Logger.log("OnTouch:", "初始监听器  第一次移动: firstNumber:" + firstY );
                    }else {
                        int screenY = ViewScaler.getScreenY(mHeadView);
                        Logger.log("OnTouch:", "初始监听器  移动:    event.getY():" + event.getY() +
                                        "    screenY:" + screenY);
                        if(screenY < standardY){
                            resetState();
                            mPullMagnifyView.setIntercept(false);
                            mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
                        }else if(screenY > standardY){
                            resetState();
                            mPullMagnifyView.setIntercept(true);
                        }else if(screenY == 0){
                            mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
                        }else if(screenY == standardY){


                            if(firstY >= event.getY()){//向上滑动，RecyclerView处于初始位置的时候
                                resetState();
                                mPullMagnifyView.setIntercept(false);
                                mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
                            }else if(firstY < event.getY()){//向下滑动，RecyclerView处于初始位置的时候
                                resetState();
                                mPullMagnifyView.setIntercept(true);
                            }

                        }

                    }
                    break;
                case MotionEvent.ACTION_UP:
                    Logger.log("OnTouch:", "初始监听器  抬起:");
                    // On release this listener is set again, so the next gesture starts from this
                    // logic.
                    mRecyclerView.setOnTouchListener(mOnTouchListener);
                    break;
            }
            return false;
        }

        // Clears the first-move marker, so the next move records a fresh starting Y for the
        // direction test.
        private void resetState(){
            first = true;
            firstY = 0;
        }
    };

    /**
     * Used while the list owns the drag. ACTION_MOVE has no break and falls into ACTION_UP, so the
     * next move or release already restores mOnTouchListener.
     */
    private View.OnTouchListener mOnTouchListener_RecycyleVeiw = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Logger.log("OnTouch:", "RecycleView监听  按下:");
                    break;
                case MotionEvent.ACTION_MOVE://移动的时候
                    Logger.log("OnTouch:", "RecycleView监听  移动:");
                case MotionEvent.ACTION_UP:
                    Logger.log("OnTouch:", "RecycleView监听  抬起:");
                    mRecyclerView.setOnTouchListener(mOnTouchListener);
                    break;
            }
            return false;
        }
    };



    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        setAnimationType(TransitionAnim.RIGHT_TO_LEFT);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_study_efficiency, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        initView();
        loadDefaultData(1);
    }

    private void initView(){
        // The header is inflated without a parent and then added to the adapter as its header row.
        mHeadView = LayoutInflater.from(getContext()).inflate(R.layout.head_study_efficiency, null);
        View mBack = mHeadView.findViewById(R.id.iv_back);
        mBack.setOnClickListener(this);
        mBack.setFocusable(true);
        mBack.setFocusableInTouchMode(true);
        mBack.requestFocus();
        mTvTotalStudyWordsNum = (TextView) mHeadView.findViewById(R.id.tv_study_words_num);
        mHeadBg = (ImageView) mHeadView.findViewById(R.id.iv_head_bg);
        mTvStudyWordsNum = (TextView) mHeadView.findViewById(R.id.tv_words_num);
        mTvStudyTime = (TextView) mHeadView.findViewById(R.id.tv_today_study_time);
        mTvWeekArrivedNumber = (TextView) mHeadView.findViewById(R.id.tv_week_arrived_number);

        // The cast requires this fragment's context to be an Activity.
        int screenWidth = BaseHelper.getScreenWidth((Activity)getContext());
        int spacing = BaseHelper.dpToPxByAppContext(16.0F);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Two columns, matching the grid's span count, with 16dp spacing and an item width of
        // 0.448 of the screen. For example, a 1080 px screen gives (int)(483.84) = 483 px.
        mRecyclerView.addItemDecoration(new GridSpacingDecoration(screenWidth, spacing, (int)(0.448F * screenWidth), 2, 1));
        mAdapter = new StudyEfficiencyAdapter();
        mAdapter.addHeaderView(mHeadView);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setOnTouchListener(mOnTouchListener);

        ViewScaler.scaleView(mHeadBg, 1.0F, 0.884F);
        ImageLoader.getInstance().display("", mHeadBg, R.drawable.bg_efficiency);

        // The magnify height scales with screen width: 1080 / 750 * 663 = 954.72, truncated to 954
        // px.
        mPullMagnifyView.setMagnifyView(mHeadBg, (int) (DisplayUtils.getScreenWidth(getActivity()) / 750f * 663f), 0);
        mPullMagnifyView.setChildViewStandard(new View[]{mHeadBg});
        // During the magnify animation the grid has no touch listener, so the listener swapping
        // cannot interfere. The initial listener is restored when the animation ends.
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

    @Override
    public Response onProcess(int action, int type, Object... objs) {
        String url = ApiRequestBuilder.getLearnResultUrl();
        return new HttpTask<StudyEfficiencyData>().requestWithCacheTime(url, new StudyEfficiencyData(), -1L);
    }

    @Override
    public void onGet(int action, int type, Response response, Object... objs) {
        super.onGet(action, type, response, objs);
        mStudyInfo = (StudyEfficiencyData) response;
        onGetImpl();
    }

    public void onGetImpl(){
        // Without a response, the header and grid keep their current content.
        if(mStudyInfo != null){
            mTvTotalStudyWordsNum.setText(getString(R.string.efficiency_read_words_count, mStudyInfo.totalWords));
            mTvStudyWordsNum.setText(mStudyInfo.wordsNum);
            mTvStudyTime.setText(String.valueOf(mStudyInfo.studyTime));
            mTvWeekArrivedNumber.setText(String.valueOf(mStudyInfo.weekArrivedNumber));
            // Replaces the grid items with the response's efficiency list; the header row stays in
            // place.
            mAdapter.setNewData(mStudyInfo.efficiencyList);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
