/*
 * Produces lowercase hexadecimal MD5 digests of a string or of a file's contents. md5 digests the
 * string's bytes in one call, while md5OfFile streams the file through a DigestInputStream. Both
 * format the 16-byte result through toHex, which turns each byte into two digits via byteToHex and
 * HEX_DIGITS.
 */
package com.solsabex.framework.codec;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * 转换字节数组为16进制字串
     *
     * @param b
     *            字节数组
     * @return 16进制字串
     */
    public static String toHex(byte[] b) {
        // Output is two characters per byte, so a 16-byte digest yields 32 characters and an empty
        // array yields "".
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHex(b[i]));
        }
        return resultSb.toString();
    }

    /**
     * 将一个字节转化成16进制形式的字符串
     */
    private static String byteToHex(final byte b) {
        int n = b;
        // Adding 256 maps a signed byte into 0–255; e.g. -1 becomes 255, which splits into 15 and
        // 15 and gives "ff".
        if (n < 0) {
            n += 256;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    /**
     * 字符串转md5
     *
     * @param origin 一个字符串，比如说一个url
     * @return 转成16进制的md5字串
     */
    public static String md5(String origin) {
        String ret = null;
        // null and "" both give "" without hashing.
        if (TextUtils.isEmpty(origin)) {
            ret = "";
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                // getBytes() uses the platform default charset, so the digest of non-ASCII text
                // depends on that charset.
                byte[] result = md.digest(origin.getBytes());
                ret = toHex(result);
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the input string itself is returned instead of a digest.
                ret = origin;
            }

            if (ret == null) {
                ret = "";
            }
        }
        return ret;
    }

    /**
     * 将一个文件的内容转成16进制的md5字串
     *
     * @param path
     *            the path of the file
     * @return 转成16进制的md5字串
     */
    public static String md5OfFile(String path) {
        // Stays null if MD5 is unavailable or if the file can't be opened or read.
        String ret = null;
        DigestInputStream dis = null;
        FileInputStream fis = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(path);
            dis = new DigestInputStream(fis, md5);
            byte[] buffer = new byte[262144]; // provide a buffer
            // Reading through the DigestInputStream feeds every byte into md5, so the loop body is
            // empty; it reads 256 KiB at a time until read returns -1.
            while (dis.read(buffer) > 0) {
            }
            ret = toHex(dis.getMessageDigest().digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing dis also closes the wrapped fis, so the later close on fis has nothing left
            // to release.
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(fis !=null){
                try{
                    fis.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }
}
