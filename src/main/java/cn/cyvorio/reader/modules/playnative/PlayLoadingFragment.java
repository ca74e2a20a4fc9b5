/*
 * Counts from 0 to 100 percent over three seconds on the graded-test loading page, then opens a
 * result web page at the params_h5_url argument. onViewCreatedImpl notifies friend scenes of a
 * level or star change, attaches update and end listeners to an animator built in the constructor,
 * and starts it. When the animation ends or is cancelled, openResultPage opens the web scene, and
 * a result from that scene finishes this fragment. onDestroyImpl detaches the listeners, stops the
 * animation and the loading view, and calls any registered ResultListener.
 */
package cn.cyvorio.reader.modules.playnative;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.utils.FriendNotifier;
import cn.cyvorio.reader.modules.playnative.page.FragmentHost;
import cn.cyvorio.reader.widgets.CircularProgressView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.navigate.SceneNavigator;

/**
 * 分级测试：加载页面
 *
 */
public class PlayLoadingFragment extends BaseSceneFragment implements FragmentHost {

    @AttachViewId(R.id.cpv_loading)
    private CircularProgressView loadingView;

    @AttachViewId(R.id.ll_precent)
    ViewGroup precentLayout;
    @AttachViewId(R.id.tv_precent)
    TextView precentText;
    private ValueAnimator progressAnimator;

    public String h5Url;

    private ResultListener resultListener;

    /**
     * Built in the constructor rather than in a view callback, so onViewCreatedImpl and
     * onDestroyImpl work on the same animator.
     */
    public PlayLoadingFragment() {
        progressAnimator = ValueAnimator.ofInt(new int[]{0, 100});
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            h5Url = getArguments().getString("params_h5_url");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_graded_test_done, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        FriendNotifier.notifyUserLevelOrStarChange(PlayLoadingFragment.this);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The decelerate interpolator makes the count rise quickly and slow near 100; the
                // percent row becomes visible on the first update.
                int precent = (int) animation.getAnimatedValue();
                precentLayout.setVisibility(View.VISIBLE);
                precentText.setText(String.valueOf(precent));
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                openResultPage();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                openResultPage();
            }
        });
        progressAnimator.setDuration(3000L);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }

    /**
     * Gives the web scene a fixed title and colour, h5Url (null if the argument was missing) and
     * an isGraded flag; when the scene reports a result, this fragment finishes.
     */
    private void openResultPage() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "阅读能力");
        bundle.putString("weburl", h5Url);
        bundle.putInt("titleColor", getResources().getColor(R.color.color_4198f5));
        bundle.putBoolean("isGraded", true);
        getUIFragmentHelper().openWebFragment(bundle, null, null, new SceneNavigator.SceneCallback() {
            @Override
            public void onSceneResult(String sceneFlag, Object result) {
                finish();
            }
        });
    }

    /**
     * Listeners are removed before cancel, so the cancel does not open the result page while this
     * fragment is being destroyed.
     */
    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        progressAnimator.removeAllListeners();
        progressAnimator.cancel();
        loadingView.stop();
        if (resultListener != null) {
            resultListener.onResult();
        }
    }

    @Override
    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    @Override
    public BaseUIFragment getFragment() {
        return this;
    }

    /**
     * Returns the same single scene flag whatever the bundle holds.
     */
    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{
                "scene_readingPlanList"
        };
    }
}
