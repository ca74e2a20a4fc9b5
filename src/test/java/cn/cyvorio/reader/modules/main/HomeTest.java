/*
 * Tests the home scene of MainActivity against a ReaderServer. Each test signs up a fresh reader
 * on the server and saves it through the app's login service. It then launches the activity, waits
 * for the user name to show, and checks what the home views show or do after clicks. Server state
 * is cross-checked through get and post, which append the reader's userId as the token. A test
 * needing other server data gets its own ReaderServer, built from a temporary copy of data.json
 * with top-level keys replaced; tearDown stops only that one.
 */
package cn.cyvorio.reader.modules.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solsabex.framework.utils.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.cyvorio.reader.AppTestSupport;
import cn.cyvorio.reader.MainActivity;
import cn.cyvorio.reader.R;
import cn.cyvorio.reader.account.AccountService;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.navigate.SceneNavigator;
import cn.cyvorio.reader.base.model.UpgradeInfo;
import cn.cyvorio.reader.base.model.UserInfo;
import cn.cyvorio.reader.version.VersionCheckListener;
import cn.cyvorio.reader.version.VersionChecker;
import stubs.server.ReaderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The home scene against the reader server stand-in: a new reader with a nickname is signed up on
 * the server, stored as the app stores it, and the app is launched from MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    /**
     * The server that every get and post helper talks to: either the shared one or mOwnServer.
     */
    private ReaderServer mServer;
    /**
     * Set only when start() built a server with overridden data, so tearDown stops that one and
     * leaves the shared server running.
     */
    private ReaderServer mOwnServer;
    private MainActivity mActivity;
    /**
     * The signed-up reader: userId doubles as the request token, and userName keys the guide
     * preference.
     */
    private UserInfo mUser;

    @After
    public void tearDown() {
        if (mOwnServer != null) {
            mOwnServer.stop();
        }
    }

    @Test
    public void mainSceneShowsTabsAndPlaysTodayBookByStatus() throws Exception {
        start(null, false);
        // A new reader has no claimed daily task: dailyTaskStatus 2 plays book_2 (30 frames)
        final LottieAnimationView book = (LottieAnimationView) mActivity.findViewById(R.id.lav_todayreading);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return book.getComposition() != null;
            }
        });
        // The end frame tells which animation loaded. Waiting for the composition first avoids
        // reading it before loading finishes.
        assertEquals(30f, book.getComposition().getEndFrame(), 0.1f);
        shot("feed");
        // Clicking the famous-works tab must move the selected state away from the recommend tab.
        mActivity.findViewById(R.id.ll_famous_world).performClick();
        idle();
        assertTrue(mActivity.findViewById(R.id.ll_famous_world).isSelected());
        assertFalse(mActivity.findViewById(R.id.ll_reading_recommend).isSelected());
    }

    @Test
    public void feedShowsUserAndLockedCardOpensLockDialog() throws Exception {
        start(null, false);
        assertEquals("Lv.1", ((TextView) mActivity.findViewById(R.id.tv_user_level)).getText().toString());
        assertEquals("/6", ((TextView) mActivity.findViewById(R.id.tv_user_Level_max_star)).getText().toString());
        assertTrue(shows("成长计划") && shows("认识身边的自然。") && shows("动物好书清单"));
        // "二级成长计划" needs level 2: its card asks index-lock and shows the stars still needed
        ViewGroup list = (ViewGroup) mActivity.findViewById(R.id.recycleView);
        // Rows without a lock icon give null from findViewById and are passed over. If several
        // rows are locked, the last one found is kept.
        View locked = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View lock = list.getChildAt(i).findViewById(R.id.iv_locked_icon);
            if (lock != null && lock.getVisibility() == View.VISIBLE) {
                locked = ((ViewGroup) list.getChildAt(i)).getChildAt(0);
            }
        }
        // Fails if none of the list's current child rows shows a visible lock.
        assertNotNull(locked);
        locked.performClick();
        waitText("再收集6颗星星");
        assertTrue(shows("就可以看《二级成长计划》啦～"));
        shot("locked");
    }

    @Test
    public void dailyTasksClaimHeartsAndOpenBox() throws Exception {
        start(null, false);
        // Finishes section 1 of book 101 on the server directly (status=2), so the app learns of
        // it only when the daily tasks are opened next.
        post("/readerbox/readerbox/submit-book?bookId=101&sectionId=1&useTime=5&bookType=1&status=2", "");
        mActivity.findViewById(R.id.fl_quick_read).performClick();
        waitText("读完一本书");
        // The finished book makes task 1 claimable; its button claims 10 hearts on the server
        ViewGroup tasks = (ViewGroup) mActivity.findViewById(R.id.recyclerView);
        // Child 1 is taken as the claimable task, so this depends on the order in which the server
        // lists tasks.
        tasks.getChildAt(1).findViewById(R.id.iv_task_status).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "10".equals(((TextView) mActivity.findViewById(R.id.tv_head_love_count)).getText().toString());
            }
        });
        // 10 hearts fill the first box: opening it shows the coins won
        mActivity.findViewById(R.id.iv_box_center).performClick();
        waitText("阅读币 +5");
        shot("daily");
        // Checks the server as well as the UI: readCoin must equal the 5 that the box showed.
        assertEquals(5, get("/readerbox/readerbox/index").getJSONObject("userBaseInfo").getInt("readCoin"));
    }

    @Test
    public void todayReadingListsTodaysBook() throws Exception {
        // Replaces the server's dailyType with A before launch; quick read then opens the
        // today-reading list, which must show day 1 of 7.
        start("{\"dailyType\":\"A\"}", false);
        mActivity.findViewById(R.id.fl_quick_read).performClick();
        waitText("今日阅读");
        waitText("第1/7天");
        shot("today");
    }

    @Test
    public void upgradeShowsAnimationThenBooksAndDirectUpgradeRaisesLevel() throws Exception {
        // Not start(): the stars must be earned on the server before launch, so the app sees them
        // on its first load.
        mServer = AppTestSupport.server();
        mUser = signUp(mServer);
        // Six stars: two sections of book 101 answered right, the second open once the first is passed
        answer("1", get("/readerbox/readerbox/get-book-question?bookId=101&sectionId=1").getJSONArray("questionList"));
        answer("2", get("/readerbox/readerbox/get-book-question?bookId=101&sectionId=2").getJSONArray("questionList"));
        launch(false);
        waitText("新解锁的阅读计划");
        assertTrue(shows("二级成长计划"));
        shot("upgrade");
        // Closes the upgrade animation first; tv_upgrade is tapped after that.
        mActivity.findViewById(R.id.iv_upgrade_close).performClick();
        idle();
        mActivity.findViewById(R.id.tv_upgrade).performClick();
        // Polls the server until level is 2, then also waits for the UI to show Lv.2.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return get("/readerbox/readerbox/index").getJSONObject("userBaseInfo").getInt("level") == 2;
            }
        });
        waitText("Lv.2");
    }

    @Test
    public void firstRunGuidesShowOnceAndEnd() throws Exception {
        // guides=true stores the guide preference as true before launch, so the first-run guides
        // appear.
        start(null, true);
        final String key = "sp_main_guide" + mUser.userName;
        String first = RuntimeEnvironment.getApplication().getString(R.string.main_guide_first);
        String second = RuntimeEnvironment.getApplication().getString(R.string.main_guide_second);
        waitText(first);
        tapGuide(first);
        waitText(second);
        tapGuide(second);
        // The guides end by writing false under this per-user key. The default true means a
        // missing key still counts as not finished.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !PrefsHelper.getBoolean(key, true);
            }
        });
        assertFalse(shows(second));
        // one guide at a time: the bookshelf guide waits for the first finished book, and comes once
        assertFalse(shows(RuntimeEnvironment.getApplication().getString(R.string.main_guide_shelf)));
        // After the first finished book, isFirstRead reads 1 on the next index call and 0 on the
        // one after, so the server reports it once.
        post("/readerbox/readerbox/submit-book?bookId=101&sectionId=1&useTime=5&bookType=1&status=2", "");
        assertEquals(1, get("/readerbox/readerbox/index").getJSONObject("userBaseInfo").getInt("isFirstRead"));
        assertEquals(0, get("/readerbox/readerbox/index").getJSONObject("userBaseInfo").getInt("isFirstRead"));
    }

    @Test
    public void versionCheckAtStartOffersUpgrade() throws Exception {
        // Replaces the server's version entry with versionCode 99 and upgradeType 1; the test then
        // expects the app's start-up check to show the upgrade prompt.
        start("{\"version\":{\"versionCode\":99,\"versionName\":\"9.9\",\"upgradeType\":1,"
                + "\"apkName\":\"reader\",\"downloadUrl\":\"\",\"description\":\"\"}}", false);
        waitText("是否要升级版本？");
        shot("version");
    }

    @Test
    public void versionCheckFindsTheAppsOwnVersionUpToDate() throws Exception {
        start(null, false);
        // 1 means no answer yet. onNewVersion writes 2 and onVersionStatus writes its result, so
        // the assert of 0 also fails if a new version was offered.
        final int[] status = {1};
        ((VersionChecker) mActivity.getSystemService("upgrade_srv")).checkVersion(true, new VersionCheckListener() {
            public void onNewVersion(boolean manual, UpgradeInfo info) {
                status[0] = 2;
            }

            public void onVersionStatus(boolean manual, int result) {
                status[0] = result;
            }
        });
        waitFor(() -> status[0] != 1);
        assertEquals(0, status[0]);
    }

    @Test
    public void worldFamousListShowsFamousBooks() throws Exception {
        start(null, false);
        ((SceneNavigator) mActivity.getSystemService("srv_scene_manager")).navigate(mActivity, null,
                "WorldFamousListFragment", null, 0, TransitionAnim.ANIM_NONE, null);
        waitText("从经典故事开始。");
        assertTrue(shows("名著导读"));
        shot("famous");
    }

    // ---- helpers ----

    /** Signs up a reader (optionally on an own server with data overrides) and opens scene_main. */
    private void start(String dataOverride, boolean guides) throws Exception {
        // Null uses the shared server. Otherwise each top-level key of the override replaces the
        // whole value in a copy of stubs/server/data.json; nested objects are not merged.
        if (dataOverride == null) {
            mServer = AppTestSupport.server();
        } else {
            File dir = Files.createTempDirectory("home").toFile();
            JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8"));
            JSONObject over = new JSONObject(dataOverride);
            for (java.util.Iterator<String> k = over.keys(); k.hasNext(); ) {
                String key = k.next();
                data.put(key, over.get(key));
            }
            Files.write(new File(dir, "data.json").toPath(), data.toString().getBytes("UTF-8"));
            // The key file is copied next to the new data.json in the same temporary directory.
            Files.copy(new File("stubs/server/server_key.txt").toPath(), new File(dir, "server_key.txt").toPath());
            // The port is read back from the new server and written into reader.server.host, so
            // app requests go to it.
            mServer = mOwnServer = ReaderServer.start(0, new File(dir, "data.json").getPath());
            System.setProperty("reader.server.host", "127.0.0.1:" + mServer.getPort());
        }
        mUser = signUp(mServer);
        launch(guides);
    }

    private void launch(boolean guides) throws Exception {
        // Written before the activity is built, so the home scene reads this guide state on its
        // first load.
        PrefsHelper.putBoolean("sp_main_guide" + mUser.userName, guides);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Launch counts as done once tv_user_name exists and shows the expected nickname. The view
        // can be null until the home layout is in place.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                TextView name = (TextView) mActivity.findViewById(R.id.tv_user_name);
                return name != null && "小明".equals(name.getText().toString());
            }
        });
    }

    private UserInfo signUp(ReaderServer server) throws Exception {
        // A 139 prefix plus the last eight digits of nanoTime, zero-padded, gives an 11-digit
        // number that differs between runs. Example: nanoTime 123456789012 gives 13956789012.
        String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        AppTestSupport.callOk(server, "/readerbox/auth/check-mobile?mobile=" + mobile, null);
        // Registers with the SMS code the server recorded for this number after check-mobile.
        JSONObject data = AppTestSupport.callOk(server, "/readerbox/auth/register",
                "mobile=" + mobile + "&password=abc12345&vcode=" + server.lastSmsCode(mobile)).getJSONObject("data");
        UserInfo user = new UserInfo(data.toString());
        AppTestSupport.callOk(server, "/readerbox/user/set-user-info?token=" + user.userId, "nickname=%E5%B0%8F%E6%98%8E");
        ((AccountService) RuntimeEnvironment.getApplication().getSystemService("login_srv")).saveUser(user);
        return user;
    }

    /**
     * Answers every question with its rightAnswer, so the whole section is marked correct.
     */
    private void answer(String sectionId, JSONArray questions) throws Exception {
        JSONArray answers = new JSONArray();
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            answers.put(new JSONObject().put("questionId", q.getString("questionId")).put("answerId", q.getString("rightAnswer")));
        }
        post("/readerbox/readerbox/submit-book-question", new JSONObject().put("bookId", "101").put("sectionId", sectionId)
                .put("bookType", 1).put("answerList", new JSONObject().put("questionAnswerList", answers)).toString());
    }

    private JSONObject get(String path) throws Exception {
        // Joins the token with & if the path already has a query, else with ?. For example, index
        // becomes index?token=ID and submit-book?bookId=101 gets &token=ID. Only the data object
        // is returned.
        return AppTestSupport.callOk(mServer, path + (path.contains("?") ? "&" : "?") + "token=" + mUser.userId, null)
                .getJSONObject("data");
    }

    private void post(String path, String body) throws Exception {
        // Same token rule as get; the response body is dropped.
        AppTestSupport.callOk(mServer, path + (path.contains("?") ? "&" : "?") + "token=" + mUser.userId, body);
    }

    private void shot(String name) throws Exception {
        AppTestSupport.screenshot(mActivity, new File("target/home-" + name + ".png"));
    }

    /** Taps the guide mask that shows the text. */
    private void tapGuide(String text) throws Exception {
        // Checks each direct child of the decor view and keeps the last one containing the text as
        // the guide mask. If none matches, mask stays null and the tap throws.
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        View mask = null;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (AppTestSupport.findTextContaining(decor.getChildAt(i), text) != null) {
                mask = decor.getChildAt(i);
            }
        }
        // A down at (5,5) and an up 10 ms later form one tap, delivered straight to the mask view.
        mask.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        mask.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private void waitText(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(text);
            }
        });
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        AppTestSupport.waitFor(condition, 50, 15000);
    }

    private static void idle() {
        // Advances the main looper by 500 ms, running the tasks that fall due in that time.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private boolean shows(String text) {
        // Searches the whole window, so text of a scene stacked beneath the current one also
        // counts.
        return AppTestSupport.findTextContaining(mActivity.getWindow().getDecorView(), text) != null;
    }

}
