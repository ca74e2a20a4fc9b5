/*
 * Starts every test logged in on scene_main as a freshly signed-up user, keeping the token for
 * server lookups. The tests feed the app input from outside the UI: a push broadcast, a server
 * reply passed to onGet, the client-id intent the push SDK starts, and a tap whose analytics
 * events are read back from the MobclickAgent log tag. Results are checked through Robolectric
 * shadows of the notification manager, the activity and the application.
 */
package cn.cyvorio.reader.modules.notification;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import cn.cyvorio.reader.AppTestSupport;
import cn.cyvorio.reader.MainActivity;
import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.database.model.PushInfo;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.ActionResult;

import com.cyvorio.base.service.push.GetuiPushIntentService;
import com.igexin.sdk.PushManager;
import com.solsabex.framework.app.transition.BaseUIFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubs.server.ReaderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push broadcast becomes a notification, the notification-permission
 * prompt, the push client bound to the reader on the stand-in server, and analytics events.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private ReaderServer mServer;
    private MainActivity mActivity;
    /**
     * Token from signUpAndLogIn; the client-id test asks the server which client id is bound to
     * it.
     */
    private String mToken;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mServer = AppTestSupport.server();
        // "13" followed by nine random zero-padded digits gives each test its own eleven-digit
        // phone.
        String phone = String.format("13%09d", (long) (Math.random() * 1e9));
        mToken = AppTestSupport.signUpAndLogIn(mServer, phone);
        mActivity = AppTestSupport.launch();
        waitFor(() -> top() != null && "scene_main".equals(top().getSceneId()) && top().getView() != null);
    }

    @Test
    public void pushBroadcastPostsNotificationOpeningMainActivity() throws Exception {
        // Sends the push action with a JSON msg; the homeworkID in it is what the notification's
        // open intent must carry back.
        mApp.sendBroadcast(new Intent("com.jens.base.service.push").putExtra("msg",
                "{\"title\":\"新书上架\",\"content\":\"快来读\",\"logo\":\"\",\"homeworkID\":\"h7\"}"));
        ShadowLooper.idleMainLooper();
        // The test expects the app to post this notification under id 2.
        Notification notification = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2);
        assertEquals("新书上架", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("快来读", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent is a PendingIntent, and its shadow exposes the Intent it wraps.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("h7", ((PushInfo) open.getSerializableExtra("pushInfo")).homeWorkId);
    }

    @Test
    public void replyWithNotifyInfoPromptsToOpenTheSettingsWhenNotificationsAreOff() throws Exception {
        AppOpsManager appOps = (AppOpsManager) mActivity.getSystemService(Context.APP_OPS_SERVICE);
        // OP_POST_NOTIFICATION is not part of the public SDK, so it is read by reflection and then
        // set to MODE_IGNORED for this app, so notifications count as switched off.
        int op = AppOpsManager.class.getDeclaredField("OP_POST_NOTIFICATION").getInt(null);
        shadowOf(appOps).setMode(op, mApp.getApplicationInfo().uid, mApp.getPackageName(), AppOpsManager.MODE_IGNORED);
        ActionResult reply = new ActionResult();
        // A status-1 reply whose notifyInfo has needShow true is what brings up the prompt.
        reply.parse(new JSONObject("{\"status\":1,\"code\":\"0\",\"data\":{\"notifyInfo\":"
                + "{\"needShow\":true,\"type\":\"payBook\",\"message\":\"打开通知，按时收到阅读提醒\"}}}"));
        // the reply as loadData hands it to the scene
        ((BaseSceneFragment) top()).onGet(1, 0, reply, new Object[0]);
        waitFor(() -> AppTestSupport.findText(mActivity.getWindow().getDecorView(), "打开通知，按时收到阅读提醒") != null);
        AppTestSupport.findText(mActivity.getWindow().getDecorView(), "去设置").performClick();
        // The settings activity is not run; the shadow only records the intent, which is checked
        // for the app-details action and this package.
        Intent settings = shadowOf((Activity) mActivity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + mApp.getPackageName(), settings.getDataString());
    }

    @Test
    public void pushClientIdIsBoundToTheReaderAfterLogin() throws Exception {
        Intent started;
        // Takes started services one by one until the one carrying the push client id, skipping
        // any others the app started at launch.
        do {
            started = shadowOf(mApp).getNextStartedService();
        } while (started != null && !started.hasExtra(PushManager.EXTRA_CLIENT_ID));
        String clientId = started.getStringExtra(PushManager.EXTRA_CLIENT_ID);
        // Android runs the push SDK's intent service; Robolectric needs to be told to
        Robolectric.buildIntentService(GetuiPushIntentService.class, started).create().handleIntent();
        // Polls until the server has stored the client id against this reader's token.
        waitFor(() -> clientId.equals(mServer.clientIdOf(mToken)));
    }

    @Test
    public void feedTapsAreRecordedByAnalytics() throws Exception {
        // The charge button exists only once the home feed has rendered.
        waitFor(() -> mActivity.findViewById(R.id.rl_charge) != null);
        mActivity.findViewById(R.id.rl_charge).performClick();
        waitFor(() -> "scene_payment_charge".equals(top().getSceneId()) && top().getView() != null);
        StringBuilder events = new StringBuilder();
        // Joins every MobclickAgent log line with newlines, so the assertion can require the two
        // events to be adjacent and in order; the whole log is the failure message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            events.append(item.msg).append('\n');
        }
        assertTrue(events.toString(), events.toString().contains("event b_main_add_coin\nevent p_buy_coin_loading"));
    }

    // ---- helpers ----

    private BaseUIFragment<?> top() {
        return (BaseUIFragment<?>) mActivity.getTopFragment();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        AppTestSupport.waitFor(condition, 10, 15000);
    }

    private JSONObject call(String path, String form) throws Exception {
        return AppTestSupport.call(mServer, path, form);
    }
}
