/*
 * Small string helpers: joining with an optional separator, comma-separated quoted joining, and
 * UTF-8 encoding that treats a missing charset as an AssertionError rather than a checked
 * exception.
 */
package com.d.a.util;

import java.io.UnsupportedEncodingException;

public final class StringUtil {
    public StringUtil() {
    }

    public static String join(String[] parts, String separator) {
        if(parts == null) {
            return null;
        } else {
            int count = parts.length;
            // A null or empty separator counts as zero length, but only for sizing the builder.
            int separatorLength = separator != null && !separator.equals("")?separator.length():0;
            int capacity;
            if(count == 0) {
                capacity = 0;
            } else {
                // Guesses the capacity as the first part's length (16 if it is null) plus the
                // separator, times the count. For example, {"ab","cde"} with ";" gives (1+2)*2 =
                // 6, and the builder grows if the guess is short.
                capacity = separatorLength + (parts[0] == null?16:parts[0].length());
                capacity *= count;
            }

            StringBuilder builder = new StringBuilder(capacity);

            for(int index = 0; index < count; ++index) {
                if(index > 0) {
                    builder.append(separator);
                }

                // A null part adds no text but keeps its separators, so {"a",null,"b"} with ";"
                // joins to "a;;b".
                if(parts[index] != null) {
                    builder.append(parts[index]);
                }
            }

            return builder.toString();
        }
    }

    public static String quoteJoin(String[] parts) {
        int count = parts.length;
        // parts needs at least one element because its first entry sizes the buffer; each element
        // adds two quotes and, after the first, a comma, so {"x","y"} gives "x","y" with the
        // quotes.
        int capacity = (parts[0].length() + 3) * count;
        StringBuilder builder = new StringBuilder(capacity);

        for(int index = 0; index < count; ++index) {
            if(index > 0) {
                builder.append(',');
            }

            builder.append('"');
            builder.append(parts[index]);
            builder.append('"');
        }

        return builder.toString();
    }

    public static byte[] toUtf8Bytes(String text) {
        try {
            return text.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
