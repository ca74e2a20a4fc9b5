/*
 * Drives the game scene under Robolectric. open() launches home, taps the category tile and
 * returns the GamePlayerView registered as the "srv_game_provider" system service. payloads()
 * reduces that player's recorded messages to their third field, after checking that each one is
 * addressed to Main/ClientCallBack. Each test fires an app event (an exchange, a share, a task
 * practice) and polls until the matching funName payload appears. One test instead swaps in a
 * player that only attaches itself and idles the main looper past the load timeout. The natives
 * flag is set before every test and the AndroidGraphics shadow is active, so the Spine view can
 * attach without native libraries or EGL.
 */
package cn.cyvorio.reader.modules.unity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.cyvorio.reader.AppTestSupport;
import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.BookPackage;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.AppUtils;
import cn.cyvorio.reader.modules.book.BrowseTestBase;
import cn.cyvorio.reader.modules.webview.BaseWebFragment;
import cn.cyvorio.reader.view.GamePlayerView;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.dd.spine.SpineFragment;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.service.ServiceManager;
import com.solsabex.framework.utils.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * scene_unity opened from the home feed, its loading and its timeout, and the messages the
 * app sends the game player stand-in ("srv_game_provider"). libGDX's natives and EGL don't load here:
 * the Spine view is added without them (the shadow below), its GL never draws.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnityTest.NoEglGraphics.class, instrumentedPackages = {"com.badlogic.gdx.backends.android", "com.airbnb.lottie.utils"})
public class UnityTest extends BrowseTestBase {

    /** Skips libGDX's GL 2.0 check, which needs the device's EGL, and the waits for a GL thread that never draws. */
    @Implements(AndroidGraphics.class)
    public static class NoEglGraphics {
        /**
         * Reporting GL 2.0 as supported lets AndroidGraphics finish its setup without asking the
         * device's EGL.
         */
        @Implementation
        protected boolean checkGL20() {
            return true;
        }

        @Implementation
        protected void pause() {
        }

        @Implementation
        protected void destroy() {
        }
    }

    @Before
    public void noGdxNatives() {
        // The flag is static and is set before each test, so any libGDX setup the scene runs skips
        // loading native libraries, which the JVM test runtime does not have.
        GdxNativesLoader.disableNativesLoading = true;
    }

    @Test
    public void gameOpensFromItsCategoryAndHearsTheApp() throws Exception {
        // open() clears the player's messages before the tap, so the list checked below holds only
        // what the scene sent while opening.
        GamePlayerView player = open();
        View scene = top().getView();
        // The category id is saved under a key suffixed with the user name, so each user keeps
        // their own; 31 is the category behind the tile that open() taps.
        assertEquals("31", PrefsHelper.getString("unity_category_id" + AppUtils.getUserName()));
        // Order matters here: ForceInit with the book's method name comes first, then
        // OnVisibleChange. The list's toString joins the payloads with ", " inside brackets.
        assertEquals("[{\"funName\":\"ForceInit\",\"methodName\":\"book_xi_you_ji\"}, "
                + "{\"funName\":\"OnVisibleChange\",\"isVisible\":\"1\"}]", payloads(player).toString());

        // the progress animation runs to its end and the player reports loaded: the game shows
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The main looper has already moved 5 seconds forward; waitUntil then polls for up to 8000
        // ms until the content frame becomes visible.
        AppTestSupport.waitUntil(() -> scene.findViewById(R.id.fl_content).getVisibility() == View.VISIBLE, 8000);
        assertEquals(View.GONE, scene.findViewById(R.id.fl_loading).getVisibility());
        assertEquals("100%", ((TextView) scene.findViewById(R.id.tv_progress)).getText().toString());
        // Once the game has loaded, the player view sits inside fl_content, and the Spine loading
        // fragment has been removed from its container.
        assertEquals(scene.findViewById(R.id.fl_content), player.getParent());
        assertNull(top().getChildFragmentManager().findFragmentById(R.id.rl_spine_container));

        // an exchange made while the game is open: buy complete
        ((BaseSceneFragment) top()).getUIFragmentHelper().openPaymentExchange("11");
        // Waits for the exchange dialog's button text before tapping it.
        waitText("立即兑换");
        // Tapping the exchange button completes the purchase. The player then gets OnBuyComplete,
        // and the top scene is scene_unity again.
        top().getView().findViewById(R.id.tv_exchange).performClick();
        AppTestSupport.waitUntil(() -> payloads(player).contains("{\"funName\":\"OnBuyComplete\"}"), 8000);
        waitScene("scene_unity");

        // a share tagged for the game: share-result for the game's category, then share complete
        ResolveInfo app = new ResolveInfo();
        // Registers an app that resolves a text/plain ACTION_SEND intent, so the share flow finds
        // a target to send to.
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "share.app";
        app.activityInfo.name = "share.app.Send";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
        ((BaseSceneFragment) top()).getUIFragmentHelper().openShare(mServer.getBaseUrl() + "/page/share?categoryId=31", "share_tag_unity");
        // openShare opens the share page in scene_web; doShare is then called on that scene's
        // JsBridge as the page would call it.
        waitScene("scene_web");
        ((BaseWebFragment) top()).new JsBridge().doShare("WX", "{\"title\":\"名著导读\",\"url\":\"http://127.0.0.1/\"}", "");
        // Because the share carries the "share_tag_unity" tag, it ends with OnShareComplete and
        // result "1" being sent to the player.
        AppTestSupport.waitUntil(() -> payloads(player).contains("{\"funName\":\"OnShareComplete\",\"result\":\"1\"}"), 8000);
        // The server has recorded the share for category 31, so the read-plan detail now reports
        // isShared as 1.
        assertEquals(1, call("/readerbox/readerbox/read-plan-detail?categoryId=31", null).getJSONObject("data").getInt("isShared"));
    }

    @Test
    public void gameThatNeverLoadsClosesTheSceneAfterTwentySeconds() throws Exception {
        // Puts a different player into ServiceManager's private services map through reflection,
        // so getSystemService("srv_game_provider") returns this one. Its attachTo only adds the
        // view to its parent, and the test expects it never to finish loading.
        Field services = ServiceManager.class.getDeclaredField("services");
        services.setAccessible(true);
        ((Map<String, Object>) services.get(ServiceManager.getInstance())).put("srv_game_provider",
                new GamePlayerView(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void attachTo(ViewGroup parent) {
                        parent.addView(this);
                    }
                });
        open();
        // After 10 seconds of main-looper time the scene is still scene_unity, with the loading
        // animation showing.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("scene_unity", top().getSceneId());
        // still loading: the Spine loading animation stays in its container
        assertTrue(top().getChildFragmentManager().findFragmentById(R.id.rl_spine_container) instanceof SpineFragment);
        // Another 10 seconds takes the total to the 20 seconds in the test's name. By then the
        // scene has closed back to scene_main and shown the network-failure toast.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitScene("scene_main");
        assertEquals("哎呀，网络连接失败,请连接后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passedPracticeOfTheGamesTaskSendsReadComplete() throws Exception {
        GamePlayerView player = open();
        // the game sets a task: the category's book index with the task, then the book's practice
        Bundle args = new Bundle();
        // Arguments for scene_book_index: book type 2, category 31 and task "t7". The task id
        // comes back later in OnReadComplete.
        args.putInt("params_book_type", 2);
        args.putString("params_category_id", "31");
        args.putString("params_task_id", "t7");
        ((BaseSceneFragment) top()).getUIFragmentHelper().openScene("scene_book_index", args);
        // Waits for the book index to show its chapter title.
        waitText("石猴出世");
        // Fetches book 104's detail directly from the server, so there is a BookPackage to pass to
        // openTaskScene.
        BookPackage book = new HttpTask<BookPackage>().request(ApiRequestBuilder.getBookDetailUrl("104"), new BookPackage());
        // the questions' audio plays through MediaPlayer, which Robolectric fakes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ((BaseSceneFragment) top()).getUIFragmentHelper().openTaskScene("104", "1", 2, book);
        // Answers the two questions in order. For each one it idles the looper in 100 ms steps
        // until the option text appears, taps it, then idles for one second so the next question
        // can show.
        for (String option : new String[]{"仙石", "美猴王"}) {
            AppTestSupport.waitUntil(() -> {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return AppTestSupport.findText(top().getView(), option) != null;
            }, 8000);
            tap(option);
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        }
        // Passing the practice sends OnReadComplete to the player with task id "t7", the one set
        // in the arguments above.
        AppTestSupport.waitUntil(() -> payloads(player).contains("{\"funName\":\"OnReadComplete\",\"taskId\":\"t7\"}"), 8000);
    }

    /** Opens the game as the home feed does: a tap on the famous-books category (read type 3). */
    private GamePlayerView open() throws Exception {
        launchHome();
        GamePlayerView player = (GamePlayerView) RuntimeEnvironment.getApplication().getSystemService("srv_game_provider");
        // The player is the single service instance reached through getSystemService, so it still
        // holds messages from earlier; clearing them keeps the assertions to this open.
        player.getMessages().clear();
        RecyclerView home = (RecyclerView) mActivity.findViewById(R.id.recycleView);
        // Scrolls the home list to its last item so the category tile is laid out and tap can find
        // it by its text.
        home.scrollToPosition(home.getAdapter().getItemCount() - 1);
        tap("名著导读");
        waitScene("scene_unity");
        return player;
    }

    private static List<String> payloads(GamePlayerView player) {
        List<String> payloads = new ArrayList<>();
        for (String[] message : player.getMessages()) {
            // Every message must target Main/ClientCallBack. Any other target fails the test
            // instead of being skipped.
            assertEquals("Main/ClientCallBack", message[0] + "/" + message[1]);
            payloads.add(message[2]);
        }
        return payloads;
    }
}
