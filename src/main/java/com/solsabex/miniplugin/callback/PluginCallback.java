package com.solsabex.miniplugin.callback;

import android.support.v4.app.Fragment;

/**
 * 宿主提供给插件的回调，插件通过"module_svs"服务取得
 */
public interface PluginCallback {

    /**
     * 把插件Fragment绑定到插件自己的宿主环境
     */
    void bindFragmentHost(Fragment fragment, boolean isReplace);
}
