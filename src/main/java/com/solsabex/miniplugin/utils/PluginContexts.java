/*
 * Builds a plugin's runtime: a DexClassLoader over the installed APK whose parent is the host
 * class loader, and a Resources built from a fresh AssetManager pointed at the same APK. Both are
 * placed in a PluginContext. createWrapper then gives plugin fragments a FragmentActivity built on
 * the real Activity, but its resources, assets, class loader, theme and inflater come from that
 * PluginContext. The APK path is derived from packageInfo.versionCode, so it must name the version
 * that PluginFiles.installApk copied.
 */
package com.solsabex.miniplugin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import com.solsabex.miniplugin.PluginInfo;
import com.solsabex.miniplugin.environment.PluginContext;
import com.solsabex.miniplugin.wrapper.FragmentActivityWrapper;

import java.io.File;
import java.io.IOException;

import dalvik.system.DexClassLoader;

/**
 * 创建插件的运行环境(ClassLoader、资源)和插件Fragment看到的宿主Activity
 */
public class PluginContexts {

    /**
     * 以已安装的插件APK创建插件环境，父ClassLoader是宿主的，插件与宿主共用框架类
     */
    public static PluginContext createEnvironment(Context context, PluginInfo pluginInfo,
                                                  PackageInfo packageInfo) throws IOException {
        File apk = PluginFiles.getApkFile(pluginInfo.pluginId, packageInfo.versionCode);
        File dexDir = new File(PluginFiles.getPluginDir(pluginInfo.pluginId), "dex");
        // DexClassLoader writes its optimized dex into this folder inside the plugin's own
        // directory.
        dexDir.mkdirs();
        ClassLoader classLoader = new DexClassLoader(apk.getAbsolutePath(),
                dexDir.getAbsolutePath(), null, context.getClassLoader());

        AssetManager assets;
        try {
            // The AssetManager is built reflectively, and the hidden addAssetPath is then called
            // through Reflect to add the plugin APK.
            assets = AssetManager.class.newInstance();
        } catch (Exception e) {
            throw new IOException("AssetManager: " + e);
        }
        Reflect.invokeWithArgs(assets, "addAssetPath", new Class[]{String.class},
                new Object[]{apk.getAbsolutePath()});
        Resources hostRes = context.getResources();
        // Using the host's display metrics and configuration makes the plugin resources resolve
        // density and locale the same way the host does.
        Resources resources = new Resources(assets, hostRes.getDisplayMetrics(),
                hostRes.getConfiguration());
        return new PluginContext(context, classLoader, resources);
    }

    /**
     * 插件Fragment的宿主Activity：窗口等转给真实Activity，资源和类取自插件
     */
    public static FragmentActivity createWrapper(final PluginContext pluginContext, final Activity activity) {
        // The overrides below point every resource and class lookup made through the wrapper at
        // the plugin.
        return new FragmentActivityWrapper(activity) {
            private LayoutInflater mInflater;

            @Override
            public Resources getResources() {
                return pluginContext.getResources();
            }

            @Override
            public AssetManager getAssets() {
                return pluginContext.getAssets();
            }

            @Override
            public ClassLoader getClassLoader() {
                return pluginContext.getClassLoader();
            }

            @Override
            public Resources.Theme getTheme() {
                return pluginContext.getTheme();
            }

            @Override
            public Object getSystemService(String name) {
                if (LAYOUT_INFLATER_SERVICE.equals(name)) {
                    if (mInflater == null) {
                        // The real Activity's inflater is cloned with the wrapper as its context
                        // and cached, so fragment layouts inflate with plugin resources and theme.
                        mInflater = LayoutInflater.from(activity).cloneInContext(this);
                    }
                    return mInflater;
                }
                return super.getSystemService(name);
            }
        };
    }
}
