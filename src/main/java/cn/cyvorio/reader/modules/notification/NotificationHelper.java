/*
 * Checks whether the app may post notifications, and shows push messages as high-priority
 * expanded-text notifications. showNotification builds the notification through buildNotification
 * and posts it under a fixed id; tapping it opens MainActivity with the push data attached as an
 * extra. The permission check reads the platform's app-ops state through reflection.
 */
package cn.cyvorio.reader.modules.notification;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat.BigTextStyle;
import android.support.v4.app.NotificationCompat.Builder;

import cn.cyvorio.reader.MainActivity;
import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.database.model.PushInfo;

import com.solsabex.framework.utils.BaseApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationHelper {

    /**
     * Looks up the OP_POST_NOTIFICATION constant and the checkOpNoThrow method by reflection, then
     * asks whether this uid and package are allowed. Any exception during lookup or invocation is
     * printed and the method returns false.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean isNotificationEnabled(Context context) {

        AppOpsManager appOps =
                (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        boolean isOpened = false;

        Class appOpsClass;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            @SuppressWarnings("JavaReflectionMemberAccess")
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                    Integer.TYPE, Integer
                            .TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the object passed to get is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);
            int result = (Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg);
            // Only MODE_ALLOWED counts as enabled; every other mode returned gives false.
            isOpened = result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpened;
    }

    public static void showNotification(String title, String msg, PushInfo pushInfo) {
        Builder notification = buildNotification(title, msg, pushInfo);
        NotificationManager manager = (NotificationManager) BaseApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed id 2, each new push replaces the notification already shown instead of
        // stacking beside it.
        manager.notify(2, notification.build());
    }

    private static Builder buildNotification(String title, String msg,
                                             PushInfo pushInfo) {
        Builder builder = new Builder(BaseApp.getContext());
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(BaseApp.getContext().getResources(), R.mipmap.ic_launcher));
        builder.setContentTitle(title);
        builder.setTicker(title);
        builder.setContentText(msg);
        // DEFAULT_ALL requests the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setPriority(Notification.PRIORITY_HIGH);
        BigTextStyle style = new BigTextStyle();
        style.setBigContentTitle(title);
        // BigTextStyle repeats the title and message so the full text is visible when the
        // notification is expanded.
        style.bigText(msg);
        builder.setStyle(style);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());

        Intent intent = new Intent(BaseApp.getContext(), MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task, delivering this
        // intent to it rather than starting another instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("pushInfo", pushInfo);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap delivers the pushInfo from the latest push.
        PendingIntent pIntent = PendingIntent.getActivity(BaseApp.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);

        return builder;
    }

}
