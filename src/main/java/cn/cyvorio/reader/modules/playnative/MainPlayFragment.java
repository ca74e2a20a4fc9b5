/*
 * Runs one graded session as a chain of child screens, each shown in a single empty container that
 * this fragment builds itself. A transition screen is chosen from the scene type in the arguments.
 * When it reports `onEnter`, the question screen is shown with the fetched response. When that
 * screen reports `onArgsWithResult`, a result screen is shown. The same arguments `Bundle` travels
 * through every stage and gains extra entries at each one. `mCurrentFragment` always tracks the
 * visible child so key events reach it. `mResultObject` keeps the last graded response for
 * `getResultObject`. Any exit callback, or a scene type with no result screen, ends the whole
 * scene through `finish`.
 */
package cn.cyvorio.reader.modules.playnative;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.SectionResult;
import cn.cyvorio.reader.modules.playnative.page.FragmentHost;
import cn.cyvorio.reader.modules.playnative.page.NativeFragment;
import cn.cyvorio.reader.modules.playnative.page.QuestionFragment;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.network.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 场景切换管理器
 */
@Scene("doPlay")
public class MainPlayFragment extends BaseSceneFragment {
    /** 画面类型 -- 测试 */
    public static final int SCENE_GRADED_TEST = 0x10;
    /** 画面类型 -- 考试 */
    public static final int SCENE_GRADED_EXAM = 0x11;
    /** 画面类型 -- 练习 */
    public static final int SCENE_GRADED_PLAY = 0x12;

    /** 参数类型 -- 画面类型 */
    public static final String BUNDLE_ARGS_SCENE = "bundle_args_scene";
    /** 参数类型 -- 来源类型 */
    public static final String BUNDLE_ARGS_FROM = "bundle_args_from";
    /** 参数类型 -- 问题内容 */
    public static final String BUNDLE_ARGS_QUESTION_INFO = "bundle_args_question_info";
    /** 参数类型 -- 回答结果 */
    public static final String BUNDLE_ARGS_RESULT = "bundle_args_exam_result";
    /** 参数类型 -- 教材信息 */
    public static final String BUNDLE_ARGS_BOOK_INFO = "bundle_args_book_info";
    /** 参数类型  --  PK 数据*/
    public static final String BUNDLE_ARGS_EXERCISE_PK_INFO = "bundle_args_exercise_pk_info";
    
    // 来源类型
    public static final String PARAMS_FROM_HOMEWORK = "params_from_homework";
    public static final String PARAMS_FROM_EXERCISE_NORMAL = "params_from_exercise_normal";
    public static final String PARAMS_FROM_EXERCISE_PK = "params_from_exercise_pk";
    public static final String PARAMS_FROM_EXERCISE_VEDIO = "params_from_exercise_video";
    public static final String PARAMS_FROM_WRONG = "params_from_wrong";
    public static final String PARAMS_FROM_REVISE = "params_from_revise";
    public static final String PARAMS_FROM_HOLIDAY = "params_from_holiday";

    public static final String PARAMS_FROM_EXAM = "params_from_exam";
    public static final String PARAMS_FROM_MATCH = "params_from_match";
    //普通练习传参
    public static final String PARAMS_EXERCISE_LEVEL_TYPE = "params_exercise_level_type";

    // 当前加载的页面
    private BaseUIFragment<?> mCurrentFragment;
    // 得到回调值
    private Response mResultObject = null;
    // 无用页面列表
    private List<BaseUIFragment<?>> mDiedFragments = new ArrayList<BaseUIFragment<?>>();

    /**
     * 请求数据页面响应处理
     */
    private NativeFragment.NativeFragmentCallback mLoadingListener = new NativeFragment.NativeFragmentCallback() {

        // Called by the transition screen with its arguments and the fetched response, which are
        // passed straight on to build the question screen.
        @Override
        public void onEnter(Bundle arguments, Response response) {
            showSence(arguments, response);
        }

        // Both the exit path and the arguments-only path of the transition screen close this whole
        // scene, not just the child.
        @Override
        public void onExit(Bundle arguments, Response response) {
            finish();
        }

        @Override
        public void onArgs(Bundle arguments) {
            finish();
        }
        
    };

    /**
     * 做题页面响应处理
     */
    private QuestionFragment.QuestionFragmentCallback mPlayListener = new QuestionFragment.QuestionFragmentCallback() {

        // Removes children queued in `mDiedFragments`; entries are added there only by
        // `replaceFragment` with `ignoreSaveState` true.
        @Override
        public void onArgs(Bundle args) {
            removeDiedFragment();
        }

        // Stored before the result screen is built, so `getResultObject` returns this response
        // even when no result screen exists and the scene finishes.
        @Override
        public void onArgsWithResult(Bundle args, Response response) {
            mResultObject = response;

            // `getResultScene` returns null for a scene type other than the three constants, and
            // in that case the scene closes instead.
            FragmentHost resultScene = getResultScene(args, response);
            if (resultScene != null) {
                mCurrentFragment = resultScene.getFragment();
                // The parent is attached and the listener set before the transaction, so the
                // result screen is wired up before it is added.
                mCurrentFragment.setParent(getActivity(), MainPlayFragment.this);

                // The result screen's `onResult` closes the whole scene through `mResultListener`.
                resultScene.setResultListener(mResultListener);
                replaceFragment(mCurrentFragment, false);
            } else {
                finish();
            }
        }

        @Override
        public void onFinish() {
            finish();
        }

    };

    /**
     * 结果页面退出时的响应监听
     */
    private FragmentHost.ResultListener mResultListener = new FragmentHost.ResultListener() {

        @Override
        public void onResult() {
            finish();
        }

    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The host is fixed in place: sliding is off and it opens with a bottom-to-top transition.
        setSlideable(false);
        setTitleStyle(1);
        setAnimationType(TransitionAnim.BOTTOM_TO_TOP);
        setDisableTouch();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The container gets the `fl_id_empty` id because every child transaction in this class
        // targets that id. It is transparent, so only the child screens draw anything.
        FrameLayout layout = new FrameLayout(getActivity());
        layout.setId(R.id.fl_id_empty);
        layout.setBackgroundColor(Color.TRANSPARENT);
        return layout;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The arguments must be non-null and carry `BUNDLE_ARGS_SCENE`. A missing key reads as 0,
        // which matches none of 0x10 to 0x12, so no child is shown.
        showScene(getArguments());
    }

    /**
     * 展示动画界面
     */
    public void showScene(Bundle arguments) {
        // A null result, meaning an unknown scene type, leaves the container empty and sets no
        // callback.
        NativeFragment fragment = getLoadingFragment(arguments);
        if (fragment != null) {
            mCurrentFragment = fragment;
            mCurrentFragment.setParent(getActivity(), this);

            // The callback is what moves the flow on: `mLoadingListener` turns `onEnter` into the
            // question screen and turns exits into `finish`.
            fragment.setNativeFragmentCallback(mLoadingListener);
            replaceFragment(fragment, false);
        }
    }

    /**
     * 展示做题界面
     */
    private void showSence(Bundle arguments, Response result) {
        // Same pattern as `showScene`, but for the question stage. `mPlayListener` handles
        // progress, result and finish events.
        QuestionFragment fragment = getPlayFragment(arguments, result);
        if (fragment != null) {
            mCurrentFragment = fragment;
            mCurrentFragment.setParent(getActivity(), this);

            fragment.setQuestionFragmentCallback(mPlayListener);
            replaceFragment(fragment, false);
        }
    }

    /**
     * 获取过渡页面
     */
    private NativeFragment getLoadingFragment(Bundle arguments) {
        NativeFragment fragment = null;
        // All three scene types get the same `PlayTransitionFragment` with the unchanged bundle,
        // so any difference between them lies only in the bundle's contents.
        int gradedType = arguments.getInt(BUNDLE_ARGS_SCENE);

        switch (gradedType) {
            case SCENE_GRADED_TEST:
                fragment = (PlayTransitionFragment) newFragment(getActivity(), PlayTransitionFragment.class);
                fragment.setArguments(arguments);
                break;
            case SCENE_GRADED_EXAM:
                fragment = (PlayTransitionFragment) newFragment(getActivity(), PlayTransitionFragment.class);
                fragment.setArguments(arguments);
                break;
            case SCENE_GRADED_PLAY:
                fragment = (PlayTransitionFragment) newFragment(getActivity(), PlayTransitionFragment.class);
                fragment.setArguments(arguments);
                break;
        }

        return fragment;
    }

    /**
     * 获取做题页面
     */
    private QuestionFragment getPlayFragment(Bundle arguments, Response result) {
        QuestionFragment fragment = null;
        int gradedType = arguments.getInt(BUNDLE_ARGS_SCENE);

        switch (gradedType) {
            case SCENE_GRADED_TEST:
                // This writes into the caller's bundle object itself. The response must be
                // `Serializable` or null, or the cast throws `ClassCastException`.
                arguments.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) result);
                fragment = (PlayGradedFragment) newFragment(getActivity(), PlayGradedFragment.class);
                fragment.setArguments(arguments);
                break;
            case SCENE_GRADED_EXAM:
                arguments.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) result);
                fragment = (PlayGradedFragment) newFragment(getActivity(), PlayGradedFragment.class);
                fragment.setArguments(arguments);
                break;
            case SCENE_GRADED_PLAY:
                arguments.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) result);
                fragment = (PlayGradedFragment) newFragment(getActivity(), PlayGradedFragment.class);
                fragment.setArguments(arguments);
                break;
        }

        return fragment;
    }

    /**
     * 获得结果页面
     */
    private FragmentHost getResultScene(Bundle arguments, Response result) {
        FragmentHost fragment = null;
        int gradedType = arguments.getInt(BUNDLE_ARGS_SCENE);
        // The response is put into the bundle before the switch, so the bundle is changed even
        // when the type is unknown and null is returned.
        arguments.putSerializable(BUNDLE_ARGS_RESULT, (Serializable) result);
        BookTaskResultFragment resultFragment;

        switch (gradedType) {
            case SCENE_GRADED_TEST:
                // The test type passes only the result's `evaluateResultUrl` string, under
                // `params_h5_url`, and its screen is `PlayLoadingFragment` rather than
                // `BookTaskResultFragment`.
                if (result instanceof SectionResult) {
                    arguments.putString("params_h5_url", ((SectionResult)result).evaluateResultUrl);
                }
                PlayLoadingFragment loadingFragment = (PlayLoadingFragment) newFragment(getActivity(), PlayLoadingFragment.class);
                fragment = loadingFragment;
                loadingFragment.setArguments(arguments);
                break;
            case SCENE_GRADED_EXAM:
                if (result instanceof SectionResult) {
                    // `params_result_info` is the key `TaskResultAnalyseFragment` reads its
                    // `SectionResult` from.
                    arguments.putSerializable("params_result_info", (SectionResult)result);
                }
                // Exam and play both use `BookTaskResultFragment`; they differ only in
                // `SKIP_FROM_TYPE`, 3 here and 2 for play.
                arguments.putInt(BookTaskResultFragment.SKIP_FROM_TYPE, 3);
                resultFragment = (BookTaskResultFragment) newFragment(getActivity(), BookTaskResultFragment.class);
                fragment = resultFragment;
                resultFragment.setArguments(arguments);
                break;
            case SCENE_GRADED_PLAY:
                if (result instanceof SectionResult) {
                    arguments.putSerializable("params_result_info", (SectionResult)result);
                }
                arguments.putInt(BookTaskResultFragment.SKIP_FROM_TYPE, 2);
                resultFragment = (BookTaskResultFragment) newFragment(getActivity(), BookTaskResultFragment.class);
                fragment = resultFragment;
                resultFragment.setArguments(arguments);
                break;
        }

        return fragment;
    }

    /**
     * replaceFragment 用一个新的界面将当前界面替换掉
     */
    public void replaceFragment(BaseUIFragment<?> newFragment, boolean ignoreSaveState) {
        // With `ignoreSaveState` true, the new child is added on top and the old one is queued for
        // `removeDiedFragment`. Otherwise `replace` swaps out whatever is in the container.
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();

        if (ignoreSaveState) {
            mDiedFragments.add(mCurrentFragment);
            transaction.add(R.id.fl_id_empty, newFragment);
        } else {
            transaction.replace(R.id.fl_id_empty, newFragment);
        }

        // `commitAllowingStateLoss` lets the switch go through even after the host's state has
        // been saved, at the cost that this change may not be restored.
        transaction.commitAllowingStateLoss();
        // Updated here too, so key routing follows the newest child no matter what the caller
        // assigned before.
        mCurrentFragment = newFragment;
    }

    /**
     * removeDiedFragment 由于ignoreSaveState为true，因此把需要经常销毁的界面给清除掉
     */
    public void removeDiedFragment() {
        // Each queued child gets its own transaction. A child that is also the current one is
        // skipped so the visible screen stays, yet the list is cleared of it as well.
        if (mDiedFragments != null) {
            for (int i = 0; i < mDiedFragments.size(); i++) {
                if (mDiedFragments.get(i) != mCurrentFragment) {
                    FragmentTransaction transaction = getChildFragmentManager()
                            .beginTransaction();
                    transaction.remove(mDiedFragments.get(i));
                    transaction.commitAllowingStateLoss();
                }
            }

            mDiedFragments.clear();
        }
    }

    /**
     * getResultObject 获得最后批改结果的值
     */
    public Response getResultObject() {
        return mResultObject;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to the visible child, whose return value is passed up unchanged. The base
        // handler is used only when no child has been set.
        if (mCurrentFragment == null) {
            return super.onKeyDown(keyCode, event);
        }

        return mCurrentFragment.onKeyDown(keyCode, event);
    }
}
