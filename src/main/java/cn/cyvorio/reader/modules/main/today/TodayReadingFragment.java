/*
 * Shows the daily reading list as a dialog scene with a title, a close button and a RecyclerView
 * of reading cards. onViewCreatedImpl scales the root, wires TodayReadingAdapter to the fragment's
 * own item list with a 20 dp gap under each card, and sets the click handlers. onProcess requests
 * the daily list over HTTP, and onGet copies the returned title and items into the view and the
 * list. The adapter and the click handler both read mTodayReadingItems, so that one list is
 * updated in place.
 */
package cn.cyvorio.reader.modules.main.today;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.model.TodayReadingInfo;
import cn.cyvorio.reader.base.model.TodayReadingItem;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.SimpleClickListener;
import cn.cyvorio.reader.scale.ViewScaler;
import cn.cyvorio.reader.widgets.BaseDialog;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseQuickAdapter;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;

import java.util.ArrayList;
import java.util.List;

@Scene("today_reading")
public class TodayReadingFragment extends BaseDialog {

    @AttachViewId(R.id.iv_close)
    ImageView mIvClose;

    @AttachViewId(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @AttachViewId(R.id.rootView)
    RelativeLayout mRlRoot;

    @AttachViewId(R.id.tv_title)
    TextView mTvTitle;

    @AttachViewId(R.id.tv_desc)
    TextView mTvDesc;

    private TodayReadingAdapter mTodayReadingAdapter;
    /**
     * This same instance is the adapter's data, and onGet refills it rather than replacing it, so
     * a click position indexes the entry the adapter shows.
     */
    private List<TodayReadingItem> mTodayReadingItems = new ArrayList<>();

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.layout_today_reading, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        ViewScaler.scale(mRlRoot,0.776f,1.323024f);

        mTodayReadingAdapter = new TodayReadingAdapter(mTodayReadingItems);

        mTodayReadingAdapter.openLoadAnimation();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivityIn()));
        mRecyclerView.setAdapter(mTodayReadingAdapter);
        mRecyclerView.addItemDecoration(new ItemBottomSpacingDecoration(getActivityIn()));
        // Style 3 always opens the page for its jumpType and targetId. Otherwise jumpType 1 or 2
        // opens the book index scene with bookId, jumpType 3 opens the page for targetId, and any
        // other jumpType opens nothing. The dialog finishes after every click. Example: style 1
        // with jumpType 2 opens the book index for that bookId.
        mTodayReadingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TodayReadingItem item = mTodayReadingItems.get(position);

                if (item.style == 3) {
                    getUIFragmentHelper().openPage(item.jumpType, item.targetId, null);
                } else if (item.jumpType == 1 || item.jumpType == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("params_book_id", item.bookId);
                    getUIFragmentHelper().openScene("scene_book_index", bundle);
                } else if (item.jumpType == 3) {
                    getUIFragmentHelper().openPage(item.jumpType, item.targetId, null);
                }

                finish();
            }
        });

        mIvClose.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                finish();
            }
        });

        loadDefaultData(2);
    }

    /**
     * Ignores action, type and params; it builds the daily-list URL and fills a new
     * TodayReadingInfo from the HTTP response.
     */
    @Override
    public Response onProcess(int action, int type, Object... params) {
        String readingPlanUrl = ApiRequestBuilder.getDailyReadListUrl();
        return new HttpTask<>().request(readingPlanUrl, new TodayReadingInfo());
    }

    /**
     * Casts the response to TodayReadingInfo, sets the title, then clears and refills the shared
     * list before passing that same list to setNewData.
     */
    @Override
    public void onGet(int action, int type, Response response, Object... params) {
        super.onGet(action, type, response, params);
        mTvTitle.setText(((TodayReadingInfo)response).title);
        mTodayReadingItems.clear();
        mTodayReadingItems.addAll(((TodayReadingInfo)response).items);
        mTodayReadingAdapter.setNewData(mTodayReadingItems);
    }
}
