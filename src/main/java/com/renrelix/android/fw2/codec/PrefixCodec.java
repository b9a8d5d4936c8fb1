/*
 * Adds or strips a one-digit prefix that names how a message was encoded: 0 for Base64, 1 for the
 * custom cipher and 2 for DES, both keyed by a tag. encode takes the scheme and key from the
 * request's default id and tag. decode takes the scheme from the message's first character and the
 * key from the request's current tag.
 */
package com.renrelix.android.fw2.codec;

import android.text.TextUtils;

import com.renrelix.android.fw2.request.Request;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.StringCrypto;

/**
 * 编码前缀--加密方法
 */
public class PrefixCodec {
    public static String encode(Request req, String message) {
        int requestId = req.getDefaultRequestId();
        String tag = req.getDefaultTag();
        // An id other than 0, 1 or 2 leaves the message unchanged and unprefixed.
        switch (requestId) {
            case 0: // Base64 编码
                message = "0" + StringCrypto.encodeBase64(message);
                break;
            case 1: // 自定义编码
                message = "1" + StringCrypto.encrypt(message, tag);
                break;
            case 2: // DES 编码
                message = "2" + StringCrypto.encryptDes(message, tag);
                break;
        }
        return message;
    }

    public static String decode(Request req, String message) {
        int requestId = req.getRequestId();
        String tag = req.getTag();
        int encodeId = -1;
        if (TextUtils.isEmpty(message)) {
            encodeId = -1;
        } else {
            encodeId = CommonUtils.parseIntOr(message.charAt(0) + "", -1);
        }
        // 没有编码标识
        if (encodeId == -1) {
            return message;
        }
        // 标识和设置不同
        if (encodeId != requestId) {
            if (encodeId != 2) {
                return message;
            }
        }
        message = message.substring(1);
        switch (encodeId) {
            case 0:
                message = StringCrypto.decodeBase64(message);
                break;
            case 1:
                message = StringCrypto.decrypt(message, tag);
                break;
            case 2:
                message = StringCrypto.decryptDes(message, tag);
                break;
        }
        return message;
    }
}
