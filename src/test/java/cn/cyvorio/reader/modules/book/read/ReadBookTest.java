/*
 * Robolectric end-to-end tests of reading a book: the index and its locks, downloading and
 * unpacking a package, rejecting a bad md5 and retrying, narration-driven paging and submission,
 * and pausing background music. Each test calls start to register a reader and launch the app,
 * then drives scenes through the top fragment's navigator and views. waitFor and frames take the
 * place of a real display: they advance the main looper in 16 ms steps while drawing the top
 * scene. waitFor also sleeps briefly in real time so that background downloads and the local
 * servers make progress.
 */
package cn.cyvorio.reader.modules.book.read;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.utils.PrefsHelper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.cyvorio.reader.AppTestSupport;
import cn.cyvorio.reader.MainActivity;
import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.fragment.SceneNavigator;
import cn.cyvorio.reader.base.model.BookPackage;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.AppUtils;
import cn.cyvorio.reader.modules.book.BookIndexFragment;
import cn.cyvorio.reader.modules.book.BookReadFragment;
import cn.cyvorio.reader.modules.main.MainFragment;
import cn.cyvorio.reader.modules.playnative.BookTaskResultFragment;
import cn.cyvorio.reader.scale.FileUtils;
import stubs.server.ReaderServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading a book against the reader server stand-in: the book index, the detail page downloading
 * the package (and refusing one that fails its md5), the reader with narration and lyrics, and the
 * background music around it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
public class ReadBookTest {

    private ReaderServer mServer;
    private MainActivity mActivity;
    private String mToken;
    /**
     * A second local HTTP server, created only by the md5 test and stopped in tearDown.
     */
    private HttpServer mBadServer;
    /**
     * Created once, from the first scene that has a size, and reused for every later draw.
     */
    private Canvas mCanvas;

    @After
    public void tearDown() {
        if (mBadServer != null) {
            mBadServer.stop(0);
        }
    }

    @Test
    public void bookIndexShowsTheBookOrTheCategoryAndClosesOnANotBoughtBook() throws Exception {
        start();
        openIndex("101");
        waitText("小兔子找朋友");
        // The reader was just registered, so the read count shown starts at zero.
        assertTrue(shows("已有0人次阅读"));
        // the second section stays locked until the first is passed: the app and the server refuse it
        View section = (View) AppTestSupport.findTextContaining(mActivity.getWindow().getDecorView(), "成为好朋友").getParent();
        assertEquals(View.VISIBLE, section.findViewById(R.id.lock).getVisibility());
        ((View) section.getParent()).performClick();
        waitFor(() -> "还未完成上一关".equals(ShadowToast.getTextOfLatestToast()));
        // The server refuses section 2 with the same message, checked directly with the reader's
        // token.
        assertEquals("还未完成上一关", AppTestSupport.call(mServer, "/readerbox/readerbox/get-book-question?bookId=101&sectionId=2&token=" + mToken, null).getString("message"));
        // Book 103 belongs to a plan that costs coins: the server answers 10002
        openIndex("103");
        waitFor(() -> "用户尚未购买此书".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the index for book 101 is the one left on top.
        waitFor(() -> ((NavigateActivity) mActivity).getTopFragment() instanceof BookIndexFragment
                && "101".equals(((BookIndexFragment) ((NavigateActivity) mActivity).getTopFragment())
                .getArguments().getString("params_book_id")));
        Bundle args = new Bundle();
        args.putInt("params_book_type", 2);
        args.putString("params_category_id", "11");
        navigator().openScene("scene_book_index", args);
        waitText("月亮船");
        // Category 11 opened with type 2 shows two books in the pager.
        assertEquals(2, ((ViewPager) view(R.id.book_view_pager)).getAdapter().getCount());
    }

    @Test
    public void detailDownloadsTheVerifiedPackageAndOpensTheReader() throws Exception {
        start();
        BookPackage book = downloadAndOpen("101");
        File dir = new File(FileUtils.getBookDirPath(book.packageUrl));
        // The unpacked directory holds four page images, the audio and the lyric text; the names
        // are sorted because File.list gives no fixed order.
        assertArrayEquals(new String[]{"book101-1.png", "book101-2.png", "book101-3.png", "book101-4.png",
                "book101.mp3", "book101.txt"}, sorted(dir.list()));
        // The page counter shows the total of four pages.
        assertEquals("/4", text(R.id.cartoon_reader_max));
        assertTrue(shows("小兔子找朋友"));
    }

    @Test
    public void packageFailingItsMd5IsRefusedAndARetryOpensOneReader() throws Exception {
        start();
        // Fetches the real detail so the test can reuse its package name and md5.
        BookPackage book = new HttpTask<BookPackage>().request(ApiRequestBuilder.getBookDetailUrl("101"), new BookPackage());
        // The same package name and md5, served first with one byte changed, then whole
        final byte[] whole = download(book.packageUrl);
        final byte[] bad = whole.clone();
        // Flipping the lowest bit of the middle byte keeps the size the same but must fail the md5
        // check.
        bad[bad.length / 2] ^= 1;
        // The request counter is an array so the handler lambda can change it: request 0 gets the
        // bad bytes, and every later request gets the whole package.
        final int[] served = {0};
        // Port 0 binds any free port, which is read back below.
        mBadServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mBadServer.createContext("/", ex -> {
            byte[] bytes = served[0]++ == 0 ? bad : whole;
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        mBadServer.start();
        // Only the host changes; the path from the last slash on is kept, so the package file
        // name, and with it the local paths, stay the same.
        book.packageUrl = "http://127.0.0.1:" + mBadServer.getAddress().getPort()
                + book.packageUrl.substring(book.packageUrl.lastIndexOf('/'));
        Bundle args = new Bundle();
        args.putSerializable("book_info", book);
        navigator().openScene("scene_book_detail", args);
        waitText("小兔子找朋友");
        // Shown as the index's pager shows its current page
        ((NavigateActivity) mActivity).getTopFragment().setUserVisibleHint(true);
        view(R.id.book_img).performClick();
        // Confirms the download prompt.
        tapText("确定");
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed md5 must leave behind neither the unpacked directory nor the package file.
        assertFalse(new File(FileUtils.getBookDirPath(book.packageUrl)).exists());
        assertFalse(new File(FileUtils.getBookFilePath(book.packageUrl)).exists());
        assertFalse(((NavigateActivity) mActivity).getTopFragment() instanceof BookReadFragment);
        // Tapped again: the whole package opens the reader once
        view(R.id.book_img).performClick();
        tapText("确定");
        waitFor(() -> top() instanceof BookReadFragment);
        // Extra frames give a second reader time to open, if one would, before the count is taken.
        frames(500);
        assertEquals(1, mActivity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BookReadFragment).count());
    }

    @Test
    public void narrationTurnsThePagesWithTheLyricAndTheEndSubmitsTheBook() throws Exception {
        start();
        downloadAndOpen("101");
        // The first-time guide: tapping it lets the narration go on
        waitText(RuntimeEnvironment.getApplication().getString(R.string.read_guide));
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        // The guide mask is the decor view's last child, drawn over the content.
        View mask = decor.getChildAt(decor.getChildCount() - 1);
        // A down followed by an up 10 ms later at (5, 5) makes one tap.
        mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        mask.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        // Lyric lines start every 3 s, one a page: the narration turns to page 2
        waitFor(() -> "2".equals(text(R.id.cartoon_reader_progress)));
        final ViewPager pager = (ViewPager) view(R.id.cartoon_reader_pager);
        // Page "2" on the counter is pager index 1.
        assertEquals(1, pager.getCurrentItem());
        // The play button pauses the narration and starts it again
        final ImageView play = (ImageView) view(R.id.read_play_icon);
        play.performClick();
        waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.icon_read_play_girl);
        // Four seconds is more than one 3 s lyric step, yet the page must not turn while paused.
        frames(4000);
        assertEquals(1, pager.getCurrentItem());
        play.performClick();
        waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.icon_read_pause_girl);
        // Letting go of the seek bar on the page shown seeks there, and the narration turns on
        SeekBar bar = (SeekBar) view(R.id.cartoon_reader_seekbar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        // Progress is in milliseconds of the 12000 ms duration set in start.
        bar.setProgress(4000);
        seek.onStopTrackingTouch(bar);
        waitFor(() -> "3".equals(text(R.id.cartoon_reader_progress)));
        frames(1000);
        // Turning to the last page seeks the narration to its line
        pager.setCurrentItem(3, true);
        frames(1500);
        // The last page (index 3) moves the seek bar close to the end of the 12000 ms.
        assertTrue(((SeekBar) view(R.id.cartoon_reader_seekbar)).getProgress() >= 9000);
        // The narration ends: the book is submitted as read and the result scene opens
        waitFor(() -> ((NavigateActivity) mActivity).getTopFragment() instanceof BookTaskResultFragment);
        assertEquals(1, get("/readerbox/readerbox/book-detail?bookId=101").getInt("readCount"));
        // The last page is kept for this reader when the reader closes
        waitFor(() -> PrefsHelper.getDefault().getPrefs().getInt("read_last_index101" + AppUtils.getUserName(), 0) == 3);
    }

    @Test
    public void backgroundMusicIsSuspendedWhileReadingAndSoundsPlay() throws Exception {
        start();
        // Taken before reading starts, so the same player instance is watched throughout.
        MediaPlayer music = player("musicPlayer");
        navigator().playMusic("music/science_result_success.mp3", true);
        waitFor(() -> music.isPlaying());
        downloadAndOpen("101");
        waitFor(() -> !music.isPlaying());
        view(R.id.read_back).performClick();
        MediaPlayer effect = player("effectPlayer");
        // Leaving the reader plays a sound effect that has a data source set, and the music then
        // resumes.
        waitFor(() -> effect.isPlaying() && shadowOf(effect).getDataSource() != null);
        waitFor(() -> music.isPlaying());
        navigator().stopMusic();
        assertFalse(music.isPlaying());
    }

    // ---- helpers ----

    /** Registers a reader on the server, logs in through the app's account service and starts the app. */
    private void start() throws Exception {
        mServer = AppTestSupport.server();
        // Every media source reports a duration of 12000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        // "137" followed by the last eight digits of nanoTime, zero-padded, which gives an
        // 11-digit number that differs between runs.
        String mobile = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        mToken = AppTestSupport.signUpAndLogIn(mServer, mobile);
        mActivity = AppTestSupport.launch();
        // Waits until MainFragment is resumed, so navigator calls land on a live scene.
        waitFor(() -> top() instanceof MainFragment && top().isResumed());
        // The download manager is a static singleton: it reloads its queues from this app's store
        DownloadManager.getInstance().restore();
    }

    private void openIndex(String bookId) {
        Bundle args = new Bundle();
        args.putString("params_book_id", bookId);
        navigator().openScene("scene_book_index", args);
    }

    /** Opens the book's index, taps the cover, allows the download on mobile data and waits for the reader. */
    private BookPackage downloadAndOpen(String bookId) throws Exception {
        openIndex(bookId);
        waitText("小兔子找朋友");
        view(R.id.book_img).performClick();
        tapText("确定");
        waitFor(() -> top() instanceof BookReadFragment);
        // The reader receives the package under params_book_info; it is returned so tests can
        // check its paths.
        return (BookPackage) top().getArguments().getSerializable("params_book_info");
    }

    private android.support.v4.app.Fragment top() {
        return (android.support.v4.app.Fragment) ((NavigateActivity) mActivity).getTopFragment();
    }

    /** A view of the top scene (scenes below it hold views with the same ids). */
    private View view(int id) {
        return top().getView().findViewById(id);
    }

    private SceneNavigator navigator() {
        return ((BaseSceneFragment) top()).getUIFragmentHelper();
    }

    private MediaPlayer player(String name) throws Exception {
        Object audio = RuntimeEnvironment.getApplication().getSystemService("srv_bg_audio");
        Field field = audio.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // Reads a private player field of the audio service by reflection; the name must match the
        // field exactly.
        return (MediaPlayer) field.get(audio);
    }

    /** Draws the top scene every 16 ms for the given time, as the display would (a pager scrolls while drawn). */
    private void frames(int ms) {
        // Steps go 0, 16, 32 and so on: frames(500) makes 32 steps, which is 512 ms of looper
        // time.
        for (int t = 0; t < ms; t += 16) {
            View scene = mActivity == null || top() == null ? null : top().getView();
            // A scene not yet laid out (width 0) is skipped, but the looper still advances.
            if (scene != null && scene.getWidth() > 0) {
                if (mCanvas == null) {
                    mCanvas = new Canvas(Bitmap.createBitmap(scene.getWidth(), scene.getHeight(), Bitmap.Config.ARGB_8888));
                }
                scene.draw(mCanvas);
            }
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    private static String[] sorted(String[] names) {
        java.util.Arrays.sort(names);
        return names;
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            // Reads one byte at a time into memory, since the whole package is kept for serving
            // later.
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
            return out.toByteArray();
        }
    }

    private JSONObject get(String path) throws Exception {
        // callOk is used, so only the "data" object of the reply is returned.
        return AppTestSupport.callOk(mServer, path + (path.contains("?") ? "&" : "?") + "token=" + mToken, null).getJSONObject("data");
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void tapText(String text) throws Exception {
        waitText(text);
        // Searches the whole decor view rather than only the top scene, so text outside the scene,
        // such as the download prompt, is found too.
        AppTestSupport.findTextContaining(mActivity.getWindow().getDecorView(), text).performClick();
    }

    private void waitText(final String text) throws Exception {
        waitFor(() -> shows(text));
    }

    /** Runs the main looper and draws the window, the clock moving on, until the condition holds. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is 20 s of real time, not looper time; when it passes, the assert fails the
        // test with its message.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            // Each pass advances 48 ms of looper time (three frames), then sleeps 10 ms so other
            // threads can run.
            frames(48);
            Thread.sleep(10);
        }
    }

    private boolean shows(String text) {
        return AppTestSupport.findTextContaining(mActivity.getWindow().getDecorView(), text) != null;
    }

}
