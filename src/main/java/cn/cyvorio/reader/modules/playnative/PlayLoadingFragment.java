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

import com.b.a.n;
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
    private n progressAnimator;

    public String h5Url;

    private ResultListener resultListener;

    public PlayLoadingFragment() {
        // Animates int values 0→100, and the percent text shows them.
        progressAnimator = n.b(new int[]{0, 100});
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            // h5Url stays null without arguments. openResultPage still passes it through as the
            // web URL.
            h5Url = getArguments().getString("params_h5_url");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.layout_graded_test_done, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Tells friend scenes, which getFriendIds names, that the user's level or stars may have
        // changed.
        FriendNotifier.notifyUserLevelOrStarChange(PlayLoadingFragment.this);
        progressAnimator.a(new n.b() {
            @Override
            public void a(n animation) {
                int precent = (int) animation.l();
                precentLayout.setVisibility(View.VISIBLE);
                precentText.setText(String.valueOf(precent));
            }
        });
        // Both callbacks call openResultPage. If one run invokes both of them, the result page
        // opens twice.
        progressAnimator.a(new com.b.a.b() {
            @Override
            public void c(com.b.a.a_2 animation) {
                super.c(animation);
                openResultPage();
            }

            @Override
            public void b(com.b.a.a_2 animation) {
                super.b(animation);
                openResultPage();
            }
        });
        // 3000 ms with deceleration, so the percentage climbs fast at first and then slows down
        // near 100.
        progressAnimator.c(3000L);
        progressAnimator.a(new DecelerateInterpolator());
        progressAnimator.a();
    }

    private void openResultPage() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "阅读能力");
        bundle.putString("weburl", h5Url);
        bundle.putInt("titleColor", getResources().getColor(R.color.color_4198f5));
        bundle.putBoolean("isGraded", true);
        getUIFragmentHelper().openWebFragment(bundle, null, null, new SceneNavigator.SceneCallback() {
            @Override
            public void onSceneResult(String sceneFlag, Object result) {
                // When the web page returns, this loading page closes as well.
                finish();
            }
        });
    }

    /**
     * The result listener is notified when this page is destroyed, not when the animation ends.
     */
    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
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

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{
                "scene_readingPlanList"
        };
    }
}
