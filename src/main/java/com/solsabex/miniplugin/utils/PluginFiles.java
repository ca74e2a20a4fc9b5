/*
 * Plugin storage lives under the app's private "mini_plugin" directory, with one folder per plugin
 * id. Each installed APK is named after its versionCode, so plugin "abc" version 3 becomes
 * abc/3.apk there, and different versions of one plugin sit side by side. installApk copies a
 * source APK into that path. deleteRecursive removes a file or a whole folder tree.
 */
package com.solsabex.miniplugin.utils;

import android.content.Context;

import com.solsabex.framework.utils.BaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 插件文件：每个插件一个目录，安装的APK以版本号命名
 */
public class PluginFiles {

    private static File getPluginsRoot() {
        return BaseApp.getContext().getDir("mini_plugin", Context.MODE_PRIVATE);
    }

    public static File getPluginDir(String pluginId) {
        return new File(getPluginsRoot(), pluginId);
    }

    public static File getApkFile(String pluginId, int versionCode) {
        return new File(getPluginDir(pluginId), versionCode + ".apk");
    }

    public static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error, so the result is checked before looping.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        // The children are deleted first because a directory that still has contents cannot be
        // deleted.
        file.delete();
    }

    /**
     * 把APK复制到插件目录
     */
    public static void installApk(String pluginId, int versionCode, String apkPath) throws IOException {
        File target = getApkFile(pluginId, versionCode);
        // Creates the plugin folder before the output stream opens on the target.
        target.getParentFile().mkdirs();
        InputStream in = new FileInputStream(apkPath);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1. An existing APK with the same version
            // is overwritten, because FileOutputStream truncates it.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
