/*
 * Looks up a loaded plugin by id and creates its entry Fragment class through the plugin's
 * Context. The fragment gets a copy of the caller's args plus the plugin id under "package_name".
 * The result is cast to BaseUIFragment and given its parent and transition before being returned.
 * A plugin that is missing or has no context, or a class that fails to instantiate, becomes a
 * PluginException.
 */
package com.solsabex.miniplugin.utils;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.miniplugin.Plugin;
import com.solsabex.miniplugin.PluginManager;
import com.solsabex.miniplugin.exception.PluginException;

/**
 * 用插件的ClassLoader创建插件的入口Fragment
 */
public class PluginFragments {

    public static BaseUIFragment instantiatePlugin(Activity activity, String pluginId,
                                                   BaseUIFragment parent, Bundle args,
                                                   TransitionAnim anim) throws PluginException {
        Plugin plugin = PluginManager.getInstance().getPlugin(pluginId);
        if (plugin == null || plugin.getContext() == null) {
            throw new PluginException("plugin [" + pluginId + "] not loaded");
        }
        // The args are copied so that adding "package_name" leaves the caller's Bundle unchanged;
        // null args give an empty Bundle.
        Bundle bundle = args == null ? new Bundle() : new Bundle(args);
        // PluginActivity.bindFragmentHost用它找到插件
        bundle.putString("package_name", pluginId);
        Fragment fragment;
        try {
            // Fragment.instantiate loads the class through the given context's class loader, which
            // for a PluginContext is the plugin's DexClassLoader.
            fragment = Fragment.instantiate(plugin.getContext(), plugin.getPluginInfo().enterClass, bundle);
        } catch (Fragment.InstantiationException e) {
            throw new PluginException("enter class [" + plugin.getPluginInfo().enterClass + "]: " + e.getMessage());
        }
        // An entry class that is not a BaseUIFragment fails here with a ClassCastException, not a
        // PluginException.
        BaseUIFragment f = (BaseUIFragment) fragment;
        f.setParent(activity, parent);
        f.setAnimationType(anim);
        return f;
    }
}
