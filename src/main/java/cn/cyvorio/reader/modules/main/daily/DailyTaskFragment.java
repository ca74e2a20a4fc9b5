/*
 * Shows the daily-task dialog: a header with the user's points, a progress bar and two reward
 * boxes, above a list of tasks. onViewCreatedImpl builds the views and requests the task list, and
 * the request is repeated each time the dialog becomes visible. onProcess maps each action code to
 * a URL and an expected result type, and onGet applies the result. After either reward claim,
 * onGet requests the list again. refreshData copies mInfo into the adapter and header, and taps on
 * boxes and task rows choose an action from the item's status. mHandler hides box reward popups
 * after a delay, and its pending messages are cleared when the view is destroyed.
 */
package cn.cyvorio.reader.modules.main.daily;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.scale.ShakeAnimations;
import cn.cyvorio.reader.scale.ViewScaler;
import cn.cyvorio.reader.base.model.CountResult;
import cn.cyvorio.reader.base.model.TaskCenter;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.FriendNotifier;
import cn.cyvorio.reader.modules.main.dialog.AcquisitionCoinDialog;
import cn.cyvorio.reader.stats.AnalyticsUtil;
import cn.cyvorio.reader.widgets.BaseDialog;
import cn.cyvorio.reader.widgets.DNAProgressBar;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.utils.DisplayUtils;

@Scene("daily_task")
public class DailyTaskFragment extends BaseDialog implements View.OnClickListener {
    private static final String TAG = DailyTaskFragment.class.getSimpleName();

    /**
     * These action codes are passed to loadData and switched on in onProcess and onGet, so each
     * code needs a case in both.
     */
    private static final int ACTION_DAILY_TASK = 1; // 获取日常任务列表数据
    private static final int ACTION_RECEIVE_BOX = 2; // 领取宝箱
    private static final int ACTION_RECEIVE_POINT = 6; // 领取爱心

    /**
     * Message codes for mHandler. Each one hides one box's reward popup.
     */
    private static final int MESSAGE_CENTER_BOX_COIN_DISMISS = 1001;
    private static final int MESSAGE_RIGHT_BOX_COIN_DISMISS = 1002;

    @AttachViewId(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @AttachViewId(R.id.rootView)
    RelativeLayout mRlRoot;
    @AttachViewId(R.id.rl_root_parent)
    RelativeLayout mRlRootParentView;
    @AttachViewId(R.id.iv_task_love_animation_view)
    private ImageView mTaskLoveAnimationView;

    private TaskCenter mInfo;
    private DailyTaskAdapter mAdapter;
    private View mHeadView;
    private ImageView mHeadLoveIcon;
    private DNAProgressBar mHeadDNAprogress;
    private TextView mHeadCountCenter, mHeadCountRight, mHeadLoveCount;
    private ImageView mHeadBoxCenter, mHeadBoxRight;
    private View mHeadBoxCoinCenter, mHeadBoxCoinRight;
    private AcquisitionCoinDialog mAcquisitionCoinAnimationDialog;

    /**
     * onClick sends these messages with a 2000 ms delay. Repeated taps queue extra messages, and
     * each one only sets the popup to GONE again.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_CENTER_BOX_COIN_DISMISS:
                    mHeadBoxCoinCenter.setVisibility(View.GONE);
                    break;
                case MESSAGE_RIGHT_BOX_COIN_DISMISS:
                    mHeadBoxCoinRight.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.fragment_daily_task, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        initView();
        // The dataType argument 2 is used the same way for every loadData call.
        loadData(ACTION_DAILY_TASK, 2);
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        Logger.debug(TAG, "  setVisibleToUser:" + visible + " mAdapter:" + mAdapter);
        // mAdapter is assigned only in initView, so this check skips the reload before the views
        // exist.
        if (visible && mAdapter != null) {
            loadData(ACTION_DAILY_TASK, 2);
        }
    }

    private void testData() {
        mInfo = new TaskCenter();
        mInfo.loadSampleTasks();
        refreshData();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_root_parent: //跟布局的点击事件
                // A tap on the dimmed backdrop closes the dialog when no coin dialog has been
                // created, or when isDetached returns false for it.
                if (mAcquisitionCoinAnimationDialog == null || !mAcquisitionCoinAnimationDialog.isDetached()) {
                    finish();
                }
                break;
            case R.id.iv_box_center:
                // The tag is the TaskReward that refreshData stores on this view when it attaches
                // the click listener.
                final TaskCenter.TaskReward boxCenter = (TaskCenter.TaskReward) v.getTag();
                // GO shows the box's reward popup for 2 seconds. GET claims the box by its boxId.
                // Any other status does nothing.
                switch (boxCenter.status) {
                    case TASK_STATUS_GO: {
                        // 未完成 点击出现宝箱内的任务奖励
                        AnalyticsUtil.onEvent("b_task_firstBox_click");
                        mHeadBoxCoinCenter.setVisibility(View.VISIBLE);
                        mHandler.sendEmptyMessageDelayed(MESSAGE_CENTER_BOX_COIN_DISMISS, 2000);
                        break;
                    }
                    case TASK_STATUS_GET: { // 已完成 点击领取宝箱
                        AnalyticsUtil.onEvent("b_task_firstBox_get");
                        loadData(ACTION_RECEIVE_BOX, 2, boxCenter.boxId);
                        break;
                    }
                }
                break;
            case R.id.iv_box_right:
                final TaskCenter.TaskReward boxRight = (TaskCenter.TaskReward) v.getTag();
                switch (boxRight.status) {
                    case TASK_STATUS_GO: {
                        // 未完成 点击出现宝箱内的任务奖励
                        AnalyticsUtil.onEvent("b_task_secondBox_click");
                        mHeadBoxCoinRight.setVisibility(View.VISIBLE);
                        mHandler.sendEmptyMessageDelayed(MESSAGE_RIGHT_BOX_COIN_DISMISS, 2000);
                        break;
                    }
                    case TASK_STATUS_GET: { //已完成 点击领取宝箱
                        AnalyticsUtil.onEvent("b_task_secondBox_get");
                        loadData(ACTION_RECEIVE_BOX, 2, boxRight.boxId);
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"scene_readingPlanList"};
    }

    /**
     * Each action builds its URL from ApiRequestBuilder and runs HttpTask with an empty object of
     * the result type it expects: TaskCenter, CountResult or a plain Response. An action code with
     * no case returns null.
     */
    @Override
    public Response onProcess(int actionType, int dataType, Object... params) {
        Response response = null;
        String url = null;
        switch (actionType) {
            case ACTION_DAILY_TASK:
                url = ApiRequestBuilder.getDailyTaskUrl();
                response = new HttpTask<>().execute(url, new TaskCenter());
                break;
            case ACTION_RECEIVE_BOX: // 领取宝箱 调用任务发放接口
                // params[0] is the boxId passed from onClick, so it must be a String.
                url = ApiRequestBuilder.getReceiveBoxUrl((String) params[0]);
                response = new HttpTask<>().execute(url, new CountResult());
                break;
            case ACTION_RECEIVE_POINT:
                // The params arrive as info.type then info.categoryId from the task click
                // listener. Both casts depend on that order.
                url = ApiRequestBuilder.getReceivePointUrl((int) params[0], (String) params[1]);
                response = new HttpTask<>().execute(url, new Response());
                break;
        }
        return response;
    }


    @Override
    public void onGet(int actionType, int entityType, Response result, Object... params) {
        super.onGet(actionType, entityType, result, params);
        switch (actionType) {
            case ACTION_DAILY_TASK:
                mInfo = (TaskCenter) result;
                refreshData();
                break;
            case ACTION_RECEIVE_BOX: //领取宝箱之后 刷新页面
                // The coin dialog shows the count returned by the box claim.
                showAcquisitionCoinAnimationDialog(((CountResult) result).count);
                FriendNotifier.notifyCoinChanged(this);
                loadData(ACTION_DAILY_TASK, 2);
                break;
            case ACTION_RECEIVE_POINT:
                FriendNotifier.notifyCoinChanged(this);
                loadData(ACTION_DAILY_TASK, 2);
                break;
        }
    }

    @Override
    public void onFail(int actionType, int entityType, Response result, Object... params) {
        super.onFail(actionType, entityType, result, params);
    }

    /**
     * initHeadView has to run first, because mHeadView is attached as the adapter header at the
     * end of this method.
     */
    private void initView() {
        initHeadView();
        ViewScaler.applyScale(mRlRoot, 0.81333333f, 1.6065574f);

        mRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_black_60));

        mRlRootParentView.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new DailyTaskAdapter(R.layout.item_daily_task_view, null);
        mRecyclerView.setAdapter(mAdapter);

        // A tap on a GO task opens it with its read type, category and package name. A tap on a
        // GET task sends an analytics event, claims the points by type and category, and flies a
        // heart to the header. Other statuses are ignored.
        mAdapter.setOnTaskClickListener(new DailyTaskAdapter.TaskClickListener() {
            @Override
            public void onTaskClick(TaskCenter.Task info, View view, View loveCountView) {
                Logger.debug(TAG, info.taskName);

                switch (info.status) {
                    case TASK_STATUS_GO:
                        getUIFragmentHelper().openTask(info.readType, info.categoryId, info.famousPackageName);
                        break;
                    case TASK_STATUS_GET:
                        switchUmengType(info.type);
                        loadData(ACTION_RECEIVE_POINT, 2, info.type, info.categoryId);

                        // The heart animation starts right away and does not wait for the claim
                        // response.
                        getLoveAnimation(loveCountView);
                        break;
                }
            }
        });

        mAdapter.setHeaderView(mHeadView);
    }

    /**
     * Maps task type codes 1 to 7 to analytics event names. Any other code sends no event.
     */
    private void switchUmengType(int type) {
        switch (type) {
            case 1:
                AnalyticsUtil.onEvent("b_taskCont_sign_in_done"); //每日登录
                break;
            case 2:
                AnalyticsUtil.onEvent("b_taskCont_tryRead_done"); //体验课程
                break;
            case 3:
                AnalyticsUtil.onEvent("b_taskCont_oneBook_done"); //完读1本
                break;
            case 4:
                AnalyticsUtil.onEvent("b_taskCont_share_done"); //分享绘本
                break;
            case 5:
                AnalyticsUtil.onEvent("b_taskCont_payBook_done"); //兑换书籍
                break;
            case 6:
                AnalyticsUtil.onEvent("b_taskCont_threeBook_done"); //完读3本
                break;
            case 7:
                AnalyticsUtil.onEvent("b_taskCont_outTrain_done"); //课外精读
                break;
        }
    }

    private void initHeadView() {
        // Inflated with a null parent so it can be attached later as the adapter header.
        mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.head_daily_task_view, null);

        mHeadLoveIcon = (ImageView) mHeadView.findViewById(R.id.iv_love);
        mHeadDNAprogress = (DNAProgressBar) mHeadView.findViewById(R.id.pb_dna_progress);
        mHeadCountCenter = (TextView) mHeadView.findViewById(R.id.tv_count_center);
        mHeadCountRight = (TextView) mHeadView.findViewById(R.id.tv_count_right);
        mHeadLoveCount = (TextView) mHeadView.findViewById(R.id.tv_head_love_count);
        mHeadBoxCenter = (ImageView) mHeadView.findViewById(R.id.iv_box_center);
        mHeadBoxRight = (ImageView) mHeadView.findViewById(R.id.iv_box_right);
        mHeadBoxCoinCenter = mHeadView.findViewById(R.id.rl_coin_center);
        mHeadBoxCoinRight = mHeadView.findViewById(R.id.rl_coin_right);
    }

    /**
     * Does nothing while mInfo is null. The header is filled only when the box list has at least
     * two entries: index 0 is the center box and index 1 is the right box. The right box's num is
     * the bar maximum, so the bar fills up to the second box's threshold.
     */
    private void refreshData() {

        int closedBoxIcon = R.drawable.reading_daily_task_box_icon;
        int openIcon = R.drawable.reading_daily_task_box_open_icon;

        if (mInfo != null) {
            mAdapter.replaceData(mInfo.taskList);

            if (mInfo.taskBox.list.size() >= 2) {
                TaskCenter.TaskReward boxCenter = mInfo.taskBox.list.get(0);
                TaskCenter.TaskReward boxRight = mInfo.taskBox.list.get(1);

                mHeadCountCenter.setText("" + boxCenter.num);
                mHeadCountRight.setText("" + boxRight.num);
                mHeadLoveCount.setText("" + mInfo.taskBox.userPoint);

                mHeadDNAprogress.setMax(boxRight.num * 1f);
                // 爱心数较少时加一点偏移量
                mHeadDNAprogress.setProgress(mInfo.taskBox.userPoint < 10 ?
                        mInfo.taskBox.userPoint + 3 : mInfo.taskBox.userPoint * 1f);

                // The open icon is used only for OVER. Every other status shows the closed box.
                mHeadBoxCenter.setImageResource(boxCenter.status == TaskCenter.TaskStatus.TASK_STATUS_OVER ? openIcon : closedBoxIcon);
                mHeadBoxRight.setImageResource(boxRight.status == TaskCenter.TaskStatus.TASK_STATUS_OVER ? openIcon : closedBoxIcon);

                // A box shakes only when it is claimable and the points reach its threshold. For
                // example, 20 points with num 20 and status GET shakes, while 19 points does not.
                if (mInfo.taskBox.userPoint >= boxCenter.num && boxCenter.status == TaskCenter.TaskStatus.TASK_STATUS_GET) {
                    startBoxShakeAnim(mHeadBoxCenter);
                }
                if (mInfo.taskBox.userPoint >= boxRight.num && boxRight.status == TaskCenter.TaskStatus.TASK_STATUS_GET) {
                    startBoxShakeAnim(mHeadBoxRight);
                }

                // onClick reads this tag to decide between showing the popup and claiming the box.
                mHeadBoxCenter.setTag(boxCenter);
                mHeadBoxCenter.setOnClickListener(this);

                mHeadBoxRight.setTag(boxRight);
                mHeadBoxRight.setOnClickListener(this);
            }

        }
    }


    /**
     * Creates a new coin dialog on each claim and keeps it in the field that the backdrop click
     * checks. Back key and outside touches are blocked, so the dialog's own button, which calls
     * dismiss, is the way out.
     */
    private void showAcquisitionCoinAnimationDialog(int count) {
        mAcquisitionCoinAnimationDialog = (AcquisitionCoinDialog) createCenterDialog(getActivity(),
                AcquisitionCoinDialog.class, 0);
        mAcquisitionCoinAnimationDialog.showReward(count, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAcquisitionCoinAnimationDialog.dismiss();
            }
        });
        mAcquisitionCoinAnimationDialog.setBackKeyBlocked(true);
        mAcquisitionCoinAnimationDialog.setAnimationType(TransitionAnim.ANIM_NONE);
        mAcquisitionCoinAnimationDialog.setCanceledOnTouchOutside(false);
        mAcquisitionCoinAnimationDialog.show(null);
    }

    /**
     * Moves the heart image from the tapped reward count to the header heart icon, then bounces
     * that icon. Both positions come from ViewScaler. Nothing happens when v is null.
     */
    private void getLoveAnimation(View v) {
        if (v != null) {
            mTaskLoveAnimationView.setVisibility(View.VISIBLE);
            //按钮view的位置
            final int btnViewX = ViewScaler.getViewX(v);
            final int btnViewY = ViewScaler.getViewY(v);
            //头部爱心View的位置
            int endX = ViewScaler.getViewX(mHeadLoveIcon);
            int endY = ViewScaler.getViewY(mHeadLoveIcon);
            int loveWidth = mTaskLoveAnimationView.getMeasuredWidth();
            int loveHeight = mTaskLoveAnimationView.getMeasuredHeight();
            // 先把动画view的位置摆好，调整到按钮爱心的位置
            mTaskLoveAnimationView.setX(btnViewX);
            mTaskLoveAnimationView.setY(btnViewY - ViewScaler.getStatusBarHeight());
            // A zero-duration step sets the start scale to the measured size divided by 26 by 21
            // dp, with alpha 1. Passing a null listener clears the previous run's end listener, so
            // this instant step does not fire it.
            ViewPropertyAnimator.animate(mTaskLoveAnimationView)
                    .scaleX(loveWidth * 1.0f / DisplayUtils.dpToPxByAppContext(26))
                    .scaleY(loveHeight * 1.0f / DisplayUtils.dpToPxByAppContext(21))
                    .setListener((Animator.AnimatorListener) null).alpha(1f).setDuration(0).start();

            // When the header icon's x reads 0, the end point falls back to the button's x and the
            // list's y.
            if (endX == 0) { //如果没有取到位置 那就用按钮的x和列表的y
                endX = btnViewX;
                endY = ViewScaler.getViewY(mRecyclerView);
            }
            // The offset is the target minus the button, plus half the gap between 26 dp and the
            // measured size. With target x 300, button x 100, 26 dp as 78 px and width 60, this
            // gives 200 + 9 = 209.
            int moveToX = endX - btnViewX + (DisplayUtils.dpToPxByAppContext(26) - loveWidth) / 2;
            int moveToY = endY - btnViewY + (DisplayUtils.dpToPxByAppContext(21) - loveHeight) / 2;
            Logger.debug(TAG, "  btnViewX:" + btnViewX + " btnViewY:" + btnViewY
                    + "  endX:" + endX + "  endY:" + endY);
            Logger.debug(TAG, "  loveWidth:" + loveWidth + " loveHeight:" + loveHeight);

            // The end scale is the inverse of the start scale, so the image ends at 26 by 21 dp
            // after 500 ms. translationXBy and translationYBy add to the current translation.
            ViewPropertyAnimator.animate(mTaskLoveAnimationView).alpha(1F)
                    .scaleX(DisplayUtils.dpToPxByAppContext(26) * 1.0f / loveWidth)
                    .scaleY(DisplayUtils.dpToPxByAppContext(21) * 1.0f / loveHeight)
                    .translationXBy(moveToX).translationYBy(moveToY).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // The moving heart is hidden first, then the header icon's bounce starts.
                    mTaskLoveAnimationView.setVisibility(View.GONE);

                    startLoveScalaAnimation(mHeadLoveIcon);
                }
            }).start();
        }
    }

    public void startBoxShakeAnim(View v) {
        ObjectAnimator shakeAnimation = ShakeAnimations.shakeAnimation(v, 3);
        // With a repeat count of 4, the shake plays five times in total.
        shakeAnimation.setRepeatCount(4);
        shakeAnimation.start();
    }




    /**
     * Grows the view to 108% around its bottom-right corner (pivot 1.0 of its own size) with a
     * bounce over 1000 ms. A repeat count of 2 makes it play three times, and it returns to normal
     * size afterwards.
     */
    public void startLoveScalaAnimation(View v) {
        float scaleTo = 1.08f;

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, scaleTo, 1.0f, scaleTo, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setInterpolator(new BounceInterpolator());
        scaleAnimation.setRepeatCount(2);
        v.startAnimation(scaleAnimation);

    }
}
