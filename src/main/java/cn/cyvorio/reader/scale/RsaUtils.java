/*
 * Parses the embedded base64 X.509 public key and encrypts small payloads with
 * RSA/ECB/PKCS1Padding. Callers cast the key from getPublicKey to RSAPublicKey before passing it
 * to encrypt.
 */
package cn.cyvorio.reader.scale;

import com.solsabex.framework.codec.Base642;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用服务端的 RSA 公钥加密请求的 AES key（RSA/ECB/PKCS1Padding）。
 */
public class RsaUtils {

    // 服务端密钥对的公钥（X.509，base64）
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAo/X4drT2rQA6gSv8cc4viU3ASreGJUtMEX9g"
            + "zcZjX9nscpqMnDyEMdAO7P7p9uJ91/znnLo7Z+5K10utObpAMsjUQU8tk4bveX58phIwRxFRGJHIDB6L5cYdTrdkrFCXkvtLjHndiXgw"
            + "63OA2Ap2LBJnkia99754OCMwiOkizHQhGtgPhsVvqcCrzjp7u/mMlH+W5trH/fqGBN0X8XGkDyJftjMESx657g9xQoVzCoVd46CLUdVA"
            + "BeOQ3FOidlEUquGnWegZmcmG5MGlXbzIFL/DSAydzcTtklhZTt01TgswvkRDYktEI0RsvoPhHISejQCO1IheBIg/8NNQzaB/ywIDAQAB";

    public static PublicKey getPublicKey() throws Exception {
        // Decodes and parses the key again on every call.
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base642.decode(PUBLIC_KEY)));
    }

    public static byte[] encrypt(byte[] data, RSAPublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 padding limits input to the modulus length minus 11 bytes; longer data makes
        // doFinal throw.
        return cipher.doFinal(data);
    }
}
