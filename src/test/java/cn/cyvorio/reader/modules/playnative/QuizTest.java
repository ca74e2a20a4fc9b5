package cn.cyvorio.reader.modules.playnative;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.coretext.render.Cell;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.app.transition.UIFragment;
import com.solsabex.framework.network.HttpTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.cyvorio.reader.AppTestSupport;
import cn.cyvorio.reader.MainActivity;
import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.SceneNavigator;
import cn.cyvorio.reader.base.model.BookPackage;
import cn.cyvorio.reader.base.model.SectionResult;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.modules.playnative.c.FillBlankView;
import cn.cyvorio.reader.modules.playnative.view.PlayNativeTextFactory;
import stubs.server.ReaderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The quizzes against the reader server stand-in, from the scenes that open them: the evaluation
 * test, the upgrade exam, book practice with its result page, the answer review, and the fill-in
 * choice list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h1400dp")
public class QuizTest {

    private ReaderServer mServer;
    private ReaderServer mOwnServer;
    private MainActivity mActivity;
    private String mToken;

    @After
    public void tearDown() {
        // Only a server this test started is stopped; the shared one keeps running.
        if (mOwnServer != null) {
            mOwnServer.stop();
        }
    }

    @Test
    public void evaluationTestEndsInTheReportOfTheMarkedAnswers() throws Exception {
        start(AppTestSupport.server());
        navigator().openScene("scene_test_guide", null);
        // Three evaluations left before this run; the check at the end expects 2 after one has
        // been submitted.
        waitText("本周还可测评 3 次");
        click(R.id.tv_guide_start_evaluation);
        answer("快乐", "本", "风筝");
        // The loading page counts to 100 % and opens the report the server made for 2 of 3 right
        waitFor(() -> top().getArguments() != null
                && String.valueOf(top().getArguments().getString("weburl")).endsWith("right=2&total=3"));
        assertEquals(2, get("/readerbox/readerbox/evaluation-transition").getInt("restEvaluateTimes"));
    }

    @Test
    public void timeRunningOutSubmitsTheEvaluation() throws Exception {
        start(AppTestSupport.server());
        navigator().startEvaluation();
        waitText("“高兴”的意思和哪个词相近？");
        // Advances the clock 301 s without answering. The count dropping from 3 to 2 shows the
        // evaluation was submitted anyway.
        ShadowLooper.idleMainLooper(301, TimeUnit.SECONDS);
        waitFor(() -> get("/readerbox/readerbox/evaluation-transition").getInt("restEvaluateTimes") == 2);
    }

    @Test
    public void upgradeExamPassedRaisesTheLevelAndShowsTheResult() throws Exception {
        // Levels that need no stars: two direct upgrades reach level 3, where the exam is taken
        start(ownServer("[{\"needStars\":0},{\"needStars\":0},{\"needStars\":0},{\"needStars\":0},{\"needStars\":0}]"));
        get("/readerbox/readerbox/get-upgrade-question");
        get("/readerbox/readerbox/get-upgrade-question");
        navigator().showUpgradeTest();
        answer("急匆匆", "飞回来");
        waitText("恭喜通过 Lv3 升级考试");
        assertTrue(shows("开始 Lv4 阅读"));
        assertEquals(4, get("/readerbox/readerbox/evaluation-transition").getInt("level"));
    }

    @Test
    public void practiceAfterReadingFillsTheStarsTheServerGave() throws Exception {
        start(AppTestSupport.server());
        // The request runs on the test thread and returns the parsed result.
        BookPackage book = new HttpTask<BookPackage>().request(ApiRequestBuilder.getBookDetailUrl("101"), new BookPackage());
        SectionResult read = new HttpTask<SectionResult>().request(
                ApiRequestBuilder.getSubmitBookUrl("101", "1", 30, 1, 2), new SectionResult());
        // The reading result page, as BookReadFragment opens it; its next button starts the practice
        Bundle args = new Bundle();
        // These keys and values must match what the result scene reads from its arguments.
        args.putInt("SKIP_FROM_TYPE", 1);
        args.putInt("params_book_type", 1);
        args.putSerializable("params_book_info", book);
        args.putSerializable("params_result_info", read);
        navigator().openScene("scene_task_result", args);
        waitText("继续下一个练习");
        click(R.id.tv_task_result);
        answer("成了好朋友");
        waitText("成为好朋友");
        // Lets the result page's delayed steps run before the stars are checked.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        for (int id : new int[]{R.id.left_star, R.id.middle_star, R.id.right_star}) {
            assertNotNull(((ImageView) view(id)).getDrawable());
        }
        assertEquals(1, ((ViewGroup) view(R.id.first_line)).getChildCount());
        assertTrue(shows("返回"));
        // The second section (index 1) now holds the 3 stars the practice earned.
        assertEquals(3, get("/readerbox/readerbox/book-detail?bookId=101").getJSONArray("sectionList")
                .getJSONObject(1).getInt("star"));
    }

    @Test
    public void answerReviewShowsEachQuestionWithItsRightAnswer() throws Exception {
        start(AppTestSupport.server());
        BookPackage book = new HttpTask<BookPackage>().request(ApiRequestBuilder.getBookDetailUrl("101"), new BookPackage());
        navigator().openBookSection("101", "1", 1, book);
        answer("草地上", "吃草");
        // One of two right: one star, a green and a red dot, and the next section offered
        waitText("继续下一个练习");
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNotNull(((ImageView) view(R.id.left_star)).getDrawable());
        // One right answer out of two fills only the left star.
        assertEquals(null, ((ImageView) view(R.id.middle_star)).getDrawable());
        click(R.id.to_check_btn);
        waitText("1/2");
        assertTrue(shows("小兔子一开始在哪里玩？"));
        click(R.id.btn_next);
        waitText("2/2");
        // In review the right answer is the marked option, and the reader's wrong choice is not.
        assertTrue(option(top().getView(), "洗澡").isSelected());
        assertFalse(option(top().getView(), "吃草").isSelected());
    }

    @Test
    public void fillInChoiceFillsTheFocusedBlankAndBecomesTheAnswer() throws Exception {
        FillBlankView view = new FillBlankView(RuntimeEnvironment.getApplication(), PlayNativeTextFactory.EditMode.EDIT_DEFAULT);
        FillBlankView.BlankData data = new FillBlankView.BlankData();
        // The blank is a JSON marker between '#' signs; its id 1 matches each item's blankId.
        data.text = "一#{\"type\":\"blank\",\"class\":\"fillin\",\"size\":\"number\",\"id\":1}#书";
        data.choices = Arrays.asList(item("A", "只"), item("B", "本"), item("C", "条"));
        // The blank's expected answer is choice B, so isCorrect holds only once "本" fills it.
        data.blanks = Arrays.asList(data.choices.get(1));
        view.bindData(data);
        assertTrue(view.isEmpty());
        option(view, "只").performClick();
        // A second tap replaces the first choice in the same blank, so only "本" ends up selected.
        option(view, "本").performClick();
        Cell blank = view.getBuilder().getEditables().get(0);
        assertEquals("本", blank.getText());
        assertEquals("B", new org.json.JSONArray(view.getAnswer()).getJSONObject(0).getString("choice"));
        assertTrue(view.isCorrect());
        assertTrue(option(view, "本").isSelected());
        assertFalse(option(view, "只").isSelected());
    }

    // ---- helpers ----

    private static FillBlankView.BlankItem item(String choice, String label) {
        FillBlankView.BlankItem item = new FillBlankView.BlankItem();
        item.blankId = 1;
        item.choice = choice;
        item.label = label;
        return item;
    }

    /** Registers a reader on the server, logs in through the app's account service and starts the app. */
    private void start(ReaderServer server) throws Exception {
        mServer = server;
        // Sound effects and question audio play through MediaPlayer, which Robolectric fakes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // "138" plus the last eight digits of nanoTime, e.g. 123456789012 → 56789012 →
        // "13856789012".
        String mobile = "138" + String.format("%08d", System.nanoTime() % 100000000L);
        mToken = AppTestSupport.signUpAndLogIn(server, mobile);
        // Not AppTestSupport.launch(), which would point the app back at the shared stand-in
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> mActivity.findViewById(R.id.tv_user_name) != null
                && "小明".equals(((TextView) mActivity.findViewById(R.id.tv_user_name)).getText().toString()));
    }

    /** A stand-in of its own whose levels are the given ones. */
    private ReaderServer ownServer(String levels) throws Exception {
        File dir = Files.createTempDirectory("quiz").toFile();
        // Read relative to the working directory, so the tests must run from the project root.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8"));
        data.put("levels", new org.json.JSONArray(levels));
        Files.write(new File(dir, "data.json").toPath(), data.toString().getBytes("UTF-8"));
        // server_key.txt is copied into the same temp directory as the edited data.json.
        Files.copy(new File("stubs/server/server_key.txt").toPath(), new File(dir, "server_key.txt").toPath());
        // Port 0 lets the system pick a free port; getPort returns the one actually bound.
        mOwnServer = ReaderServer.start(0, new File(dir, "data.json").getPath());
        // Must be set before start() launches the activity, so the app reaches this server and not
        // the shared one.
        System.setProperty("reader.server.host", "127.0.0.1:" + mOwnServer.getPort());
        return mOwnServer;
    }

    /** The scene on top, the one the user sees. */
    private UIFragment top() {
        return ((NavigateActivity) mActivity).getTopFragment();
    }

    private View view(int id) {
        return top().getView().findViewById(id);
    }

    /** The scene helper of the screen on top, through which screens open scenes. */
    private SceneNavigator navigator() {
        return (SceneNavigator) ((BaseUIFragment<?>) top()).getUIFragmentHelper();
    }

    /** Taps each option in turn, each once the quiz shows it. */
    private void answer(String... options) throws Exception {
        for (String option : options) {
            waitText(option);
            option(top().getView(), option).performClick();
            // Gives the quiz a second of clock time to move on before the next option is looked
            // for.
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        }
    }

    private void click(int id) {
        view(id).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    private JSONObject get(String path) throws Exception {
        // Appends the token with '&' when the path already has a query, e.g.
        // "book-detail?bookId=101" → "book-detail?bookId=101&token=…".
        return AppTestSupport.callOk(mServer, path + (path.contains("?") ? "&" : "?") + "token=" + mToken, null).getJSONObject("data");
    }

    private void waitText(final String text) throws Exception {
        waitFor(() -> shows(text));
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        AppTestSupport.waitFor(condition, 50, 20000);
    }

    /** Whether the scene on top shows the text (scenes below it may show the same words). */
    private boolean shows(String text) {
        return top().getView() != null && AppTestSupport.findTextContaining(top().getView(), text) != null;
    }

    /** The option (the text's frame) that shows the text. */
    private static View option(View root, String text) {
        // The text sits inside the option's frame, so clicks and the selected state are read from
        // its parent.
        return (View) AppTestSupport.findTextContaining(root, text).getParent();
    }

}
