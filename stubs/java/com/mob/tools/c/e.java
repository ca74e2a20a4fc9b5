/*
 * Stand-in for the device-info helper of the share/sign-in SDK (called as com.mob.tools.c.e), which
 * can't be had here. Only the members the app calls: a(Context) for the instance, h() device id,
 * g() brand, f() model. The device id is a random id kept in the app's preferences, so it stays the
 * same for one install.
 */
package com.mob.tools.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class e {

    private static e sInstance;

    private final String mDeviceId;

    private e(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        mDeviceId = id;
    }

    public static synchronized e a(Context context) {
        if (sInstance == null) {
            sInstance = new e(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** Device id. */
    public String h() {
        return mDeviceId;
    }

    /** Brand. */
    public String g() {
        return Build.BRAND;
    }

    /** Model. */
    public String f() {
        return Build.MODEL;
    }
}
