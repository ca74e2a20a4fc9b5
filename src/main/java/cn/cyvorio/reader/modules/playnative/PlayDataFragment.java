/*
 * Base for screens that load data before a stage starts. It shows no slide or title and calls
 * `loadDefaultData(2)` once the view exists. On failure it hides the loading view and calls
 * `notifyExit` with the failed response. It then picks one toast: a no-network message followed by
 * `finish`, an `ErrorManager` hint when the response has an error code, or a generic failure text.
 */
package cn.cyvorio.reader.modules.playnative;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.cyvorio.reader.modules.playnative.page.NativeFragment;

import com.solsabex.framework.network.Response;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.NetworkUtils;
import com.solsabex.framework.utils.ToastUtils;

/**
 * 求数据页面管理模板
 */
public class PlayDataFragment extends NativeFragment {
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        setSlideable(false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        loadDefaultData(2);
    }

    @Override
    public Response onProcess(int actionId, int jobId, Object... params) {
        return super.onProcess(actionId, jobId, params);
    }

    @Override
    public void onFail(int actionId, int jobId, Response result, Object... params) {
        getLoadingView().setVisibility(View.GONE);
        notifyExit(result);
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showShortToast(getActivity(), "暂无网络，请稍后再试!");
            finish();
        } else if (result != null && !TextUtils.isEmpty(result.getErrorCode())) {
            String errorStr = ErrorManager.getInstance().getErrorHint(result.getErrorCode(), result.getErrorDescription());
            // An error code whose hint comes back empty shows no toast at all, unlike the generic
            // branch.
            if (!TextUtils.isEmpty(errorStr)) {
                ToastUtils.showShortToast(getActivity(), errorStr);
            }
        } else {
            ToastUtils.showShortToast(getActivity(), "获取数据失败!");
        }
    }
}
