/*
 * Encrypts and encodes strings in three ways: a ByteCipher scheme over UTF-8 bytes wrapped in
 * Base64, a StringCipher scheme keyed with at most 8 characters of the salt, and plain Base64
 * helpers. Each of the four encrypt and decrypt methods returns its input unchanged when any step
 * throws.
 */
package com.renrelix.android.fw2.utils;

import android.util.Base64;

import com.renrelix.android.fw2.utils.cipher.ByteCipher;
import com.renrelix.android.fw2.utils.cipher.StringCipher;

/**
 * 字符串加密类
 */
public class StringCrypto {
    public static String encrypt(String str, String salt) {
        String encoded = str;

        try {
            byte[] key = salt.getBytes("UTF-8");

            byte[] data = str.getBytes("UTF-8");
            // The cipher output is binary, so it is Base64-encoded without line breaks to travel
            // as text, and decrypt undoes these steps in reverse order.
            data = ByteCipher.encrypt(data, key);
            encoded = StringCrypto.encodeBase64(data);
        } catch (Exception e) {
        }

        return encoded;
    }

    public static String decrypt(String str, String salt) {
        String decoded = str;
        try {
            byte[] key = salt.getBytes("UTF-8");

            byte[] data = StringCrypto.decodeBase64Bytes(str);
            data = ByteCipher.decrypt(data, key);
            decoded = new String(data, "UTF-8");
        } catch (Exception e) {
        }
        return decoded;
    }

    public static String encryptDes(String str, String salt) {
        String encoded = str;

        try {
            // Only the first 8 characters of the salt form the key, so "abcdefghij" becomes
            // "abcdefgh"; a null salt throws here and leaves str unchanged.
            salt = salt.length() > 8 ? salt.substring(0, 8) : salt;
            encoded = StringCipher.encrypt(str, salt);
        } catch (Exception e) {
        }

        return encoded;
    }

    public static String decryptDes(String str, String salt) {
        String decoded = str;
        try {
            salt = salt.length() > 8 ? salt.substring(0, 8) : salt;
            decoded = StringCipher.decrypt(str, salt);
        } catch (Exception e) {
        }
        return decoded;
    }

    public static String encodeBase64(String str) {
        // Null or empty input is returned as is, and getBytes here, like new String in
        // decodeBase64, uses the platform default charset rather than UTF-8.
        if (CommonUtils.isNotEmpty(str)) {
            return encodeBase64(str.getBytes());
        }
        return str;
    }

    public static String encodeBase64(byte[] input) {
        return new String(Base64.encode(input, Base64.NO_WRAP));
    }

    public static byte[] decodeBase64Bytes(String input) {
        return Base64.decode(input, Base64.NO_WRAP);
    }

    public static String decodeBase64(String input) {
        return new String(Base64.decode(input, Base64.NO_WRAP));
    }

}
