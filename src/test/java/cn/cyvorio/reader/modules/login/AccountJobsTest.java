/*
 * Runs each account flow by launching MainActivity, typing into CleanableEditText fields and
 * clicking views, then checks toasts, scene ids and the ReaderServer's own answers. The flows are
 * registration, password login, reset, guest, nickname, logout and WeChat binding. SMS codes are
 * read with mServer.lastSmsCode, so no step depends on a real message. The choreographer is paused
 * for every test, so all waiting goes through waitFor, which moves the main looper 16 ms before
 * each check. register creates users directly over HTTP, so the login tests start from an existing
 * account.
 */
package cn.cyvorio.reader.modules.login;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.cyvorio.reader.AppTestSupport;
import cn.cyvorio.reader.MainActivity;
import cn.cyvorio.reader.R;
import cn.cyvorio.reader.account.AccountService;
import cn.cyvorio.reader.base.model.UserInfo;
import cn.cyvorio.reader.widgets.CleanableEditText;

import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.network.Response;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.ReaderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The account jobs, each from MainActivity against the reader server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Server from AppTestSupport, used both to read SMS codes and to call endpoints without going
     * through the UI.
     */
    private ReaderServer mServer;
    /**
     * Set by openMultiLogin or AppTestSupport.launch; every view lookup and top() goes through it.
     */
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = AppTestSupport.server();
        // frames only when the clock moves: the password scenes re-layout on every layout pass
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void registerWithPhoneNumber() throws Exception {
        String phone = newPhone();
        openMultiLogin();
        // Pressing next with the phone field empty must only show a toast and keep
        // scene_multi_login on top.
        click(R.id.tv_next);
        assertToast("请输入正确的手机号");
        assertEquals("scene_multi_login", top().getSceneId());

        type(R.id.login_phone_edit, phone);
        click(R.id.tv_next);
        waitScene("scene_input_pwd_and_sms");
        // The code the server generated for this phone when the previous next step asked for it.
        type(R.id.login_sms_edit, mServer.lastSmsCode(phone));
        type(R.id.login_pwd_edit, "secret1");
        click(R.id.tv_next);
        assertHandedToMain(phone);
    }

    @Test
    public void logInWithPasswordRefusesWrongOne() throws Exception {
        String phone = register("secret1");
        openPasswordScene(phone);
        type(R.id.login_pwd_edit, "secret2");
        click(R.id.tv_next);
        // A wrong password shows a toast and leaves the user on the password scene, so the correct
        // one can be tried next.
        assertToast("密码错误");
        assertEquals("scene_input_pwd_and_sms", top().getSceneId());

        type(R.id.login_pwd_edit, "secret1");
        click(R.id.tv_next);
        assertHandedToMain(phone);
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        String phone = register("secret1");
        openPasswordScene(phone);
        click(R.id.tv_forget_pwd);
        waitScene("scene_forget_pwd");
        type(R.id.login_sms_edit, mServer.lastSmsCode(phone));
        type(R.id.login_pwd_edit, "newpass1");
        click(R.id.tv_next);
        assertHandedToMain(phone);
        // A direct HTTP login with the new password answering status 1 proves the server stored
        // the new password, not just the app.
        assertEquals(1, call("/readerbox/auth/login", "mobile=" + phone + "&password=newpass1")
                .getInt("status"));
    }

    @Test
    public void guestEntryAndLoginPromptLeadBackToLogin() throws Exception {
        openMultiLogin();
        click(R.id.tv_guest_login);
        assertHandedToMain(null);
        // A guest entry still stores a user, one flagged as a guest.
        assertTrue(account().getUser().isGuest());

        // the server's 50002 on a guest's request: the login prompt, then "去登录"
        top().onFail(0, 0, new Response() {
            {
                // Setting the error code in an instance initializer of an anonymous Response makes
                // a failure that carries code 50002 with no network call.
                mErrorCode = "50002";
            }
        }, new Object[0]);
        // The prompt is a dialog outside the scene's view, so findText searches the whole window.
        waitFor(() -> findText("去登录") != null, 5000);
        findText("去登录").performClick();
        waitScene("scene_multi_login");
        // Coming from a guest session, the login form hides its guest entry.
        assertEquals(View.GONE, find(R.id.tv_guest_login).getVisibility());
    }

    @Test
    public void setNickNameOnFirstLogin() throws Exception {
        String phone = register("secret1");
        openPasswordScene(phone);
        type(R.id.login_pwd_edit, "secret1");
        click(R.id.tv_next);
        assertHandedToMain(phone);
        // the stand-in's config says this user has no nickname: the home scene asks for one
        waitScene("scene_set_nick_name");
        type(R.id.set_nick_name_edit, "小读者");
        click(R.id.tv_next);
        waitScene("scene_main");
        assertEquals("小读者", account().getUser().nickname);
        // The server is asked with the userId as the token, to check that the nickname was saved
        // there too.
        JSONObject info = call("/readerbox/user/get-user-info?tourist=0&token="
                + account().getUser().userId, null);
        assertEquals("小读者", info.getJSONObject("data").getString("name"));
    }

    @Test
    public void staysLoggedInAcrossRestartUntilLogout() throws Exception {
        String phone = register("secret1");
        // Logs in over HTTP only to learn the userId, which the later calls pass as their token.
        String userId = call("/readerbox/auth/login", "mobile=" + phone + "&password=secret1")
                .getJSONObject("data").getString("userId");
        // a user with a nickname, stored as a login leaves it
        JSONObject named = call("/readerbox/user/set-user-info", "tourist=0&nickname=Reader&token=" + userId);
        // Saving the user before launch makes the app start already logged in, so the welcome and
        // login scenes are skipped.
        account().saveUser(new UserInfo(named.getJSONObject("data").toString()));

        mActivity = AppTestSupport.launch();
        assertHandedToMain(phone);
        waitScene("scene_main");

        // 我的 -> 设置 -> 退出当前账号 -> 确定
        click(R.id.ll_famous_world);
        // The settings entry exists only once the 我的 page has been built, hence the wait.
        waitFor(() -> find(R.id.view_setting) != null, 5000);
        click(R.id.view_setting);
        waitScene("scene_setting");
        click(R.id.rl_user_exit_layout);
        waitFor(() -> findText("确定") != null, 5000);
        findText("确定").performClick();
        // back on the welcome scene, which opens the login form after a logout
        waitScene("scene_multi_login");
        assertToast("退出成功");
        assertTrue(!account().isLoggedIn());
        // After the logout the server refuses the old token, answering code 20003.
        assertEquals("20003", call("/readerbox/user/get-user-info?tourist=0&token=" + userId, null)
                .getString("code"));

        mActivity.finish();
        mActivity = AppTestSupport.launch();
        // A fresh launch starting on the welcome scene shows that the logout also cleared the
        // stored user.
        waitScene("scene_welcome_login");
    }

    @Test
    public void weChatSignInBindsAPhoneNumber() throws Exception {
        String phone = register("secret1");
        openMultiLogin();
        // The first WeChat login for an unbound account shows a toast and turns the login form
        // into a phone-binding form.
        click(R.id.tv_wechat_login);
        assertToast("手机号未注册");
        assertEquals("绑定手机号", ((TextView) find(R.id.tv_title)).getText().toString());

        type(R.id.login_phone_edit, phone);
        click(R.id.tv_next);
        waitScene("scene_input_pwd_and_sms");
        type(R.id.login_pwd_edit, "secret1");
        click(R.id.tv_next);
        assertHandedToMain(phone);

        // the same WeChat account now logs in at once
        mActivity.finish();
        // Logging out in-process before relaunching means the next WeChat login starts with no
        // stored user.
        account().logout(null);
        waitFor(() -> !account().isLoggedIn(), 5000);
        openMultiLogin();
        click(R.id.tv_wechat_login);
        // The WeChat account is now bound to the phone, so it lands on main with that phone number
        // and no form.
        assertHandedToMain(phone);
    }

    // ---- helpers ----

    /** Waits with the clock moving a frame at a time (the choreographer is paused). */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition, long timeoutMs) throws Exception {
        // Moving the looper before each check is what lets posted work and frames run while the
        // choreographer is paused.
        AppTestSupport.waitUntil(() -> {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            return condition.call();
        }, timeoutMs);
    }

    private void openMultiLogin() throws Exception {
        mActivity = AppTestSupport.launch();
        waitScene("scene_welcome_login");
        click(R.id.tv_regist_login);
        waitScene("scene_multi_login");
    }

    private void openPasswordScene(String phone) throws Exception {
        openMultiLogin();
        type(R.id.login_phone_edit, phone);
        click(R.id.tv_next);
        waitScene("scene_input_pwd_and_sms");
    }

    /** The user is stored and every login scene gave way to the home scene (maybe under another). */
    private void assertHandedToMain(String phone) throws Exception {
        // The home scene must be the bottom fragment (index 0) with its view created; scenes such
        // as the nickname prompt may sit above it.
        waitFor(() -> {
            List<Fragment> scenes = mActivity.getSupportFragmentManager().getFragments();
            return account().getUser() != null && !scenes.isEmpty() && scenes.get(0).getView() != null
                    && "scene_main".equals(((BaseUIFragment<?>) scenes.get(0)).getSceneId());
        }, 8000);
        // Passing null skips the phone check, as the guest test does.
        if (phone != null) {
            assertEquals(phone, account().getUser().mobile);
        }
    }

    private AccountService account() {
        // The account service is fetched from the application under the name "login_srv".
        return (AccountService) org.robolectric.RuntimeEnvironment.getApplication().getSystemService("login_srv");
    }

    private BaseUIFragment<?> top() {
        // Returns null before the activity has any scene; waitScene checks for that before reading
        // the scene id.
        return (BaseUIFragment<?>) mActivity.getTopFragment();
    }

    private void waitScene(String sceneId) throws Exception {
        waitFor(() -> top() != null && sceneId.equals(top().getSceneId())
                && top().getView() != null, 8000);
    }

    private View find(int id) {
        return top().getView().findViewById(id);
    }

    private View findText(String text) {
        java.util.ArrayList<View> views = new java.util.ArrayList<>();
        mActivity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Matches views anywhere in the window whose text contains the string, including dialogs,
        // and returns the first one or null.
        return views.isEmpty() ? null : views.get(0);
    }

    private void click(int id) {
        find(id).performClick();
    }

    /**
     * Text goes into the EditText held inside the CleanableEditText, because the wrapper itself is
     * not the text field.
     */
    private void type(int id, String text) {
        ((CleanableEditText) find(id)).getEditText().setText(text);
    }

    private void assertToast(String text) throws Exception {
        // Only the latest toast is compared, so a later toast hides an earlier one.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    private static String newPhone() {
        // Builds "13" plus nine zero-padded digits: a random value of 0.000123456 times 1e9 gives
        // 123456, so the number is 13000123456.
        return String.format("13%09d", (long) (Math.random() * 1e9));
    }

    /** A user registered on the stand-in the way the app does it: check-mobile sends the code. */
    private String register(String password) throws Exception {
        String phone = newPhone();
        // check-mobile is what makes the server issue the SMS code that register needs next.
        call("/readerbox/auth/check-mobile?mobile=" + phone, null);
        call("/readerbox/auth/register", "mobile=" + phone + "&password=" + password + "&vcode="
                + mServer.lastSmsCode(phone));
        return phone;
    }

    /** A GET, or a form POST when there is a form. */
    private JSONObject call(String path, String form) throws Exception {
        return AppTestSupport.call(mServer, path, form);
    }
}
