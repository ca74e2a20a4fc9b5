/*
 * Tests the web scene against the test server. setUp signs up a user with a random phone number,
 * logs in, launches MainActivity and waits for scene_main. Each test then opens a web scene
 * through the top scene's navigator. bridge() finds the "jsbridge" object the WebView registered
 * and calls its callMethod through reflection, as the page's script would. It then drains the main
 * looper, so the results can be asserted: javascript: URLs loaded into the page, activities
 * started, or new scenes opened. webView() always looks up the WebView of the current top
 * fragment, so after a new window opens it returns that window's view.
 */
package cn.cyvorio.reader.modules.webview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.cyvorio.reader.AppTestSupport;
import cn.cyvorio.reader.MainActivity;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.utils.AppUtils;

import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.utils.PrefsHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubs.server.ReaderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * scene_web on a page the reader server stand-in serves, its JS bridge
 * driven as the page would ("jsbridge".callMethod), and sharing from the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    private ReaderServer mServer;
    private MainActivity mActivity;
    private String mToken;

    @Before
    public void setUp() throws Exception {
        mServer = AppTestSupport.server();
        // A 9-digit zero-padded random suffix after "13" gives an 11-digit number, so each run
        // registers a fresh user; for example, 42 becomes 13000000042.
        String phone = String.format("13%09d", (long) (Math.random() * 1e9));
        mToken = AppTestSupport.signUpAndLogIn(mServer, phone);
        mActivity = AppTestSupport.launch();
        // Tests start only once scene_main is on top and its view exists.
        waitFor(() -> top() != null && "scene_main".equals(top().getSceneId()) && top().getView() != null);
    }

    @Test
    public void webSceneLoadsThePageWithTokenAndUserAgentAndHidesTheTitleBar() throws Exception {
        String url = mServer.getBaseUrl() + "/page/share?bookId=101&hideTitleBar=true";
        open("分享", url);
        WebView web = webView();
        // The scene adds the login token as one more query parameter after the URL's existing
        // query.
        assertEquals(url + "&token=" + mToken, shadowOf(web).getLastLoadedUrl());
        // The scene appends its app identification to the WebView's user agent.
        assertTrue(web.getSettings().getUserAgentString().contains(" AppOS/android AppFrom/Reader AppVersion/"));
        assertEquals(View.GONE, top().getTitleBar().getVisibility());
        // Fetching the loaded URL from the server returns a page that contains the token.
        assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains(mToken));
    }

    @Test
    public void jsBridgeCallsAreAnswered() throws Exception {
        String page = mServer.getBaseUrl() + "/page/teacher?categoryId=12";
        open("阅读", page);
        WebView web = webView();
        assertEquals(View.VISIBLE, top().getTitleBar().getVisibility());
        // Started activities are taken from this shadow's queue in order; each
        // getNextStartedActivity call removes one entry.
        ShadowActivity activity = shadowOf((Activity) mActivity);

        // showRightMenu adds a text item to the title bar, and tapping it loads
        // javascript:onMenu() into the page.
        bridge("showRightMenu", "{\"txt\":\"规则\",\"jsCallBack\":\"onMenu\"}");
        AppTestSupport.findText(top().getTitleBar(), "规则").performClick();
        assertEquals("javascript:onMenu()", shadowOf(web).getLastLoadedUrl());

        PrefsHelper.putString("web_key", "v1");
        // getAppValue maps each pref key to a callback name and answers with the key and its
        // stored value; here web_key with "v1" gives onValue("web_key","v1").
        bridge("getAppValue", "{\"web_key\":\"onValue\"}");
        assertEquals("javascript:onValue(\"web_key\",\"v1\")", shadowOf(web).getLastLoadedUrl());

        bridge("statusColor", "{\"color\":\"ff0000\"}");
        // statusColor takes a hex RGB string without alpha, so "ff0000" becomes opaque red
        // 0xffff0000 on the title text.
        assertEquals(0xffff0000, ((TextView) AppTestSupport.findText(top().getTitleBar(), "阅读")).getCurrentTextColor());

        bridge("callMobile", "{\"mobile\":\"4001234567\"}");
        // callMobile starts an activity with a tel: URI built from the given number.
        assertEquals("tel:4001234567", activity.getNextStartedActivity().getDataString());

        // openBrowser without its url does nothing, as the code says
        bridge("openBrowser", "{}");
        // Nothing was started, so the queue is empty and null shows that the call without a url
        // started no activity.
        assertNull(activity.getNextStartedActivity());
        bridge("openBrowser", "{\"url\":\"" + page + "\"}");
        assertEquals(Intent.ACTION_VIEW, activity.getNextStartedActivity().getAction());

        // Keeps the first web scene so the test can tell when a new window is on top and when exit
        // has returned to it.
        BaseUIFragment<?> first = top();
        bridge("openNewWindow", "{\"title\":\"第二页\",\"url\":\"" + page + "&p=2\",\"hasAnim\":\"0\"}");
        waitFor(() -> top() != first && top().getView() != null);
        // The new window's WebView also loads its URL with the token appended.
        assertEquals(page + "&p=2&token=" + mToken, shadowOf(webView()).getLastLoadedUrl());
        assertTrue(AppTestSupport.findText(top().getTitleBar(), "第二页") != null);

        // exit with refresh "1" closes the second window and reloads the first window's WebView
        // exactly once.
        bridge("exit", "{\"refresh\":\"1\"}");
        waitFor(() -> top() == first);
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void pageSharesToWeChatAndTheTaggedShareIsRewarded() throws Exception {
        // an app on the device takes text shares
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Together these calls register an activity with a default-category text/plain ACTION_SEND
        // filter, so the share can resolve a target.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(new ComponentName("com.example.chat", "com.example.chat.Send"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(new ComponentName("com.example.chat", "com.example.chat.Send"), filter);
        // the category the game scene keeps for its shares
        PrefsHelper.putString("unity_category_id" + AppUtils.getUserName(), "12");
        // openShare with the "share_tag_unity" tag reads the category saved above for this user.
        String page = mServer.getBaseUrl() + "/page/share?categoryId=12";
        ((BaseSceneFragment) top()).getUIFragmentHelper().openShare(page, "share_tag_unity");
        waitFor(() -> top() instanceof WebFragment && top().getView() != null);
        WebView web = webView();

        // doShare takes the platform, a callback name and the share data, which is a JSON string
        // nested inside the outer JSON.
        bridge("doShare", new JSONObject().put("platform", "WX").put("jsCallBack", "onShared")
                .put("data", new JSONObject().put("title", "读书").put("text", "一起读").put("url", page).toString()).toString());
        Intent chooser = shadowOf((Activity) mActivity).getNextStartedActivity();
        // The started activity is a chooser. The actual send intent is its EXTRA_INTENT, whose
        // text is the share's text and url joined by a space.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("一起读 " + page, send.getStringExtra(Intent.EXTRA_TEXT));
        // After the chooser starts, the page's callback is invoked with "success".
        assertEquals("javascript:onShared(\"success\")", shadowOf(web).getLastLoadedUrl());
        // scene_main waits for the "share_tag_unity" share: share-result, then its success dialog
        waitFor(() -> AppTestSupport.findText(mActivity.getWindow().getDecorView(), "分享成功") != null);
        // The tagged share marks category 12 as shared on the server.
        assertEquals(1, call("/readerbox/readerbox/read-plan-detail?categoryId=12&token=" + mToken, null)
                .getJSONObject("data").getInt("isShared"));
    }

    // ---- helpers ----

    private void open(String title, String url) throws Exception {
        // "title" and "weburl" are the argument keys that openWebScene is given.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("weburl", url);
        ((BaseSceneFragment) top()).getUIFragmentHelper().openWebScene(args);
        waitFor(() -> top() instanceof WebFragment && top().getView() != null);
    }

    /** Calls the page's bridge object as the page's script would, then lets the main thread run. */
    private void bridge(String name, String json) throws Exception {
        // getJavascriptInterface returns the object added under "jsbridge"; callMethod is looked
        // up by its two String parameters.
        Object bridge = shadowOf(webView()).getJavascriptInterface("jsbridge");
        Method method = bridge.getClass().getMethod("callMethod", String.class, String.class);
        // setAccessible lets the invoke succeed even when the bridge's class is not public.
        method.setAccessible(true);
        method.invoke(bridge, name, json);
        // Bridge calls post their work to the main thread, so the looper is drained before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private WebView webView() {
        return (WebView) findType(top().getView(), WebView.class);
    }

    /**
     * Depth-first search: returns the view itself if it matches, otherwise the first match among
     * its children in order, otherwise null. A view that is not a ViewGroup ends the loop at once.
     */
    private static View findType(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findType(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private BaseUIFragment<?> top() {
        return (BaseUIFragment<?>) mActivity.getTopFragment();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        AppTestSupport.waitFor(condition, 10, 15000);
    }

    private static String fetch(String url) throws Exception {
        // The \\A delimiter makes Scanner.next read the whole stream as one token; an empty body
        // makes next() throw NoSuchElementException.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    private JSONObject call(String path, String form) throws Exception {
        return AppTestSupport.call(mServer, path, form);
    }
}
