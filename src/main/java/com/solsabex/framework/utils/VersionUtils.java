/*
 * Looks up the app's own PackageInfo by its package name and returns its versionCode or
 * versionName. When the lookup fails it falls back to 0 or an empty string. getAppVersion gives
 * the version name.
 */
package com.solsabex.framework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 读取应用自己的版本号与版本名。
 */
public class VersionUtils {

    /**
     * 版本号（versionCode），读不到时为 0。
     */
    public static int getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 版本名（versionName），读不到时为空串。
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 请求里带的 appVersion，即版本名。
     */
    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is turned into null, which the callers map to 0 or an empty
            // string.
            return null;
        }
    }
}
