/*
 * Replaces the class loader stored in the application's package info with a new HostClassLoader
 * and also makes it the current thread's context class loader. HostClassLoader's parent is a
 * LibraryClassLoader that sits on the original loader's parent, so parent-first delegation asks
 * LibraryClassLoader and then the original parent before HostClassLoader's own paths.
 * HostClassLoader gets its own lookup state by copying the original loader's internal path fields,
 * chosen by SDK level. If the base context, its mPackageInfo or the stored loader is null, nothing
 * is replaced.
 */
package com.solsabex.miniplugin.hook.impl;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.solsabex.framework.reflect.ReflectUtils;
import com.solsabex.framework.log.Logger;
import com.solsabex.miniplugin.utils.Reflect;
import com.solsabex.miniplugin.hook.PluginHook;

import dalvik.system.PathClassLoader;

/**
 * Hooking ClassLoader.<br/>
 * Replace the ClassLoader of the application's package info with a HostClassLoader
 * that copies the paths of the original one.<br/>
 */
public class ClassLoaderHook implements PluginHook {
    @Override
    public void doHook(Application application) {
        Context base = application.getBaseContext();
        if (base != null) {
            Object mPackageInfo = Reflect.getField(base, "mPackageInfo");
            if (mPackageInfo != null) {
                ClassLoader classLoader = (ClassLoader) Reflect.getField(mPackageInfo,"mClassLoader");
                if (classLoader != null) {
                    ClassLoader parentClassLoader = classLoader.getParent();
                    // The new chain is built on the original loader's parent, not on the original
                    // loader, so the original loader is no longer in the delegation path.
                    LibraryClassLoader libraryClassLoader = new LibraryClassLoader("", "", parentClassLoader);
                    HostClassLoader hostClassLoader = new HostClassLoader(libraryClassLoader, classLoader);
                    Reflect.setField(mPackageInfo, "mClassLoader", hostClassLoader);
                    Thread.currentThread().setContextClassLoader(hostClassLoader);
                }
            }
        }
    }

    /**
     * Parent of the HostClassLoader, placed above the original parent.<br/>
     */
    static class LibraryClassLoader extends PathClassLoader {

        public LibraryClassLoader(String dexPath, String libraryPath, ClassLoader parent) {
            super(dexPath, libraryPath, parent);
        }
    }

    /**
     * Entry of hooked ClassLoader.<br/>
     * Other libraries will use this ClassLoader.<br/>
     */
    static class HostClassLoader extends PathClassLoader {

        public HostClassLoader(ClassLoader parent, ClassLoader original) {
            super("", "", parent);
            // copyEnv runs after super has finished, so the copied fields overwrite whatever the
            // PathClassLoader constructor stored.
            ClassLoaderHook.copyEnv(original, this);
        }
    }

    private static void copyEnv(ClassLoader srcClassLoader, ClassLoader desClassLoader) {
        // On SDK 10 and below the lookup state lives in six separate PathClassLoader fields; later
        // versions keep it in the single pathList field from BaseDexClassLoader.
        if(Build.VERSION.SDK_INT <= 10) {
            copyFieldValue("libPath", srcClassLoader, desClassLoader);
            copyFieldValue("libraryPathElements", srcClassLoader, desClassLoader);
            copyFieldValue("mDexs", srcClassLoader, desClassLoader);
            copyFieldValue("mFiles", srcClassLoader, desClassLoader);
            copyFieldValue("mPaths", srcClassLoader, desClassLoader);
            copyFieldValue("mZips", srcClassLoader, desClassLoader);
        }
        else {
            copyFieldValue("pathList", srcClassLoader, desClassLoader);
        }
    }

    private static void copyFieldValue(String field, ClassLoader srcClassLoader, ClassLoader desClassLoader) {
        Object value = ReflectUtils.getFieldValue(srcClassLoader, field);
        Logger.log("ClassLoaderHook ---> " + value);
        ReflectUtils.setFieldValue(desClassLoader, field, value);
    }
}
