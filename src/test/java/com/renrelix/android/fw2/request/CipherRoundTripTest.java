package com.renrelix.android.fw2.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.renrelix.android.fw2.codec.PrefixCodec;
import com.renrelix.android.fw2.utils.StringCrypto;
import com.renrelix.android.fw2.utils.crypto.HashUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** PrefixCodec and StringCrypto round trips through the fw2 ciphers; the one password hash. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CipherRoundTripTest {

    /**
     * Holds CJK characters and quotes, so the round trips cover multi-byte text.
     */
    private static final String MESSAGE = "{\"Account\":\"用户01\",\"Passwd\":\"abc123\"}";

    @Test
    public void prefixCodecRoundTripsEachPrefix() {
        // One pass each for prefixes 0 to 2, taken from defaultRequestId.
        for (int id = 0; id <= 2; id++) {
            Request req = new Request.Builder().setUrl("http://127.0.0.1/").build();
            req.defaultRequestId = id; // set only inside the request layer
            String encoded = PrefixCodec.encode(req, MESSAGE);
            assertTrue(encoded.startsWith(String.valueOf(id)));
            // substring(1) strips the one-digit prefix; the rest must differ from the plain
            // message.
            assertNotEquals(MESSAGE, encoded.substring(1));
            assertEquals(MESSAGE, PrefixCodec.decode(req, encoded));
        }
    }

    @Test
    public void stringCryptoRoundTrips() {
        String salt = "n84mUckzFCl6ys1A6WJi7Q1pi5iVlgV7";
        String custom = StringCrypto.encrypt(MESSAGE, salt);
        assertNotEquals(MESSAGE, custom);
        assertEquals(MESSAGE, StringCrypto.decrypt(custom, salt));

        String des = StringCrypto.encryptDes(MESSAGE, salt);
        assertNotEquals(MESSAGE, des);
        assertEquals(MESSAGE, StringCrypto.decryptDes(des, salt));
        // DES uses only the first 8 characters of the key
        assertEquals(MESSAGE, StringCrypto.decryptDes(des, salt.substring(0, 8)));
    }

    @Test
    public void onePasswordHashForAllCallers() {
        // A fixed expected output, so any change to what hash returns fails here.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", HashUtils.hash("123456"));
        // login, register, forgot and change password all hash through crypto.HashUtils (AccountTest
        // registers, resets and changes a password, then logs in with it)
    }
}
