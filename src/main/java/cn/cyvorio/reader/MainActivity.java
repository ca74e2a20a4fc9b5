/*
 * Runs the start flow. onCreate shows a splash fragment whose result comes back through
 * onSceneResult, and registers with the account service's user notifier so that a login switches
 * to the main scene. Every scene change goes through showScene, which clears the current fragments
 * and navigates with no animation. The listener added in onCreate is removed again in onDestroy.
 */
package cn.cyvorio.reader;

import android.os.Bundle;

import cn.cyvorio.reader.account.AccountService;
import cn.cyvorio.reader.account.UserChangeListener;
import cn.cyvorio.reader.base.model.UserInfo;
import cn.cyvorio.reader.modules.main.SplashFragment;

import com.cyvorio.base.service.push.PushService;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.transition.SceneResultListener;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.navigate.SceneNavigator;
import com.solsabex.framework.navigate.error.SceneNotFoundException;

/**
 * 启动页：先显示闪屏，未登录进入欢迎登录场景，登录后进入首页场景；
 * 通知栏点开时（"pushInfo"）复用本页。
 */
public class MainActivity extends NavigateActivity implements SceneResultListener, UserChangeListener {

    private AccountService mAccountService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This may be null when no service is registered under this name; both uses check for
        // that, so the activity still runs, just without login events.
        mAccountService = (AccountService) getSystemService("login_srv");
        if (mAccountService != null) {
            mAccountService.getUserNotifier().addListener(this);
        }
        SplashFragment splash = new SplashFragment();
        splash.setSceneResultListener(this);
        showFragment(splash);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAccountService != null) {
            mAccountService.getUserNotifier().removeListener(this);
        }
    }

    /**
     * 闪屏结束：next_scene为1时进入欢迎登录
     */
    @Override
    public void onSceneResult(boolean exit, Bundle data) {
        // The exit flag is not read, and only next_scene 1 leads anywhere; any other value, or no
        // data, leaves the splash result unhandled here.
        if (data != null && data.getInt("next_scene") == 1) {
            showScene("scene_welcome_login");
        }
    }

    /**
     * 登录后关闭现有场景，进入首页
     */
    @Override
    public void onLogin(UserInfo userInfo) {
        showScene("scene_main");
        // 登录后启动推送，推送的clientId与该用户绑定
        PushService push = (PushService) getSystemService("com.jens.base.push");
        if (push != null) {
            push.initPush(this, null);
        }
    }

    @Override
    public void onLogout(UserInfo userInfo) {
    }

    /**
     * Does nothing when the navigator is missing or the activity is finishing, so a late login
     * callback cannot navigate a closing activity. Otherwise it clears all fragments first, so the
     * new scene replaces the splash or the previous scene. An unknown scene id is only logged.
     */
    private void showScene(String sceneId) {
        SceneNavigator navigator = (SceneNavigator) getSystemService("srv_scene_manager");
        if (navigator == null || isFinishing()) {
            return;
        }
        removeAllFragment();
        try {
            navigator.navigate(this, null, sceneId, null, 0, TransitionAnim.ANIM_NONE, null);
        } catch (SceneNotFoundException e) {
            e.printStackTrace();
        }
    }
}
