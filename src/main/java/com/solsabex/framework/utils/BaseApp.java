/*
 * Application base that keeps its context in static fields and runs main-process setup only in the
 * main process. Each onCreate stores the current process's application. When isMainProcess agrees,
 * onCreate also stores it as the main-process context and calls onMainProcessCreate. Subclasses
 * name their processes through getProcessNames; with no names, every process counts as main.
 * getSystemService asks the ServiceRegistry locator for a service by name before falling back to
 * the platform.
 */
package com.solsabex.framework.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.solsabex.framework.app.activity.helper.ActivityHelper;
import com.solsabex.framework.service.ServiceLookup;
import com.solsabex.framework.service.ServiceRegistry;

public class BaseApp extends Application {

    private static Context mainProcessContext;

    private static Context appContext;

    private static ActivityHelper activityHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        if (isMainProcess()) {
            mainProcessContext = this;
            onMainProcessCreate();
        }
    }

    public static Context getContext() {
        // Falls back to this process's application when onCreate did not run as the main process.
        return mainProcessContext == null ? appContext : mainProcessContext;
    }

    /**
     * 当前进程的Application
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static ActivityHelper getActivityHelper() {
        return activityHelper;
    }

    /**
     * 用于主进程初始化操作
     */
    public void onMainProcessCreate() {
    }

    public void onExit() {
    }

    public void bindActivityHelper(Activity activity, ActivityHelper controller) {
        // Only the controller is kept; the activity argument is not stored.
        activityHelper = controller;
    }

    public void onActivityReady(Activity activity) {
    }

    /**
     * 设置多进程下，各个进程的名称。默认只有主进程。
     * 后续在#isMainProcess方法中判断是否为主进程，本方法设置的进程名称为其返回参考。
     *
     * @return 进程名称列表
     */
    public String[] getProcessNames() {
        return null;
    }

    public boolean isMainProcess() {
        String[] processNames = getProcessNames();
        // A null or empty list means one process only, so the answer is true without looking up
        // the process name.
        if (processNames == null || processNames.length == 0) {
            return true;
        }

        String pName = ProcessUtils.getProcessName(this);
        // The process counts as main if its name equals any listed name. With names {"a",
        // "a:push"}, a process named "a:push" returns true and one named "a:web" returns false.
        for (int i = 0; i < processNames.length; i++) {
            if (processNames != null && processNames[i].equals(pName)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Object getSystemService(String name) {
        ServiceLookup locator = ServiceRegistry.getInstance().getLocator();
        // A service registered under a name shadows a platform service of the same name. With no
        // locator, or null from it, the platform lookup is used.
        if (locator != null) {
            Object service = locator.get(name);
            if (service != null) {
                return service;
            }
        }
        return super.getSystemService(name);
    }
}
