/*
 * Robolectric tests that walk the book screens reachable from the home scene: the shelf, the book
 * lists with their details and locked levels, and the library with its subject filter. Each test
 * launches home through the base class, moves on by tapping shown texts, and waits for scene ids
 * and texts instead of sleeping; each ends when the book index opens.
 */
package cn.cyvorio.reader.modules.book;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import cn.cyvorio.reader.AppTestSupport;
import cn.cyvorio.reader.R;
import cn.cyvorio.reader.widgets.RoundedImageTarget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The book jobs from scene_main against the reader server stand-in: the shelf, the book lists
 * and their details, and the library with its drop-downs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookBrowseTest extends BrowseTestBase {

    @Test
    public void shelfShowsRecentPlanAndFinishedBookAndOpensThem() throws Exception {
        // Submits book 101 as read before the app starts, so the shelf has a finished book to
        // show.
        call("/readerbox/readerbox/submit-book?bookId=101&sectionId=1&useTime=5&bookType=1&status=2", null);
        launchHome();
        mActivity.findViewById(R.id.iv_book_shelf).performClick();
        waitScene("scene_book_shelf");
        waitText("一级成长计划");
        waitText("2本");
        tap("小兔子找朋友");
        waitScene("scene_book_index");
        // Finishing the index brings the shelf back, so the plan row can be tapped next.
        top().finish();
        tap("一级成长计划");
        waitScene("scene_growth_plan_details");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bookListShowsCoversLocksAndOpensDetailsThenBook() throws Exception {
        launchHome();
        tap("书单");
        waitScene("scene_book_list");
        waitText("动物好书清单");
        // the covers are the stand-in's images, not the placeholder
        final ImageView cover = (ImageView) top().getView().findViewById(R.id.iv_book_bg);
        AppTestSupport.waitUntil(() -> cover.getDrawable() instanceof RoundedImageTarget.RoundedDrawable, 8000);
        // One more second of main-looper time lets pending drawing settle before the screenshot is
        // taken.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The screenshot is written under target for people to inspect; nothing is asserted on it.
        AppTestSupport.screenshot(mActivity, new File("target/book_list.png"));
        // a list of the next level asks index-lock and shows the stars still needed
        tap("二级好书清单");
        waitText("再收集6颗星星");
        // Closing the lock dialog must leave the book list on top.
        top().getView().findViewById(R.id.locked_book_dialog_close).performClick();
        waitScene("scene_book_list");
        tap("动物好书清单");
        waitScene("scene_book_list_details");
        waitText("和动物做朋友。");
        tap("月亮船");
        waitScene("scene_book_index");
    }

    @Test
    public void libraryFiltersBySubjectAndOpensABook() throws Exception {
        launchHome();
        RecyclerView home = (RecyclerView) mActivity.findViewById(R.id.recycleView);
        // The search entry sits in the last home row, which is only bound once scrolled into view,
        // hence the wait for the view to exist.
        home.scrollToPosition(home.getAdapter().getItemCount() - 1);
        AppTestSupport.waitUntil(() -> mActivity.findViewById(R.id.tv_search_book) != null, 5000);
        mActivity.findViewById(R.id.tv_search_book).performClick();
        waitScene("scene_book_sort");
        waitText("小兔子找朋友");
        waitText("种子的旅行");
        tap("全部主题");
        tap("童话");
        // Waits for the filtered list to drop the book outside the chosen subject, then checks
        // that the fairy-tale book remains and no other subject label does.
        AppTestSupport.waitUntil(() -> AppTestSupport.findText(top().getView(), "种子的旅行") == null, 8000);
        assertNotNull(AppTestSupport.findText(top().getView(), "小兔子找朋友"));
        assertNull(AppTestSupport.findText(top().getView(), "科普"));
        // The drop-down's mask must be hidden once a subject is chosen.
        assertNull(visible(R.id.view_book_sort_mask));
        tap("小兔子找朋友");
        waitScene("scene_book_index");
    }

    private View visible(int id) {
        // Returns null for a view that is missing or not visible, so a single assertNull covers
        // both cases.
        View view = top().getView().findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE ? view : null;
    }
}
