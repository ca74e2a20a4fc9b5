/*
 * Receives the push SDK's client id on the IntentService worker thread. It hands the id to the
 * PushService that the application context returns for the name "com.jens.base.push".
 */
package com.cyvorio.base.service.push;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.solsabex.framework.utils.BaseApp;

/**
 * 接收个推的 clientId，交给推送服务与用户绑定
 */
public class GetuiPushIntentService extends IntentService {

    public GetuiPushIntentService() {
        super("GetuiPushIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String cid = intent == null ? null : intent.getStringExtra(PushManager.EXTRA_CLIENT_ID);
        PushService service = (PushService) BaseApp.getContext().getSystemService("com.jens.base.push");
        // A null intent, a missing or empty id, or no service found means the id is dropped with
        // no retry.
        if (!TextUtils.isEmpty(cid) && service != null) {
            service.submitClientData(cid);
        }
    }
}
