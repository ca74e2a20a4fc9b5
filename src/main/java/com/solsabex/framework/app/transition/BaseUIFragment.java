/*
 * Base screen that lays out each page as a sliding root holding a vertical column: an optional
 * title bar above a content frame. The content frame stacks the subclass's view beneath empty and
 * loading views that are made on demand. Android lifecycle callbacks are forwarded to the matching
 * Impl hooks, and annotated fields get services and views injected before those hooks run.
 * loadData runs onPreAction on the caller's thread and onProcess on a new thread, then posts onGet
 * or onFail to the main thread. Live instances are tracked in a static list for friend
 * notifications. finish, finishWithOutAnim and a completed slide all end in a single removeSelf.
 */
package com.solsabex.framework.app.transition;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.widget.DefaultViewFactory;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;
import com.solsabex.framework.app.widget.menu.MenuItem;
import com.solsabex.framework.navigate.NavigateService;
import com.solsabex.framework.navigate.UIFragmentHelperProvider;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.MainThreadUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 所有界面的基类：界面框架（标题栏、内容、空白页、加载页）、生命周期钩子、
 * 数据加载（onPreAction主线程 → onProcess工作线程 → onGet/onFail主线程）、
 * 场景间的朋友通知、字段注入以及关闭与滑动返回。
 */
public class BaseUIFragment<T extends BaseScene> extends UIFragment {
    /**
     * 当前存活的界面，朋友通知在其中查找接收者
     */
    private static final List<BaseUIFragment<?>> sAliveFragments = new ArrayList<BaseUIFragment<?>>();

    protected LayoutInflater mInflater;
    /**
     * Counts loads started by loadData whose results have not yet been posted back. It is raised
     * before the worker thread starts and lowered in the posted callback.
     */
    private int mLoadingCount;

    /**
     * Cached helper. It stays null, and the lookup is repeated on each call, until a provider
     * supplies one.
     */
    private T mHelper;
    private ViewFactory mViewFactory;
    private TransitionAnim mAnimType = TransitionAnim.ANIM_NONE;
    private BaseUIFragment<?> mParent;
    private HSlidingPaneLayout.PanelSlideListener mPanelSlideListener;
    private SceneResultListener mSceneResultListener;
    private boolean mSlideable;
    private boolean mDisableTouch;
    /**
     * True from the end of onViewCreated until onDestroyView.
     */
    private boolean mInited;
    /**
     * Set once by close and never cleared, so an instance closes at most once. It also suppresses
     * the in-animation if the view is created after closing.
     */
    private boolean mClosed;
    /**
     * Kept so that a title bar created later gets the same visibility as the style chosen earlier.
     */
    private int mTitleStyle;

    private HSlidingPaneLayout mRootView;
    private LinearLayout mMainLayout;
    private FrameLayout mContentLayout;
    private View mContentView;
    private TitleBar mTitleBar;
    private EmptyView mEmptyView;
    private LoadingView mLoadingView;

    /**
     * 按类名创建界面
     */
    public static BaseUIFragment<?> newFragment(Context context, Class<?> cls) {
        // Fragment.instantiate needs a public no-argument constructor, and the cast fails if cls
        // is not a BaseUIFragment.
        return (BaseUIFragment<?>) Fragment.instantiate(context, cls.getName());
    }

    public void setAnimationType(TransitionAnim anim) {
        // null becomes ANIM_NONE, so createAnimation can compare the type without a null check.
        mAnimType = anim == null ? TransitionAnim.ANIM_NONE : anim;
    }

    public void setParent(Activity activity, BaseUIFragment<?> parent) {
        mParent = parent;
    }

    public BaseUIFragment<?> getParent() {
        return mParent;
    }

    public void setPanelSlideListener(HSlidingPaneLayout.PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    public void setSceneResultListener(SceneResultListener listener) {
        mSceneResultListener = listener;
    }

    /**
     * 把结果交给打开本界面的一方
     */
    public void callSceneResult(boolean exit, Bundle data) {
        if (mSceneResultListener != null) {
            mSceneResultListener.onSceneResult(exit, data);
        }
    }

    /**
     * 先问宿主Activity，未附着时问应用
     */
    public Object getSystemService(String name) {
        // getActivity is null before attach and after detach, so the application context is asked
        // instead; with neither context, null is returned.
        Context context = getActivity() != null ? getActivity() : BaseApp.getContext();
        return context == null ? null : context.getSystemService(name);
    }

    @SuppressWarnings("unchecked")
    public T getUIFragmentHelper() {
        if (mHelper == null) {
            Object provider = getSystemService("ui_helper_svs");
            if (provider instanceof UIFragmentHelperProvider) {
                // The provider is whatever the host returns for "ui_helper_svs"; NavigateActivity
                // passes such names on to the registered service locator.
                mHelper = ((UIFragmentHelperProvider) provider).getUIFragmentHelper(this);
            }
        }
        return mHelper;
    }

    /**
     * 场景id：类上的@Scene，或打开时传入的scene_id
     */
    public String getSceneId() {
        Scene scene = getClass().getAnnotation(Scene.class);
        if (scene != null) {
            // The annotation takes precedence, so a scene_id argument is ignored on annotated
            // classes.
            return scene.value();
        }
        return getArguments() != null ? getArguments().getString("scene_id") : null;
    }

    // ---------------- 生命周期 ----------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());
        // From here until onDestroy, notifyFriendsDataChange can find this instance.
        sAliveFragments.add(this);
        // Services are injected before onCreateImpl, so subclasses can already use them inside it.
        injectServices();
        onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        Context context = getActivity();
        mRootView = new HSlidingPaneLayout(context);
        // 根视图吃掉触摸，不让它漏到下面的界面
        mRootView.setClickable(true);
        // Slide-back is enabled only if it was requested and has not been disabled by
        // setDisableTouch.
        mRootView.setSlideable(mSlideable && !mDisableTouch);
        mRootView.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (mPanelSlideListener != null) {
                    mPanelSlideListener.onPanelSlide(panel, slideOffset);
                }
            }

            @Override
            public void onPanelOpened(View panel) {
                if (mPanelSlideListener != null) {
                    mPanelSlideListener.onPanelOpened(panel);
                }
            }

            @Override
            public void onPanelClosed(View panel) {
                // A finished slide closes the screen without animation. The outside listener's
                // onPanelClosed is called later from removeSelf, not here.
                BaseUIFragment.this.onPanelClosed(panel);
            }
        });
        if (getUIFragmentHelper() != null) {
            mRootView.setBackgroundColor(getUIFragmentHelper().getBackgroundColor());
        }
        mMainLayout = new LinearLayout(context);
        mMainLayout.setOrientation(LinearLayout.VERTICAL);
        mRootView.addView(mMainLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContentLayout = new FrameLayout(context);
        // Height 0 with weight 1 lets the content frame take all the height the title bar leaves.
        mMainLayout.addView(mContentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // A title bar made before the view existed, or kept from a destroyed view, is put back at
        // the top here.
        if (mTitleBar != null) {
            mMainLayout.addView(mTitleBar, 0);
        }
        mContentView = onCreateViewImpl(savedInstanceState);
        if (mContentView != null) {
            // The content is added at index 0, so the empty and loading views added later are
            // drawn above it.
            mContentLayout.addView(mContentView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up in the whole root tree, and the annotated fields are filled before
        // onViewCreatedImpl runs.
        injectViews(view);
        onViewCreatedImpl(mContentView, savedInstanceState);
        mInited = true;
        // A screen that has already closed skips the in-animation.
        Animation in = mClosed ? null : getAnimationIn();
        if (in != null) {
            view.startAnimation(in);
        }
        if (getUIFragmentHelper() != null) {
            getUIFragmentHelper().onEnterScene();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeImpl();
        if (getUIFragmentHelper() != null) {
            // reportEvent(true) is sent on every resume, in addition to the call setVisibleToUser
            // makes when the visibility hint changes.
            getUIFragmentHelper().reportEvent(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseImpl();
    }

    @Override
    public void onStop() {
        super.onStop();
        onStopImpl();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mInited = false;
        onDestroyViewImpl();
        // The title bar outlives the view, so it is detached from the old layout and re-added by
        // the next onCreateView. The empty and loading views are dropped and rebuilt when next
        // requested.
        if (mTitleBar != null && mMainLayout != null) {
            mMainLayout.removeView(mTitleBar);
        }
        mEmptyView = null;
        mLoadingView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The screen leaves the list before onDestroyImpl, so a dying screen receives no further
        // friend notifications.
        sAliveFragments.remove(this);
        onDestroyImpl();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        setVisibleToUser(isVisibleToUser);
    }

    public void onCreateImpl(Bundle savedInstanceState) {
    }

    public View onCreateViewImpl(Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
    }

    public void onResumeImpl() {
    }

    public void onPauseImpl() {
    }

    public void onStopImpl() {
    }

    public void onDestroyViewImpl() {
    }

    public void onDestroyImpl() {
    }

    /**
     * 界面（如分页中的一页）对用户可见时调用
     */
    public void onLazyLoad() {
    }

    public void setVisibleToUser(boolean visibleToUser) {
        if (visibleToUser) {
            // onLazyLoad runs every time the screen becomes visible, not only the first time.
            onLazyLoad();
        }
        if (getUIFragmentHelper() != null) {
            getUIFragmentHelper().reportEvent(visibleToUser);
        }
    }

    /**
     * 视图已创建且未销毁
     */
    public boolean isInited() {
        return mInited;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    public void onAnimationStart() {
    }

    public void onAnimationEnd() {
    }

    // ---------------- 界面框架 ----------------

    public View getRootView() {
        return mRootView;
    }

    public View getContentView() {
        return mContentView;
    }

    public boolean isStatusBarTintEnabled() {
        return false;
    }

    /**
     * 标题栏样式：0 有标题栏，1 无标题栏
     */
    public void setTitleStyle(int style) {
        mTitleStyle = style;
        if (mTitleBar != null) {
            // Any value other than 1 shows the bar.
            mTitleBar.setVisibility(style == 1 ? View.GONE : View.VISIBLE);
        }
    }

    private ViewFactory getViewFactory() {
        if (mViewFactory == null) {
            // The helper may supply its own factory; if it does not, DefaultViewFactory is used.
            // Either choice is cached for later calls.
            mViewFactory = getUIFragmentHelper() != null ? getUIFragmentHelper().createContentView() : null;
            if (mViewFactory == null) {
                mViewFactory = new DefaultViewFactory();
            }
        }
        return mViewFactory;
    }

    /**
     * 标题栏在第一次取用时创建并放在内容之上
     */
    public TitleBar getTitleBar() {
        if (mTitleBar == null) {
            mTitleBar = getViewFactory().createTitleBar(this);
            mTitleBar.setVisibility(mTitleStyle == 1 ? View.GONE : View.VISIBLE);
            if (mMainLayout != null) {
                // Before onCreateView mMainLayout is null, so onCreateView adds the bar instead.
                mMainLayout.addView(mTitleBar, 0);
            }
        }
        return mTitleBar;
    }

    public EmptyView getEmptyView() {
        if (mEmptyView == null) {
            mEmptyView = getViewFactory().createEmptyView(this);
            mEmptyView.setVisibility(View.GONE);
            // This needs mContentLayout, so it can only be called after onCreateView; the empty
            // view is added on top of the content.
            mContentLayout.addView(mEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mEmptyView;
    }

    public LoadingView getLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = getViewFactory().createLoadingView(this);
            mLoadingView.setVisibility(View.GONE);
            // The loading view is added after any existing empty view, so it is drawn over it.
            mContentLayout.addView(mLoadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mLoadingView;
    }

    /**
     * 隐藏加载页与空白页，显示内容
     */
    public void showContent() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
        if (mContentView != null) {
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    public void setSlideable(boolean slideable) {
        mSlideable = slideable;
        if (mRootView != null) {
            mRootView.setSlideable(slideable && !mDisableTouch);
        }
    }

    /**
     * 禁止滑动返回，之后setSlideable(true)也不再生效
     */
    public void setDisableTouch() {
        mDisableTouch = true;
        setSlideable(false);
    }

    public List<MenuItem> getMenuItems() {
        return null;
    }

    public void onMenuItemClick(MenuItem item) {
    }

    // ---------------- 数据加载 ----------------

    /**
     * 默认加载，action为0
     */
    public void loadDefaultData(int type, Object... params) {
        loadData(0, type, params);
    }

    /**
     * onPreAction在主线程，onProcess在工作线程，结果在主线程交给onGet或onFail
     */
    public void loadData(final int action, final int type, final Object... params) {
        // The count is raised before onPreAction, so isLoading is already true inside it.
        mLoadingCount++;
        onPreAction(action, type);
        // Each call starts its own thread, so parallel loads can finish in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response result = null;
                try {
                    // An exception leaves the result null, which is reported through onFail with a
                    // null response.
                    result = onProcess(action, type, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Response response = result;
                MainThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // The count is lowered before the attach check, so a detached screen still
                        // brings its count back down.
                        mLoadingCount--;
                        // Results that arrive after the screen is detached are dropped.
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        // onGet needs a non-null response whose isSuccess is true; every other
                        // outcome goes to onFail.
                        if (response != null && response.isSuccess()) {
                            onGet(action, type, response, params);
                        } else {
                            onFail(action, type, response, params);
                        }
                    }
                });
            }
        }, "ui-load-" + action).start();
    }

    /**
     * 侧滑关闭了界面
     */
    public void onPanelClosed(View panel) {
        finishWithOutAnim();
    }

    /**
     * 是否还有请求未返回
     */
    public boolean isLoading() {
        return mLoadingCount > 0;
    }

    /**
     * 默认显示加载页
     */
    public void onPreAction(int action, int type) {
        // Without a view there is nowhere to show the loading page, so nothing happens.
        if (mContentLayout != null) {
            LoadingView loadingView = getLoadingView();
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading(null);
        }
    }

    public Response onProcess(int action, int type, Object... params) {
        return null;
    }

    public void onGet(int action, int type, Response response, Object... params) {
        // The varargs overloads forward to the three-argument ones, so a subclass may override
        // either form.
        onGet(action, type, response);
    }

    public void onGet(int action, int type, Response response) {
        showContent();
    }

    public void onFail(int action, int type, Response response, Object... params) {
        onFail(action, type, response);
    }

    /**
     * 默认隐藏加载页并显示空白页
     */
    public void onFail(int action, int type, Response response) {
        if (mContentLayout == null) {
            return;
        }
        // The loading view is hidden only if it was made; the empty view is created here if
        // needed.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        EmptyView emptyView = getEmptyView();
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showDefault();
    }

    // ---------------- 朋友通知 ----------------

    /**
     * 把数据交给getFriendIds/getFriendsTags指定的存活界面，数据中"friend_action"为动作名
     */
    public void notifyFriendsDataChange(Bundle data) {
        String[] ids = getFriendIds(data);
        Class<? extends BaseUIFragment<?>>[] tags = getFriendsTags(data);
        List<String> idList = ids == null ? new ArrayList<String>() : Arrays.asList(ids);
        List<Class<?>> tagList = new ArrayList<Class<?>>();
        if (tags != null) {
            tagList.addAll(Arrays.asList(tags));
        }
        Intent intent = new Intent();
        // All receivers get the same Intent, which carries a copy of the data's extras.
        intent.putExtras(data);
        // A copy is iterated, so a receiver that creates or destroys screens does not disturb the
        // loop.
        for (BaseUIFragment<?> friend : new ArrayList<BaseUIFragment<?>>(sAliveFragments)) {
            // The sender is skipped. A screen matches by scene id or by its exact class, so
            // subclasses of a listed class do not match.
            if (friend != this && (idList.contains(friend.getSceneId()) || tagList.contains(friend.getClass()))) {
                friend.onFriendsDataChange(intent);
            }
        }
    }

    public void onFriendsDataChange(Intent intent) {
    }

    public String[] getFriendIds(Bundle data) {
        return null;
    }

    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle data) {
        return null;
    }

    // ---------------- 打开与关闭 ----------------

    protected Animation getAnimationIn() {
        return createAnimation(true);
    }

    protected Animation getAnimationOut() {
        return createAnimation(false);
    }

    private Animation createAnimation(boolean in) {
        // The in animation slides from one parent width or height away (1) to the resting place
        // (0); the out animation runs the reverse.
        float from = in ? 1f : 0f;
        float to = in ? 0f : 1f;
        Animation animation;
        if (mAnimType == TransitionAnim.RIGHT_TO_LEFT) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from, Animation.RELATIVE_TO_PARENT, to,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        } else if (mAnimType == TransitionAnim.BOTTOM_TO_TOP) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, from, Animation.RELATIVE_TO_PARENT, to);
        } else {
            return null;
        }
        // The animation lasts 300 ms in each direction. fillAfter keeps an out-animated view off
        // screen until it is removed.
        animation.setDuration(300);
        animation.setFillAfter(true);
        return animation;
    }

    @Override
    public void finish() {
        close(getAnimationOut());
    }

    public void finishWithOutAnim() {
        close(null);
    }

    /**
     * 播完退出动画后移除界面，并通知打开方
     */
    private void close(Animation out) {
        if (mClosed) {
            return;
        }
        mClosed = true;
        long delay = 0;
        // Without a root view the out animation cannot run, and removal is posted with no delay.
        if (out != null && mRootView != null) {
            onAnimationStart();
            mRootView.startAnimation(out);
            delay = out.getDuration();
        }
        // onAnimationEnd is called only when onAnimationStart was.
        final boolean animated = delay > 0;
        // Removal is always posted, even with no delay, so it runs on a later main-loop turn
        // rather than inside the caller.
        MainThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animated) {
                    onAnimationEnd();
                }
                removeSelf();
            }
        }, delay);
    }

    private void removeSelf() {
        if (mPanelSlideListener != null) {
            // The outside slide listener receives onPanelClosed for every close, not only for a
            // slide.
            mPanelSlideListener.onPanelClosed(mRootView);
        }
        Object service = getSystemService("navigate_svs");
        // Screens hosted by NavigateActivity are removed through it, so its stack list stays in
        // step; other screens are removed from their fragment manager directly.
        if (service instanceof NavigateService) {
            ((NavigateService) service).removeSubFragment(this);
        } else if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * 在宿主Activity中打开界面
     */
    public void showFragment(BaseFragment fragment) {
        Object service = getSystemService("navigate_svs");
        // Only UIFragments can be pushed; any other fragment, or a missing service, is ignored
        // without notice.
        if (service instanceof NavigateService && fragment instanceof UIFragment) {
            ((NavigateService) service).addSubFragment((UIFragment) fragment);
        }
    }

    @SuppressWarnings("unchecked")
    public <R extends BaseFragment> R showFragment(Class<R> sub, Bundle args) {
        // getActivity is passed as the context, so the screen must be attached when this is
        // called.
        R fragment = (R) Fragment.instantiate(getActivity(), sub.getName(), args);
        showFragment(fragment);
        return fragment;
    }

    public void showPopFragment(BaseUIFragment<?> fragment) {
        // Pop screens rise from the bottom, while push screens (below) slide in from the right.
        fragment.setAnimationType(TransitionAnim.BOTTOM_TO_TOP);
        showFragment(fragment);
    }

    public void showPushFragment(BaseUIFragment<?> fragment) {
        fragment.setAnimationType(TransitionAnim.RIGHT_TO_LEFT);
        showFragment(fragment);
    }

    // ---------------- 注入 ----------------

    private void injectServices() {
        for (Field field : getInjectFields()) {
            SystemService service = field.getAnnotation(SystemService.class);
            // This runs from onCreate, so the injected value is whatever getSystemService returns
            // at that moment, possibly from the application context.
            if (service != null) {
                setField(field, getSystemService(service.value()));
            }
        }
    }

    private void injectViews(View root) {
        for (Field field : getInjectFields()) {
            AttachViewId viewId = field.getAnnotation(AttachViewId.class);
            if (viewId != null) {
                setField(field, root.findViewById(viewId.value()));
            }
        }
    }

    private List<Field> getInjectFields() {
        List<Field> fields = new ArrayList<Field>();
        // The walk goes from the concrete class up to, but not including, BaseUIFragment, so
        // fields declared here or above are never injected. Private fields at every level are
        // included.
        for (Class<?> cls = getClass(); cls != null && cls != BaseUIFragment.class; cls = cls.getSuperclass()) {
            fields.addAll(Arrays.asList(cls.getDeclaredFields()));
        }
        return fields;
    }

    private void setField(Field field, Object value) {
        try {
            field.setAccessible(true);
            // setAccessible opens private fields. A failure such as a type mismatch is printed,
            // and the field keeps its old value.
            field.set(this, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
