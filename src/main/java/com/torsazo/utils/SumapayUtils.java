/*
 * Static crypto and random helpers: RSA encryption with a public key, decryption with a private
 * key, AES in CBC mode, and random numeric or letter strings. Keys and ciphertext travel as
 * ByteCodec text. The RSA paths split data into fixed-size blocks and concatenate the per-block
 * results. Null or empty input returns null. The RSA and AES-encrypt methods pass any exception on
 * unchanged through rethrow, while the random helpers print it and return null.
 */
package com.torsazo.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;


import javax.crypto.Cipher;

/**
 * 支付sdk中使用到的工具类
 */
public class SumapayUtils {

    public static final String KEY_ALGORITHM = "RSA";

    public static final String SIGNATURE_ALGORITHM = "MD5withRSA";

    /**
     * One shared SecureRandom serves both random helpers.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 通过RSA私钥解密数据
     *
     * @param data String 要解密的密文
     * @param key  String 解密时使用的Key值
     * @return String RSA解密后的明文
     */
    public static String decryptByPrivateKeyForRSA(String data, String key) {
        try {
            if (TextUtils.isEmpty(data) || TextUtils.isEmpty(key)) {
                return null;
            }

            byte[] decryptedData = null;
            // The ciphertext is decoded from ByteCodec text. The key below is decoded the same way
            // and must be PKCS#8, or generatePrivate rejects it.
            byte[] encryptedData = ByteCodec.decode(data);
            if (!TextUtils.isEmpty(new String(encryptedData)) && !TextUtils.isEmpty(key)) {
                // 解码私钥
                byte[] keyBytes = ByteCodec.decode(key);
                // 取得私钥
                PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
                KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
                PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
                // 对数据解密
                Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm() + "/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                // 密文长度
                int inputLen = encryptedData.length;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // 解密块大小
                int decryptBlockSize = 128;
                // Each 128-byte ciphertext block, the output size of a 1024-bit RSA key, is
                // decrypted on its own. A 256-byte input gives calls at offsets 0 and 128; a
                // 300-byte input gives 128, 128 and then a 44-byte remainder.
                int offSet = 0;
                int i = 0;
                byte[] block;
                // 对数据分段解密
                while (inputLen - offSet > 0) {
                    if (inputLen - offSet > decryptBlockSize) {// 大于128字节
                        block = cipher.doFinal(encryptedData, offSet,
                                decryptBlockSize);
                    } else {// 不大于128字节
                        block = cipher.doFinal(encryptedData, offSet,
                                inputLen - offSet);
                    }
                    // 写入流信息
                    out.write(block, 0, block.length);
                    i++;
                    // Offsets advance by whole blocks, so only the last call can be shorter than
                    // 128 bytes.
                    offSet = i * decryptBlockSize;
                }
                decryptedData = out.toByteArray();
                out.close();
            }
            // The plaintext bytes become a String in the platform default charset.
            return new String(decryptedData);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static String encryptByPublicKeyForRSA(String data, String key) {
        try {
            if (TextUtils.isEmpty(data) || TextUtils.isEmpty(key)) {
                return null;
            }

            byte[] encryptedData = null;
            // getBytes() with no argument uses the platform default charset.
            byte[] dataBytes = data.getBytes();
            if (!TextUtils.isEmpty(new String(dataBytes)) && !TextUtils.isEmpty(key)) {
                byte[] keyBytes = ByteCodec.decode(key);
                // The public key must be in X.509 SubjectPublicKeyInfo encoding.
                X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
                KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);

                PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
                // 对数据加密
                Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm() + "/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                int inputLen = dataBytes.length;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // 117 is 128 minus the 11 bytes that PKCS#1 v1.5 padding needs. With a 250-byte
                // message, the loop encrypts 117, 117 and 16 bytes, giving three 128-byte blocks
                // and 384 bytes of output for a 1024-bit key.
                int encryptBlockSize = 117;
                int offSet = 0;
                int i = 0;
                byte[] block;
                // 对数据分段加密
                while (inputLen - offSet > 0) {
                    if (inputLen - offSet > encryptBlockSize) {// 大于117字节
                        block = cipher.doFinal(dataBytes, offSet,
                                encryptBlockSize);
                    } else {// 不大于117字节
                        block = cipher.doFinal(dataBytes, offSet, inputLen
                                - offSet);
                    }
                    out.write(block, 0, block.length);
                    i++;
                    offSet = i * encryptBlockSize;
                }

                encryptedData = out.toByteArray();
                out.close();
            }
            // The joined blocks are returned as ByteCodec text.
            return ByteCodec.encode(encryptedData);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static String encryptForAES(String value, String key) {

        try {
            if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
                return null;
            }
            // The key and IV both come from the AesCipher built on this key string; decryptForAES
            // builds one the same way.
            AesCipher aesCipher = new AesCipher(key);
            byte[] plainText = value.getBytes("UTF8");
            byte[] cipherText = AesCipher.encrypt("AES/CBC/PKCS7Padding",
                    aesCipher.key, aesCipher.iv, plainText);
            return ByteCodec.encode(cipherText);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    public static String decryptForAES(String data, String key) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(key)) {
            return null;
        }
        // Unlike the other cipher helpers it has no try block, so failures from decoding or
        // AesCipher propagate directly.
        AesCipher aesCipher = new AesCipher(key);
        byte[] rawCipherText = ByteCodec.decode(data);
        byte[] plainText = AesCipher.decrypt("AES/CBC/PKCS7Padding",
                aesCipher.key, aesCipher.iv, rawCipherText);

        return new String(plainText);
    }

    public static String getRandomNum(int min, int max) {
        try {
            if (TextUtils.isEmpty(min + "") || TextUtils.isEmpty(max + "")) {
                return null;
            }

            // nextDouble is below 1, so the result runs from min to max - 1: min 10 and max 20
            // give 10 plus 0 to 9.
            return String.valueOf(min + (int) (RANDOM.nextDouble() * (max - min)));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getRandomStr(int length) {
        try {
            if (TextUtils.isEmpty(Long.toString(length))) {
                return null;
            }

            // 50 letters, leaving out lowercase and uppercase L; each position is drawn
            // independently.
            String str = "abcdefghijkmnopqrstuvwxyzABCDEFGHIJKMNOPQRSTUVWXYZ";
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < length; i++) {
                buffer.append(str.charAt(RANDOM.nextInt(str.length())));
            }
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
