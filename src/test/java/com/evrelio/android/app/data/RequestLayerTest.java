/*
 * Drives API objects through DataRequestCreator against a StandInServer that is started for each
 * test, then records each callback while pumping Robolectric's main looper. The tests cover a call
 * made before login, registration, a wrong and a right login, a tampered parameter string and a
 * stopped server. Each case is judged by the ResultCode in the JSON body, or by the error when
 * there is no body.
 */
package com.evrelio.android.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.evrelio.android.app.helper.UserInfoHelper;
import com.evrelio.android.app.standin.StandInServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrelix.android.fw2.request.ResponseCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The request layer's rules: DataRequestCreator -> RequestManager (Volley) -> stand-in server, with
 * signed params and the gact coming back as the callback's request id.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    /**
     * Sent as the password hash on register and login; the wrong-password case replaces its first
     * character with 0.
     */
    private static final String HASH = "e99a18c428cb38d5f260853678922e03";

    /**
     * Created in setUp and stopped in tearDown, so no two tests share a running server.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        server.writeAppConfig();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signedCallIsAnsweredAndTokenIdentifiesTheUser() throws Exception {
        // Before any login in this test, the user-info call is expected to answer ReLogin rather
        // than data.
        assertEquals("ReLogin", code(send(new EvrelioUserInfo(), 14)));

        Reply reg = send(new EvrelioRegisterAccount("player01", HASH), 2);
        assertEquals("0", code(reg));
        // A hash that differs only in its first character must fail with result code 1, so the
        // password really is compared.
        assertEquals("1", code(send(new EvrelioLoginAccount("2", "player01", "0" + HASH.substring(1)), 13)));

        // 42L is passed as an extra and must come back unchanged as the first callback argument.
        Reply login = send(new EvrelioLoginAccount("2", "player01", HASH), 13, 42L);
        assertEquals("0", code(login));
        assertEquals(42L, login.extras[0]);
        JsonObject data = json(login).getAsJsonObject("Data");
        // The next user-info call relies on the id and token stored here in the UserInfoHelper
        // singleton to answer for player01.
        UserInfoHelper.getInstance().setUserId(data.get("UserID").getAsLong());
        UserInfoHelper.getInstance().setUserToken(data.get("UserToken").getAsString());

        Reply info = send(new EvrelioUserInfo(), 14);
        assertEquals("player01", json(info).getAsJsonObject("Data").getAsJsonObject("UserInfo").get("Account").getAsString());
    }

    @Test
    public void tamperedSignatureIsRefused() throws Exception {
        BaseApi tampered = new EvrelioLoginAccount("2", "tester", HASH) {
            @Override
            public String getParamsMapString() {
                // Alters the Account value in the built parameter string; the test expects the
                // server to refuse the result with SignError.
                return super.getParamsMapString().replace("Account=tester", "Account=tester2");
            }
        };
        assertEquals("SignError", code(send(tampered, 13)));
    }

    @Test
    public void unreachableServerGivesError() throws Exception {
        // With the server stopped before sending, the request fails at the network level, so
        // onResponseError fires and body stays null.
        server.stop();
        Reply reply = send(new GetGameDownUrl(1), 28);
        assertNull(reply.body);
        assertNotNull(reply.error);
    }

    private static class Reply implements ResponseCallback {
        /**
         * Set last in each callback; send polls it to know when to stop waiting.
         */
        volatile boolean done;
        /**
         * Starts at -1 so that a callback that never ran also fails the id check in send.
         */
        int id = -1;
        String body;
        VolleyError error;
        Object[] extras;

        @Override
        public boolean onResponseSuccess(int requestId, String content, Object... args) {
            id = requestId;
            body = content;
            extras = args;
            done = true;
            return true;
        }

        @Override
        public boolean onResponseError(int requestId, String message, VolleyError e, Object... args) {
            id = requestId;
            error = e;
            extras = args;
            done = true;
            return true;
        }
    }

    /** Sends through DataRequestCreator and idles the paused main looper until the callback came. */
    private static Reply send(BaseApi api, int expectedId, Object... extras) throws Exception {
        Reply reply = new Reply();
        // The extras given here are handed back as the callback's args.
        new DataRequestCreator().setRequest(api).setResponseListener(reply).setExtras(extras).commit();
        // Waits at most 10 seconds; after that the assertion below fails with "no callback".
        long end = System.currentTimeMillis() + 10000;
        while (!reply.done && System.currentTimeMillis() < end) {
            // Volley posts results to the main looper, which Robolectric keeps paused, so it must
            // be idled for the callback to run; the sleep gives the network thread time between
            // passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no callback", reply.done);
        // The request id handed to the callback must equal the one expected for this API, on
        // success and on error alike.
        assertEquals(expectedId, reply.id);
        return reply;
    }

    private static JsonObject json(Reply reply) {
        return JsonParser.parseString(reply.body).getAsJsonObject();
    }

    private static String code(Reply reply) {
        // Every reply checked here carries ResultCode as a string, such as "0" on success.
        return json(reply).get("ResultCode").getAsString();
    }
}
