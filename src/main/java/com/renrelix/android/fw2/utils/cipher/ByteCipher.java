/*
 * XORs each byte with the key byte at its index modulo the key length, so the key repeats: with a
 * 3-byte key, data index 3 uses key[0]. The output length equals the input's.
 */
package com.renrelix.android.fw2.utils.cipher;

/**
 * 自定义字节加密：数据与密钥字节循环异或，encrypt 与 decrypt 互为逆运算
 */
public class ByteCipher {

    public static byte[] encrypt(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        // 异或两次得到原数据
        return encrypt(data, key);
    }
}
