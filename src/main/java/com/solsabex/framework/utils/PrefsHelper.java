/*
 * Static key-value store over one private SharedPreferences file, reached through a lazily created
 * shared instance built from BaseApp's context. Every key is prefixed before use. Each write
 * commits at once through a single shared editor. A string list is stored as a size entry plus one
 * string entry per index, under derived keys.
 */
package com.solsabex.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class PrefsHelper {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private static PrefsHelper instance;
    private static String prefName = "app_base_pref";
    /**
     * No method here changes the prefix, so a key "k" is stored as "_k".
     */
    private static String keyPrefix = "";


    private PrefsHelper(Context context) {
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // One editor is reused for all writes, and every write method commits it synchronously.
        editor = prefs.edit();
    }

    /**
     * Synchronized so concurrent first calls share one instance. BaseApp's context must already be
     * set when this first runs.
     */
    public static synchronized PrefsHelper getInstance() {
        if (instance == null) {
            instance = new PrefsHelper(BaseApp.getContext());
        }
        return instance;
    }

    public static PrefsHelper getDefault() {
        return getInstance();
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    private String buildKey(String key) {
        return keyPrefix + "_" + key;
    }

    private String readString(String key) {
        // A missing string reads as an empty string rather than null.
        return prefs.getString(buildKey(key), "");
    }

    private void writeString(String key, String value) {
        editor.putString(buildKey(key), value);
        editor.commit();
    }

    private int readInt(String key, int defaultValue) {
        return prefs.getInt(buildKey(key), defaultValue);
    }

    private void writeInt(String key, int value) {
        editor.putInt(buildKey(key), value);
        editor.commit();
    }

    private long readLong(String key) {
        // A missing long reads as -1.
        return prefs.getLong(buildKey(key), -1);
    }

    private void writeLong(String key, long value) {
        editor.putLong(buildKey(key), value);
        editor.commit();
    }

    private boolean readBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(buildKey(key), defaultValue);
    }

    private void writeBoolean(String key, boolean value) {
        editor.putBoolean(buildKey(key), value);
        editor.commit();
    }

    private List<String> readStringList(String key) {
        List<String> ret = null;
        // A missing or zero size returns null rather than an empty list. For example, list [a, b]
        // under "tags" is read from "_tags_size" = 2, then "_tags_0" and "_tags_1".
        int size = prefs.getInt(buildKey(key + "_size"), 0);
        if (size != 0) {
            ret = new ArrayList<String>();
            for (int i = 0; i < size; i++) {
                // A missing index entry adds null to the list.
                ret.add(prefs.getString(buildKey(key + "_" + i), null));
            }
        }
        return ret;
    }

    private void writeStringList(String key, List<String> values) {
        // Null or empty input removes only the size entry, which makes later reads return null.
        if (values == null || values.isEmpty()) {
            editor.remove(buildKey(key + "_size"));
            editor.commit();
            return;
        }
        // Only the first size indexes are read back, so entries past the stored size are not
        // returned.
        editor.putInt(buildKey(key + "_size"), values.size());
        for (int i = 0; i < values.size(); i++) {
            editor.remove(buildKey(key + "_" + i));
            editor.putString(buildKey(key + "_" + i), values.get(i));
        }
        editor.commit();
    }

    public static void putInt(String key, int value) {
        getDefault().writeInt(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        return getDefault().readInt(key, defaultValue);
    }

    public static void putString(String key, String value) {
        getDefault().writeString(key, value);
    }

    public static String getString(String key) {
        return getDefault().readString(key);
    }

    public static void putBoolean(String key, boolean value) {
        getDefault().writeBoolean(key, value);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getDefault().readBoolean(key, defaultValue);
    }

    /**
     * The Long is unboxed when passed on, so a null value throws NullPointerException.
     */
    public static void putLong(String key, Long value) {
        getDefault().writeLong(key, value);
    }

    /**
     * The stored long is boxed, so a missing key gives -1, not null.
     */
    public static Long getLong(String key) {
        return getDefault().readLong(key);
    }

    public static void putStringList(String key, List<String> values) {
        getDefault().writeStringList(key, values);
    }

    public static List<String> getStringList(String key) {
        return getDefault().readStringList(key);
    }

}
