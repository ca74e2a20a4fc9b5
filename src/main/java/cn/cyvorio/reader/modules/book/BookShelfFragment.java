/*
 * Shows the user's shelf: a horizontal row of recent reads in the header above a three-column grid
 * of finished books, paged by an offset. The first load uses type 1, and load-more requests use
 * type 2. Each request fetches PAGE_SIZE finished books from offset. onGet advances the offset,
 * then either appends a page or, on the first load, picks an empty-state layout depending on which
 * lists are empty. Taps on grid books open the book index, and taps on recent reads open the read
 * plan.
 */
package cn.cyvorio.reader.modules.book;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.ReadHistory;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.modules.book.adapter.BookShelfAdapter;
import cn.cyvorio.reader.modules.book.adapter.HeadBookShelfAdapter;
import cn.cyvorio.reader.modules.book.listener.BookClickListener;
import cn.cyvorio.reader.modules.book.view.GridSpacingDecoration;
import cn.cyvorio.reader.modules.book.view.LeftMarginDecoration;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseQuickAdapter;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.cyvorio.base.util.BaseHelper;

@Scene(value = "scene_book_shelf")
public class BookShelfFragment extends BaseSceneFragment implements View.OnClickListener, HeadBookShelfAdapter.OnBookListClickListener, BookClickListener {

    @AttachViewId(R.id.rcv_book_shelf)
    RecyclerView mRcvBookShelf;
    private HeadBookShelfAdapter mHeadBookShelfAdapter;
    private BookShelfAdapter mBookShelfAdapter;
    //分页所定义常量
    private static final int PAGE_SIZE = 21;
    /**
     * Used both as the grid's column count and as the span passed to the spacing decoration, so
     * the two stay in step.
     */
    public static final int SPAN_SIZE = 3;
    /**
     * Number of finished books received so far; it is the start index of the next page request and
     * changes only in onGet.
     */
    private int offset;
    private static final int BOOK_TYPE_GROWTH = 1;
    private static final int BOOK_TYPE_BOOK_LIST = 2;
    private static final int BOOK_TYPE_FAMROUS = 3;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setAnimationType(TransitionAnim.RIGHT_TO_LEFT);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle(getString(R.string.my_book_shelf));
        return View.inflate(getContext(), R.layout.layout_book_shelf, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        View headView = mInflater.inflate(R.layout.head_book_shelf, null, false);
        RecyclerView rcvBookShelfHead = (RecyclerView) headView.findViewById(R.id.rcv_book_shelf_head);
        mHeadBookShelfAdapter = new HeadBookShelfAdapter();
        mHeadBookShelfAdapter.setBookListListener(this);
        rcvBookShelfHead.setAdapter(mHeadBookShelfAdapter);
        rcvBookShelfHead.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rcvBookShelfHead.addItemDecoration(new LeftMarginDecoration());
        rcvBookShelfHead.setHasFixedSize(true);
        int screenWidth = BaseHelper.getScreenWidth((Activity) getContext());
        int spaceWidth = BaseHelper.dpToPxByAppContext(24.0f);
        // Items are 0.364 of the screen width with 24dp spacing, so a 1080px screen gives 393px
        // items across three columns.
        mRcvBookShelf.addItemDecoration(new GridSpacingDecoration(screenWidth, spaceWidth,
                (int) (0.364f * screenWidth), SPAN_SIZE, 1));
        mRcvBookShelf.setLayoutManager(new GridLayoutManager(getContext(), SPAN_SIZE));
        mBookShelfAdapter = new BookShelfAdapter();
        mBookShelfAdapter.setBookClickListener(this);
        mBookShelfAdapter.addHeaderView(headView);
        mBookShelfAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Type 2 marks this as pagination, which onPreAction, onGet and onFail each treat
                // differently from the first load.
                loadDefaultData(2);
            }
        }, mRcvBookShelf);
        // Keeps the header visible alongside an empty view, which matters when recent reads exist
        // but no finished books do.
        mBookShelfAdapter.setHeaderAndEmpty(true);
        mRcvBookShelf.setAdapter(mBookShelfAdapter);
        mRcvBookShelf.setHasFixedSize(true);
        // Type 1 is the first load, which fills both the header row and the grid.
        loadDefaultData(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onPreAction(int action, int type) {
        // Load-more requests (type 2) skip the base pre-action, so no full-page loading state
        // appears during pagination.
        if (type == 2) {
            return;
        }
        super.onPreAction(action, type);
    }

    @Override
    public Response onProcess(int action, int type, Object... objects) {
        // Every action and type uses the same shelf request; only offset distinguishes the pages.
        return new HttpTask<>().get(ApiRequestBuilder.getBookShelfUrl(PAGE_SIZE, offset), new ReadHistory());
    }

    @Override
    public void onGet(int action, int type, Response result, Object... objects) {
        super.onGet(action, type, result, objects);
        ReadHistory finishedBooks = (ReadHistory) result;
        // With PAGE_SIZE 21, a page of 21 books leaves load-more open, while 15 means the end was
        // reached.
        int count = finishedBooks.finishRead.size();
        // The offset advances before the type check, so the first load also moves it forward and
        // the next page continues after it.
        offset += count;
        if (type == 2) {
            // Empty pages are not appended, but they still end load-more through the size check
            // below.
            if (count > 0) {
                mBookShelfAdapter.addData(finishedBooks.finishRead);
            }
            if (count < PAGE_SIZE) {
                mBookShelfAdapter.loadMoreEnd();
            } else {
                mBookShelfAdapter.loadMoreComplete();
            }
        } else {
            // With both lists empty, the header is removed and only the shelf-empty prompt shows.
            if (finishedBooks.latelyRead.size() == 0 && finishedBooks.finishRead.size() == 0) {
                View emptyView = mInflater.inflate(R.layout.emptyview_book_shelf, null, false);
                TextView tvBookEmpty = (TextView) emptyView.findViewById(R.id.tv_book_empty);
                tvBookEmpty.setText(getString(R.string.book_empty_prompt));
                mBookShelfAdapter.removeAllHeaderView();
                mBookShelfAdapter.setEmptyView(emptyView);
            } else if (finishedBooks.latelyRead.size() == 0) { //无最近阅读
                TextView textView = new TextView(getContext());
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseHelper.dpToPxByAppContext(120.0f)));
                textView.setGravity(Gravity.CENTER);
                textView.setText(R.string.book_shelf_head_empty_prompt);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_d4d4e0));
                mHeadBookShelfAdapter.setEmptyView(textView);
                mBookShelfAdapter.setNewData(finishedBooks.finishRead);
                mBookShelfAdapter.disableLoadMoreIfNotFullPage(mRcvBookShelf);
            } else if (finishedBooks.finishRead.size() == 0) {
                //无已读完
                TextView textView = new TextView(getContext());
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseHelper.dpToPxByAppContext(120.0f)));
                textView.setGravity(Gravity.CENTER);
                textView.setText(R.string.book_shelf_no_finish_book);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_d4d4e0));
                // The recent row is filled while the grid shows a no-finished-book prompt as its
                // empty view.
                mHeadBookShelfAdapter.setNewData(finishedBooks.latelyRead);
                mBookShelfAdapter.setEmptyView(textView);
            } else {
                mHeadBookShelfAdapter.setNewData(finishedBooks.latelyRead);
                mBookShelfAdapter.setNewData(finishedBooks.finishRead);
                mBookShelfAdapter.disableLoadMoreIfNotFullPage(mRcvBookShelf);
            }
        }
    }

    @Override
    public void onFail(int action, int type, Response result, Object... objects) {
        // A failed page reports loadMoreFail so the footer can retry. offset is unchanged because
        // only onGet advances it, so the retry asks for the same page.
        if (type == 2) {
            mBookShelfAdapter.loadMoreFail();
        } else {
            super.onFail(action, type, result, objects);
        }
    }

    @Override
    public void onBookClick(String bookId) {
        Bundle bundle = new Bundle();
        bundle.putString("params_book_id", bookId);
        getUIFragmentHelper().openScene("scene_book_index", bundle);
    }

    @Override
    public void onBookListClick(ReadHistory.RecentBook recentBook) {
        getUIFragmentHelper().openReadPlan(recentBook.readType, recentBook.categoryId, recentBook.famousPackageName);
    }
}
