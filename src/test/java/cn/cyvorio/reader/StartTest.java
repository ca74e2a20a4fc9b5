/*
 * Launches MainActivity under Robolectric with native graphics and checks the start sequence.
 * Right after create the splash fragment is on top. After start and resume the welcome login
 * fragment replaces it, no sooner than about 1.9 s later and carrying scene_id
 * scene_welcome_login. The test then waits past 2.5 s, saves a screenshot and prints the texts
 * gathered by a recursive walk of the window's view tree.
 */
package cn.cyvorio.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvorio.reader.modules.login.WelcomeLoginFragment;
import cn.cyvorio.reader.modules.main.SplashFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: the launcher activity shows the splash for two seconds, then a user who is not
 * logged in lands on the welcome scene. Leaves target/start.png and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void splashThenWelcome() throws Exception {
        AppTestSupport.server();
        // Taken before create(), so the 1900 ms bound below covers the whole splash, activity
        // creation included.
        long start = System.currentTimeMillis();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        final MainActivity activity = controller.get();
        // Checked after create() only, before start() and resume(), so the splash must be the
        // first fragment on top.
        assertTrue(activity.getTopFragment() instanceof SplashFragment);
        controller.start().resume().visible();
        AppTestSupport.waitUntil(() -> activity.getTopFragment() instanceof WelcomeLoginFragment, 10000);
        // waitUntil only bounds the switch from above, at 10 s; this lower bound shows the splash
        // was not replaced early.
        assertTrue(System.currentTimeMillis() - start >= 1900);
        assertEquals("scene_welcome_login",
                ((WelcomeLoginFragment) activity.getTopFragment()).getArguments().getString("scene_id"));

        // Lets more than 2.5 s pass from start, so the screenshot is taken a while after the
        // switch.
        AppTestSupport.waitUntil(() -> System.currentTimeMillis() - start > 2500, 5000);
        AppTestSupport.screenshot(activity, new File("target/start.png"));
        StringBuilder shown = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), shown);
        System.out.println("Start reached scene_welcome_login, screenshot target/start.png, showing:" + shown);
        // Fails when no visible TextView in the window has non-empty text.
        assertTrue(shown.length() > 0);
    }

    /**
     * Appends the text of each TextView as " [text]", depth-first in child-index order, skipping
     * empty texts. A view that is not VISIBLE is skipped with its whole subtree, so text inside a
     * GONE or INVISIBLE container is never collected. Example: a visible layout holding TextViews
     * "A" and "" adds just " [A]".
     */
    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
