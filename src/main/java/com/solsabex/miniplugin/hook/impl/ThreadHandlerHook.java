/*
 * Installs a Handler.Callback on the handler returned by ActivityThreadHooks, so the callback sees
 * each message before the handler's own handleMessage does. For a launch message whose Intent maps
 * to a plugin, it sets the record's ActivityInfo.theme to the plugin's theme for the real activity
 * class. It always returns false, so the handler still processes every message as before.
 */
package com.solsabex.miniplugin.hook.impl;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;

import com.solsabex.miniplugin.Plugin;
import com.solsabex.miniplugin.PluginManager;
import com.solsabex.miniplugin.utils.ActivityThreadHooks;
import com.solsabex.miniplugin.utils.Reflect;
import com.solsabex.miniplugin.hook.PluginHook;

public class ThreadHandlerHook implements PluginHook {

    @Override
    public void doHook(Application application) {
        Handler mH = ActivityThreadHooks.getHandler();
        // Setting mCallback replaces any callback the handler already had.
        Reflect.setField(mH, "mCallback", new HandlerCallImpl());
    }

    private static class HandlerCallImpl implements Handler.Callback {

        /**
         * Compared against message.what; for this code message.obj is read as a launch record with
         * intent and activityInfo fields.
         */
        private static final int LAUNCH_ACTIVITY         = 100;

        @Override
        public boolean handleMessage(Message message) {
            if(message.what == LAUNCH_ACTIVITY) {
                Object record = message.obj;
                Intent intent = (Intent)Reflect.getFieldValue(record.getClass(), record, "intent");
                ActivityInfo info = (ActivityInfo)Reflect.getFieldValue(record.getClass(), record, "activityInfo");
                Reflect.getFieldValue(record.getClass(), record, "packageInfo");
                if(intent == null || intent.getExtras() == null || info == null) {
                    return false;
                }

                Plugin plugin = PluginManager.getInstance().getPluginFromIntent(intent);
                // The theme is written onto the record before the handler processes the launch, so
                // the launch uses the plugin theme instead of the stub's.
                if(plugin != null) {
                    /**
                     * 使用插件中目标Activity的主题
                     */
                    info.theme = plugin.getThemeResource(intent.getStringExtra("activity_class"));
                }
            }

            return false;
        }
    }
}
