package cn.cyvorio.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.cyvorio.reader.account.AccountService;

import stubs.server.ReaderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What the tests share: the reader server stand-in on a loopback port with the app pointed at it,
 * a reader signed up on it, the launch of the launcher activity, waiting for the app's worker
 * threads, and a screenshot.
 */
public final class AppTestSupport {

    private static ReaderServer sServer;

    private AppTestSupport() {
    }

    /** Starts the stand-in once per JVM and sets the app's server setting to it. */
    public static synchronized ReaderServer server() throws Exception {
        // One server per JVM: later tests reuse it together with the readers and records earlier
        // tests left on it.
        if (sServer == null) {
            // The port is read back through getPort instead of being fixed.
            sServer = ReaderServer.start(0);
        }
        // Set on every call, not only the first, so each caller finds the property pointing at
        // this server again.
        System.setProperty("reader.server.host", "127.0.0.1:" + sServer.getPort());
        return sServer;
    }

    /** Starts the app as its launcher does, against the stand-in. */
    public static MainActivity launch() throws Exception {
        server();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (worker threads post their results to it). */
    public static void waitUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // The timeout is wall time. The looper is idled before each check, so the app's pending
        // main-thread work has always run once before the condition is read.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // Gives worker threads time to post their results before the next idle.
            Thread.sleep(20);
        }
    }

    /** Calls the stand-in as a test's own client: a GET, or a POST of the form (or JSON text) when given. */
    public static JSONObject call(ReaderServer server, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            // A body starting with "{" goes as JSON, any other as a form; a null body keeps the
            // default GET.
            c.setRequestProperty("Content-Type", form.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        // "\A" makes the whole reply a single token. An empty reply makes next() throw, and an
        // error status makes getInputStream throw.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    /** The first shown TextView at or under the view whose whole text is the given one, or null. */
    public static TextView findText(View view, String text) {
        return findText(view, text, true);
    }

    /** The first shown TextView at or under the view whose text contains the given one, or null. */
    public static TextView findTextContaining(View view, String text) {
        return findText(view, text, false);
    }

    private static TextView findText(View view, String text, boolean whole) {
        // A view that is not VISIBLE hides its whole subtree, so text under it is never found.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (whole ? shown.equals(text) : shown.contains(text)) {
                return (TextView) view;
            }
        }
        // Depth first in child order: the view itself, then each child's subtree in turn.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text, whole);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper, moving its clock on by the step each round, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition, long clockStepMs, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // Unlike waitUntil, the condition is read before the looper runs, and each round moves the
        // looper clock on by clockStepMs so delayed posts come due.
        while (!condition.call()) {
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(clockStepMs, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** call(), asserting that the stand-in answered with success (status 1). */
    public static JSONObject callOk(ReaderServer server, String path, String form) throws Exception {
        JSONObject reply = call(server, path, form);
        // The status must be exactly 1; on failure the whole reply becomes the message.
        assertEquals(reply.toString(), 1, reply.getInt("status"));
        return reply;
    }

    /**
     * Registers a reader named 小明 with the phone on the stand-in (check-mobile sends the code) and
     * logs in through the app's account service; returns the reader's token (the user id).
     */
    public static String signUpAndLogIn(ReaderServer server, String phone) throws Exception {
        // check-mobile must come first: it creates the code that lastSmsCode hands to register.
        callOk(server, "/readerbox/auth/check-mobile?mobile=" + phone, null);
        // The userId in the reply's data is used as the token in every later call.
        String token = callOk(server, "/readerbox/auth/register", "mobile=" + phone + "&password=abc12345&vcode="
                + server.lastSmsCode(phone)).getJSONObject("data").getString("userId");
        // The nickname goes URL-encoded, as the form body requires.
        callOk(server, "/readerbox/user/set-user-info?token=" + token, "nickname=%E5%B0%8F%E6%98%8E");
        AccountService account = (AccountService) RuntimeEnvironment.getApplication().getSystemService("login_srv");
        // Logs in through the app itself so the app holds the session, then waits up to 5 s for
        // it.
        account.loginByPassword(phone, "abc12345", false, null);
        waitUntil(account::isLoggedIn, 5000);
        return token;
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(MainActivity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed size measured EXACTLY keeps the picture independent of the test's screen
        // qualifiers; 720 × 1280 ARGB_8888 is 3,686,400 bytes.
        int width = 720;
        int height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
