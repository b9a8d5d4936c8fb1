/*
 * encrypt turns UTF-8 text into DES ciphertext, then Base64. decrypt undoes these steps in reverse
 * order. Both build the DES key from the key string's UTF-8 bytes, so the same key string must be
 * used on both sides.
 */
package com.renrelix.android.fw2.utils.cipher;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 字符串加密（DES/ECB/PKCS5Padding，UTF-8，结果为 Base64 NO_WRAP）；密钥取前8个字节
 */
public class StringCipher {

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    public static String encrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // DESKeySpec throws if the key has fewer than 8 bytes and ignores bytes past the eighth.
        // Key strings that share their first 8 UTF-8 bytes therefore give the same key.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
    }
}
