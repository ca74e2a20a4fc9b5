package com.solsabex.miniplugin.hook;

import android.app.Application;

/**
 * 宿主的接口
 */
public interface PluginHook {

    /**
     * 安装hook
     */
    void doHook(Application application);
}
