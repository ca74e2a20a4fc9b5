/*
 * Holds one plugin APK and brings it up inside the host app. load copies the APK into a
 * per-version location if needed, builds a plugin context whose class loader reads that APK,
 * creates and starts the plugin's Application, and caches its activity entries by class name.
 * After load, the getters hand out that context, a wrapper of the host activity built on it, and a
 * fragment host wrapper. Each wrapper is cached per host activity, so repeated calls return the
 * same object.
 */
package com.solsabex.miniplugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentHostCallback;
import android.text.TextUtils;

import com.solsabex.miniplugin.environment.PluginContext;
import com.solsabex.miniplugin.utils.ActivityThreadHooks;
import com.solsabex.framework.log.Logger;
import com.solsabex.miniplugin.utils.PluginContexts;
import com.solsabex.miniplugin.utils.PluginFiles;
import com.solsabex.miniplugin.utils.Reflect;
import com.solsabex.miniplugin.wrapper.FragmentHostWrapper;

import java.io.IOException;
import java.util.HashMap;

public class Plugin {

    static {
        try {
            System.loadLibrary("mini_plugin");
        } catch (UnsatisfiedLinkError e) {
            // 本类不声明native方法，库不在时(如JVM上)照常加载
            Logger.log("Plugin ---> " + e.getMessage());
        }
    }

    private HashMap<String, ActivityInfo> activityInfos;

    /**
     * Set only by load; they stay at their defaults after install alone.
     */
    public int versionCode;
    public String versionName;

    private PluginInfo pluginInfo;
    private PackageInfo packageInfo;
    private PluginContext pluginContext;
    private Application pluginApplication;
    private FragmentActivity hostActivity;
    private Activity wrappedHostActivity;
    private FragmentHostCallback pluginFragmentHost;
    private FragmentActivity fragmentHostActivity;
    private Context hostContext;

    public Plugin(PluginInfo pluginInfo) {
        this.pluginInfo = pluginInfo;
    }

    public void install(Context context) throws IOException {
        String apkPath = pluginInfo.path;
        String pluginId = pluginInfo.pluginId;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager
                .GET_ACTIVITIES);

        int versionCode = packageInfo.versionCode;
        // A missing file for this version code clears the plugin's whole directory before copying,
        // so files of any earlier version are removed; an existing copy is reused untouched.
        if (!PluginFiles.getApkFile(pluginId, versionCode).exists()) {
            PluginFiles.deleteRecursive(PluginFiles.getPluginDir(pluginId));
            PluginFiles.installApk(pluginId, versionCode, apkPath);
        }
        PluginContexts.createEnvironment(context, pluginInfo, packageInfo);
    }

    public void load(Context context) throws IOException, ClassNotFoundException,
            IllegalAccessException, InstantiationException {
        // Logged before and after loading so the log shows whether loading changed the
        // instrumentation object.
        Logger.log("InstrumentationHook --->, inst bef: " + ActivityThreadHooks
                .getInstrumentation());

        hostContext = context;

        String apkPath = pluginInfo.path;
        PackageManager packageManager = context.getPackageManager();
        this.packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager
                .GET_ACTIVITIES);

        versionCode = packageInfo.versionCode;
        versionName = packageInfo.versionName;

        if (!PluginFiles.getApkFile(pluginInfo.pluginId, versionCode).exists()) {
            PluginFiles.deleteRecursive(PluginFiles.getPluginDir(pluginInfo.pluginId));
            PluginFiles.installApk(pluginInfo.pluginId, versionCode, apkPath);
        }

        this.pluginContext = PluginContexts.createEnvironment(context, pluginInfo, packageInfo);

        //new application
        String className = packageInfo.applicationInfo.className;
        // A plugin that declares no Application class gets a plain android.app.Application.
        if (TextUtils.isEmpty(className)) {
            className = Application.class.getName();
        }
        ClassLoader mCl = pluginContext.getClassLoader();
        pluginApplication = (Application) mCl.loadClass(className).newInstance();
        // attachBaseContext is protected on ContextWrapper, hence the reflective call; it must
        // come before onCreate so the application already has the plugin context when onCreate
        // runs.
        Reflect.invokeMethodWithArgs(ContextWrapper.class, pluginApplication, "attachBaseContext",
                new Class[]{Context.class}, new Object[]{pluginContext});
        pluginApplication.onCreate();
        pluginContext.setApplicationContext(pluginApplication);

        //Cache activity info
        ActivityInfo[] activityInfos = packageInfo.activities;
        this.activityInfos = new HashMap<String, ActivityInfo>();
        if (activityInfos != null) {
            for (int i = 0; i < activityInfos.length; i++) {
                // Keyed by the class name in the manifest entry; a duplicate name keeps the later
                // entry.
                this.activityInfos.put(activityInfos[i].name, activityInfos[i]);
            }
        }
        Logger.log("InstrumentationHook --->, inst aft: " + ActivityThreadHooks.getInstrumentation
                ());
    }

    public FragmentActivity getHostActivity(Activity hostActivity) {
        if (pluginContext == null) {
            return null;
        }
        // Compared by identity: a different host activity instance rebuilds the wrapper and
        // replaces the cached one.
        if (this.hostActivity != null && this.wrappedHostActivity == hostActivity) {
            return this.hostActivity;
        }

        this.hostActivity = PluginContexts.createWrapper(pluginContext, hostActivity);
        this.wrappedHostActivity = hostActivity;
        return this.hostActivity;
    }

    public FragmentHostCallback getPluginFragmentHost(FragmentActivity hostActivity) {
        if (pluginFragmentHost != null && fragmentHostActivity == hostActivity) {
            return pluginFragmentHost;
        }
        // mHost is read reflectively from the support FragmentManager, so this depends on that
        // library's internal field name; the real host is then wrapped together with the
        // plugin-context activity wrapper.
        FragmentHostCallback realHost = (FragmentHostCallback) Reflect.getField(hostActivity
                        .getSupportFragmentManager(),
                "mHost");
        pluginFragmentHost = new FragmentHostWrapper(realHost, getHostActivity(hostActivity));
        fragmentHostActivity = hostActivity;
        return pluginFragmentHost;
    }

    public Context getContext() {
        return pluginContext;
    }

    public Application getApplication() {
        return pluginApplication;
    }

    public PluginInfo getPluginInfo() {
        return pluginInfo;
    }

    public int getThemeResource(String className) {
        if (activityInfos == null) {
            return 0;
        }
        // Returns 0 both before load and for a class not declared in the plugin's manifest.
        ActivityInfo activityInfo = activityInfos.get(className);
        if (activityInfo == null) {
            return 0;
        }
        return activityInfo.getThemeResource();
    }

}
