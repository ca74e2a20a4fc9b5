/*
 * Per-fragment navigation and UI helper for scenes. It supplies the app's title bar, empty view
 * and loading view, opens named scenes with Bundle arguments, shows the login, share-success and
 * notification-permission dialogs, and drives two audio paths. Each scene-opening override catches
 * SceneNotFoundException, shows a long toast with the missing name and returns null instead of
 * throwing. Many public methods are aliases that forward to a few core ones such as
 * openDetailScene, openLoginScene, playBook and showLoginPrompt. Background audio goes through the
 * AudioController service, and a URL set with autoPlay is played again each time reportEvent(true)
 * fires; single clips go through the PlayerService.
 */
package cn.cyvorio.reader.base.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.util.Pair;
import android.view.View;

import cn.cyvorio.reader.App;
import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.model.ActionResult;
import cn.cyvorio.reader.base.model.BookPackage;
import cn.cyvorio.reader.base.utils.AppUtils;
import cn.cyvorio.reader.base.utils.DateUtils;
import cn.cyvorio.reader.modules.main.dialog.ShareSuccessDialog;
import cn.cyvorio.reader.modules.notification.NotificationHelper;
import cn.cyvorio.reader.modules.notification.NotifyCheckPermissionDialog;
import cn.cyvorio.reader.modules.payment.PaymentExchangeFragment;
import cn.cyvorio.reader.scale.ReaderStatHelper;
import cn.cyvorio.reader.audio.AudioController;
import cn.cyvorio.reader.stats.AnalyticsUtil;
import cn.cyvorio.reader.widgets.AppEmptyView;
import cn.cyvorio.reader.widgets.AppLoadingView;
import cn.cyvorio.reader.widgets.AppTitleBar;
import cn.cyvorio.reader.widgets.BaseDialog;
import cn.cyvorio.reader.widgets.ReadingDialog;

import com.solsabex.framework.app.transition.BaseDialogFragment;
import com.solsabex.framework.app.transition.BaseFragment;
import com.solsabex.framework.app.transition.BaseScene;
import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.app.transition.TransitionHelper;
import com.solsabex.framework.app.transition.ViewFactory;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;
import com.solsabex.framework.audio.bean.AudioItem;
import com.solsabex.framework.navigate.SceneNavigator.SceneCallback;
import com.solsabex.framework.navigate.error.SceneNotFoundException;
import com.solsabex.framework.service.ServiceCallback;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.utils.PrefsHelper;
import com.solsabex.framework.utils.ToastUtils;

import java.io.UnsupportedEncodingException;

public class SceneNavigator extends BaseScene {
    /**
     * Looked up once in the constructor and may be null; each method that uses it checks for null
     * first.
     */
    private AudioController audioService;


    /**
     * The last URL passed to setBackgroundAudio with autoPlay true; it is null until then and is
     * not replaced by calls with autoPlay false.
     */
    private String pendingAudioUrl;
    private boolean pendingAutoPlay;

    public SceneNavigator(BaseUIFragment<?> fragment) {
        super(fragment);
        // Both services are fetched by name once, at construction.
        audioService = (AudioController) fragment.getSystemService("srv_bg_audio");
        playerBus = (PlayerService) fragment.getSystemService("player_bus");
    }

    @Override
    public ViewFactory createContentView() {
        // Each created view gets a back-reference to the fragment; getAppTitleBar and
        // getAppEmptyView later cast the scene's views back to these types.
        return new ViewFactory() {
            @Override
            public TitleBar createTitleBar(BaseUIFragment<?> fragment) {
                AppTitleBar titleBar = new AppTitleBar(fragment.getContext());
                titleBar.setBaseUIFragment(fragment);
                return titleBar;
            }

            @Override
            public EmptyView createEmptyView(BaseUIFragment<?> fragment) {
                AppEmptyView emptyView = new AppEmptyView(fragment.getContext());
                emptyView.setBaseUIFragment(fragment);
                return emptyView;
            }

            @Override
            public LoadingView createLoadingView(BaseUIFragment<?> fragment) {
                AppLoadingView loadingView = new AppLoadingView(fragment.getContext());
                loadingView.setBaseUIFragment(fragment);
                return loadingView;
            }
        };
    }

    @Override
    public void reportEvent(boolean show) {
        super.reportEvent(show);
        if (show) {
            // Replays the remembered background audio whenever the scene is reported shown; before
            // any autoPlay call this passes null and false to audioService.play.
            setBackgroundAudio(pendingAudioUrl, pendingAutoPlay);
        }
    }

    //获取Titlebar
    public AppTitleBar getAppTitleBar() {
        // Throws ClassCastException if the scene's title bar was not made by createContentView.
        return (AppTitleBar) getScene().getTitleBar();
    }

    //获取Emptyview
    public AppEmptyView getAppEmptyView() {
        return (AppEmptyView) getScene().getEmptyView();
    }

    public void openWebPage(String url, String shareTag) {
        // A null or empty URL opens nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("weburl", url);
        args.putString("share_tag", shareTag);
        openWebScene(args);
    }

    public void openWebScene(Bundle args) {
        openWebScene(args, null, null, null);
    }

    public void openWebScene(Bundle args, BaseFragment resultRcver, TransitionAnim transitionAnim) {
        openWebScene(args, resultRcver, transitionAnim, null);
    }

    public void openWebScene(Bundle args, BaseFragment resultRcver, TransitionAnim transitionAnim, SceneCallback sceneCallback) {
        // Opens scene_web with requestType 0; transitionAnim and sceneCallback are passed to
        // startScene as given, including null.
        startScene("scene_web", args, 0, transitionAnim, sceneCallback);
    }

    @Override
    public Object openScene(String sceneName, Bundle args) {
        Object result = null;
        try {
            result = super.openScene(sceneName, args);
        } catch (SceneNotFoundException e) {
            ToastUtils.showLongToast(App.getAppContext(), "未找到场景：" + sceneName);
        }
        return result;
    }

    @Override
    public Object openScene(String sceneName, Bundle args, SceneCallback callback) {
        Object result = null;
        try {
            result = super.openScene(sceneName, args, callback);
        } catch (SceneNotFoundException e) {
            ToastUtils.showLongToast(App.getAppContext(), "未找到场景：" + sceneName);
        }
        return result;
    }

    @Override
    public Object openSceneByUrl(String sceneUrl, int requestType, TransitionAnim transitionAnim, SceneCallback callback)
            throws UnsupportedEncodingException {

        Object result = null;
        try {
            result = super.openSceneByUrl(sceneUrl, requestType, transitionAnim, callback);
        } catch (SceneNotFoundException e) {
            ToastUtils.showLongToast(App.getAppContext(), "未找到场景：" + sceneUrl);
        }
        return result;
    }

    @Override
    public Object startScene(String sceneName, Bundle args, int requestType, TransitionAnim transitionAnim, SceneCallback callback) {
        Object result = null;
        try {
            result = super.startScene(sceneName, args, requestType, transitionAnim, callback);
        } catch (SceneNotFoundException e) {
            ToastUtils.showLongToast(App.getAppContext(), "未找到场景：" + sceneName);
        }
        return result;
    }

    public void openPaymentExchange(String categoryId) {
        Bundle bundle = new Bundle();
        bundle.putString(PaymentExchangeFragment.CATEGORY_ID, categoryId);
        openScene("scene_payment_exchange", bundle);
    }

    public void openDetailScene(int type, String id, String title) {
        Bundle args = new Bundle();
        // Type 1 is growth plan details, 2 is book list details, and 3 opens the game (scene_unity)
        // for the category. Other types do nothing.
        switch (type) {
            case 1: {
                args.putString("app_key_readplanid", id);
                openScene("scene_growth_plan_details", args);
            }
            break;
            case 2: {
                args.putString("app_key_readplanid", id);
                openScene("scene_book_list_details", args);
            }
            break;
            case 3: {
                args.putString("unity_category_id", id);
                // Only the game type records a book-open stat, using title.
                ReaderStatHelper.openBook(id, title);
                openScene("scene_unity", args);
            }
            break;
        }
    }

    public void openListScene(int type, String bookId) {
        Bundle args = new Bundle();
        // -1 opens the growth plan list with empty args, -2 the book list with bookId; any other
        // type does nothing.
        switch (type) {
            case -1: {
                openScene("scene_growth_plan_list", args);
            }
            break;
            case -2: {
                args.putString("app_key_booklistid", bookId);
                openScene("scene_book_list", args);
            }
        }
    }

    /**
     * 播放默认音频
     */
    public void playDefaultAudio() {
        Bundle args = new Bundle();
        // The play-related methods here all open "doPlay"; they differ in bundle_args_scene and
        // key_type (16/1 here, 17/4 for the upgrade test, 18/3 for books).
        args.putInt("bundle_args_scene", 16);
        args.putInt("key_type", 1);
        openScene("doPlay", args);
    }


    public void clearPlayback() {
    }

    /**
     * 开始测评，同playDefaultAudio
     */
    public void startEvaluation() {
        playDefaultAudio();
    }

    /**
     * 升级测试
     */
    public void showUpgradeTest() {
        Bundle args = new Bundle();
        args.putInt("bundle_args_scene", 17);
        args.putInt("key_type", 4);
        openScene("doPlay", args);
    }

    public void showUpgradeHint() {
        showUpgradeTest();
    }

    /**
     * This and the following short methods are aliases that forward unchanged to the base scene or
     * to the core methods in this class.
     */
    public Object showScene(String sceneName, Bundle args) {
        return openScene(sceneName, args);
    }

    public Object showScene(String sceneName, Bundle args, SceneCallback callback) {
        return openScene(sceneName, args, callback);
    }

    public <S extends ServiceCallback> S findService(String name) {
        return getService(name);
    }

    public AppTitleBar getTitleBar() {
        return getAppTitleBar();
    }

    public AppEmptyView getEmptyView() {
        return getAppEmptyView();
    }

    public void replaceFragment(int contentViewId, BaseUIFragment childFragment) {
        replaceChild(contentViewId, childFragment);
    }

    public void openWebFragment(Bundle args, BaseFragment resultRcver, TransitionAnim transitionAnim) {
        openWebScene(args, resultRcver, transitionAnim);
    }

    public void openWebFragment(Bundle args, BaseFragment resultRcver, TransitionAnim transitionAnim, SceneCallback sceneCallback) {
        openWebScene(args, resultRcver, transitionAnim, sceneCallback);
    }

    public void openShare(String url, String shareTag) {
        openWebPage(url, shareTag);
    }

    /**
     * 记下共享元素，下一个界面用 playShareAnimation 让它们飞到同 tag 的视图上
     */
    @SuppressWarnings("unchecked")
    public void setSharedElements(Pair<String, View>[] shareViews) {
        // Only hands the pairs to the base scene's hideSharedViews.
        hideSharedViews(shareViews);
    }

    public void openPage(int type, String id, String title) {
        openDetailScene(type, id, title);
    }

    /**
     * 按阅读方案类型打开详情
     */
    public void openReadPlan(int readType, String categoryId, String famousPackageName) {
        openDetailScene(readType, categoryId, famousPackageName);
    }

    public void openByReadType(int readType, String categoryId, String famousPackageName) {
        openReadPlan(readType, categoryId, famousPackageName);
    }

    public void openCategory(int readType, String categoryId, String famousPackageName) {
        openReadPlan(readType, categoryId, famousPackageName);
    }

    public void openTask(int readType, String categoryId, String famousPackageName) {
        openReadPlan(readType, categoryId, famousPackageName);
    }

    /**
     * 加入阅读计划：去兑换页
     */
    public void joinReadPlan(String readPlanId) {
        openPaymentExchange(readPlanId);
    }

    /**
     * 欢迎页的注册/登录，type同openLoginScene
     */
    public void switchPage(int type) {
        openLoginScene(type);
    }

    /**
     * 退出登录后回到欢迎页
     */
    public void navigate(int type) {
        openLoginScene(type);
    }

    public void resetScenes(int type) {
        openLoginScene(type);
    }

    public void showLoginDialog(String message, BaseDialogFragment.OnCancelListener listener) {
        showLoginPrompt(message, listener);
    }

    public void showMessage(String message, TransitionHelper.Options options) {
        // Shows the message in the login prompt with no cancel listener.
        showLoginPrompt(message, null);
    }

    public void playAudio(String url) {
        playAudioUrl(url);
    }

    public void openBookSection(String bookId, String sectionId, int fromType, BookPackage bookPackage) {
        playBook(bookId, sectionId, fromType, bookPackage);
    }

    public void openTaskScene(String bookId, String sectionId, int fromType, BookPackage bookPackage) {
        playBook(bookId, sectionId, fromType, bookPackage);
    }

    /**
     * 播放assets中的音效，music为true时作背景音乐循环
     */
    public void playSound(String name, boolean music) {
        // Without the audio service the call is skipped silently; music is passed straight through
        // to AudioController.play.
        if (audioService != null) {
            audioService.play(name, music);
        }
    }

    public void playMusic(String name, boolean music) {
        playSound(name, music);
    }

    public void stopMusic() {
        if (audioService != null) {
            // Pauses rather than stops; releaseSound goes through here too.
            audioService.pause();
        }
    }

    public void releaseSound() {
        stopMusic();
    }

    /**
     * 播放绘本
     */
    public void playBook(String bookId, String sectionId, int fromType, BookPackage bookPackage) {
        Bundle args = new Bundle();
        args.putInt("bundle_args_scene", 18);
        args.putInt("key_type", 3);
        args.putInt("params_book_type", fromType);
        args.putString("params_book_id", bookId);
        args.putString("params_section_id", sectionId);
        // The BookPackage goes into the Bundle as a Serializable under params_book_info, next to
        // the ids and fromType.
        args.putSerializable("params_book_info", bookPackage);
        openScene("doPlay", args);
    }


    /**
     * 打开登陆
     */
    public void openLoginScene(int type) {
        // Types 0 and 2 open the multi-login scene with the type as params_login_reason; type 1
        // opens the welcome login with the logged-out flag and a success toast; other types do
        // nothing.
        switch (type) {
            case 0: {
                Bundle args = new Bundle();
                args.putInt("params_login_reason", type);
                openScene("scene_multi_login", args);
            }
            break;
            case 1: {
                Bundle args = new Bundle();
                args.putBoolean("app_key_is_login_out", true);
                openScene("scene_welcome_login", args);
                ToastUtils.showLongToast(App.getAppContext(), "退出成功");
            }
            break;
            case 2: {
                Bundle args = new Bundle();
                args.putInt("params_login_reason", type);
                openScene("scene_multi_login", args);
            }
            break;
        }
    }



    /**
     * 展示登陆提示框
     */
    public void showLoginPrompt(String message, BaseDialogFragment.OnCancelListener listener) {
        ReadingDialog dialog = BaseDialog.createCenterDialog(getScene().getActivity(), ReadingDialog.class, 38);
        dialog.setIcon(R.drawable.icon_check_version_dialog);
        dialog.setTitle("快来登录吧");
        // Concatenating with "" turns a null message into the text "null".
        dialog.setMessage("" + message);
        // The back key and outside touches are allowed here.
        dialog.setBackKeyBlocked(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("去登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going to log in uses login type 2, then closes the prompt.
                openLoginScene(2);
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
            @Override
            public void onCancel(BaseDialogFragment<?> fragment) {
                if (listener != null) {
                    // The caller's listener receives this dialog, not the fragment argument of
                    // onCancel.
                    listener.onCancel(dialog);
                }
            }
        });
        dialog.show(null);
    }

    private PlayerService playerBus;

    /**
     * 显示分享成功弹窗
     */
    public void showShareSuccessDialog(final String id, String discount, final int type) {
        // Types 1 and 2 log a show event here and a buy event on click; other types log nothing,
        // but the dialog works the same.
        switch (type) {
            case 1:
                AnalyticsUtil.onEvent("b_famous_book_shareSuccess_show");
                break;
            case 2:
                AnalyticsUtil.onEvent("b_readPlane_shareSuccees_show");
                break;
        }

        final ShareSuccessDialog dialog = BaseDialog.createCenterDialog(getScene().getActivity(), ShareSuccessDialog.class, 38);
        dialog.showDiscount(discount, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case 1:
                        AnalyticsUtil.onEvent("b_famous_book_shareSuccess_buy");
                        break;
                    case 2:
                        AnalyticsUtil.onEvent("b_readPlane_shareSuccees_buy");
                        break;
                }
                // The buy button opens the payment exchange with the share id as its category id,
                // then dismisses the dialog.
                openPaymentExchange(id);
                dialog.dismiss();
            }
        });

        // The back key is blocked, but an outside touch can still close the dialog.
        dialog.setBackKeyBlocked(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(null);
    }


    /**
     * 设置背景音频
     */
    public void setBackgroundAudio(String audioUrl, boolean autoPlay) {
        // Only autoPlay calls are remembered for reportEvent; a call with autoPlay false still
        // goes to audioService.play but leaves the earlier pending URL in place.
        if (autoPlay) {
            pendingAudioUrl = audioUrl;
            pendingAutoPlay = autoPlay;
        }

        if (audioService != null) {
            audioService.play(audioUrl, autoPlay);
        }
    }

    public void playAudioUrl(String url) {
        if (audioService != null) {
            // Background audio is paused first; the clip is wrapped in an AudioItem, and any
            // exception from the player is printed and swallowed.
            audioService.pause();
        }
        AudioItem audioItem = new AudioItem(true, url, "");
        try {
            playerBus.play(audioItem);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void stopAudio() {
        if (playerBus != null) {
            try {
                // Calls the player's next(); failures are printed and ignored.
                playerBus.next();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * notifyInfo{needShow="true|false",message="message",type="type" }
     */
    public void showNotifyPermissionDialog(ActionResult.NotifyInfo notifyInfo) {
        // Nothing is shown when notifyInfo is null or needShow is false.
        if (notifyInfo == null || !notifyInfo.needShow) {
            return;
        }
        boolean isShow = true;
        //如果不是购买成功进入得
        if (!("payBook".equals(notifyInfo.type))) {
            //获取上次保存的时间毫秒数
            long lastTime = PrefsHelper.getLong("sp_openNotifyCheckPermissionDialog" + AppUtils.getUserName());
            //如果没有记录或已超过4天，就保存最新的时间
            if ((lastTime == -1) || (DateUtils.daysBetween(lastTime, System.currentTimeMillis())) >= 4L) {
                PrefsHelper.putLong("sp_openNotifyCheckPermissionDialog" + AppUtils.getUserName(), System.currentTimeMillis());
            } else {
                isShow = false;
            }
        }
        // Only on API 19 and up, and only when notifications are off for the app; a null message
        // or type reaches the dialog as the text "null".
        if (isShow && Build.VERSION.SDK_INT >= 19) {
            boolean isOpen = NotificationHelper.isNotificationEnabled(getScene().getActivity());
            if (!isOpen) {
                Bundle bundle = new Bundle();
                bundle.putString("message", notifyInfo.message + "");
                bundle.putString("type", notifyInfo.type + "");
                NotifyCheckPermissionDialog dialog = BaseDialog.createCenterDialog(getScene().getActivity(), NotifyCheckPermissionDialog.class, 0);
                dialog.setArguments(bundle);
                dialog.show(null);
            }
        }

    }

}
