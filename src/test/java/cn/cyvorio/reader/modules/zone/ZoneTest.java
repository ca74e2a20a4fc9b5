/*
 * Exercises the zone tab and the scenes reachable from it (settings, about, debug, level exam,
 * name and profile, study efficiency, evaluation guide) against the test server. Most tests start
 * from openZone or openSetting, which register a fresh random phone number, launch MainActivity
 * and wait until the tab has loaded its data. They then tap views by id and wait for scene ids,
 * dialogs or toasts. Server state is checked through call() and userInfo() with the saved token.
 * The API environment is static and saved prefs outlive a test, so tearDown resets the environment
 * to 4 and clears the zone login-overlay flag. The avatar tests create the MediaScanner provider
 * under MediaStore.AUTHORITY so the camera flow can get its file uri back.
 */
package cn.cyvorio.reader.modules.zone;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.cyvorio.reader.AppTestSupport;
import cn.cyvorio.reader.MainActivity;
import cn.cyvorio.reader.R;
import cn.cyvorio.reader.account.AccountService;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.fragment.SceneNavigator;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.modules.login.WelcomeLoginFragment;
import cn.cyvorio.reader.scale.ReaderDirs;
import cn.cyvorio.reader.widgets.CleanableEditText;

import com.solsabex.framework.app.transition.BaseDialogFragment;
import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.utils.IoUtils;
import com.solsabex.framework.utils.PrefsHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import stubs.server.ReaderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the zone tab and its scenes, from scene_main's zone tab against the reader
 * server stand-in, for a reader logged in through the app's account service.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneTest {

    private ReaderServer mServer;
    private MainActivity mActivity;
    private String mPhone;
    private String mToken;

    @Before
    public void setUp() throws Exception {
        // Each test gets the server from AppTestSupport; the user and activity are created later
        // by the helpers.
        mServer = AppTestSupport.server();
    }

    @After
    public void tearDown() {
        // the environment is static and saved settings outlive a test here: undo what these tests set
        ApiRequestBuilder.setEnvironment(4);
        // The saved debug_env_mode pref is reset along with the static value, since either one
        // would otherwise carry over into the next test.
        PrefsHelper.putInt("debug_env_mode", 4);
        // Clears the flag that the guest test can leave behind, so the next logged-in user's zone
        // tab starts without it.
        PrefsHelper.putBoolean("boolean_myzone_login_view_visible", false);
    }

    @Test
    public void zoneShowsLevelStarsWordsAndTime() throws Exception {
        openZone();
        // A fresh reader shows the server's default nickname, level 1, zero of 6 stars, and zero
        // words and time.
        assertEquals("小明", text(R.id.tv_user_name));
        assertEquals("Lv.1", text(R.id.tv_user_level));
        assertEquals("0", text(R.id.tv_star_my));
        assertEquals("/6", text(R.id.tv_star_sum));
        assertEquals("0", text(R.id.tv_char_number));
        assertEquals("0", text(R.id.tv_time_number));
        // A logged-in reader does not see the login overlay.
        assertEquals(View.GONE, mActivity.findViewById(R.id.rl_hint_login_view).getVisibility());
    }

    @Test
    public void guestSeesTheLoginOverlay() throws Exception {
        // Logging in as a guest before launch makes the zone tab show the login overlay; its OK
        // button leads to scene_multi_login.
        account().loginAsGuest(null);
        mActivity = AppTestSupport.launch();
        waitScene("scene_main");
        // ll_famous_world is the entry that opens the zone tab, the same one openZone taps.
        mActivity.findViewById(R.id.ll_famous_world).performClick();
        AppTestSupport.waitUntil(() -> mActivity.findViewById(R.id.rl_hint_login_view) != null, 5000);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.rl_hint_login_view).getVisibility());
        mActivity.findViewById(R.id.btn_ok).performClick();
        waitScene("scene_multi_login");
    }

    @Test
    public void settingShowsProfileAndRenamesRefusingShortNames() throws Exception {
        openSetting();
        assertEquals("小明", text(R.id.tv_user_name));
        click(R.id.rl_user_name_layout);
        waitDialog();
        ((EditText) find(R.id.ed_user_name)).setText("红");
        // A one-character name is refused with a toast, the dialog stays open, and the server
        // keeps the old name.
        click(R.id.btn_ok);
        assertToast("至少2个字符");
        assertTrue(((BaseDialogFragment<?>) top()).isShown());
        assertEquals("小明", userInfo().getString("name"));

        ((EditText) find(R.id.ed_user_name)).setText("小红");
        // Two characters are accepted: both the server and the account service's user hold the new
        // nickname.
        click(R.id.btn_ok);
        assertToast("昵称设置成功");
        assertEquals("小红", userInfo().getString("name"));
        assertEquals("小红", account().getUser().nickname);
    }

    @Test
    public void settingUploadsTheCameraAvatar() throws Exception {
        openSetting();
        // Registers MediaScanner under the MediaStore authority, so the camera flow's call to the
        // media provider gets a file uri back.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        click(R.id.rl_user_icon_layout);
        waitDialog();
        click(R.id.tv_camera);
        ShadowActivity shadow = shadowOf((Activity) mActivity);
        // The camera and crop requests come out of the shadow's queue in the order they were
        // started; receiveResult hands each result back to the activity.
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera returns OK with no data; the scene goes on to start the crop request.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop's EXTRA_OUTPUT is a file uri. No crop activity runs, so the test writes the
        // "cropped" bytes there itself before returning OK.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        write(cropped, "avatar".getBytes("UTF-8"));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertToast("头像上传成功");
        String url = userInfo().getString("avatarUrl");
        // The uploaded file's URL ends with an underscore and the local file name, and the server
        // serves back exactly the bytes that were written.
        assertTrue(url, url.endsWith("_" + cropped.getName()));
        assertEquals("avatar", new String(fetch(url), "UTF-8"));
    }

    @Test
    public void settingClearsTheCache() throws Exception {
        openSetting();
        // A file placed in the books directory is what clearing the cache should remove.
        File book = new File(ReaderDirs.getBooksDir(), "book101.zip");
        write(book, new byte[]{1, 2, 3});
        click(R.id.rl_user_clear_layout);
        waitDialog();
        // Confirms the clear-cache dialog.
        findText("清除").performClick();
        assertToast("清理缓存成功");
        // Success means the cached book file has been deleted.
        assertFalse(book.exists());
    }

    @Test
    public void settingLogsOut() throws Exception {
        openSetting();
        click(R.id.rl_user_exit_layout);
        waitDialog();
        // Confirms the logout dialog.
        findText("确定").performClick();
        waitScene("scene_multi_login");
        assertFalse(account().isLoggedIn());
        // After logout the server answers the old token with code 20003 instead of the user's
        // info.
        assertEquals("20003", call("/readerbox/user/get-user-info?tourist=0&token=" + mToken, null).getString("code"));
    }

    @Test
    public void changePasswordAfterAMismatchDialog() throws Exception {
        openSetting();
        click(R.id.rl_user_password_layout);
        waitScene("scene_change_password");
        type(R.id.ed_origin_password, "abc12345");
        type(R.id.ed_new_password, "newpass1");
        // The two new-password fields differ, which brings up the mismatch dialog instead of a
        // request.
        type(R.id.ed_new_password_again, "newpass2");
        findText("保存").performClick();
        AppTestSupport.waitUntil(() -> findText("两次输入密码不一致，请重新输入") != null, 5000);
        findText("确认").performClick();
        // Confirming the mismatch dialog leaves the reader on scene_change_password with the
        // fields as typed.
        waitScene("scene_change_password");

        // Only the repeat field is retyped; the other two fields keep their values.
        type(R.id.ed_new_password_again, "newpass1");
        findText("保存").performClick();
        assertToast("密码修改成功");
        waitScene("scene_setting");
        // The server now accepts the new password, returning status 1 for a login with it.
        assertEquals(1, call("/readerbox/auth/login", "mobile=" + mPhone + "&password=newpass1").getInt("status"));
    }

    @Test
    public void feedbackRefusesEmptyTextThenShowsTheSuccessDialog() throws Exception {
        openSetting();
        click(R.id.rl_feedback_layout);
        waitScene("scene_feedback");
        // Submitting with no text neither leaves the scene nor shows loading.
        findText("提交").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("scene_feedback", top().getSceneId());
        assertFalse(top().isLoading());

        ((EditText) find(R.id.feedback_message_edt)).setText("希望多一些恐龙的书");
        // The counter shows the typed length out of 140; the text has 9 characters, so it reads
        // "9/140".
        assertEquals("9/140", text(R.id.feedback_remain_text));
        findText("提交").performClick();
        // On success the submit button is gone and the dialog's OK button appears; OK returns to
        // scene_setting.
        AppTestSupport.waitUntil(() -> findText("提交") == null && top().getView() != null
                && top().getView().findViewById(R.id.btn_ok) != null, 8000);
        click(R.id.btn_ok);
        waitScene("scene_setting");
    }

    @Test
    public void feedbackKeepsTheSymbolsTyped() throws Exception {
        openSetting();
        click(R.id.rl_feedback_layout);
        waitScene("scene_feedback");
        ((EditText) find(R.id.feedback_message_edt)).setText("#1 & 2 = 3");
        // The test passes only if the text containing #, & and = is submitted and the success
        // dialog's OK button appears.
        findText("提交").performClick();
        AppTestSupport.waitUntil(() -> top().getView() != null && top().getView().findViewById(R.id.btn_ok) != null, 8000);
    }

    @Test
    public void aboutShowsThePhoneAndCallsIt() throws Exception {
        openSetting();
        click(R.id.view_about);
        waitScene("scene_about");
        // The phone number is loaded after the scene opens, so the test waits until it is filled
        // in.
        AppTestSupport.waitUntil(() -> !text(R.id.tv_phone).isEmpty(), 5000);
        assertEquals("V1.0.0", text(R.id.tv_version_number));
        String phone = text(R.id.tv_phone);
        click(R.id.rl_phone_layout);
        Intent call = shadowOf((Activity) mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Spaces in the displayed number are removed for the tel: URI; for example, "400 123"
        // becomes tel:400123.
        assertEquals("tel:" + phone.replace(" ", ""), call.getDataString());

        // the debug entry stays closed while logging is off
        for (int i = 0; i < 5; i++) {
            click(R.id.view_debug);
        }
        // Without the debuggable flag, five taps on view_debug leave the reader on scene_about.
        assertEquals("scene_about", top().getSceneId());
    }

    @Test
    public void debugSceneAfterFiveTapsSwitchesEnvironmentAndSavesIt() throws Exception {
        // Opens scene_debug with environment 4, the same value tearDown restores.
        openDebugScene(4);
        click(R.id.debug_radio_group_preview);
        // The preview option saves 2 both in the debug_env_mode pref and in ApiRequestBuilder's
        // static environment.
        assertEquals(2, PrefsHelper.getInt("debug_env_mode", 0));
        assertEquals(2, ApiRequestBuilder.getEnvironment());
        // back to the stand-in's environment (another one would log out against an outside host):
        // leaving on the environment the scene opened with keeps the user logged in
        click(R.id.debug_radio_group_dev);
        assertEquals(4, PrefsHelper.getInt("debug_env_mode", 0));
        // Closing scene_debug on the environment it opened with keeps the session.
        top().finish();
        AppTestSupport.waitUntil(() -> !"scene_debug".equals(top().getSceneId()), 5000);
        // The reader is still logged in after leaving the debug scene.
        assertTrue(account().isLoggedIn());
    }

    @Test
    public void leavingTheDebugSceneOnAnotherEnvironmentLogsOutToTheWelcomeScene() throws Exception {
        // opened on another environment and left on the stand-in's, which the logout then reaches
        openDebugScene(2);
        click(R.id.debug_radio_group_dev);
        top().finish();
        waitScene("scene_multi_login");
        // The welcome login fragment is among the activity's fragments after the logout.
        assertTrue(mActivity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof WelcomeLoginFragment));
        assertFalse(account().isLoggedIn());
        assertEquals("20003", call("/readerbox/user/get-user-info?tourist=0&token=" + mToken, null).getString("code"));
    }

    @Test
    public void levelExamListsTheRequirements() throws Exception {
        openZone();
        click(R.id.tv_upgrade);
        waitScene("scene_user_level_exam");
        // Waits for the level-1 requirements header, then checks the star row.
        AppTestSupport.waitUntil(() -> findText("-Lv.1升级条件-") != null, 5000);
        assertNotNull(findText("获得星星"));
        assertEquals("/6", text(R.id.tv_head_star_sum));
    }

    @Test
    public void modifyUserNameRefusesAnUnavailableName() throws Exception {
        openZone();
        navigator().openScene("scene_modify_user_name", null);
        waitScene("scene_modify_user_name");
        // The name with a space draws the unavailable toast; the plain name is then saved on the
        // server.
        type(R.id.modify_username_usernameEdt, "小 明");
        // confirm() taps the title bar's last menu item, which submits the name.
        confirm();
        assertToast("姓名不可用");
        type(R.id.modify_username_usernameEdt, "小刚");
        confirm();
        assertToast("用户名修改成功");
        assertEquals("小刚", userInfo().getString("name"));
    }

    @Test
    public void mineProfileUploadsTheCroppedAvatar() throws Exception {
        // the scene tells the uploaded address only in its debug log
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // The debuggable flag was set just above, so the scene writes the upload URL to its log.
        openZone();
        navigator().openScene("scene_mine_profile", null);
        waitScene("scene_mine_profile");
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        click(R.id.btn_photograph);
        ShadowActivity shadow = shadowOf((Activity) mActivity);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        // Here the camera request carries EXTRA_OUTPUT, and the photo's file is read from that
        // uri.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop result carries a 150x150 bitmap under "data" instead of a file.
        shadow.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        AppTestSupport.waitUntil(() -> !ShadowLog.getLogsForTag("MineProfileFragment").isEmpty(), 8000);
        // The first log line for this tag has the form "url = <address>"; removing the prefix
        // leaves the uploaded URL.
        String url = ShadowLog.getLogsForTag("MineProfileFragment").get(0).msg.replace("url = ", "");
        assertTrue(url, url.endsWith("_" + photo.getName()));
        // The file fetched back has the same byte length as the camera photo.
        assertEquals(photo.length(), fetch(url).length);
        // the upload's loading overlay goes
        AppTestSupport.waitUntil(() -> top().getLoadingView().getVisibility() != View.VISIBLE, 5000);
    }

    @Test
    public void studyEfficiencyShowsTheLearnResult() throws Exception {
        openZone();
        // a book read today for two minutes
        AppTestSupport.callOk(mServer, "/readerbox/readerbox/submit-book?bookId=101&sectionId=1&useTime=120&bookType=1&status=2&token=" + mToken, null);
        // The book submitted above is what the study-efficiency scene counts for today.
        click(R.id.rl_study_efficiency_parent);
        waitScene("scene_study_efficiency");
        AppTestSupport.waitUntil(() -> findText("累计阅读46字") != null, 5000);
        // 120 seconds of use today are shown as 2 on the screen.
        assertEquals("2", text(R.id.tv_today_study_time));
        // The first ability's name is read from stubs/server/data.json, a path relative to the
        // working directory, so the check follows the server's own data.
        String ability = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/server/data.json").toPath()), "UTF-8"))
                .getJSONArray("abilities").getJSONObject(0).getString("name");
        AppTestSupport.waitUntil(() -> findText(ability) != null, 5000);
    }

    @Test
    public void testEntryOpensTheEvaluationGuide() throws Exception {
        openZone();
        click(R.id.rl_test_parent);
        waitScene("scene_test_guide");
        // The remaining-count text is filled in after loading, so the test waits for its prefix.
        AppTestSupport.waitUntil(() -> text(R.id.tv_guide_remain_num).startsWith("本周还可测评"), 5000);
        click(R.id.tv_guide_start_evaluation);
        waitScene("doPlay");
        // The guide opens doPlay with key_type 1 in its arguments.
        assertEquals(1, top().getArguments().getInt("key_type"));
    }

    // ---- helpers ----

    /** The device's media scanner, which Android asks to turn a camera's file:// output into its own uri: keeps it. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Registers a reader with a nickname, logs in through the account service and opens the zone tab. */
    private void openZone() throws Exception {
        // A random 9-digit suffix after "13" gives a fresh 11-digit phone number each time; the
        // phone and token are kept for later server checks.
        mPhone = String.format("13%09d", (long) (Math.random() * 1e9));
        mToken = AppTestSupport.signUpAndLogIn(mServer, mPhone);
        mActivity = AppTestSupport.launch();
        waitScene("scene_main");
        mActivity.findViewById(R.id.ll_famous_world).performClick();
        // The tab counts as loaded once tv_star_sum exists and has text.
        AppTestSupport.waitUntil(() -> mActivity.findViewById(R.id.tv_star_sum) != null
                && !text(R.id.tv_star_sum).isEmpty(), 8000);
    }

    private void openSetting() throws Exception {
        openZone();
        mActivity.findViewById(R.id.view_setting).performClick();
        waitScene("scene_setting");
        // Settings have loaded once the user name is shown.
        AppTestSupport.waitUntil(() -> !text(R.id.tv_user_name).isEmpty(), 5000);
    }

    /** Opens scene_debug by the five taps on the about scene of a debuggable app, on the given environment. */
    private void openDebugScene(int environment) throws Exception {
        // The debuggable flag is what lets five taps on view_debug open scene_debug.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        openSetting();
        click(R.id.view_about);
        waitScene("scene_about");
        AppTestSupport.waitUntil(() -> !text(R.id.tv_phone).isEmpty(), 5000);
        // The static environment is set after the setting and about screens have loaded, just
        // before the taps that open scene_debug.
        ApiRequestBuilder.setEnvironment(environment);
        for (int i = 0; i < 5; i++) {
            click(R.id.view_debug);
        }
        waitScene("scene_debug");
    }

    private AccountService account() {
        // The account service is looked up as the "login_srv" system service.
        return (AccountService) RuntimeEnvironment.getApplication().getSystemService("login_srv");
    }

    private SceneNavigator navigator() {
        return ((BaseSceneFragment) top()).getUIFragmentHelper();
    }

    private BaseUIFragment<?> top() {
        return (BaseUIFragment<?>) mActivity.getTopFragment();
    }

    private void waitScene(String sceneId) throws Exception {
        // The scene counts only once it is on top and its view exists, so finds on it don't hit a
        // null view.
        AppTestSupport.waitUntil(() -> top() != null && top().getView() != null
                && sceneId.equals(top().getSceneId()), 8000);
    }

    private void waitDialog() throws Exception {
        // Waits for any dialog fragment on top whose view has been created.
        AppTestSupport.waitUntil(() -> top() instanceof BaseDialogFragment && top().getView() != null, 8000);
    }

    private View find(int id) {
        return top().getView().findViewById(id);
    }

    private String text(int id) {
        View view = find(id);
        // A missing view gives "", so waits on an empty text also cover a view that isn't there
        // yet.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** Taps the title bar's last menu item (an icon without a word). */
    private void confirm() {
        ViewGroup bar = top().getTitleBar();
        // Takes the title bar's last child as the menu and taps that menu's last child.
        ViewGroup menu = (ViewGroup) bar.getChildAt(bar.getChildCount() - 1);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
    }

    private void click(int id) {
        find(id).performClick();
    }

    /**
     * CleanableEditText wraps an EditText; the text goes into that inner field.
     */
    private void type(int id, String text) {
        ((CleanableEditText) find(id)).getEditText().setText(text);
    }

    private View findText(String text) {
        ArrayList<View> views = new ArrayList<>();
        // Returns null when there is no top fragment or view yet, so waitUntil lambdas can keep
        // polling it.
        if (top() == null || top().getView() == null) {
            return null;
        }
        // findViewsWithText matches any text that contains the search string, ignoring case, so
        // the loop keeps only an exact full-text match.
        top().getView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (((TextView) view).getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    private void assertToast(String text) throws Exception {
        // Polls the latest toast's text, so a toast shown before the call also counts.
        AppTestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 8000);
    }

    private JSONObject userInfo() throws Exception {
        return call("/readerbox/user/get-user-info?tourist=0&token=" + mToken, null).getJSONObject("data");
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Creates missing parent directories before writing.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole response body at the URL into bytes.
            return IoUtils.readBytes(in);
        }
    }

    private JSONObject call(String path, String form) throws Exception {
        return AppTestSupport.call(mServer, path, form);
    }
}
