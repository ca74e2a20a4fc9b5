/*
 * Robolectric tests with native graphics that build a QuestionTextView from text carrying inline
 * JSON tags, lay it out at a fixed width and draw it into a bitmap. They then check block
 * geometry, pixel colours, focus and listener events. Each test first calls build, or
 * getPageBuilder plus layout when it needs its own factory. That step fills the mView and mBuilder
 * fields that find, draw and tap read, so it must come before those helpers. Pixel checks compare
 * a snapshot taken before a change with one taken after, limited to one block's rectangle through
 * differs. The column test skips the view and drives ElementBuilder and LineLayouter directly with
 * a PageStyle.
 */
package com.solsabex.coretext;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyvorio.base.coretext.AudioBlock;
import com.cyvorio.base.coretext.BlockFactory;
import com.cyvorio.base.coretext.FillInBlank;
import com.cyvorio.base.coretext.FormulaBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.solsabex.coretext.builder.ElementBuilder;
import com.solsabex.coretext.layout.LineLayouter;
import com.solsabex.coretext.listener.PageListener;
import com.solsabex.coretext.render.Block;
import com.solsabex.coretext.render.Cell;
import com.solsabex.coretext.render.Column;
import com.solsabex.coretext.render.FloatBlock;
import com.solsabex.coretext.render.TextBlock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.cyvorio.reader.modules.playnative.view.PlayNativeTextFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The question text engine: markup built, laid out and drawn by QuestionTextView, blanks, formulas
 * and audio tags, and the layout rules (wrapping, paragraph styles, floats, max height).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoretextTest {

    /**
     * Template for a fill-in blank tag whose %d becomes the tab id, so String.format(BLANK, 2)
     * gives a blank that getEditableList reports with getTabId 2.
     */
    private static final String BLANK = "#{\"type\":\"blank\",\"class\":\"fillin\",\"size\":\"number\",\"id\":%d}#";
    /**
     * A long run of Chinese text, used wherever a paragraph must wrap over several lines.
     */
    private static final String LONG = "小兔子一个人在草地上玩，它看见小鸭子在河边洗澡，小鸭子说我们一起玩吧，从此它们成了好朋友。";

    /**
     * Set in setUp and used as the context of every view and PageStyle.
     */
    private Activity mActivity;
    /**
     * Replaced on each build or layout call; the helpers find, draw and tap read it.
     */
    private QuestionTextView mView;
    private CYSinglePageView.PageBuilder mBuilder;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so its resources and
        // context are ready for the views.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // ---- the jobs ----

    @Test
    public void markupIsWrappedToTheWidthAndDrawnWithBlankFormulaAndAudio() throws Exception {
        // A centred title paragraph at size 48, then the long text, blank 1, an audio tag, and a
        // formula whose last item is a nested blank tag with escaped quotes.
        Bitmap shot = build("#{\"type\":\"para_begin\",\"size\":48,\"align\":\"mid\"}#题目#{\"type\":\"para_end\"}#" + LONG
                + "一(" + String.format(BLANK, 1) + ")书#{\"type\":\"audio\",\"src\":\"http://127.0.0.1:1/a.mp3\"}#"
                + "#{\"type\":\"formula\",\"items\":[\"3\",\"+\",\"4\",\"=\",\"#{\\\"type\\\":\\\"blank\\\"}#\"]}#", 600);
        List<Block> blocks = mBuilder.getBlock().getBlocks();
        int lines = 0;
        int lastY = -1;
        // Counts lines by changes in lineY, which relies on blocks of one line being next to each
        // other in the list.
        for (Block b : blocks) {
            assertTrue(b + " inside the width", b.getX() >= 0 && b.getX() + b.getWidth() <= 600);
            if (b.getLineY() != lastY) {
                lines++;
                lastY = b.getLineY();
            }
        }
        // The title line plus the wrapped long text and the trailing tags must come to at least
        // four lines at 600 px.
        assertTrue(lines >= 4);
        assertTrue(find(FillInBlank.class) != null && find(FormulaBlock.class) != null);
        // The audio tag's idle icon is drawable://2131165399, pinned to block_audio_playing_4 (orange)
        Rect audio = find(AudioBlock.class).getBlockRect();
        // The centre pixel of the audio block must be the opaque orange of its idle icon.
        assertEquals(0xFFE65100, shot.getPixel(audio.centerX(), audio.centerY()));
        // Ties the numeric drawable ids to their entry names, so a shift in generated resource ids
        // fails here rather than as a puzzling colour mismatch.
        assertEquals("block_audio_playing_4", mActivity.getResources().getResourceEntryName(2131165399));
        assertEquals("block_audio_download_1", mActivity.getResources().getResourceEntryName(2131165387));
        // mkdirs first, because the stream cannot open when the directory is missing; the PNG is
        // only written for looking at by hand.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/coretext.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void blanksTakeFocusByTabIdAndShowTheTextSet() {
        // Blank 2 comes before blank 1 in the text, yet the list comes back in tab-id order, not
        // in text order.
        build("一" + String.format(BLANK, 2) + "和" + String.format(BLANK, 1) + "书", 600);
        List<Cell> cells = mView.getEditableList();
        assertEquals(1, cells.get(0).getTabId());
        assertEquals(2, cells.get(1).getTabId());
        final List<String> events = new ArrayList<>();
        // Records both callbacks as strings, so the assertions below can check which events fired
        // and with which tab id.
        mView.setFocusEventListener(new PageListener() {
            public void onPageChanged(int tabId) {
                events.add("tab " + tabId);
            }

            public void onPageStateChanged(boolean focused, int tabId) {
                events.add(focused + " " + tabId);
            }
        });
        // setFocus takes a tab id, so 1 focuses cells.get(0).
        mView.setFocus(1);
        assertTrue(cells.get(0).hasFocus());
        // A tap on blank 2 moves the focus there and tells the listener
        tap(cells.get(1).getBlockRect());
        assertTrue(cells.get(1).hasFocus());
        assertFalse(cells.get(0).hasFocus());
        // One tap must give both onPageChanged(2) and onPageStateChanged(true, 2).
        assertTrue(events.contains("tab 2") && events.contains("true 2"));

        Bitmap before = draw();
        // setElementText addresses the blank by tab id, so 2 reaches cells.get(1).
        mBuilder.setElementText(2, "本");
        assertEquals("本", cells.get(1).getText());
        // Only pixels inside that blank's rectangle count, so a change drawn elsewhere cannot make
        // this pass.
        assertTrue(differs(before, draw(), cells.get(1).getBlockRect()));
    }

    @Test
    public void formulaBlanksAreEditableAndAudioShowsItsDownloadFrames() {
        String url = "http://127.0.0.1:1/b.mp3";
        // ShadowMediaPlayer needs media info for the data source before a player prepares it; here
        // the duration is 1000 ms and the preparation delay 200 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 200));
        // A vertical formula with operator + whose last row holds blank3 and blank4, which are
        // expected to become editable cells with tab ids 3 and 4.
        build("#{\"type\":\"formula\",\"op\":\"+\",\"rows\":[[\"2\",\"5\"],[\"\",\"7\"],[\"blank3\",\"blank4\"]]}#"
                + "#{\"type\":\"audio\",\"src\":\"" + url + "\"}#", 600);
        List<Integer> ids = new ArrayList<>();
        for (Cell cell : mView.getEditableList()) {
            ids.add(cell.getTabId());
        }
        // The id list is the failure message, so a miss shows which ids were found.
        assertTrue(ids.toString(), ids.contains(3) && ids.contains(4));
        Bitmap before = draw();
        mBuilder.setElementText(4, "2");
        assertTrue(differs(before, draw(), find(FormulaBlock.class).getBlockRect()));

        // A tap starts the download: the first download frame (drawable://2131165387, grey) shows
        Rect audio = find(AudioBlock.class).getBlockRect();
        // The tap starts the download; the next draw must show the grey first download frame at
        // the block's centre.
        tap(audio);
        assertEquals(0xFF90A4AE, draw().getPixel(audio.centerX(), audio.centerY()));
    }

    // ---- layout rules ----

    @Test
    public void chineseCharactersTakeTheWidthOfOneCharacterAndLinesBreakAtTheWidth() {
        build(LONG, 300);
        List<Block> blocks = mBuilder.getBlock().getBlocks();
        // Every character block must match the first block's width.
        int width = blocks.get(0).getWidth();
        for (Block b : blocks) {
            assertEquals(width, b.getWidth());
            // a block goes to the next line only when it no longer fits on this one
            assertTrue(b.getX() + b.getWidth() <= 300);
            // A block at the first block's x, other than the first, starts a new line. With 30 px
            // characters, a previous line ending at 270 gives 270 + 30 > 300 - 30.
            if (b.getX() == blocks.get(0).getX() && b != blocks.get(0)) {
                Block prev = blocks.get(blocks.indexOf(b) - 1);
                assertTrue(prev.getX() + prev.getWidth() + width > 300 - width);
            }
        }
    }

    @Test
    public void paragraphStyleCentresItsLinesAndEndsWithTheParagraph() {
        // Two characters at size 80 in red, centred, then two default-size characters after
        // para_end.
        build("#{\"type\":\"para_begin\",\"size\":80,\"color\":\"#ff0000\",\"align\":\"mid\"}#大字#{\"type\":\"para_end\"}#小字", 600);
        List<Block> blocks = mBuilder.getBlock().getBlocks();
        Block big = blocks.get(0);
        // Second-to-last block, expected to be the first small character.
        Block after = blocks.get(blocks.size() - 2);
        assertTrue(big.getHeight() > after.getHeight());
        int left = big.getX();
        // Right margin of the big line, measured after the second big character; centring keeps it
        // within 2 px of the left margin.
        int right = 600 - (blocks.get(1).getX() + blocks.get(1).getWidth());
        assertTrue(Math.abs(left - right) <= 2);
        // After para_end the alignment goes back to the left edge on a new line.
        assertEquals(0, after.getX());
        assertTrue(after.getLineY() > big.getLineY());
    }

    @Test
    public void textFlowsBesideAFloatAndAMonopolyBlankHasItsOwnLine() {
        // Built by hand instead of through build, to install a factory that knows the tall type.
        mView = new QuestionTextView(mActivity);
        mBuilder = mView.getPageBuilder("#{\"type\":\"tall\"}#" + LONG + "一"
                + "#{\"type\":\"blank\",\"size\":\"line\",\"id\":1}#书");
        mBuilder.setElementFactory(new BlockFactory() {
            @Override
            protected <T extends Block> T createBlock(PageStyle style, String type, String json) {
                if ("tall".equals(type)) {
                    // A float that always measures 100 by 300; the instance initializer calls
                    // onMeasure, so the size is set when the block is made, before layout reads
                    // it.
                    return (T) new FloatBlock(style, json) {
                        @Override
                        public void onMeasure() {
                            setSize(100, 300);
                        }

                        {
                            onMeasure();
                        }
                    };
                }
                // Every other type falls back to the default factory.
                return super.createBlock(style, type, json);
            }
        });
        layout(400);
        List<Block> blocks = mBuilder.getBlock().getBlocks();
        // Every text line beside the 300 px tall float starts to its right
        for (Block b : blocks) {
            // Only lines that end above the float's bottom, where lineY + height < 300, must start
            // at x >= 100.
            if (b instanceof TextBlock && b.getLineY() < 300 - b.getHeight()) {
                assertTrue(b + " right of the float", b.getX() >= 100);
            }
        }
        // The line-sized blank is the only editable cell.
        Cell line = mView.getEditableList().get(0);
        for (Block b : blocks) {
            // Every other block must sit on a different lineY.
            if (b != line) {
                assertFalse("alone on its line", b.getLineY() == line.getLineY());
            }
        }
    }

    @Test
    public void maxHeightSplitsTheLinesIntoColumnsInOrder() {
        // Width 200 and text size 30, with no view involved.
        PageStyle style = new PageStyle(mActivity).setWidth(200).setTextSize(30);
        List<Block> blocks = ElementBuilder.getInstance().buildElements(style, LONG);
        int lineHeight = blocks.get(0).getHeight();
        // A maximum of two and a half lines: with a line height of 40 it is 100, so two lines (80)
        // fit and a third (120) does not.
        style.setMaxHeight(lineHeight * 2 + lineHeight / 2);
        List<Column> columns = new LineLayouter(style, blocks).layout();
        // The long text must fill at least three columns, so at least five lines at this width.
        assertTrue(columns.size() >= 3);
        int count = 0;
        for (Column column : columns) {
            assertTrue(column.getHeight() <= style.getMaxHeight());
            // Each column's lineY starts again at 0.
            assertEquals(0, column.getBlocks().get(0).getLineY());
            for (Block b : column.getBlocks()) {
                // Read in order, the columns' blocks must give back the input list exactly; the
                // final count shows nothing was dropped or repeated.
                assertEquals(blocks.get(count++), b);
            }
        }
        assertEquals(blocks.size(), count);
    }

    @Test
    public void aPairCellWithoutABlankIdAnEmptyColourAndASpaceOnlyParagraphStillLayOut() {
        // Edge inputs: a paragraph holding only a space, formula cells "7|blank" and "blank|" with
        // no blank id, and a paragraph with an empty colour.
        build("#{\"type\":\"para_begin\"}# #{\"type\":\"para_end\"}#"
                + "#{\"type\":\"formula\",\"op\":\"+\",\"rows\":[[\"2\"],[\"7|blank\"],[\"blank|\"]]}#"
                + "#{\"type\":\"para_begin\",\"color\":\"\"}#字#{\"type\":\"para_end\"}#后", 600);
        // the blocks after the space-only paragraph stay in the layout
        List<Block> blocks = mBuilder.getBlock().getBlocks();
        assertTrue(blocks.contains(find(FormulaBlock.class)));
        Block last = blocks.get(blocks.size() - 1);
        // The last block must be the text 后, so nothing after the odd inputs was lost.
        assertTrue(last instanceof TextBlock && "后".equals(((TextBlock) last).getText()));
    }

    // ---- helpers ----

    private Bitmap build(String text, int width) {
        // A new view on every call, so no state carries over from an earlier build.
        mView = new QuestionTextView(mActivity);
        mBuilder = mView.getPageBuilder(text);
        // PlayNativeTextFactory turns the tags into blocks; the text size is set before layout
        // reads it.
        mBuilder.setElementFactory(new PlayNativeTextFactory());
        mBuilder.setTextSize(30);
        layout(width);
        return draw();
    }

    private void layout(int width) {
        // onBuild creates the blocks, so it must come before measure.
        mBuilder.onBuild();
        // An exact width and an unspecified height, so the view chooses its height from its
        // content.
        mView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Laying out at the measured size gives draw a non-zero getWidth and getHeight, which
        // createBitmap requires.
        mView.layout(0, 0, mView.getMeasuredWidth(), mView.getMeasuredHeight());
    }

    private Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A white background gives the pixel checks a known colour outside the drawn blocks.
        canvas.drawColor(Color.WHITE);
        mView.draw(canvas);
        return bitmap;
    }

    private Block find(Class<?> type) {
        // Searches getElements rather than the laid-out block list, and returns the first match or
        // null.
        for (Block b : mBuilder.getElements()) {
            if (type.isInstance(b)) {
                return b;
            }
        }
        return null;
    }

    private void tap(Rect rect) {
        // A DOWN and an UP at the same time and at the rectangle's centre form a tap with no
        // movement.
        long now = SystemClock.uptimeMillis();
        mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
    }

    private static boolean differs(Bitmap a, Bitmap b, Rect rect) {
        // Clamps the rectangle to the first bitmap's bounds and assumes both bitmaps have the same
        // size.
        for (int x = Math.max(0, rect.left); x < Math.min(a.getWidth(), rect.right); x++) {
            for (int y = Math.max(0, rect.top); y < Math.min(a.getHeight(), rect.bottom); y++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }
}
