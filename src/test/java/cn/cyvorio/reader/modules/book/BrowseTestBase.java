/*
 * Shared setup and helpers for the browsing tests. Before each test a fresh reader is registered
 * and logged in on the test server, and the per-user first-run prefs are written so scene_main
 * opens without its guides. The helpers all act on the top fragment: they wait up to 8 s for a
 * scene id or a shown text, tap the nearest clickable ancestor of a text, and call the server with
 * the reader's token.
 */
package cn.cyvorio.reader.modules.book;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;


import cn.cyvorio.reader.AppTestSupport;
import cn.cyvorio.reader.MainActivity;
import cn.cyvorio.reader.account.AccountService;

import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.utils.PrefsHelper;

import stubs.server.ReaderServer;

/**
 * What the book and plan browsing tests share: a reader registered on the stand-in and logged in
 * through the app's account service, the app launched to scene_main, and taps on what the user sees.
 */
public abstract class BrowseTestBase {

    protected ReaderServer mServer;
    protected MainActivity mActivity;
    protected String mToken;

    @Before
    public void registerReader() throws Exception {
        mServer = AppTestSupport.server();
        // "15" followed by nine random digits, zero-padded: a draw of 1234 gives 15000001234, so
        // each test gets a new 11-digit number.
        String phone = String.format("15%09d", (long) (Math.random() * 1e9));
        mToken = AppTestSupport.signUpAndLogIn(mServer, phone);
        AccountService account = (AccountService) RuntimeEnvironment.getApplication().getSystemService("login_srv");
        // the first-run guides of scene_main are another test's job
        PrefsHelper.putBoolean("sp_main_guide" + account.getUser().userName, false);
        PrefsHelper.putBoolean("sp_first_read" + account.getUser().userName, true);
    }

    protected void launchHome() throws Exception {
        mActivity = AppTestSupport.launch();
        waitScene("scene_main");
        waitText("成长计划");
    }

    protected JSONObject call(String path, String body) throws Exception {
        // The token is appended unless the path already has one: "/a?b=1" becomes "/a?b=1&token=T"
        // and "/a" becomes "/a?token=T".
        return AppTestSupport.call(mServer, path + (mToken == null || path.contains("token=") ? ""
                : (path.contains("?") ? "&" : "?") + "token=" + mToken), body);
    }

    protected BaseUIFragment<?> top() {
        return (BaseUIFragment<?>) mActivity.getTopFragment();
    }

    protected void waitScene(String sceneId) throws Exception {
        // Also requiring a view keeps callers such as waitText from searching a scene whose view
        // is not created yet.
        AppTestSupport.waitUntil(() -> top() != null && top().getView() != null
                && sceneId.equals(top().getSceneId()), 8000);
    }

    protected void waitText(String text) throws Exception {
        AppTestSupport.waitUntil(() -> AppTestSupport.findText(top().getView(), text) != null, 8000);
    }

    /** Taps the row, card or button that shows the text, as a finger on it would. */
    protected void tap(String text) throws Exception {
        waitText(text);
        View view = AppTestSupport.findText(top().getView(), text);
        // Climbs to the first ancestor that has a click listener, or stops at a direct child of a
        // RecyclerView, which is treated as the list row.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

}
