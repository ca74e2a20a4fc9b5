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
            e.printStackTrace();
            return null;
        }
    }

    public static String encode(byte[] data) {
        // Flag 10 is NO_WRAP | URL_SAFE: no line breaks, with '-' and '_' in place of '+' and '/'.
        return Base64.encodeToString(data, 10);
    }

    public static byte[] decode(String encoded) {
        // Must use the same flags as encode so URL-safe text decodes.
        return Base64.decode(encoded, 10);
    }
}
