/*
 * Builds one fixed, ordered list of four hooks when the class loads, and installAll runs each
 * hook's doHook against the same Application in that order.
 */
package com.solsabex.miniplugin.hook;

import android.app.Application;

import com.solsabex.miniplugin.hook.impl.ActivityManagerHook;
import com.solsabex.miniplugin.hook.impl.ClassLoaderHook;
import com.solsabex.miniplugin.hook.impl.InstrumentationHook;
import com.solsabex.miniplugin.hook.impl.ThreadHandlerHook;

import java.util.ArrayList;
import java.util.List;

/**
 * 安装各种hook
 */
public class HookInstaller {
    private static List<PluginHook> hooks;

    static {
        hooks = new ArrayList<>();

        // ClassLoaderHook is added first because it sets the thread's context class loader, which
        // ActivityManagerHook later uses to define its proxy class.
        PluginHook hook = new ClassLoaderHook();
        hooks.add(hook);

        hook = new InstrumentationHook();
        hooks.add(hook);

        hook = new ThreadHandlerHook();
        hooks.add(hook);

        hook = new ActivityManagerHook();
        hooks.add(hook);
    }

    public static void installAll(Application application){
        for (int i = 0; i < hooks.size(); i ++){
            hooks.get(i).doHook(application);
        }
    }
}
