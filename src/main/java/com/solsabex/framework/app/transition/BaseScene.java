/*
 * Wraps a BaseUIFragment with helpers for looking up services, navigating to other scenes,
 * swapping child fragments, creating refresh panels and running shared-element animations.
 * Services come from the fragment's getSystemService, and the service, navigation and
 * child-replace calls do nothing or return null once the fragment is detached or its activity is
 * finishing. For the shared animation, hideSharedViews snapshots tagged views into a share layer
 * from the navigate service. playShareAnimation later pairs each snapshot with the view of the
 * same tag in this scene and tweens a copy between the two rectangles. The animating and
 * shareAnimPlaying flags record that animation's state across these calls.
 */
package com.solsabex.framework.app.transition;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.solsabex.framework.app.widget.AbsRefreshablePanel;
import com.solsabex.framework.app.widget.CommonRefreshableFooter;
import com.solsabex.framework.app.widget.CommonRefreshableHeader;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.service.ServiceCallback;
import com.solsabex.framework.task.TaskPool;
import com.solsabex.framework.navigate.NavigateService;
import com.solsabex.framework.navigate.SceneNavigator;
import com.solsabex.framework.navigate.error.SceneNotFoundException;
import com.solsabex.framework.utils.ArgParser;
import com.solsabex.framework.utils.ImageCallbacks;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 场景基类，负责服务获取、界面跳转以及共享元素动画。
 */
public abstract class BaseScene {

    /**
     * 关联的当前Fragment.
     */
    private BaseUIFragment<?> scene;

    /**
     * 是否已启动过共享动画
     */
    private boolean animating = false;
    /**
     * 共享动画是否正在播放
     */
    private boolean shareAnimPlaying = false;

    public BaseScene(BaseUIFragment<?> scene) {
        this.scene = scene;
    }

    /**
     * 获取该界面所依赖的Fragment
     * @return 所依赖的fragment
     */
    public BaseUIFragment<?> getScene() {
        return scene;
    }

    /**
     * 成功时上报事件
     * @param success 是否成功
     */
    public void reportEvent(boolean success) {
        // Polls the event-chain TaskPool with the fragment's class name only when success is true;
        // a false argument does nothing.
        if (success) {
            TaskPool pool = getService("svs_event_chain");
            if (pool != null && scene != null) {
                pool.pollTask(scene.getClass().getName());
            }
        }
    }

    /**
     * 上报当前Scene启动后续的事件
     */
    public void reportSceneEvent() {
        // Same polling as reportEvent(true), with no success check.
        TaskPool pool = getService("svs_event_chain");
        if (pool != null && scene != null) {
            pool.pollTask(scene.getClass().getName());
        }
    }

    /**
     * 创建界面内容
     */
    public abstract ViewFactory createContentView();

    /**
     * 进入界面的回调
     */
    public void onEnterScene() {}

    /**
     * 界面背景色
     */
    public int getBackgroundColor() {
        // ARGB value with full alpha; subclasses override it for a different background.
        return 0xFFF6F6F6;
    }

    /**
     * 获取状态栏的高度
     * @return 状态栏的高度
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform has no such dimen, so the height then stays 0.
        int resourceId = getScene().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getScene().getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * 子内容变化
     * @param contentViewId 内容id
     * @param childFragment 子界面
     */
    public void replaceChild(int contentViewId, BaseUIFragment childFragment) {
        // 未在正确的状态，不能执行相应的replace child，直接返回
        if (scene == null || scene.getActivity() == null || scene.getActivity().isFinishing()) {
            return;
        }

        FragmentTransaction transaction =
                getScene().getChildFragmentManager().beginTransaction();
        transaction.replace(contentViewId, childFragment);
        // Allowing state loss lets the replace run even after the activity has saved its state, at
        // the cost of the change being dropped if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 界面跳转，目标页面为应用内部的scene, 切换的动画默认为 TransitionAnim.RIGHT_TO_LEFT
     * @param clsName 要打开的类名
     * @param args 参数
     * @return 跳转成功后的实例，跳转失败抛出异常
     */
    public Object openScene(String clsName, Bundle args) throws SceneNotFoundException {
        // Uses request code 0 and no callback; any SceneNotFoundException comes from the navigator
        // through startScene.
        return startScene(clsName, args, 0, TransitionAnim.RIGHT_TO_LEFT, null);
    }

    /**
     * 界面跳转，目标页面为应用内部的scene, 切换的动画默认为 TransitionAnim.RIGHT_TO_LEFT
     * @param clsName 要打开的类名
     * @param args 参数
     * @param callback 回调
     * @return 跳转成功后的实例，跳转失败抛出异常
     */
    public Object openScene(String clsName, Bundle args, SceneNavigator.SceneCallback callback)
            throws SceneNotFoundException {
        return startScene(clsName, args, 0, TransitionAnim.RIGHT_TO_LEFT, callback);
    }

    /**
     * 界面跳转，目标页面为应用内部的scene, 通过URL来描述scene以及它所需要的参数
     * url格式如下：
     * app://open_scene/clsName?key=value&key1=value1&...
     * 默认取String值，值以I_、F_、L_开头时分别按int、float、long处理
     *
     * @param url 描述scene的url
     * @return 跳转成功后的实例，跳转失败抛出异常
     */
    public Object openSceneByUrl(String url, int requestCode, TransitionAnim anim,
            final SceneNavigator.SceneCallback callback) throws SceneNotFoundException, UnsupportedEncodingException {
        String prefix = "app://open_scene/";
        if (TextUtils.isEmpty(url) || !url.startsWith(prefix)) {
            return null;
        }
        String sceneNames = url.replaceAll(prefix, "");
        String sceneName;
        Bundle args = new Bundle();
        // 含有参数
        if (sceneNames.indexOf("?") != -1) {
            // The class name is everything before the first '?', and the text after it is split on
            // '&' into key=value pairs.
            sceneName = sceneNames.substring(0, sceneNames.indexOf("?"));
            String paramString = sceneNames.replace(sceneName + "?", "");
            String[] paramsSplit = paramString.split("&");

            for (int index = 0; index < paramsSplit.length; index++) {
                String keyValue = paramsSplit[index];
                // A pair such as "k" or "k=" has no value part and is given an empty value.
                String[] pairs = keyValue.split("=");
                // URLDecoder turns %XX escapes into UTF-8 characters and '+' into a space, for
                // keys and values alike.
                String key = URLDecoder.decode(pairs[0], "UTF-8");
                // Only the text between the first and second '=' is used as the value.
                String decodedValue = URLDecoder.decode(pairs.length > 1 ? pairs[1] : "", "UTF-8");
                // The type prefix is matched on the decoded value, so "I_5" stores int 5, while a
                // plain "5" is stored as the string "5".
                if (decodedValue.startsWith("I_")) {
                    args.putInt(key, ArgParser.parseInt(decodedValue.replace("I_", "")));
                } else if (decodedValue.startsWith("F_")) {
                    args.putFloat(key, ArgParser.parseFloat(decodedValue.replace("F_", "")));
                } else if (decodedValue.startsWith("L_")) {
                    args.putLong(key, ArgParser.parseLong(decodedValue.replace("L_", "")));
                } else {
                    args.putString(key, decodedValue);
                }
            }

        } else {   // 无参数
            // With no '?', the whole text after the prefix is the scene class name and args stays
            // empty.
            sceneName = url.replace("app://open_scene/", "");
        }
        // The scene opens with the given request code and transition animation.
        return startScene(sceneName, args, requestCode, anim, callback);
    }

    /**
     * 切换scene，目标页面为应用内部的scene
     * @param clsName 应用内部的scene class name
     * @param args 参数
     */
    public Object startScene(String clsName, Bundle args, int requestCode, TransitionAnim anim,
            final SceneNavigator.SceneCallback callback) throws SceneNotFoundException {
        // Returns null without navigating when the fragment is detached or its activity is
        // finishing.
        if (scene == null || scene.getActivity() == null || scene.getActivity().isFinishing()) {
            return null;
        }

        // When the scene-manager service is missing the result is also null, so callers get null
        // for both a lifecycle problem and a missing navigator.
        SceneNavigator navigation = getService("srv_scene_manager");
        if (navigation != null) {
            return navigation
                    .navigate(scene.getActivity(), scene, clsName, args, requestCode, anim,
                            callback);
        }
        return null;
    }

    /**
     * 获得某一个系统服务
     */
    public <T extends ServiceCallback> T getService(String name) {
        if (scene == null || scene.getActivity() == null || scene.getActivity().isFinishing()) {
            return null;
        }
        // The cast to T is unchecked, so a service of another type fails with ClassCastException
        // where the caller assigns the result, not here.
        return (T) scene.getSystemService(name);
    }

    /**
     * 创建一个用于下拉刷新的header
     * @return 增加下拉刷新header
     */
    public AbsRefreshablePanel createHeader() {
        return new CommonRefreshableHeader(getScene().getActivity());
    }

    /**
     * 创建一个用于上拉刷新的footer
     * @return 增加上拉刷新footer
     */
    public AbsRefreshablePanel createFooter() {
        return new CommonRefreshableFooter(getScene().getActivity());
    }

    /**
     * Returns the view's on-screen bounds using its measured size. Without status-bar tinting the
     * status-bar height is subtracted. Example: screen y 300, height 100, status bar 75 gives top
     * 225 and bottom 325.
     */
    private Rect getViewRect(View view) {
        boolean immersive = getScene().isStatusBarTintEnabled();
        int[] startLocations = new int[2];
        view.getLocationOnScreen(startLocations);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        Rect rect;
        if (!immersive) {
            int statusHeight = getStatusBarHeight();
            rect = new Rect(
                    startLocations[0], startLocations[1] - statusHeight,
                    startLocations[0] + width, startLocations[1] + height - statusHeight);
        } else {
            rect = new Rect(
                    startLocations[0], startLocations[1],
                    startLocations[0] + width, startLocations[1] + height);
        }
        return rect;
    }

    /**
     * Returns null when the navigate service, share layer, start view or its cache bitmap is
     * missing, so callers must handle a null copy.
     */
    private ImageView createShareImage(View startView, String tag) {
        NavigateService vs = getService("navigate_svs");
        if (vs == null) {
            return null;
        }
        ViewGroup shareLayout = vs.getShareAnimLayer();
        if (startView == null || shareLayout == null) {
            return null;
        }

        // The copy shows the view's drawing-cache bitmap, so it is a still picture of the view at
        // this moment.
        startView.setDrawingCacheEnabled(true);
        Bitmap bmp = startView.getDrawingCache();

        if (bmp == null || bmp.isRecycled()) {
            return null;
        }

        ImageView shareView = new ImageView(getScene().getContext());
        // The tag is how playShareAnimation later finds the matching view in the new scene; an
        // empty tag leaves the copy untagged.
        if (!TextUtils.isEmpty(tag)) {
            shareView.setTag(tag);
        }

        shareView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        shareView.setImageBitmap(bmp);

        Rect startRect = getViewRect(startView);
        Logger.d("shareanim", "add share: " + startRect.toString());

        ViewGroup.LayoutParams lP = new ViewGroup.LayoutParams(startView.getMeasuredWidth(),
                startView.getMeasuredHeight());

        shareLayout.addView(shareView, lP);

        // The copy is added at the start view's size and moved onto its position, so it lies over
        // the original on the share layer.
        ViewHelper.setX(shareView, startRect.left);
        ViewHelper.setY(shareView, startRect.top);

        return shareView;
    }

    /**
     * The end view is hidden while the copy moves and shown again when the animator ends or is
     * cancelled.
     */
    private ValueAnimator createShareAnimator(View startView, final View endView, boolean isReverse) {
        final Rect startRect = getViewRect(startView);
        final Rect endRect = getViewRect(endView);

        endView.setVisibility(View.INVISIBLE);
        final ImageView shareView = createShareImage(startView, "");
        if (shareView == null) {
            endView.setVisibility(View.VISIBLE);
            // When no copy can be made, the end view is shown at once and a bare 0→1 animator with
            // no listeners is returned, so the caller still gets an animator to add to its set.
            return ValueAnimator.ofFloat(new float[] {0.0f, 1.0f});
        }
        ViewHelper.setPivotX(shareView, 0.0F);
        ViewHelper.setPivotY(shareView, 0.0F);

        // Value 0 places the copy at startRect and 1 at endRect. Without isReverse it runs from 1
        // to 0, moving the copy from the end bounds to the start bounds while fading it out; with
        // isReverse it runs the other way.
        ValueAnimator animator = ValueAnimator.ofFloat(new float[] {isReverse?0.0f:1.0f, isReverse?1.0f:0.0f});
        final ImageCallbacks.Callback callback = new ImageCallbacks.Callback() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float fraction = ((Float)animator.getAnimatedValue()).floatValue();
                updateFrame(fraction);
            }

            private void updateFrame(float fraction) {

                Logger.d("shareanim", "update: " + fraction);
                // Linear blend per edge: startRect.left 100, endRect.left 20 and fraction 0.25
                // give 100 + 0.25 × (−80) = 80.
                int toLeft = (int) (startRect.left + fraction * (endRect.left - startRect.left));
                int toTop = (int) (startRect.top + fraction * (endRect.top - startRect.top));

                ViewHelper.setX(shareView, toLeft);
                ViewHelper.setY(shareView, toTop);

                ViewHelper.setAlpha(shareView, fraction);
                // The scene's root view fades with the same fraction as the copy.
                ViewHelper.setAlpha(getScene().getRootView(), fraction);

                // The layout params are changed in place, and requestLayout applies the new width
                // and height on the next layout pass.
                ViewGroup.LayoutParams lP = shareView.getLayoutParams();
                lP.width = (int) (startRect.width() + fraction * (endRect.width() - startRect.width()));
                lP.height =
                        (int) (startRect.height() + fraction * (endRect.height() - startRect.height()));
                shareView.requestLayout();
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both remove the copy and reveal the target, so the end view is
                // shown again however the animator stops.
                removeShareView(shareView);
                endView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                removeShareView(shareView);
                endView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
        animator.addListener(callback);
        animator.addUpdateListener(callback);
        return animator;
    }

    /**
     * A null argument clears every view on the share layer; otherwise only that view is removed.
     */
    public void removeShareView(View shareView) {
        NavigateService vs = getService("navigate_svs");
        if (vs == null) {
            return;
        }
        ViewGroup shareLayout = vs.getShareAnimLayer();
        if (shareLayout == null) {
            return;
        }

        if (shareView != null) {
            shareLayout.removeView(shareView);
        } else {
            shareLayout.removeAllViews();
        }
    }

    /**
     * Puts an invisible tagged snapshot of the view on the share layer as a marker for a later
     * playShareAnimation.
     */
    private void hideShareView(String tag, View view) {
        ImageView shareView = createShareImage(view, tag);
        if (shareView != null) {
            shareView.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressWarnings("unchecked")
    public void hideSharedViews(Pair<String, View>... shareView) {
        // Clears earlier snapshots first, so only the views passed in this call remain on the
        // layer.
        removeShareView(null);

        if (shareView != null) {
            for (int i = 0; i < shareView.length; i++) {
                Pair<String, View> share = shareView[i];
                // The pair's first element is the tag and its second is the view to snapshot.
                hideShareView(share.first, share.second);
            }
        }
    }

    /**
     * In this class animating is only ever set to true, so once a share animation has started it
     * stays true.
     */
    public boolean isAnimating() {
        return this.animating;
    }

    public void playShareAnimation(boolean isReverse, final Animator.AnimatorListener listener) {
        // Ignores the call while a share animation is running; the flag is set by the set's start
        // callback and cleared on end or cancel.
        if (shareAnimPlaying) {
            return;
        }
        NavigateService vs = getService("navigate_svs");
        if (vs == null) {
            return;
        }
        ViewGroup shareLayout = vs.getShareAnimLayer();
        if (shareLayout == null) {
            return;
        }
        AnimatorSet animator = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<Animator>();
        for (int i = 0; i < shareLayout.getChildCount(); i++) {
            View shareView = shareLayout.getChildAt(i);
            String tag = (String) shareView.getTag();
            // A snapshot matches a view in this scene with an equal tag; snapshots with no match
            // are skipped.
            View endView = getScene().getView().findViewWithTag(tag);
            if (endView == null) {
                continue;
            }
            ValueAnimator shareAnim = createShareAnimator(shareView, endView, isReverse);
            // Each pair runs for 300 ms, and the set plays all of them together.
            shareAnim.setDuration(300L);
            animatorList.add(shareAnim);
        }

        // When no snapshot matched, nothing starts and the listener is never called, so callers
        // must not wait on it in that case.
        if (!animatorList.isEmpty()) {
            animating = true;
            // 共享动画完成之后的回调
            if (listener != null) {
                // The caller's listener is added before the internal one that clears shareAnimPlaying.
                animator.addListener(listener);
            }

            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    shareAnimPlaying = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    shareAnimPlaying = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    shareAnimPlaying = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // The linear interpolator set on the AnimatorSet is applied to each child animator, so
            // position, size and alpha change evenly over time.
            animator.setInterpolator(new LinearInterpolator());
            animator.playTogether(animatorList);
            animator.start();
        }
    }
}
