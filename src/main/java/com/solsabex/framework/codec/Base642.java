/*
 * Encodes bytes to unpadded Base64 text over the standard alphabet, and decodes Base64 text,
 * padded or not, back to bytes. encode wraps encodeTo, which packs each three input bytes into a
 * 24-bit int and emits four 6-bit alphabet characters. decode wraps decodeTo, which pads the text
 * to a multiple of four, maps each character back through charIndex and unpacks each group into a
 * ByteArrayOutputStream. Both directions read the single string held in ALPHABET.
 */
package com.solsabex.framework.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base642 {

    /**
     * Entry 0 is the only alphabet here; charIndex picks an entry by its options argument, so only
     * 0 is a valid value there.
     */
    static String[] ALPHABET = new String[] {
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
    };

    /**
     Base64 encode the given data
     @param data The data to encode
     @return The base64 encoding of the data
     */
    public static String encode(byte[] data) {
        StringBuffer buf = encodeTo(data, 0, data.length, null);
        return buf.toString();
    }

    /**
     Performs Base64 encoding without '=' padding
     */
    public static StringBuffer encodeTo(byte[] data, int offset, int length, StringBuffer buffer) {
        char[] CA = ALPHABET[0].toCharArray();

        if (buffer == null) {
            buffer = new StringBuffer(data.length * 3 / 2);
        }
        int d = 0;
        // Full groups run while at least three bytes remain: len2 keeps d + 2 below length, and
        // with length under 3 the loop is skipped.
        int len2 = length - 2;
        for (; d < len2; d += 3) {
            // Shifting left 24 and then unsigned right drops sign extension, so each byte lands
            // unsigned in bits 16–23, 8–15 and 0–7; e.g. "Man" (0x4D, 0x61, 0x6E) gives 0x4D616E,
            // indices 19, 22, 5, 46, text "TWFu".
            int inBuff = (data[d + offset] << 24) >>> 8 | (data[d + 1 + offset] << 24) >>> 16
                    | (data[d + 2 + offset] << 24) >>> 24;
            buffer.append(CA[(inBuff >>> 18) & 0x3f]);
            buffer.append(CA[(inBuff >>> 12) & 0x3f]);
            buffer.append(CA[(inBuff >>> 6) & 0x3f]);
            buffer.append(CA[(inBuff) & 0x3f]);
        }

        // Leftovers yield three characters for two bytes ("Ma" → "TWE") or two characters for one
        // byte ("M" → "TQ"), with no '=' appended.
        if (d == length - 2) {
            // Two bytes left over in input

            int inBuff = ((data[d + offset] << 24) >>> 8)
                    | ((data[d + 1 + offset] << 24) >>> 16);
            buffer.append(CA[(inBuff >>> 18) & 0x3f]);
            buffer.append(CA[(inBuff >>> 12) & 0x3f]);
            buffer.append(CA[(inBuff >>> 6) & 0x3f]);
        } else if (d == length - 1) {
            // One byte left over in input
            int inBuff = (data[d + offset] << 24) >>> 8;
            buffer.append(CA[(inBuff >>> 18) & 0x3f]);
            buffer.append(CA[(inBuff >>> 12) & 0x3f]);
        }
        return buffer;
    }

    /**
     * Finds a character's 6-bit value by a linear scan of ALPHABET[options]; '=' and any character
     * not in the alphabet give 0, so bad input decodes without an error.
     */
    public static int charIndex(char c, int options) {
        int index = 0;
        char[] cs = ALPHABET[options].toCharArray();
        if (c != '=') {
            for (int i = 0; i < 64; i++) {
                if (cs[i] == c) {
                    index = i;
                    break;
                }
            }
        }
        return index;

    }

    /**
     Decodes the given Base64 string
     @param encoded The Base64 text, padding is optional
     @return The decoded data, or null if the input is null or can't be decoded
     */
    public static byte[] decode(String encoded) {
        // Stays null when encoded is null or decodeTo throws; the exception is printed and
        // swallowed.
        byte[] ret = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        if (encoded != null) {
            try {
                try {
                    decodeTo(encoded, out);
                    ret = out.toByteArray();
                    out.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    public static void decodeTo(String encoded, ByteArrayOutputStream decoded) {
        int length = encoded.length();
        // Unpadded text is completed with '=' so that every group can read four characters; e.g.
        // "TQ" becomes "TQ==". length keeps the original count, so the loop ends either at i ==
        // length or on a '=' break.
        int needPadding = encoded.length() % 4;
        int added = needPadding > 0 ? 4 - needPadding : 0;
        for (int i = 0; i < added; i++) {
            encoded += "=";
        }
        int i = 0;
        while (true) {
            // skip whitespace and control characters before each group
            if (i < length && (encoded.charAt(i)) <= 32) {
                i++;
                continue;
            }
            if (i == length) {
                return;
            }
            // Four 6-bit values rebuild the 24-bit group; "TWE=" gives 19<<18 + 22<<12 + 4<<6 + 0,
            // from which 0x4D and 0x61 are written before the '=' stops it.
            int outBuff = (charIndex(encoded.charAt(i), 0) << 18)
                    + (charIndex(encoded.charAt(i + 1), 0) << 12)
                    + (charIndex(encoded.charAt(i + 2), 0) << 6)
                    + (charIndex(encoded.charAt(i + 3), 0));

            decoded.write((outBuff >> 16) & 0xff);
            // A '=' in the third position means the group holds one byte, and in the fourth
            // position two bytes; either ends decoding, so nothing after a padded group is read.
            if(encoded.charAt(i + 2) == '='){
                break;
            }
            decoded.write((outBuff >> 8) & 0xff);
            if(encoded.charAt(i + 3) == '='){
                break;
            }
            decoded.write((outBuff) & 0xff);
            i += 4;
        }
    }
}
