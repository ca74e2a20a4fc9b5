/*
 * Shows a paged list of books that can be narrowed by subject and by level through two drop-down
 * option panels. Setup loads the first page with type 1, and the adapter's load-more hook asks for
 * the next page with type 2. The request callbacks below branch on that type: onProcess builds the
 * URL from subjectId, levelNum, PAGE_SIZE and offset, and onGet either replaces or appends the
 * list. The option panels are ViewStubs inflated on first use from the subjects and bookLevels of
 * the latest response. Picking an option stores its id and reloads from the first page, while a
 * mask view covers the list whenever a panel is open.
 */
package cn.cyvorio.reader.modules.book;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.BookLibrary;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.modules.book.adapter.BookSortAdapter;
import cn.cyvorio.reader.modules.book.adapter.BookSortOptionAdapter;
import cn.cyvorio.reader.modules.book.listener.BookClickListener;
import cn.cyvorio.reader.modules.book.view.ColorDividerDecoration;
import cn.cyvorio.reader.modules.book.view.InsetDividerDecoration;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseQuickAdapter;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;

@Scene("scene_book_sort")
public class BookSortSearchFragment extends BaseSceneFragment implements View.OnClickListener, BookClickListener {

    /**
     * Books asked for per request, and also the end-of-list test: a page with fewer than 20 books
     * means nothing more is left to load.
     */
    private static final int PAGE_SIZE = 20;

    @AttachViewId(R.id.rcv_book_sort)
    private RecyclerView mRcvBookSort;
    @AttachViewId(R.id.fl_book_sort_level)
    private FrameLayout mFlRank;
    @AttachViewId(R.id.fl_book_sort_subject)
    private FrameLayout mFlSubject;
    @AttachViewId(R.id.tv_book_sort_level)
    private CheckedTextView mTvRank;
    @AttachViewId(R.id.tv_book_sort_subject)
    private CheckedTextView mTvSubject;
    @AttachViewId(R.id.view_book_sort_mask)
    private View mViewMask;
    @AttachViewId(R.id.stub_book_level_options)
    private ViewStub mVSLevelOption;
    @AttachViewId(R.id.stub_book_subject_options)
    private ViewStub mVSubjectOption;

    /**
     * Both stay null until their ViewStub is inflated on the first tap of the matching tab, so
     * every other use checks for null first.
     */
    private RecyclerView mRcvLevelOption;
    private RecyclerView mRcvSubjectOption;

    /**
     * Filter ids sent with every request; 0 until the user picks an option, after which it holds
     * that option's id.
     */
    private int subjectId = 0;
    private int levelNum = 0;
    /**
     * Number of books already loaded, used as the request offset. For example, a first page of 20
     * leaves it at 20, so the next page starts at book 20.
     */
    private int offset;

    private BookSortAdapter mBookSortAdapter;
    /**
     * Latest response. Its option lists fill the panels, so the tabs do nothing until the first
     * load has arrived.
     */
    private BookLibrary bookSortInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setAnimationType(TransitionAnim.RIGHT_TO_LEFT);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_book_sort_search, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle(getString(R.string.title_sort_search));
        mFlRank.setOnClickListener(this);
        mFlSubject.setOnClickListener(this);
        mViewMask.setOnClickListener(this);
        mBookSortAdapter = new BookSortAdapter();
        mBookSortAdapter.setBookClickListener(this);
        // Load-more is bound to the book list, and each trigger fetches the page after the current
        // offset.
        mBookSortAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // 2: load the next page
                loadDefaultData(2);
            }
        }, mRcvBookSort);
        mRcvBookSort.setAdapter(mBookSortAdapter);
        mRcvBookSort.setLayoutManager(new LinearLayoutManager(getContext()));
        mRcvBookSort.addItemDecoration(new ColorDividerDecoration(getContext()));
        mRcvBookSort.setHasFixedSize(true);
        // 1: load the first page
        loadDefaultData(1);
    }

    @Override
    public void onPreAction(int what, int type) {
        // For next-page loads (type 2) the base-class pre-action is skipped; every other type
        // still goes through it.
        switch (type) {
            case 2:
                break;
            default:
                super.onPreAction(what, type);
        }
    }

    @Override
    public Response onProcess(int what, int type, Object... params) {
        // A first-page load restarts from offset 0, so a new filter never continues from where the
        // previous result stopped.
        if (type == 1) {
            offset = 0;
        }
        String url = ApiRequestBuilder.getSingleListUrl(subjectId, levelNum, PAGE_SIZE, offset);
        return new HttpTask<BookLibrary>().request(url, new BookLibrary());
    }

    @Override
    public void onGet(int what, int type, Response response, Object... params) {
        super.onGet(what, type, response, params);
        bookSortInfo = (BookLibrary) response;
        int size = bookSortInfo.books.size();
        // The offset grows before the branch, for both types. For example, offset 20 plus a second
        // page of 7 gives 27, and because 7 < 20 load-more is then ended.
        offset += size;
        switch (type) {
            case 2:
                // Exactly 20 remaining books produce one more request that returns 0; nothing is
                // added, and loadMoreEnd closes the list.
                if (size > 0) {
                    mBookSortAdapter.addData(bookSortInfo.books);
                }
                if (size < PAGE_SIZE) {
                    mBookSortAdapter.loadMoreEnd();
                } else {
                    mBookSortAdapter.loadMoreComplete();
                }
                break;
            default:
                // A first-page load replaces the whole list. A non-empty result scrolls back to
                // the top, and an empty one shows the empty-shelf view.
                mBookSortAdapter.setNewData(bookSortInfo.books);
                if (size != 0) {
                    mRcvBookSort.scrollToPosition(0);
                    mBookSortAdapter.disableLoadMoreIfNotFullPage(mRcvBookSort);
                } else {
                    View emptyView = mInflater.inflate(R.layout.emptyview_book_shelf, null);
                    mBookSortAdapter.setEmptyView(emptyView);
                }
                break;
        }
        // Choosing an option hides its panel but not the mask, so the mask is cleared here, once
        // the reload succeeds or fails.
        if (mViewMask.getVisibility() == View.VISIBLE) {
            mViewMask.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFail(int what, int type, Response response, Object... params) {
        switch (type) {
            case 2:
                // A failed next-page load is reported to the adapter's load-more state. Any other
                // failure goes to the base handler.
                mBookSortAdapter.loadMoreFail();
                break;
            default:
                super.onFail(what, type, response, params);
                break;
        }
        if (mViewMask.getVisibility() == View.VISIBLE) {
            mViewMask.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.fl_book_sort_subject:
                // No response yet means no options, so the tap is ignored.
                if (bookSortInfo == null) {
                    break;
                }
                // A ViewStub can be inflated only once, so the panel and its adapter are built on
                // the first tap and reused after that.
                if (mRcvSubjectOption == null) {
                    mRcvSubjectOption = (RecyclerView) mVSubjectOption.inflate();
                    mRcvSubjectOption.setLayoutManager(new LinearLayoutManager(getContext()));
                    mRcvSubjectOption.addItemDecoration(new InsetDividerDecoration(getContext()));
                    mRcvSubjectOption.setHasFixedSize(true);
                    BookSortOptionAdapter subjectAdapter = new BookSortOptionAdapter(bookSortInfo.subjects);
                    subjectAdapter.setOptionListener(new BookSortOptionAdapter.OnOptionSelectListener() {
                        @Override
                        public void onOptionSelected(int position) {
                            // The option is looked up by position in the current response's
                            // subject list.
                            BookLibrary.FilterOption option = bookSortInfo.subjects.get(position);
                            subjectId = option.id;
                            mTvSubject.setText(option.name);
                            mRcvSubjectOption.setVisibility(View.GONE);
                            // The tab was checked while its panel was open, so toggling here
                            // returns it to unchecked.
                            mTvSubject.toggle();
                            loadDefaultData(1);
                        }
                    });
                    subjectAdapter.bindToRecyclerView(mRcvSubjectOption);
                }
                // Only one panel may be open at a time, so the level tab is unchecked and its
                // panel hidden first.
                if (mTvRank.isChecked()) {
                    mTvRank.toggle();
                }
                if (mRcvLevelOption != null && mRcvLevelOption.getVisibility() == View.VISIBLE) {
                    mRcvLevelOption.setVisibility(View.GONE);
                }
                // The tab's checked state serves as the open flag. Unchecked shows the panel and
                // mask, checked hides them, and the toggle below flips the flag to match.
                if (mTvSubject.isChecked()) {
                    mRcvSubjectOption.setVisibility(View.GONE);
                    mViewMask.setVisibility(View.GONE);
                } else {
                    mRcvSubjectOption.setVisibility(View.VISIBLE);
                    mViewMask.setVisibility(View.VISIBLE);
                }
                mTvSubject.toggle();
                break;
            // Mirrors the subject branch, using the level tab, the bookLevels list and levelNum.
            case R.id.fl_book_sort_level:
                if (bookSortInfo == null) {
                    break;
                }
                if (mRcvLevelOption == null) {
                    mRcvLevelOption = (RecyclerView) mVSLevelOption.inflate();
                    mRcvLevelOption.setLayoutManager(new LinearLayoutManager(getContext()));
                    mRcvLevelOption.addItemDecoration(new InsetDividerDecoration(getContext()));
                    mRcvLevelOption.setHasFixedSize(true);
                    BookSortOptionAdapter levelAdapter = new BookSortOptionAdapter(bookSortInfo.bookLevels);
                    levelAdapter.setOptionListener(new BookSortOptionAdapter.OnOptionSelectListener() {
                        @Override
                        public void onOptionSelected(int position) {
                            BookLibrary.FilterOption option = bookSortInfo.bookLevels.get(position);
                            levelNum = option.id;
                            mTvRank.setText(option.name);
                            mRcvLevelOption.setVisibility(View.GONE);
                            mTvRank.toggle();
                            loadDefaultData(1);
                        }
                    });
                    levelAdapter.bindToRecyclerView(mRcvLevelOption);
                }
                if (mTvSubject.isChecked()) {
                    mTvSubject.toggle();
                }
                if (mRcvSubjectOption != null && mRcvSubjectOption.getVisibility() == View.VISIBLE) {
                    mRcvSubjectOption.setVisibility(View.GONE);
                }
                if (mTvRank.isChecked()) {
                    mRcvLevelOption.setVisibility(View.GONE);
                    mViewMask.setVisibility(View.GONE);
                } else {
                    mRcvLevelOption.setVisibility(View.VISIBLE);
                    mViewMask.setVisibility(View.VISIBLE);
                }
                mTvRank.toggle();
                break;
            // Tapping the mask closes whichever panel is visible, with setChecked(false) so its
            // tab ends unchecked whatever its state, and then hides the mask.
            case R.id.view_book_sort_mask:
                if (mRcvSubjectOption != null && mRcvSubjectOption.getVisibility() == View.VISIBLE) {
                    mRcvSubjectOption.setVisibility(View.GONE);
                    mTvSubject.setChecked(false);
                }
                if (mRcvLevelOption != null && mRcvLevelOption.getVisibility() == View.VISIBLE) {
                    mRcvLevelOption.setVisibility(View.GONE);
                    mTvRank.setChecked(false);
                }
                mViewMask.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the book detail scene and passes the clicked id under "params_book_id".
     */
    @Override
    public void onBookClick(String id) {
        Bundle args = new Bundle();
        args.putString("params_book_id", id);
        getUIFragmentHelper().openScene("scene_book_index", args);
    }

}
