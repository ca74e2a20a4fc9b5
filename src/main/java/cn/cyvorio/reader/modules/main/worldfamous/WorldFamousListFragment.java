/*
 * Shows the famous-book list in a vertical RecyclerView under a swipe-to-refresh layout. Loading
 * starts through loadDefaultData(2) when the view is created, on each pull-to-refresh, and
 * whenever the page becomes visible after initialisation. onProcess fetches a FamousListResult
 * from the famous-list URL, and onGet replaces the contents of datas, the list given to the
 * adapter, before notifying it. Both onGet and onFail stop the refresh spinner, so it stops on
 * either outcome.
 */
package cn.cyvorio.reader.modules.main.worldfamous;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.model.FamousListResult;
import cn.cyvorio.reader.base.model.FamousListResult.FamousBook;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseQuickAdapter;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;

import java.util.ArrayList;
import java.util.List;

@Scene("WorldFamousListFragment")
public class WorldFamousListFragment extends BaseSceneFragment {
    @AttachViewId(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @AttachViewId(R.id.recyclerView)
    private RecyclerView mRecyclerView;
    private WorldFamousAdapter mAdapter;
    /**
     * Refilled in place rather than reassigned, since this same object was passed to the adapter's
     * constructor.
     */
    private List<FamousBook> datas = new ArrayList<>();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setAnimationType(TransitionAnim.ANIM_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return mInflater.inflate(R.layout.layout_world_famous, null, false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new WorldFamousAdapter(datas);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                FamousBook item = (FamousBook) mAdapter.getItem(position);
                if (item != null && item.state == 1) {
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // The first load is requested only after the adapter is attached, so mAdapter is set by
        // the time onGet notifies it.
        loadDefaultData(2);

        mSwipeRefreshLayout.setColorSchemeColors(0xffffcd00, 0xffcd00);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDefaultData(2);
            }
        });
    }

    @Override
    public Response onProcess(int action, int type, Object... objects) {
        String url = ApiRequestBuilder.getFamousListUrl();
        // The URL comes from ApiRequestBuilder, and a fresh FamousListResult is passed with the
        // request, whose result is returned as the Response.
        return new HttpTask<FamousListResult>().request(url, new FamousListResult(), -1L);
    }

    @Override
    public void onGet(int action, int type, Response response, Object... objects) {
        super.onGet(action, type, response, objects);
        // The refresh indicator is stopped before the data is touched; this happens for
        // pull-to-refresh and for the other loads alike.
        mSwipeRefreshLayout.setRefreshing(false);
        FamousListResult result = (FamousListResult) response;
        // A single book is padded with a second entry built from null, so that case yields two
        // rows instead of one; whether the second row is drawn as a placeholder depends on the
        // adapter's empty-name check.
        if (result.books.size() == 1) {
            result.books.add(new FamousBook(null));
        }
        // Clear then addAll keeps the same list object, and notifyDataSetChanged then redraws
        // every row.
        datas.clear();
        datas.addAll(result.books);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        // Reloads each time the page becomes visible, but only once isInited() reports true.
        if (visibleToUser && isInited()) {
            loadDefaultData(2);
        }
    }

    @Override
    public void onFail(int action, int type, Response response, Object... objects) {
        super.onFail(action, type, response, objects);
        // Only the spinner is reset on failure; datas keeps its previous contents.
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
