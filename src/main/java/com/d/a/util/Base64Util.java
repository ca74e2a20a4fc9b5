/*
 * Converts text and bytes to and from URL-safe Base64 on Android; encodeString passes the string's
 * UTF-8 bytes to encode, and decode reverses encode.
 */
package com.d.a.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public final class Base64Util {
    public Base64Util() {
    }

    public static String encodeString(String text) {
        try {
            byte[] bytes = text.getBytes("utf-8");
            return encode(bytes);
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this null return is not expected
            // in practice.
            e.printStackTrace();
            return null;
        }
    }

    public static String encode(byte[] data) {
        // No line breaks, with '-' and '_' in place of '+' and '/'.
        return Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public static byte[] decode(String encoded) {
        return Base64.decode(encoded, Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
