/*
 * Swaps the IActivityManager instance held in the framework Singleton for a dynamic proxy,
 * locating that Singleton by reflection under the field name that fits the SDK level. The proxy's
 * handler keeps the old instance and passes each call straight to it with the same arguments, so
 * calls made through that Singleton now pass through this handler while behaving as before.
 * Nothing is changed on SDK 14 and below, and a missing framework class only prints a stack trace.
 */
package com.solsabex.miniplugin.hook.impl;

import android.app.Application;
import android.os.Build;

import com.solsabex.miniplugin.utils.Reflect;
import com.solsabex.miniplugin.hook.PluginHook;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 用代理替换IActivityManager单例中的实例，所有调用原样转发给原实例
 */
public class ActivityManagerHook implements PluginHook {

    @Override
    public void doHook(Application application) {
        try {
            Class<?> IActivityManagerClz = Class.forName("android.app.IActivityManager");
            Class<?> SingletonClz = Class.forName("android.util.Singleton");
            Class<?> ActivityManagerNativeClz = Class.forName("android.app.ActivityManagerNative");
            Class<?> ActivityManagerClz = Class.forName("android.app.ActivityManager");

            // Above SDK 25 the Singleton is the static IActivityManagerSingleton field of
            // ActivityManager; from 15 to 25 it is gDefault on ActivityManagerNative. Both are
            // read with a null receiver because they are static.
            if(Build.VERSION.SDK_INT > 25) {
                Object IActivityManagerSingleHandler = Reflect.getFieldValue(ActivityManagerClz, null, "IActivityManagerSingleton");
                Object mIActivityManagerValue = Reflect.getFieldValue(SingletonClz, IActivityManagerSingleHandler, "mInstance");
                // The proxy class is defined through the thread's context class loader, which
                // ClassLoaderHook has already replaced when it runs first in HookInstaller.
                Reflect.setField(IActivityManagerSingleHandler, "mInstance", Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                        new Class[]{IActivityManagerClz}, new ActivityManagerHandler(mIActivityManagerValue)));
            } else if(Build.VERSION.SDK_INT > 14) {
                Object gDefault = Reflect.getFieldValue(ActivityManagerNativeClz, null, "gDefault");
                Object mIActivityManager = Reflect.getFieldValue(SingletonClz, gDefault, "mInstance");

                Reflect.setField(gDefault, "mInstance", Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                        new Class[]{IActivityManagerClz}, new ActivityManagerHandler(mIActivityManager)));
            }

        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds the instance read from mInstance before the swap; it is the target of every forwarded
     * call.
     */
    private static class ActivityManagerHandler implements InvocationHandler {
        private Object mObj;
        public ActivityManagerHandler(Object obj) {
            mObj = obj;
        }

        @Override
        public Object invoke(Object o, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
            // An exception thrown by the real binder call reaches the proxy caller unwrapped,
            // with its original type.
            try {
                return method.invoke(mObj, args);
            } catch (InvocationTargetException e) {
                // rethrow is called with T bound to RuntimeException, so the compiler accepts
                // throwing a checked cause without wrapping it or declaring it.
                throw ActivityManagerHandler.<RuntimeException>rethrow(e.getCause());
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T) t;
        }
    }
}
