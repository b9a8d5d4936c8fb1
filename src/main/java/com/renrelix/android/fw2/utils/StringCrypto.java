package com.renrelix.android.fw2.utils;

import android.util.Base64;

import com.renrelix.android.fw2.utils.cipher.ByteCipher;
import com.renrelix.android.fw2.utils.cipher.StringCipher;

/**
 * 字符串加密类
 */
public class StringCrypto {
    public static String encrypt(String str, String salt) {
        String mEncodeStr = str;

        try {
            byte[] mKey = salt.getBytes("UTF-8");

            byte[] mData = str.getBytes("UTF-8");
            mData = ByteCipher.encrypt(mData, mKey);
            mEncodeStr = StringCrypto.encodeBase64(mData);
        } catch (Exception e) {
        }

        return mEncodeStr;
    }

    public static String decrypt(String str, String salt) {
        String mDecodeStr = str;
        try {
            byte[] mKey = salt.getBytes("UTF-8");

            byte[] mData = StringCrypto.decodeBase64Bytes(str);
            mData = ByteCipher.decrypt(mData, mKey);
            mDecodeStr = new String(mData, "UTF-8");
        } catch (Exception e) {
        }
        return mDecodeStr;
    }

    public static String encryptDes(String str, String salt) {
        String mEncodeStr = str;

        try {
            salt = salt.length() > 8 ? salt.substring(0, 8) : salt;
            mEncodeStr = StringCipher.encrypt(str, salt);
        } catch (Exception e) {
        }

        return mEncodeStr;
    }

    public static String decryptDes(String str, String salt) {
        String mDecodeStr = str;
        try {
            salt = salt.length() > 8 ? salt.substring(0, 8) : salt;
            mDecodeStr = StringCipher.decrypt(str, salt);
        } catch (Exception e) {
        }
        return mDecodeStr;
    }

    public static String encodeBase64(String str) {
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
