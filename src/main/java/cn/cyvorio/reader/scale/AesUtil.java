/*
 * AES in CBC mode with PKCS5 padding, using a key and iv supplied by the caller. randomString
 * produces material that is also readable text. Encryption takes a UTF-8 string to cipher bytes,
 * and decryption reverses it with the same pair.
 */
package cn.cyvorio.reader.scale;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密请求用的 AES（CBC/PKCS5Padding）：随机的 key 与 iv 都由字母数字组成，可以当作字符串传给服务端。
 */
public class AesUtil {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Each byte is one of the 62 ASCII letters and digits. The length must be a valid AES key size
     * for a key, or 16 for an iv, or cipher init throws.
     */
    public static byte[] randomString(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) CHARS.charAt(RANDOM.nextInt(CHARS.length()));
        }
        return bytes;
    }

    public static byte[] aesEncrypt(byte[] key, byte[] iv, String plain) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes("utf-8"));
    }

    /**
     * 解密服务端用同一组 key 与 iv 加密的返回。
     */
    public static String aesDecrypt(byte[] key, byte[] iv, byte[] data) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data), "utf-8");
    }

    /**
     * A new Cipher is built on every call, so no instance is shared between calls.
     */
    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
