/*
 * Stand-in for the push SDK's client (Getui), which can't be had here. initialize starts the
 * app's push service and gives this install a client id (kept in preferences);
 * registerPushIntentService hands that id to the app's intent service as the extra
 * EXTRA_CLIENT_ID. No push server is reached, so no message arrives through it.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 推送客户端：启动推送服务，生成 clientId 并交给意图服务
 */
public class PushManager {
    public static final String EXTRA_CLIENT_ID = "com.igexin.sdk.CLIENT_ID";

    private static PushManager sInstance;

    private String mClientId;

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    public void initialize(Context context, Class<? extends Service> serviceClass) {
        SharedPreferences prefs = context.getSharedPreferences("push_sdk", Context.MODE_PRIVATE);
        mClientId = prefs.getString("client_id", null);
        if (mClientId == null) {
            mClientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("client_id", mClientId).apply();
        }
        context.startService(new Intent(context, serviceClass));
    }

    public void registerPushIntentService(Context context, Class<? extends Service> intentServiceClass) {
        if (mClientId != null) {
            Intent intent = new Intent(context, intentServiceClass);
            intent.putExtra(EXTRA_CLIENT_ID, mClientId);
            context.startService(intent);
        }
    }
}
