/*
 * Static broadcast helpers that send broadcasts and register receivers through BaseApp's context.
 * Global broadcasts go through the Context, and local ones through LocalBroadcastManager, so they
 * stay inside the app process. Each call catches any Throwable and logs it under the tag MsgCenter
 * instead of passing it on, so callers get no sign of failure.
 */
package com.solsabex.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.solsabex.framework.log.Logger;

public class ReceiverRegistrar {
    //============================================================
    // MsgCenter
    //============================================================
    public static void sendBroadcast(Intent intent) {
        // Sends with no required permission, so any matching registered receiver may get it.
        sendBroadcast(intent, null);
    }

    public static void sendBroadcast(Intent intent, String receiverPermission) {
        // A null intent is ignored without logging.
        if (intent != null) {
            try {
                // A null or empty permission uses the plain send; otherwise only receivers holding
                // that permission receive the intent.
                if (TextUtils.isEmpty(receiverPermission)) {
                    BaseApp.getContext().sendBroadcast(intent);
                } else {
                    BaseApp.getContext().sendBroadcast(intent, receiverPermission);
                }
            } catch (Throwable e) {
                Logger.error("MsgCenter", e);
            }
        }
    }

    public static void sendOrderedBroadcast(Intent intent) {
        if (intent != null) {
            try {
                // Receivers get the intent in priority order, with no permission required.
                BaseApp.getContext().sendOrderedBroadcast(intent, null);
            } catch (Throwable e) {
                Logger.error("MsgCenter", e);
            }
        }
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        try {
            // Registration is tied to the application context, so it outlives any activity and
            // needs a matching unregisterReceiver.
            BaseApp.getContext().registerReceiver(receiver, filter);
        } catch (Throwable e) {
            Logger.error("MsgCenter", e);
        }
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is logged and swallowed here.
            BaseApp.getContext().unregisterReceiver(receiver);
        } catch (Throwable e) {
            Logger.error("MsgCenter", e);
        }
    }

    public static void sendLocalBroadcast(Intent intent) {
        try {
            LocalBroadcastManager.getInstance(BaseApp.getContext()).sendBroadcast(intent);
        } catch (Throwable e) {
            Logger.error("MsgCenter", e);
        }
    }

    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        try {
            // Local receivers only get intents sent through LocalBroadcastManager, such as those
            // from sendLocalBroadcast, not global broadcasts.
            LocalBroadcastManager.getInstance(BaseApp.getContext()).registerReceiver(receiver, filter);
        } catch (Throwable e) {
            Logger.error("MsgCenter", e);
        }
    }

    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        try {
            LocalBroadcastManager.getInstance(BaseApp.getContext()).unregisterReceiver(receiver);
        } catch (Throwable e) {
            Logger.error("MsgCenter", e);
        }
    }
}
