/*
 * Hosts the main scene: a two-tab bar swaps a container between a reading-plan list and a personal
 * zone fragment, and a quick-read button shows a looping Lottie book animation. On view creation
 * it subscribes to the config, share, user and action-event notifiers, and onDestroyImpl removes
 * them again. On a user's first visit it also chains two guide masks. Config changes store
 * dailyType, which decides which dialog a quick-read tap opens. "action_load_reading_plan"
 * broadcasts carry the daily status that picks the animation. Guide and timing state live in
 * preferences, keyed by a constant plus the user name.
 */
package cn.cyvorio.reader.modules.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.UserInfo;
import cn.cyvorio.reader.base.utils.AppUpdateManager;
import cn.cyvorio.reader.base.utils.AppUtils;
import cn.cyvorio.reader.base.utils.DateUtils;
import cn.cyvorio.reader.base.utils.GuideMaskBuilder;
import cn.cyvorio.reader.modules.main.daily.DailyTaskFragment;
import cn.cyvorio.reader.modules.main.readingplan.ReadingPlanGuide;
import cn.cyvorio.reader.modules.main.readingplan.ReadingPlanListFragment;
import cn.cyvorio.reader.modules.main.today.TodayReadingFragment;
import cn.cyvorio.reader.modules.main.worldfamous.WorldFamousListFragment;
import cn.cyvorio.reader.modules.zone.MyZoneFragment;
import cn.cyvorio.reader.scale.ReaderStatHelper;
import cn.cyvorio.reader.account.AccountService;
import cn.cyvorio.reader.account.UserChangeListener;
import cn.cyvorio.reader.config.ConfigListener;
import cn.cyvorio.reader.config.ConfigService;
import cn.cyvorio.reader.stats.AnalyticsUtil;
import cn.cyvorio.reader.version.VersionChecker;
import cn.cyvorio.reader.widgets.BaseDialog;
import cn.sharesdk.framework.Platform;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.app.transition.TransitionHelper;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.service.event.EventListener;
import com.solsabex.framework.service.event.ListenerChain;
import com.solsabex.framework.utils.PrefsHelper;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;

import java.util.HashMap;

@Scene("scene_main")
public class MainFragment extends BaseSceneFragment implements View.OnClickListener {

    @SystemService("service_share")
    private ShareService mShareService;
    @SystemService("action_event_srv")
    private ListenerChain mActionService;
    @SystemService("login_srv")
    private AccountService mLoginService;
    @SystemService("upgrade_srv")
    private VersionChecker mUpgradeService;
    @SystemService("service_config")
    private ConfigService mConfigService;

    @AttachViewId(R.id.ll_reading_recommend)
    LinearLayout mLLReadingRecommend;
    @AttachViewId(R.id.ll_famous_world)
    LinearLayout mLlFamousWorld;
    @AttachViewId(R.id.fl_quick_read)
    FrameLayout mFlQuickRead;
    @AttachViewId(R.id.lav_todayreading)
    LottieAnimationView mLottieAnimationView;
    @AttachViewId(R.id.iv_book_shelf_blank)
    ImageView mIvBookShelfBlank;
    @AttachViewId(R.id.iv_todayreading_tag)
    ImageView mIvTodayReadingTag;

    private ReadingPlanListFragment mReadingPlanListFragment;
    private WorldFamousListFragment mWorldFamousFragment;
    private MyZoneFragment mMyZoneFragment;

    /**
     * Last dailyReadStatus received while dailyType is not "B", or -1 before any arrives. Opening
     * the today-reading dialog resets the animation to state 3 unless this is 1.
     */
    private int mCurrentDailyStatus = -1;
    /**
     * Last dailyTaskStatus received while dailyType is "B"; it only selects the animation.
     */
    private int mDailyTaskStatus = -1;
    /**
     * Copied from the config on every config change. It stays null until the first change, and
     * null sends quick-read taps to the today-reading dialog because "B".equalsIgnoreCase(null) is
     * false.
     */
    private String dailyType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return mInflater.inflate(R.layout.layout_main, null, false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The config and share services are null-checked before their listeners are added, but the
        // login and action services below are used directly.
        if(mConfigService != null){
            mConfigService.getNotifier().addListener(mConfigChangeListener);
        }
        if (mShareService != null) {
            mShareService.getNotifier().addListener(mShareListener);
        }
        // Created before the user listener is added, because onLogin calls setEnabled on this
        // helper.
        mUpgradHelper = new AppUpdateManager(this);
        loadConfig();
        mLoginService.getUserNotifier().addListener(mUserStateChangeListener);

        // Each tab fragment is created once here and reused by every later replaceFragment. The
        // reading-plan list goes in first, and its tab is marked selected to match.
        mReadingPlanListFragment = (ReadingPlanListFragment) BaseUIFragment.newFragment(getContext(),ReadingPlanListFragment.class);
        mWorldFamousFragment = (WorldFamousListFragment) BaseUIFragment.newFragment(getContext(), WorldFamousListFragment.class);
        mMyZoneFragment = (MyZoneFragment) BaseUIFragment.newFragment(getContext(), MyZoneFragment.class);
        getUIFragmentHelper().replaceFragment(R.id.fl_main_scences, mReadingPlanListFragment);

        mLLReadingRecommend.setOnClickListener(this);
        mLlFamousWorld.setOnClickListener(this);
        mFlQuickRead.setOnClickListener(this);
        mLLReadingRecommend.setSelected(true);

        mLottieAnimationView.setScale(0.5f);
        // The main-guide flag defaults to true, so a user with no stored value sees the guides.
        // Only dismissing the second guide sets it to false. Posting to mFlQuickRead defers the
        // guide to a later message on the view's queue, after the rest of this setup runs.
        if (PrefsHelper.getBoolean(SP_MAIN_GUIDE + AppUtils.getUserName(),true)) {
            mFlQuickRead.post(new Runnable() {
                @Override
                public void run() {
                    showFirstGuider();
                }
            });
        }
        mActionService.addListener(mActionInterceptor);
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Until isInited() is true, visibility changes only reach the base class; after that they
        // play or pause the book animation.
        if (isInited()) {
            if (isVisibleToUser) {
                mLottieAnimationView.playAnimation();
            } else {
                mLottieAnimationView.pauseAnimation();
            }
        }
    }

    /**
     * 处理事件
     */
    private EventListener mActionInterceptor = new EventListener() {
        @Override
        public boolean onEvent(String action, Bundle bundle) {
            // Every action event is passed to ReaderStatHelper, and its boolean result is returned
            // to the listener chain.
            return ReaderStatHelper.handleEvent(MainFragment.this, action, bundle);
        }
    };

    /**
     * 分享回调
     */
    private ShareListener mShareListener = new ShareListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data, String tag) {
            Log.i("dev", "MainFragment onComplete 111");
            // Only shares tagged "share_tag_unity" start a load. It reads this user's stored
            // category id and requests action 344865, and onGet turns that action's result into a
            // stats report.
            if ("share_tag_unity".equals(tag)) {
                String categoryId = PrefsHelper.getString("unity_category_id" + AppUtils.getUserName());
                Log.i("dev", "MainFragment onComplete 222 cid=" + categoryId);
                loadData(344865, 2, categoryId, 1);
            }
        }
    };

    /**
     * 加载配置回调
     */
    private ConfigListener mConfigChangeListener = new ConfigListener() {
        @Override
        public void onConfigChanged() {
            // A logged-in user whose base info is incomplete goes to the nickname scene, and the
            // version check is skipped. A later "action_set_user_info_finish" broadcast to
            // onFriendsDataChange runs that check.
            if (!mConfigService.getConfig().completeBaseInfo && !AppUtils.isGuest()) {
                getUIFragmentHelper().showScene("scene_set_nick_name", null);
            } else {
                //检查升级
                mUpgradeService.checkVersion(true, null);
            }
            dailyType = mConfigService.getConfig().dailyType;
        }
    };

    @Override
    public void onGet(int action, int resultType, Response response, Object... values) {
        super.onGet(action, resultType, response, values);
        if (action == 344865) {
            Log.i("dev", "MainFragment onGet cid");
            ReaderStatHelper.reportStats(ReaderStatHelper.buildStats());
        }
    }

    /**
     * 获取全局配置
     */
    private boolean mIsLoadConfig = true;

    private void loadConfig() {
        if (mConfigService == null) {
            return ;
        }
        // Refreshes at most once each time the flag is true; the result arrives through
        // mConfigChangeListener.
        if(mIsLoadConfig){
            mConfigService.refresh();
            mIsLoadConfig = false;
        }
    }

    /**
     * The last state passed to playTodayBook, which the second guide's dismissal replays; it stays
     * 3 until the first call.
     */
    private int todayBookState = 3;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_reading_recommend:
                mLLReadingRecommend.setSelected(true);
                mLlFamousWorld.setSelected(false);
                getUIFragmentHelper().replaceFragment(R.id.fl_main_scences,mReadingPlanListFragment);
                break;
            case R.id.ll_famous_world:
                switchoverZoneFragment();
                break;
            case R.id.fl_quick_read:
                AnalyticsUtil.onEvent("b_main_read");
                if(AppUtils.isGuest()){
                    // Guests get a login prompt unless the stored zone-login-view flag is true. A
                    // guest never opens either daily dialog.
                    boolean visible = PrefsHelper.getBoolean("boolean_myzone_login_view_visible", false);
                    if (!visible) {
                        getUIFragmentHelper().showMessage("登录之后, 小象可以为你定制课程,更可以获得:100+本免费故事", (TransitionHelper.Options) null);
                    }
                }else {
                    // dailyType "B", in any case, opens the daily-task dialog, which closes on an
                    // outside touch. Any other value, null included, opens the today-reading
                    // dialog.
                    if ("B".equalsIgnoreCase(dailyType)) {
                        DailyTaskFragment dailyTaskFragment = (DailyTaskFragment) BaseDialog.createCenterDialog(getActivity(), DailyTaskFragment.class, 0);
                        dailyTaskFragment.setAnimStyle(TransitionHelper.AnimStyle.STYLE_DROP);
                        dailyTaskFragment.setCanceledOnTouchOutside(true);
                        dailyTaskFragment.show(this);
                    } else{
                        TodayReadingFragment todayReadingFragment = (TodayReadingFragment) BaseDialog.createCenterDialog(getActivity(), TodayReadingFragment.class, 0);
                        todayReadingFragment.setAnimStyle(TransitionHelper.AnimStyle.STYLE_DROP);
                        todayReadingFragment.show(this);
                        // The animation resets to state 3 unless the last daily read status was 1.
                        // The initial -1 also resets it.
                        if (mCurrentDailyStatus!=1){
                            playTodayBook(3);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Selects the zone tab, clears the reading-plan tab and swaps the zone fragment into the
     * shared container; the famous-world case in onClick calls it.
     */
    public void switchoverZoneFragment(){
        mLlFamousWorld.setSelected(true);
        mLLReadingRecommend.setSelected(false);
        getUIFragmentHelper().replaceFragment(R.id.fl_main_scences, mMyZoneFragment);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (mActionService != null) {
            mActionService.removeListener(mActionInterceptor);
        }
        if (mShareService != null) {
            mShareService.getNotifier().removeListener(mShareListener);
        }
        mLoginService.getUserNotifier().removeListener(mUserStateChangeListener);
        mConfigService.getNotifier().removeListener(mConfigChangeListener);
        // Releases the update helper created in onViewCreatedImpl.
        mUpgradHelper.unregister();

    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");
        if (TextUtils.equals(action, "cn.cyvorio.reader.action_set_user_info_finish")) {   // 检查升级
            mUpgradeService.checkVersion(true, null);
        }
        if (TextUtils.equals(action,"action_load_reading_plan")){
            // In "B" mode a dailyTaskStatus of 1, 2 or 3 is played as it is, and a missing extra
            // counts as 3. Any other value leaves the current animation alone.
            if ("B".equalsIgnoreCase(dailyType)){
                mDailyTaskStatus = intent.getIntExtra("dailyTaskStatus", 3);
                switch (mDailyTaskStatus){
                    case 1:
                        playTodayBook(1);
                        break;
                    case 2:
                        playTodayBook(2);
                        break;
                    case 3:
                        playTodayBook(3);
                        break;
                }
            }else {
                // In the other mode a missing dailyReadStatus also counts as 3, and the value is
                // kept for the quick-read check in onClick.
                mCurrentDailyStatus = intent.getIntExtra("dailyReadStatus", 3);
                switch (mCurrentDailyStatus) {
                    case 1:
                        playTodayBook(mCurrentDailyStatus);
                        break;
                    case 2:
                        // State 2 plays at most once per day span. If daysBetween(stored time,
                        // now) is above 0, state 2 plays and the stored time becomes now;
                        // otherwise state 3 plays. Example: with a stored count of 1 day, state 2
                        // plays; a second broadcast soon after gets 0 and plays state 3.
                        long time = PrefsHelper.getLong(SP_STATUS_RECOMMEND+AppUtils.getUserName());
                        long subTime = DateUtils.daysBetween(time, System.currentTimeMillis());
                        if (subTime>0L){
                            playTodayBook(mCurrentDailyStatus);
                            PrefsHelper.putLong(SP_STATUS_RECOMMEND+AppUtils.getUserName(),System.currentTimeMillis());
                        }else {
                            playTodayBook(3);
                        }
                        break;
                    case 3:
                        playTodayBook(3);
                        break;
                }

            }

            // The shelf guide appears at most once per user. The flag is written before the mask
            // is shown, so a repeated broadcast with isFirstReading true skips it.
            boolean isFirstReading = intent.getBooleanExtra("isFirstReading",false);
            if (isFirstReading){
                //显示书架引导页面
                if (!PrefsHelper.getBoolean(SP_FIRST_READ + AppUtils.getUserName(),false)) {
                    PrefsHelper.putBoolean(SP_FIRST_READ + AppUtils.getUserName(),true);
                    new GuideMaskBuilder(getActivity())
                            .setTargetView(mIvBookShelfBlank)
                            .setMaskAlpha(180)
                            .setClickThrough(true)
                            .addItem(new ReadingPlanGuide())
                            .show(this);
                }
            }

        }
    }

    private void playTodayBook(final int todayBookState) {
        // The requested state is saved even while the main guide is pending, so dismissing the
        // second guide can replay it.
        this.todayBookState = todayBookState;
        // While the main-guide flag is true, state 3 is always loaded. For example, a request for
        // 1 during the guides loads book_3.json.
        int finalState  = PrefsHelper.getBoolean(SP_MAIN_GUIDE + AppUtils.getUserName(),true) ? 3 : todayBookState;
        mLottieAnimationView.setImageAssetsFolder("lottie/todaybook/images");
        // Loads "lottie/todaybook/book_<state>.json" asynchronously, so states 1 to 3 map to
        // book_1 to book_3. The callback sets the composition to loop and starts playback.
        LottieComposition.Factory.fromAssetFileName(getActivity(), "lottie/todaybook/book_"+finalState+".json", new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(@Nullable LottieComposition composition) {
                mLottieAnimationView.loop(true);
                mLottieAnimationView.setComposition(composition);
                mLottieAnimationView.playAnimation();
            }
        });
    }

    private static final String SP_MAIN_GUIDE = "sp_main_guide";
    private static final String SP_FIRST_READ ="sp_first_read";
    private static final String SP_STATUS_RECOMMEND="sp_status_recommend";

    /**
     * First guide step: a full-screen FirstGuide with no target view and a circular highlight.
     * Dismissing it opens the second guide, so the two always run in order.
     */
    private void showFirstGuider() {
        new GuideMaskBuilder(getActivity())
                .setTargetView(null)
                .setMaskAlpha(180)
                .setClickThrough(true)
                .setHighlightCircle(true)
                .addItem(new FirstGuide())
                .setListener(new GuideMaskBuilder.GuideListener() {
                    @Override
                    public void onShow(String guidKey) {

                    }

                    @Override
                    public void onDismiss(String guidKey) {
                        showSecondGuider();
                    }
                },null)
                .show(this);
    }

    /**
     * Second guide step: it targets the quick-read button with mask shape 1. Dismissing it clears
     * this user's main-guide flag and replays the saved book state, which playTodayBook now loads
     * without forcing 3.
     */
    private void showSecondGuider() {
        new GuideMaskBuilder(getActivity())
                .setTargetView(mFlQuickRead)
                .setMaskAlpha(180)
                .setClickThrough(true)
                .setMaskShape(1)
                .addItem(new SecondGuide())
                .setListener(new GuideMaskBuilder.GuideListener() {
                    @Override
                    public void onShow(String guidKey) {

                    }

                    @Override
                    public void onDismiss(String guidKey) {
                        PrefsHelper.putBoolean(SP_MAIN_GUIDE+AppUtils.getUserName(), false);
                        playTodayBook(todayBookState);
                    }
                },null)
                .show(this);
    }

    private AppUpdateManager mUpgradHelper;

    /**
     * 用户信息变更回调
     */
    private UserChangeListener mUserStateChangeListener = new UserChangeListener() {
        @Override
        public void onLogin(UserInfo user) {
            // Login enables the update helper and sets the config flag again, but config is not
            // refreshed here.
            mUpgradHelper.setEnabled(true);
            mIsLoadConfig = true;
        }

        @Override
        public void onLogout(UserInfo user) {
        }
    };

}
