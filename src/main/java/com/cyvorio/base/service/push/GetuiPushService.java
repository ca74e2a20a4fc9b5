/*
 * Empty host service for the push SDK; binding is not supported, since onBind returns null.
 */
package com.cyvorio.base.service.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送服务的宿主，由 PushManager.initialize 启动
 */
public class GetuiPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
