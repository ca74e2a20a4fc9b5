/*
 * Hosts an embedded game view in a scene fragment and covers it with a Spine loading animation and
 * a Lottie progress bar until two things have happened: the progress animation has ended and the
 * game has reported onLoadFinish. Whichever of these two callbacks arrives second calls showUnity,
 * which removes the Spine fragment and swaps the loading layout for the content layout. A 20
 * second timeout closes the scene if either is still pending. Lifecycle, visibility, back-key,
 * share and broadcast events become "ClientCallBack" messages sent to the game's "Main" target
 * through the provided PageView.
 */
package cn.cyvorio.reader.modules.unity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.utils.AppUtils;
import cn.cyvorio.reader.view.PageView;
import cn.cyvorio.reader.view.ViewListener;
import cn.sharesdk.framework.Platform;

import com.airbnb.lottie.LottieAnimationView;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.dd.spine.SpineApplication;
import com.dd.spine.SpineFragment;
import com.dd.spine.ViewCallback;
import com.dd.spine.ViewReadyListener;
import com.esotericsoftware.spine.Animation;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.MainThreadUtils;
import com.solsabex.framework.utils.PrefsHelper;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;

import java.util.HashMap;

@Scene("scene_unity")
public class UnityFragment extends BaseSceneFragment implements AndroidFragmentApplication.Callbacks{

    @SystemService("srv_game_provider")
    private PageView mGamePlayerProvider;

    @SystemService("service_share")
    private ShareService mShareService;

    @AttachViewId(R.id.tv_progress)
    private TextView mTvProgress;
    @AttachViewId(R.id.fl_loading)
    private RelativeLayout mLoadingLayout;
    @AttachViewId(R.id.fl_content)
    private FrameLayout mContentLayout;
    @AttachViewId(R.id.lav_progress)
    private LottieAnimationView mLottieAnimationView;

    private SpineFragment mSpineFragment;
    private SpineApplication mSpineAdapter;
    private String mSharedCategoryId;

    /**
     * Set when the Lottie progress animation ends.
     */
    private boolean isProgressLoadFinish;
    /**
     * Set when the game reports load finish; together with the flag above it gates showUnity, the
     * back key and visibility messages.
     */
    private boolean isUnityLoadFinish;

    /**
     * Fires once, 20 seconds after onCreateImpl; if either flag is still false, the user sees a
     * network-failure toast and the scene is closed.
     */
    private Handler mTimeoutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(!isProgressLoadFinish || !isUnityLoadFinish){
                ToastUtils.showLongToast(getActivity(),"哎呀，网络连接失败,请连接后重试");
                finish();
            }
        }
    };

    /**
     * 分享回调
     */
    private ShareListener mShareListener = new ShareListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data, String tag) {
            // A matching share tag sends request 344865, and
            // the response is handled in onGet.
            if("share_tag_unity".equals(tag)){
                // mSharedCategoryId comes from the fragment arguments and stays null when none
                // were given.
                loadData(344865, 2,mSharedCategoryId, 1);
            }
        }
    };



    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        // The timeout starts before any view exists, so it also covers view creation and the whole
        // load.
        mTimeoutHandler.sendEmptyMessageDelayed(0,20 * 1000);
        if(getArguments() != null){
            String unityCategoryId = getArguments().getString("unity_category_id");
            mSharedCategoryId = unityCategoryId;
            // The category id is stored per user under the key name joined with the user name, and
            // onDestroyImpl resets it to an empty string.
            PrefsHelper.putString("unity_category_id" + AppUtils.getUserName() , unityCategoryId);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.layout_unity, null);
        mContentLayout = (FrameLayout) view.findViewById(R.id.fl_content);
        // Registered here and removed in onDestroyImpl.
        mShareService.getNotifier().addListener(mShareListener);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mLottieAnimationView.setScale(0.5f);
        mLottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isProgressLoadFinish = true;
                if(isUnityLoadFinish){
                    showUnity();
                }
            }
        });
        mLottieAnimationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int lastProgress = 0;

            private float progressScale = 1.46f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Percent is the animated value × 1.46 × 100, truncated; a value of 0.25 gives
                // 36%. Values above about 0.685 would exceed 100 and are skipped, so the label
                // stays at its last value of 100 or below while the animation keeps running.
                int currProgress = (int)(((Float)animation.getAnimatedValue())*progressScale*100);
                if(currProgress != lastProgress && currProgress<=100) {
                    mTvProgress.setText(currProgress + "%");
                    lastProgress = currProgress;
                    float maxTranslationX = DisplayUtils.dpToPxByAppContext(200f);
                    // The label slides right in step with the percentage, by value × 1.46 × 200
                    // dp; at 0.25 that is 73 dp, and near 100% it is close to 200 dp.
                    mTvProgress.setTranslationX((int) (((Float) (animation.getAnimatedValue())) * maxTranslationX * progressScale));
                }
            }
        });

        // The game view is attached and sent a forced-init message right away, so it loads behind
        // the loading layout until showUnity makes the content visible.
        if(mGamePlayerProvider != null){
            mGamePlayerProvider.getListeners().addListener(mGameListener);
            mGamePlayerProvider.attachTo(mContentLayout);
            mGamePlayerProvider.showMessage("Main","ClientCallBack",AppUtils.buildForceInitJson(null));
        }
        showSpineFragment();
    }

    private ViewListener mGameListener = new ViewListener(){
        @Override
        public void onLoadFinish() {
            isUnityLoadFinish = true;
            if(isProgressLoadFinish){
                showUnity();
            }
        }
    };

    /**
     * Only the response to the share request 344865 is forwarded, telling the game that a share
     * completed.
     */
    @Override
    public void onGet(int action, int type, Response response, Object... objects) {
        super.onGet(action, type, response, objects);
        if(action == 344865 && mGamePlayerProvider != null){
            mGamePlayerProvider.showMessage("Main","ClientCallBack",AppUtils.buildShareCompleteJson());
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if(mGamePlayerProvider != null){
            mGamePlayerProvider.show();
            mGamePlayerProvider.setVisible(true);
        }
        // The activity must be a NavigateActivity; a visible message is sent only when this
        // fragment is on top of its stack.
        BaseUIFragment topFragment = (BaseUIFragment) ((NavigateActivity)getActivity()).getTopFragment();
        if(topFragment == this){
            mGamePlayerProvider.showMessage("Main","ClientCallBack",AppUtils.buildVisibleChangeJson(true));
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Pausing hides the game view and marks it invisible, the reverse of onResumeImpl.
        if(mGamePlayerProvider != null){
            mGamePlayerProvider.hide();
            mGamePlayerProvider.setVisible(false);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Pending timeout messages are removed before the handler is dropped, so the timeout
        // cannot finish an already destroyed fragment.
        mTimeoutHandler.removeCallbacksAndMessages(null);
        mTimeoutHandler = null;
        if(mGamePlayerProvider != null){
            mGamePlayerProvider.release();
            mGamePlayerProvider.getListeners().removeListener(mGameListener);
        }
        mShareService.getNotifier().removeListener(mShareListener);
        // Clears the per-user category id saved in onCreateImpl.
        PrefsHelper.putString("unity_category_id" + AppUtils.getUserName(),"");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back is consumed while either load is pending, so the user cannot leave before the
            // game appears or the timeout fires; after both are done the game decides through
            // onKey.
            if(!isUnityLoadFinish || !isProgressLoadFinish){
                return true;
            }else if(isUnityLoadFinish && isProgressLoadFinish && mGamePlayerProvider != null){
                return mGamePlayerProvider.onKey(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void exit() {

    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Visibility changes reach the game only after initialisation and game load; earlier
        // changes are dropped.
        if(isInited() && isUnityLoadFinish){
            if(mGamePlayerProvider != null){
                mGamePlayerProvider.showMessage("Main", "ClientCallBack",AppUtils.buildVisibleChangeJson(isVisibleToUser));
            }
        }
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        // A read-finish action forwards the task id from "action_unity_task_id", an exchange
        // success sends a buy-complete message, and any other action is ignored.
        String action = data.getStringExtra("friend_action");
        if(!TextUtils.isEmpty(action) && mGamePlayerProvider != null){
            switch (action){
                case "cn.cyvorio.reader.action_read_finish":
                    String categoryId = data.getStringExtra("action_unity_task_id");
                    mGamePlayerProvider.showMessage("Main","ClientCallBack",AppUtils.buildReadCompleteJson(categoryId));

                    break;
                case "action_exchange_success":
                    mGamePlayerProvider.showMessage("Main","ClientCallBack",AppUtils.buildBuyCompleteJson());
                    break;
            }
        }
    }

    private void showSpineFragment(){
        // The loading animation runs as a child fragment placed in rl_spine_container.
        mSpineFragment = (SpineFragment) Fragment.instantiate(getActivity(),SpineFragment.class.getName());
        mSpineAdapter = new SpineApplication(){
            @Override
            public void onPreload() {
                super.onPreload();
                // Atlas and skeleton are read as internal files when the Spine app preloads.
                setAtlasFile("spine/laoding.atlas", Files.FileType.Internal);
                setSkeletonFile("spine/laoding.json", Files.FileType.Internal);
            }

            @Override
            public void onReady() {
                super.onReady();
                // Loops the animation named "animation" on track 0; if the skeleton has no such
                // animation, nothing plays.
                Animation animation = skeletonData.findAnimation("animation");
                if(animation != null && animationState != null) {
                    animationState.setAnimation(0, animation, true);
                }
            }

            @Override
            public float computeScale() {
                // Renders 3% larger than the default computed scale.
                return super.computeScale()*1.03f;
            }
        };
        mSpineAdapter.setViewCallback(new ViewCallback() {
            @Override
            public void onView(View view) {
                // The Spine view has a white background until it is ready, and then the background
                // is cleared.
                view.setBackgroundColor(Color.WHITE);
            }
        });

        mSpineAdapter.setReadyListener(new ViewReadyListener() {
            @Override
            public void onViewReady(View view) {
                view.setBackgroundDrawable(null);
            }
        });

        mSpineFragment.setSpineApp(mSpineAdapter);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.rl_spine_container,mSpineFragment);
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showUnity(){
        // Posted to the main thread because it runs a fragment transaction and view changes and
        // can be triggered from the game's load callback.
        MainThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if(mSpineFragment != null) {
                    mSpineFragment.pauseAndHide();
                    // Records for this user that the first entry has completed.
                    PrefsHelper.putBoolean("is_first_enter" + AppUtils.getUserName(),false);
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.remove(mSpineFragment);
                    fragmentTransaction.commit();
                }
                mLoadingLayout.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);
            }
        });
    }
}
