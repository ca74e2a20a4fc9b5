/*
 * Turns a push broadcast into a notification. For the push action it reads the JSON string extra
 * msg, copies the title, content, logo and homework id into a PushInfo, and hands them to
 * NotificationHelper. Other actions, a null intent and an empty payload are ignored.
 */
package cn.cyvorio.reader.modules.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.cyvorio.reader.base.database.model.PushInfo;

import com.solsabex.framework.log.Logger;

import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) return;
        Logger.log("push", "NotificationReceiver action=" + intent.getAction());

        if ("com.jens.base.service.push".equals(intent.getAction())) {

            String data = intent.getStringExtra("msg");
            Logger.log("push", "NotificationReceiver data=" + data);

            if (TextUtils.isEmpty(data)) return;

            // Malformed JSON, or any failure while building or showing the notification, is caught
            // and printed, so it does not escape onReceive.
            try {
                JSONObject jsonObject = new JSONObject(data);
                // optString returns an empty string for a missing key, so absent fields give blank
                // text rather than an exception.
                String title = jsonObject.optString("title");
                String msgContent = jsonObject.optString("content");

                String logo = jsonObject.optString("logo");

                PushInfo pushInfo = new PushInfo();
                pushInfo.homeWorkId = jsonObject.optString("homeworkID");
                pushInfo.extraInfo = logo;

                NotificationHelper.showNotification(title, msgContent, pushInfo);

            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

    }

}
