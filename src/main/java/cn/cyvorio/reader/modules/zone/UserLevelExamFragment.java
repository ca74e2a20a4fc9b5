/*
 * Shows what the user needs for the next level: a header with the current and next level, their
 * icons and a star progress bar, above a list of requirement items. On view creation the header is
 * inflated and attached to the adapter, then a default load fetches the person page detail. onGet
 * stores the UserLevelInfo and RefreshData fills the header and replaces the list items. onProcess
 * ignores the action id, so every load here issues the same GET.
 */
package cn.cyvorio.reader.modules.zone;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.UserLevelInfo;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.modules.zone.adapter.UserLevelExamAdapter;
import cn.cyvorio.reader.widgets.ColorProgressBar;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.utils.ImageLoader;

@Scene("scene_user_level_exam")
public class UserLevelExamFragment extends BaseSceneFragment implements View.OnClickListener {

    @AttachViewId(R.id.iv_back)
    View mBack;

    @AttachViewId(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private View mHeadView;

    /**
     * Latest response; null until the first successful load, which is why RefreshData checks it.
     */
    public UserLevelInfo mInfoBean;
    UserLevelExamAdapter mAdapter;

    TextView mHeadSumStar;
    TextView mHeadUserStar;
    TextView mHeadLevelLeft, mHeadLevelRight;
    ImageView mHeadLevelLeftIcon, mHeadLevelRightIcon;
    ColorProgressBar mHeadUserLevelProgress;
    private TextView mHeadTitle;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return mInflater.inflate(R.layout.fragment_user_level_exam, null, false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        initView();
        initData();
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
    public void onPreAction(int actionId, int type) {
        super.onPreAction(actionId, type);
    }

    @Override
    public Response onProcess(int actionId, int type, Object... injectParams) {
        // The base class's return value is discarded in favour of this request.
        super.onProcess(actionId, type, injectParams);
        String url = ApiRequestBuilder.getPersonMainPageDetailUrl();
        HttpTask task = new HttpTask();
        return task.get(url, new UserLevelInfo());
    }

    @Override
    public void onGet(int actionId, int type, Response response, Object... query) {
        super.onGet(actionId, type, response, query);
        // The cast relies on onProcess parsing the response into UserLevelInfo.
        mInfoBean = (UserLevelInfo) response;
        RefreshData();
    }

    @Override
    public void onFail(int actionId, int type, Response response, Object... query) {
        super.onFail(actionId, type, response, query);
    }


    private void initView() {

        // The header must exist before setHeaderView below, so it is inflated first.
        initHeadView();

        mBack.setOnClickListener(this);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // The adapter starts with no data; items arrive through replaceData in RefreshData.
        mAdapter = new UserLevelExamAdapter(R.layout.item_user_level_exam_view, null);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setHeaderView(mHeadView);

    }




    /**
     * 初始化head部分
     */
    private void initHeadView() {
        // The header layout is inflated separately and handed to the adapter instead of sitting in
        // the fragment layout.
        mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.head_user_level_exam_view, null);
        mHeadTitle = (TextView) mHeadView.findViewById(R.id.tv_head_title);
        mHeadUserStar = (TextView) mHeadView.findViewById(R.id.tv_head_star_my);
        mHeadSumStar = (TextView) mHeadView.findViewById(R.id.tv_head_star_sum);
        mHeadLevelLeftIcon = (ImageView) mHeadView.findViewById(R.id.iv_head_level_left);
        mHeadLevelLeft = (TextView) mHeadView.findViewById(R.id.tv_head_level_left);
        mHeadLevelRightIcon = (ImageView) mHeadView.findViewById(R.id.iv_head_level_right);
        mHeadLevelRight = (TextView) mHeadView.findViewById(R.id.tv_head_level_right);
        mHeadUserLevelProgress = (ColorProgressBar) mHeadView.findViewById(R.id.pb_head_user_level);
    }

    private void initData() {
        // Starts the load handled by onProcess and onGet.
        loadDefaultData(2);
    }

    private void RefreshData() {

        if (mInfoBean != null) {
            // The next level is shown as level + 1: level 3 gives Lv.3 on the left and Lv.4 on the
            // right.
            mHeadTitle.setText("-Lv." + mInfoBean.level + "升级条件-");
            mHeadLevelLeft.setText("Lv." + mInfoBean.level);
            mHeadLevelRight.setText("Lv." + (mInfoBean.level + 1));
            ImageLoader.getInstance().display(mInfoBean.leftIconUrl, mHeadLevelLeftIcon, R.drawable.read_zone_level_icon);
            ImageLoader.getInstance().display(mInfoBean.rightIconUrl, mHeadLevelRightIcon, R.drawable.read_zone_level_icon);
            // Integer percentage: 37 stars of 50 gives 3700/50 = 74. A sumStar of zero shows no
            // progress.
            mHeadUserLevelProgress.setProgress(mInfoBean.sumStar != 0 ? mInfoBean.star * 100 / mInfoBean.sumStar : 0);
            mHeadUserStar.setText(mInfoBean.star + "");
            mHeadSumStar.setText("/" + mInfoBean.sumStar);

            // Replaces the whole list with the response's items, leaving the header in place.
            mAdapter.replaceData(mInfoBean.items);
        }

    }


}
