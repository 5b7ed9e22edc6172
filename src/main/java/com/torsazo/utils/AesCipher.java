/*
 * Derives a 32-byte AES key from the SHA-256 of a key string's UTF-8 bytes and a 16-byte IV from
 * its MD5. The static encrypt and decrypt methods take any transformation name plus a key and an
 * IV, and either may fail by throwing.
 */
package com.torsazo.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 由密钥字符串导出AES密钥和向量，并进行AES加解密
 */
public final class AesCipher {

    // 密钥字符串UTF-8字节的SHA-256摘要
    public final byte[] key;
    // 密钥字符串UTF-8字节的MD5摘要
    public final byte[] iv;

    public AesCipher(String key) {
        try {
            byte[] keyBytes = key.getBytes("UTF-8");
            this.key = MessageDigest.getInstance("SHA-256").digest(keyBytes);
            this.iv = MessageDigest.getInstance("MD5").digest(keyBytes);
        } catch (Throwable throwable) {
            // rethrow lets checked exceptions out unchecked, and the throw keyword lets the
            // compiler see that the constructor ends here.
            throw rethrow(throwable);
        }
    }

    public static byte[] encrypt(String transformation, byte[] key, byte[] iv, byte[] data) {
        return doFinal(Cipher.ENCRYPT_MODE, transformation, key, iv, data);
    }

    public static byte[] decrypt(String transformation, byte[] key, byte[] iv, byte[] data) {
        return doFinal(Cipher.DECRYPT_MODE, transformation, key, iv, data);
    }

    private static byte[] doFinal(int mode, String transformation, byte[] key, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * The cast to T is erased, so the original throwable is thrown unchanged; T is inferred as
     * RuntimeException at the call site.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
