/*
 * Loads book data over HTTP and shows it as pages of book detail fragments in a pager, with the
 * current book's cover drawn into a background image. loadDefaultData runs on view creation, on
 * lazy load and on a refresh broadcast. onProcess builds the request and onGet hands either one
 * book (bookType other than 2) or a list of books (bookType 2) to the adapter. mCurrentPage tracks
 * the selected page and picks which cover setHeadCover draws, cropped vertically between mStartY
 * and mEndY. Paging is frozen when a child page starts a download, and only a broadcast turns it
 * back on.
 */
package cn.cyvorio.reader.modules.book;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.BookPackage;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.ScalePageTransformer2;
import cn.cyvorio.reader.base.utils.ScaledBitmapDisplayer;
import cn.cyvorio.reader.modules.book.adapter.BookDetailPagerAdapter;
import cn.cyvorio.reader.modules.book.view.GradedNoScrollViewPager;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ToastUtils;

import java.util.List;

@Scene("scene_book_index")
public class BookIndexFragment extends BaseSceneFragment {

    @AttachViewId(R.id.book_view_pager)
    private GradedNoScrollViewPager mBookViewpager;
    @AttachViewId(R.id.back)
    private View mBack;

    private BookDetailPagerAdapter mBookAdapter;

    @AttachViewId(R.id.book_img_back)
    private ImageView mIvBackground;

    private BookPackage mBookDetailInfo;
    /**
     * Fractions of the image height that bound the shown band, computed in onGet.
     */
    private float mStartY;
    private float mEndY;

    /**
     * For bookType 2 the request uses the category and task ids; any other type uses the book id.
     */
    private String mBookId;
    private String mCategoryId;
    private String mTaskId;
    private int bookType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setAnimationType(TransitionAnim.RIGHT_TO_LEFT);
        if (getArguments() != null) {
            bookType = getArguments().getInt("params_book_type", 1);
            mBookId = getArguments().getString("params_book_id");
            mCategoryId = getArguments().getString("params_category_id");
            mTaskId = getArguments().getString("params_task_id");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_book_index, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        mBookAdapter = new BookDetailPagerAdapter(getContext(), getChildFragmentManager());
        mBookAdapter.setOnBookListener(mOnBookListener);
        mBookViewpager.setAdapter(mBookAdapter);
        mBookViewpager.setPageTransformer(true, new ScalePageTransformer2());
        // Keeps up to three pages on each side of the current one attached instead of recreating
        // them on swipe.
        mBookViewpager.setOffscreenPageLimit(3);
        // Removed in onDestroyViewImpl so the pager stops calling into a destroyed view.
        mBookViewpager.addOnPageChangeListener(mOnPageChangeListener);

        loadDefaultData(1);
    }


    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        mBookViewpager.removeOnPageChangeListener(mOnPageChangeListener);
    }

    /**
     * -1 means no page chosen yet; onGet replaces it with 0 if no unlocked book is found.
     */
    private int mCurrentPage = -1;

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            mCurrentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The header cover is refreshed only when scrolling settles, not on every selection.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                setHeadCover();
            }
        }
    };

    private BookDetailFragment.OnBookListener mOnBookListener = new BookDetailFragment.OnBookListener() {
        @Override
        public void onBookSelected(String bookId) {
            // Freezes paging when a child page starts a download; the action_book_index_can_scroll
            // broadcast re-enables it.
            mBookViewpager.setCanScroll(false);
        }
    };

    @Override
    public Response onProcess(int type, int flag, Object... params) {
        super.onProcess(type, flag, params);
        String url;
        if (bookType != 2) {
            url = ApiRequestBuilder.getBookDetailUrl(mBookId);
        } else {
            url = ApiRequestBuilder.getFamousReadInfoUrl(mCategoryId, mTaskId);
        }
        return new HttpTask<BookPackage>().request(url, new BookPackage());
    }

    @Override
    public void onGet(int type, int flag, Response response, Object... params) {
        super.onGet(type, flag, response, params);
        mBookDetailInfo = (BookPackage) response;
        if (bookType != 2) {
            // A single book has nothing to page to, so swiping stays off.
            mBookViewpager.setCanScroll(false);
            mBookAdapter.setBook(mBookDetailInfo);
        } else {
            mBookViewpager.setCanScroll(true);
            List<BookPackage> books = mBookDetailInfo.books;
            mBookAdapter.setBooks(books);
            // The loop keeps the last unlocked book, so the pager opens on the furthest unlocked
            // entry; if all are locked mCurrentPage stays at its earlier value, or the first entry
            // when there is no earlier value.
            for (int i = 0; i < books.size(); i++) {
                if (!books.get(i).locked) {
                    mCurrentPage = i;
                }
            }
            if (mCurrentPage < 0) {
                mCurrentPage = 0;
            }
            mBookViewpager.setCurrentItem(mCurrentPage);
        }
        // Example: 328 dp on a density-3 screen is 984 px; on a 1920 px tall screen that is
        // 0.5125. So mStartY = 0.24375 and mEndY = 0.75625, a centered band of that height.
        float background_1_percent = (float) DisplayUtils.dpToPxByAppContext(328.0F) / (float) DisplayUtils.getScreenHeight(getActivity());
        mStartY = (1 - background_1_percent) / 2;
        mEndY = 1 - mStartY;

        setHeadCover();
    }

    @Override
    public void onFail(int type, int flag, Response response, Object... params) {
        // Server error code "10002" gets a "user has not bought this book" toast and closes the
        // scene; every other failure goes to the default handling.
        if (TextUtils.equals("10002", response.getErrorCode())) {
            ToastUtils.showLongToast(getContext(), "用户尚未购买此书");
            finish();
        } else {
            super.onFail(type, flag, response, params);
        }
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // Lazy loads reload only after the fragment is initialised.
        if (isInited()) {
            loadDefaultData(1);
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Reacts to broadcast actions: reload data, unfreeze paging, or close this scene.
        String action = intent.getStringExtra("friend_action");
        if (TextUtils.equals(action, "cn.cyvorio.reader.action_refresh_book_index")) {
            loadDefaultData(2);
        } else if (TextUtils.equals(action, "cn.cyvorio.reader.action_book_index_can_scroll")) {
            mBookViewpager.setCanScroll(true);
        } else if (TextUtils.equals(action, "cn.cyvorio.reader.action_back_unity_map")) {
            finish();
        }
    }

    /**
     * bookType 1 uses the package's own cover; any other type uses the cover of books at
     * mCurrentPage, so that list must cover that index.
     */
    private void setHeadCover() {
        String url;
        if (bookType == 1) {
            url = mBookDetailInfo.coverUrl;
        } else {
            url = mBookDetailInfo.books.get(mCurrentPage).coverUrl;
        }
        ImageLoader.getInstance().display(url,
                new ScaledBitmapDisplayer(mIvBackground, 0.0F, mStartY, 1.0F, mEndY, DisplayUtils.getScreenWidth(getActivity()), -1.0F), 0);
    }

}
