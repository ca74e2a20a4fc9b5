/*
 * Shows the user's personal zone. Guests see a login-prompt overlay and no profile data is loaded
 * for them. Signed-in users trigger an ACTION_USER_INFO request, whose UserProfile is stored in
 * mUserInfo and drawn by RefreshData: name, level, stars, progress, counts and avatar. The upgrade
 * button branches on that profile, either sending an ACTION_DIRECT_UPGRADE request, showing a hint
 * or opening the level exam. The profile is fetched again after a direct upgrade and whenever a
 * friend broadcast reports a change to user info, level or stars. A preference flag records
 * whether the login overlay is showing and is reset when the view is destroyed.
 */
package cn.cyvorio.reader.modules.zone;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.account.AccountService;
import cn.cyvorio.reader.stats.AnalyticsUtil;
import cn.cyvorio.reader.base.model.UserProfile;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.AppUtils;
import cn.cyvorio.reader.base.utils.FriendNotifier;
import cn.cyvorio.reader.widgets.CircleImageTarget;
import cn.cyvorio.reader.widgets.ColorProgressBar;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsHelper;
import com.solsabex.framework.utils.ToastUtils;

@Scene("scene_my_zone")
public class MyZoneFragment extends BaseSceneFragment implements View.OnClickListener {
    private static final String TAG = MyZoneFragment.class.getName();

    @AttachViewId(R.id.iv_back)
    View mBack;
    @AttachViewId(R.id.tv_user_level)
    TextView mUserLevel;
    @AttachViewId(R.id.view_setting)
    View mBtnSetting;
    @AttachViewId(R.id.btn_ok)
    View mDialogOk;
    @AttachViewId(R.id.tv_user_name)
    TextView mUserName;
    /**
     * The last profile from ACTION_USER_INFO. It is null until the first load succeeds, and while
     * it is null the upgrade button does nothing.
     */
    public UserProfile mUserInfo;

    @SystemService("login_srv")
    private AccountService mLoginService;

    @AttachViewId(R.id.rl_study_efficiency_parent)
    View mStudyEfficuencyParent;          //学习效率条目
    @AttachViewId(R.id.rl_test_parent)
    View mTestParent;                  //测试能力条目

    /**
     * The whole login-prompt overlay, made visible only for guests.
     */
    @AttachViewId(R.id.rl_hint_login_view)
    View mRlHintLoginView;           //提示登陆的浮层总控件

    @AttachViewId(R.id.pb_user_level)
    ColorProgressBar mUserLevelProgress;
    @AttachViewId(R.id.tv_star_my)
    TextView mUserStar;       //我的星星数
    @AttachViewId(R.id.tv_star_sum)
    TextView mSumStar;         //总星星数
    @AttachViewId(R.id.iv_user_face)
    ImageView mUserFace;   //头像

    @AttachViewId(R.id.tv_upgrade)
    TextView mBtnPpgrade;  //升级状态

    @AttachViewId(R.id.iv_level_left)
    ImageView mLevelLeftIcon;
    @AttachViewId(R.id.tv_level_left)
    TextView mLevelLeft;    //当前等级
    @AttachViewId(R.id.iv_level_right)
    ImageView mLevelRightIcon;
    @AttachViewId(R.id.tv_level_right)
    TextView mLevelRight;  //下一等级



    @AttachViewId(R.id.tv_char_number)
    TextView mCharNumber;
    @AttachViewId(R.id.tv_time_number)
    TextView mTimeNumber;


    /**
     * Action codes passed to loadData and routed in both onProcess and onGet.
     */
    private static final int ACTION_USER_INFO = 1;        //用户信息获取
    private static final int ACTION_DIRECT_UPGRADE = 2;   //直接升级

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // No swipe-to-close and no transition animation for this screen.
        setSlideable(false);
        setAnimationType(TransitionAnim.ANIM_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return mInflater.inflate(R.layout.fragment_my_zone, null, false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        initView();
        if (AppUtils.isGuest()) {
            // Stores whether the overlay is showing. onDestroyViewImpl always resets it to false.
            PrefsHelper.putBoolean("boolean_myzone_login_view_visible", true);
            mRlHintLoginView.setVisibility(View.VISIBLE);
            // Only guests get listeners on the OK button and the overlay. The overlay has no case
            // in onClick, so clicks on it do nothing and do not reach the views beneath.
            mDialogOk.setOnClickListener(this);
            mRlHintLoginView.setOnClickListener(this);
        } else {
            PrefsHelper.putBoolean("boolean_myzone_login_view_visible", false);
            mRlHintLoginView.setVisibility(View.GONE);
            // Only signed-in users load the profile. Guests never fill mUserInfo.
            loadData(ACTION_USER_INFO, 2);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        PrefsHelper.putBoolean("boolean_myzone_login_view_visible", false);
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        // The only friend id this screen declares.
        return new String[]{"scene_readingPlanList"};
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_study_efficiency_parent:
                AnalyticsUtil.onEvent("b_my_efficiency");
                getUIFragmentHelper().showScene("scene_study_efficiency", (Bundle) null);
                break;
            case R.id.rl_test_parent:
                AnalyticsUtil.onEvent("b_my_ability");
                getUIFragmentHelper().showScene("scene_test_guide", (Bundle) null);
                break;
            case R.id.btn_ok:
                // Sends the guest from the overlay's OK button to the login scene.
                getUIFragmentHelper().openLoginScene(2);
                break;
            // Three cases follow. Upgraded at level 2 or below sends a direct upgrade request, for
            // example Lv2 going to Lv3. Upgraded above level 2 shows the upgrade hint. Not
            // upgraded opens the level exam scene.
            case R.id.tv_upgrade: //去测试程度
                if (mUserInfo != null) {
                    AnalyticsUtil.onEvent("b_my_level_up");
                    if (mUserInfo.upgraded) {
                        if (mUserInfo.level <= 2) {
                            loadData(ACTION_DIRECT_UPGRADE, 2);
                        } else {
                            getUIFragmentHelper().showUpgradeHint();
                        }
                    } else {
                        getUIFragmentHelper().showScene("scene_user_level_exam", (Bundle) null);
                    }
                }
                break;
            case R.id.view_setting:
                AnalyticsUtil.onEvent("b_my_setting");
                getUIFragmentHelper().showScene("scene_setting", (Bundle) null);
                break;
        }
    }

    @Override
    public void onPreAction(int action, int type) {
        super.onPreAction(action, type);
    }

    @Override
    public Response onProcess(int action, int type, Object... objects) {
        super.onProcess(action, type, objects);
        Response result = null;
        // Only the two known actions make a request. Any other action returns null.
        if (action == ACTION_USER_INFO) {
            String url = ApiRequestBuilder.getPersonMainPageUrl();
            HttpTask<UserProfile> task = new HttpTask<>();
            // The request fills a fresh UserProfile, which onGet casts back for ACTION_USER_INFO.
            result = task.get(url, new UserProfile());
        } else if (action == ACTION_DIRECT_UPGRADE) {
            String url = ApiRequestBuilder.getUpgradeQuestionUrl();
            HttpTask<Response> task = new HttpTask<>();
            result = task.get(url, new Response());
        }
        return result;
    }

    @Override
    public void onGet(int action, int type, Response result, Object... objects) {
        super.onGet(action, type, result, objects);
        if (action == ACTION_USER_INFO) {
            // The cast holds because onProcess always answers ACTION_USER_INFO with a UserProfile.
            mUserInfo = (UserProfile) result;
            RefreshData();
            //用于下级界面刷新
            FriendNotifier.notifyUserInfoChanged(this);
        } else if (action == ACTION_DIRECT_UPGRADE) {
            // The new level is computed from the profile as it was before the reload. For example,
            // level 2 shows "Lv3". The profile is then fetched again to show the real new state.
            ToastUtils.showLongToast(getActivity(), "成功升级到Lv" + (mUserInfo.level + 1));
            loadData(ACTION_USER_INFO, 2);
        }
    }


    @Override
    public void onFail(int action, int type, Response response, Object... objects) {
        super.onFail(action, type, response, objects);
    }




    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Both the user-info-change and the level-or-star-change actions trigger the same profile
        // reload. Other actions are ignored.
        String action = intent.getStringExtra("friend_action");
        if ("cn.cyvorio.reader.action_userinfochange".equals(action)) { //个人数据修改 头像 | 姓名 | 简介
            loadData(ACTION_USER_INFO, 2);
        } else if ("cn.cyvorio.reader.action_user_level_or_star_change".equals(action)) {
            loadData(ACTION_USER_INFO, 2);
        }
    }

    /**
     * Binds back, settings, the two entry rows and the upgrade button. The OK button and overlay
     * are bound only for guests, in onViewCreatedImpl.
     */
    private void initView() {
        mBack.setOnClickListener(this);
        mBtnSetting.setOnClickListener(this);
        mStudyEfficuencyParent.setOnClickListener(this);
        mTestParent.setOnClickListener(this);
        mBtnPpgrade.setOnClickListener(this);
    }

    /**
     * The upgrade label mirrors the branches in onClick: upgraded at level 2 or below shows "tap
     * to upgrade", upgraded above level 2 shows an empty label, and not upgraded shows "upgrade
     * conditions".
     */
    private void RefreshData() {
        if (mUserInfo != null) {
            if (mUserInfo.upgraded) {
                mBtnPpgrade.setText("");
                if (mUserInfo.level <= 2) {
                    mBtnPpgrade.setText("点击升级");
                }
            } else {
                mBtnPpgrade.setText("升级条件");
            }

            if(mUserInfo.upgradeSumStars!=0&&mUserInfo.upgradeSumStars!=0){
                // Integer percentage with truncation. For example, 30 of 120 stars gives 3000 /
                // 120 = 25. The zero check avoids a division by zero.
                mUserLevelProgress.setProgress(mUserInfo.userHadStars*100/mUserInfo.upgradeSumStars);
            }

            mUserName.setText(mUserInfo.userName);
            mUserLevel.setText("Lv." + mUserInfo.level);
            mLevelLeft.setText("Lv." + mUserInfo.level);
            ImageLoader.getInstance().display(mUserInfo.currentLevelImage, mLevelLeftIcon, R.drawable.read_zone_level_icon);
            ImageLoader.getInstance().display(mUserInfo.nextLevelImage, mLevelRightIcon, R.drawable.read_zone_level_icon);
            // The right-hand label is always the current level plus one, for example Lv3 shows
            // "Lv.4".
            mLevelRight.setText("Lv." + (mUserInfo.level + 1));
            mUserStar.setText("" + mUserInfo.userHadStars);
            // The two star views together read as "had/total", for example "30" and "/120".
            mSumStar.setText("/" + mUserInfo.upgradeSumStars);
            mCharNumber.setText(mUserInfo.wordCount);
            mTimeNumber.setText(mUserInfo.spendTime);
            // The avatar goes through CircleImageTarget, with the default user icon used until the
            // image loads or when it fails.
            ImageLoader.getInstance().display(mUserInfo.headPhoto, new CircleImageTarget(mUserFace, Color.parseColor("#ffcb15"), 12.0F), R.drawable.user_default_icon);
        }
    }


    @Override
    public void finish() {
        super.finish();
    }
}
