/*
 * Base fragment for app scenes that slides in from the right and can be swiped closed. Navigation
 * goes through the SceneNavigator returned by getUIFragmentHelper(), because all of the
 * framework's fragment-show methods throw here. The fragment handles one request itself: for the
 * share-result action, onProcess fetches a UrlResult and onGet turns it into a share-success
 * dialog. onGet also offers the notification-permission prompt for any ActionResult. onFail sends
 * two server error codes to login flows and passes every other failure to the base class.
 */
package cn.cyvorio.reader.base.fragment;

import android.os.Bundle;
import android.util.Log;

import cn.cyvorio.reader.base.model.ActionResult;
import cn.cyvorio.reader.base.model.UrlResult;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;

import com.solsabex.framework.app.transition.BaseDialogFragment;
import com.solsabex.framework.app.transition.BaseFragment;
import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;

public class BaseSceneFragment extends BaseUIFragment<SceneNavigator> {


    @Override
    public void onCreateImpl(Bundle args) {
        super.onCreateImpl(args);
        // Swipe-to-close starts on; onFail turns it off when it shows the login prompt.
        setSlideable(true);
        setAnimationType(TransitionAnim.RIGHT_TO_LEFT);
    }

    /**
     * This and the next three show overrides throw, so a subclass that still calls them fails at
     * runtime instead of skipping SceneNavigator.
     */
    @Override
    @Deprecated
    public void showFragment(BaseFragment fragment) {
        throw new RuntimeException("This method is deprecated!!!, please use (getUIFragmentHelper().showScene())instead!!!");
    }

    @Override
    public void showPopFragment(BaseUIFragment<?> fragment) {
        throw new RuntimeException("This method is deprecated!!!, please use (getUIFragmentHelper().showScene())instead!!!");

    }

    @Override
    public void showPushFragment(BaseUIFragment<?> fragment) {
        throw new RuntimeException("This method is deprecated!!!, please use (getUIFragmentHelper().showScene())instead!!!");

    }

    @Override
    public <R extends BaseFragment> R showFragment(
            Class<R> sub, Bundle args) {
        throw new RuntimeException("This method is deprecated!!!, please use (getUIFragmentHelper().showScene())instead!!!");
    }

    @Override
    public Response onProcess(int action, int type, Object... params) {
        // 查询分享结果
        if (action == 344865) {
            // params[0] must be the share id as a String; a missing or non-String first param
            // throws here.
            String cid = (String) params[0];
            Log.i("dev", "UIFragment onProcess cid=" + cid);
            String url = ApiRequestBuilder.getShareResultUrl(cid);
            HttpTask task = new HttpTask<>();
            // For this action the parsed UrlResult is returned directly and super.onProcess is not
            // called.
            return task.request(url, new UrlResult());
        }
        return super.onProcess(action, type, params);
    }

    @Override
    public void onGet(int action, int type, Response response, Object... params) {
        // Base handling runs first, for every action, before the notify prompt and the share
        // dialog.
        super.onGet(action, type, response, params);
        // Any ActionResult carrying notify info may prompt for the notification permission,
        // whatever the request action.
        if (response instanceof ActionResult) {
            if (((ActionResult) response).notifyInfo != null) {
                getUIFragmentHelper().showNotifyPermissionDialog(((ActionResult) response).notifyInfo);
            }
        }
        if (action == 344865) {
            // The cast assumes the response for this action is the UrlResult built in onProcess.
            UrlResult result = (UrlResult) response;
            String cid = (String) params[0];
            Log.i("dev", "UIFragment onProcess cid=" + cid);
            // shareType stays 0 when the caller passed only the id; showShareSuccessDialog logs
            // analytics only for 1 and 2, so 0 shows the dialog with no event.
            int shareType = 0;
            if (params.length >= 2) {
                shareType = (Integer) params[1];

            }
            String url = result.url;
            getUIFragmentHelper().showShareSuccessDialog(cid, url, shareType);
        }

    }

    @Override
    public void onFail(int action, int type, Response response, Object... params) {
        // A null response skips both code checks and goes to super.onFail.
        if (response != null && "50002".equals(response.getErrorCode())) {
            getUIFragmentHelper().showLoginPrompt(response.getErrorMessage(), new BaseDialogFragment.OnCancelListener() {
                @Override
                public void onCancel(BaseDialogFragment<?> fragment) {
                    // Cancelling the login prompt closes this scene.
                    finish();
                }
            });
             // Swipe-to-close stays off afterwards; nothing in this class turns it back on.
             setSlideable(false);
        }else if (response != null && "20003".equals(response.getErrorCode())) {
            // Type 1 opens the welcome login scene with the logged-out flag and shows a success
            // toast.
            getUIFragmentHelper().openLoginScene(1);

        } else {
            super.onFail(action, type, response, params);
        }
    }
}
