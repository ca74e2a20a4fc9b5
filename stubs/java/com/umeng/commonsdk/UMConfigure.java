/*
 * Stand-in for the analytics SDK's UMConfigure, which can't be had here. Only getUMIDString, the
 * analytics id of this install: a random id kept in the app's preferences.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UMConfigure {

    /**
     * Never null here, unlike Umeng's.
     */
    public static synchronized String getUMIDString(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_common", Context.MODE_PRIVATE);
        String id = prefs.getString("umid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("umid", id).apply();
        }
        return id;
    }
}
