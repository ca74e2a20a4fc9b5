/*
 * Screen fragment that reports enter, exit and completion events to an optional
 * NativeFragmentCallback, each with its own arguments bundle. notifyEnter and notifyExit pass a
 * Response along with the arguments, while completeAndFinish reports only the arguments and then
 * finishes the page. Events sent while no callback is set are dropped.
 */
package cn.cyvorio.reader.modules.playnative.page;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;

import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import com.solsabex.framework.network.Response;

public class NativeFragment extends BaseSceneFragment {

    private NativeFragmentCallback callback;

    protected void notifyEnter(Response response) {
        if (callback != null) {
            callback.onEnter(getArguments(), response);
        }
    }

    protected void notifyExit(Response response) {
        if (callback != null) {
            callback.onExit(getArguments(), response);
        }
    }

    protected void completeAndFinish() {
        // onArgs runs before finish is called, so the callback gets the arguments before the page
        // starts closing.
        if (callback != null) {
            callback.onArgs(getArguments());
        }
        finish();
    }

    @Override
    protected Animation getAnimationIn() {
        return null;
    }

    @Override
    protected Animation getAnimationOut() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    public void setNativeFragmentCallback(NativeFragmentCallback callback) {
        this.callback = callback;
    }

    public interface NativeFragmentCallback {

        /**
         * 关闭当前页面时的回调
         *
         * @param bundle 当前页面的参数列表
         */
        void onArgs(Bundle bundle);

        /**
         * @param bundle 当前页面的参数列表
         */
        void onEnter(Bundle bundle, Response data);

        /**
         * @param bundle 当前页面的参数列表
         */
        void onExit(Bundle bundle, Response data);
    }
}
