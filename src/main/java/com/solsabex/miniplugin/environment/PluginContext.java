/*
 * A Context that keeps the host as its base for everything else. It answers class loading,
 * resources, assets, theme and layout inflation from the plugin, so code run with it finds the
 * plugin APK's classes and resources. The application context is the host's until
 * setApplicationContext supplies the plugin's Application. The theme and the inflater are built on
 * first request and then reused.
 */
package com.solsabex.miniplugin.environment;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

/**
 * 插件运行环境：以宿主Context为基础，换成插件APK的ClassLoader、资源和Application
 */
public class PluginContext extends ContextWrapper {
    private ClassLoader mClassLoader;
    private Resources mResources;
    private Resources.Theme mTheme;
    private LayoutInflater mInflater;
    private Application mApplication;

    public PluginContext(Context base, ClassLoader classLoader, Resources resources) {
        super(base);
        mClassLoader = classLoader;
        mResources = resources;
    }

    public void setApplicationContext(Application application) {
        mApplication = application;
    }

    @Override
    public Context getApplicationContext() {
        return mApplication != null ? mApplication : super.getApplicationContext();
    }

    @Override
    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    @Override
    public Resources getResources() {
        return mResources;
    }

    @Override
    public AssetManager getAssets() {
        return mResources.getAssets();
    }

    @Override
    public Resources.Theme getTheme() {
        if (mTheme == null) {
            // The theme is built on the plugin resources and seeded with the host theme's styles,
            // so plugin views pick up the same styling.
            mTheme = mResources.newTheme();
            mTheme.setTo(super.getTheme());
        }
        return mTheme;
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            // 用插件资源加载布局
            if (mInflater == null) {
                // The host inflater is cloned with this context, so inflated layouts and their
                // views resolve against the plugin resources and class loader.
                mInflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
            }
            return mInflater;
        }
        return super.getSystemService(name);
    }
}
