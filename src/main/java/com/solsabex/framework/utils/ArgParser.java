/*
 * Lenient number parsing: each method returns the parsed value, or -1 when the text is null or not
 * a valid number. A real -1 therefore cannot be told apart from a failure.
 */
package com.solsabex.framework.utils;

public class ArgParser {
    public static int parseInt(String arg) {
        int ret = -1;
        try {
            // For example, "42" gives 42, while "4.2", "abc" or a value beyond int range gives -1.
            ret = Integer.valueOf(arg);
        } catch (Exception ignore) {
        }
        return ret;
    }

    public static long parseLong(String arg) {
        long ret = -1;
        try {
            ret = Long.valueOf(arg);
        } catch (Exception ignore) {
        }
        return ret;
    }

    public static float parseFloat(String arg) {
        float ret = -1.0f;
        try {
            ret = Float.valueOf(arg);
        } catch (Exception ignore) {
        }
        return ret;
    }
}
