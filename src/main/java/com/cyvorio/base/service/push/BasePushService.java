/*
 * Base for a push service built on the Getui SDK. Construction registers a receiver that passes
 * the "msg" extra of matching broadcasts to a PushMessageHandler, and initPush starts the SDK.
 * Client ids go to the server on background threads, with request bodies that subclasses build.
 * submitClientData stores the id, and submitStoredData later resends it.
 */
package com.cyvorio.base.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ReceiverRegistrar;
import com.igexin.sdk.PushManager;

public abstract class BasePushService implements PushService {
    private PushMessageHandler messageHandler = new PushMessageHandler();

    private String savedCid;

    public BasePushService() {
        // The receiver field is already set here, because Java runs field initializers before the
        // constructor body even when the field is declared lower down.
        ReceiverRegistrar.registerReceiver(pushReceiver, new IntentFilter("com.jens.base.service.push"));
    }

    @Override
    public void initPush(Context activity, final String cid) {
        try {
            // Both parameters are unused and the application context from BaseApp is used instead;
            // any Throwable from the SDK is caught, so setup failures never reach the caller.
            PushManager.getInstance().initialize(BaseApp.getContext(), GetuiPushService.class);
            // 注册个推推送服务
            PushManager.getInstance().registerPushIntentService(BaseApp.getContext(), GetuiPushIntentService.class);
        } catch (Throwable t) {
        }
    }

    /**
     * 把推送的一些信息上传到服务器，与用户，推送id进行绑定
     */
    @Override
    public void submitClientData(String cid) {
        // Stored before the request so that submitStoredData can resend the id later; nothing
        // clears it if the request fails.
        savedCid = cid;
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The body comes from buildPayload, while submitStoredData builds its body with
                // buildRequestBody.
                new HttpTask<>().request(buildPayload(cid), new Response());
            }
        }.start();
    }

    /**
     * 将已保存的推送信息提交到服务器
     */
    @Override
    public void submitStoredData() {
        // TextUtils.isEmpty covers both null and "", so nothing is sent until submitClientData has
        // stored a non-empty id.
        if (!TextUtils.isEmpty(savedCid)) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    new HttpTask<>().request(buildRequestBody(savedCid), new Response());
                }
            }.start();
        }
    }

    public abstract String buildRequestBody(String cid);

    public abstract String buildPayload(String cid);

    public PushMessageHandler getMessageHandler() {
        return messageHandler;
    }

    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.jens.base.service.push".equals(intent.getAction())) {
                String msg = intent.getStringExtra("msg");
                // Broadcasts with a missing or empty msg extra are dropped.
                if (!TextUtils.isEmpty(msg))
                    getMessageHandler().handleMessage(msg);
            }
        }
    };
}
