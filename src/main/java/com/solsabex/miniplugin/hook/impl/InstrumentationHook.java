/*
 * Wraps the current Instrumentation so that plugin activities start through stub activities. On
 * start, execStartActivity records the plugin id and the real activity class as Intent extras,
 * points the component at a stub, then calls the wrapped Instrumentation's execStartActivity by
 * reflection. When the stub is later created, newActivity reads the activity_class extra back and
 * builds that class with the plugin's class loader and Context. callActivityOnCreate then gives it
 * the plugin's Application. Intents that map to no plugin pass to the wrapped Instrumentation
 * unchanged.
 */
package com.solsabex.miniplugin.hook.impl;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.solsabex.framework.annotation.NotProguard;
import com.solsabex.miniplugin.Plugin;
import com.solsabex.miniplugin.PluginManager;
import com.solsabex.miniplugin.utils.ActivityThreadHooks;
import com.solsabex.framework.log.Logger;
import com.solsabex.miniplugin.utils.Reflect;
import com.solsabex.miniplugin.environment.MPStubActivity;
import com.solsabex.miniplugin.hook.PluginHook;
import com.solsabex.miniplugin.wrapper.InstrumentationWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 做Instrumentation.execStartActivity拦截，替换启动的Activity为占坑Activity，并将真实Activity的信息放置到Intent中
 * 然后在 InstrumentationHook的newActivity()方法解出真正的Activity类名，用插件的ClassLoader创建该Activity
 */
@NotProguard
public class InstrumentationHook implements PluginHook {

    /**
     * 安装hook
     */
    @Override
    public void doHook(Application application) {
        Instrumentation base = ActivityThreadHooks.getInstrumentation();
        // The instanceof check keeps a repeated doHook from wrapping the wrapper a second time.
        if(!(base instanceof PluginInstrumentation)) {
            Logger.log("InstrumentationHook --->doHook");
            ActivityThreadHooks.setInstrumentation(new PluginInstrumentation(base));
        }
    }


    private static class PluginInstrumentation extends InstrumentationWrapper {
        /**
         * The wrapped Instrumentation; newActivity and the reflective execStartActivity call go to
         * it directly.
         */
        private Instrumentation mBaseInstrumentation;
        public PluginInstrumentation(Instrumentation base) {
            super(base);
            this.mBaseInstrumentation = base;
        }

        @Override
        public Activity newActivity(ClassLoader cl, String className, Intent intent) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
            Logger.log("InstrumentationHook --->newActivity, classname: " + className + ", this: " + this);
            // An Intent without extras is passed straight on, before any plugin lookup.
            if(intent == null || intent.getExtras() == null) {
                return mBaseInstrumentation.newActivity(cl, className, intent);
            }

            Plugin plugin = PluginManager.getInstance().getPluginFromIntent(intent);
            if(plugin != null) {
                Logger.log("InstrumentationHook --->newActivity, findPlugin: " + plugin.getPluginInfo().pluginId);

                // 改写成插件的类名
                cl = plugin.getContext().getClassLoader();
                // The className the framework passed names the stub; the real class comes from the
                // activity_class extra that replaceIntentTargetIfNeed wrote when the activity was
                // started.
                className = intent.getStringExtra("activity_class");

                Logger.log("InstrumentationHook --->newActivity, replaced111 classname: " + className);
                Activity a = mBaseInstrumentation.newActivity(cl, className, intent);
                Logger.log("InstrumentationHook --->newActivity, replaced classname: " + className);

                /**
                 * 设置忽略旧的Context
                 */
                Reflect.invokeWithArgs(a, "setIgnoreOldContext", new Class[]{boolean.class}, new Object[]{true});
                /**
                 * 以插件的Context作为base context
                 */
                Reflect.invokeWithArgs(a, "attachBaseContext", new Class[]{Context.class}, new Object[]{plugin.getContext()});

                return a;
            }
            else {
                return mBaseInstrumentation.newActivity(cl, className, intent);
            }
        }

        @Override
        public void callActivityOnCreate(Activity activity, Bundle icicle) {
            Intent intent = activity.getIntent();
            Plugin plugin = PluginManager.getInstance().getPluginFromIntent(intent);
            if(plugin != null) {
                Logger.log("InstrumentationHook --->callActivityOnCreate");
                // By the time this runs, attach has already stored the host Application in
                // mApplication, so it is overwritten here just before super runs, and
                // getApplication() then returns the plugin's Application.
                Reflect.setFieldOn(Activity.class, activity, "mApplication", plugin.getApplication());
            }
            super.callActivityOnCreate(activity, icicle);
        }

        @Override
        public Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode, Bundle options) {
            Logger.log("InstrumentationHook --->execStartActivity");
            // The Intent is rewritten in place, so the caller's own Intent object also ends up
            // pointing at the stub and carrying the extras.
            replaceIntentTargetIfNeed(who, intent);
            try {
                // This seven-argument execStartActivity is a hidden framework method, so it is
                // looked up on Instrumentation and invoked on the wrapped instance by reflection.
                Method execMethod = Instrumentation.class.getDeclaredMethod("execStartActivity", new Class[]{
                    Context.class, IBinder.class, IBinder.class, Activity.class, Intent.class, int.class, Bundle.class});
                execMethod.setAccessible(true);
                return (Instrumentation.ActivityResult)execMethod.invoke(mBaseInstrumentation, who, contextThread, token, target, intent, requestCode, options);
            }
            catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            catch (InvocationTargetException e) {
                // A RuntimeException from the real start is rethrown unchanged so callers still
                // see start failures; any other failure is only printed and the method returns
                // null.
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            return null;
        }

        private void replaceIntentTargetIfNeed(Context context, Intent intent) {
            Plugin plugin = PluginManager.getInstance().getPluginFromIntent(intent);
            // The plugin lookup runs on the Intent as the caller built it, before any extras are
            // added here.
            boolean isReplace = plugin != null;
            Logger.log("InstrumentationHook --->replaceIntentTargetIfNeed isReplace: " + isReplace + ", this: " + this);
            if (isReplace) {
                Logger.log("InstrumentationHook --->replaceIntentTargetIfNeed pluginId: " + plugin.getPluginInfo().pluginId);
                // package_name holds the plugin id and activity_class the original component
                // class; newActivity and ThreadHandlerHook both read activity_class back.
                intent.putExtra("package_name", plugin.getPluginInfo().pluginId);
                if(intent.getComponent() != null && intent.getComponent().getClassName() != null) {
                    intent.putExtra("activity_class", intent.getComponent().getClassName());
                }

                // Game plugins go to the game stub and all others to the standard stub;
                // ComponentName takes its package from the given context, so the stub is resolved
                // in that context's package.
                if(plugin.getPluginInfo().isGame) {
                    intent.setComponent(new ComponentName(context, MPStubActivity.StubGameActivity.class.getName()));
                }
                else {
                    intent.setComponent(new ComponentName(context, MPStubActivity.StubStandActivity.class.getName()));
                }
            }
        }
    }
}
