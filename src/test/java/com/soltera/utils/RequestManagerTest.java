/*
 * Drives RequestManager against the shared test server and checks three transport rules. The
 * answer to a signed GET arrives on the main thread. A reply for a token the server does not know
 * is routed to onFailure as "login invalid". A form POST hands its body to onResponse without that
 * check. Each test waits until one of the two callback slots fills, then asserts on both slots.
 */
package com.soltera.utils;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.soltera.TestServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The transport rules every screen rests on, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    /**
     * Slot 0 holds the last onResponse text and slot 1 the last onFailure text. JUnit builds a
     * fresh instance for each test, so both start null and a test can tell which callback fired.
     */
    private final String[] answer = new String[2];
    /**
     * The thread that delivered the callback, compared with the main looper's thread in the first
     * test.
     */
    private Thread thread;

    /**
     * Obtains the shared server once, before any test in the class runs.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /**
     * Each callback stores its text and its thread, so assertions run on the test thread after
     * waitFor returns, not inside the callback.
     */
    private RequestManager.RequestListener listener() {
        return new RequestManager.RequestListener() {
            @Override
            public void onResponse(String response) {
                answer[0] = response;
                thread = Thread.currentThread();
            }

            @Override
            public void onFailure(String error) {
                answer[1] = error;
                thread = Thread.currentThread();
            }
        };
    }

    private RequestManager manager() {
        return RequestManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signedGetAnswersOnTheMainThread() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("username", "13800000000");
        map.put("password", "wrong-password");
        map.put("timestamp", "1111111111");
        manager().request(map, StartupUtil.getHost() + StartupUtil.getLogin(), listener());
        TestServer.waitFor(() -> answer[0] != null || answer[1] != null);
        // A wrong password still gets an ordinary reply: the failure slot stays empty and the JSON
        // status is "false".
        assertNull(answer[1]);
        assertEquals("false", new JSONObject(answer[0]).getString("status"));
        assertSame(Looper.getMainLooper().getThread(), thread);
    }

    @Test
    public void unknownTokenGoesToLoginInvalid() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("token", "no-such-token");
        map.put("timestamp", "1111111111");
        manager().request(map, StartupUtil.getHost() + StartupUtil.getLogin(), listener());
        TestServer.waitFor(() -> answer[0] != null || answer[1] != null);
        // The response slot stays null: the server's answer for an unknown token becomes a failure
        // and is not passed on.
        assertNull(answer[0]);
        assertEquals("login invalid", answer[1]);
    }

    @Test
    public void postFormGoesThroughUnchecked() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("token", "no-such-token");
        map.put("timestamp", "1111111111");
        FormBody.Builder form = new FormBody.Builder().add("page", "1");
        manager().requestPost(form, map, StartupUtil.getHost() + StartupUtil.getMallGoods(), listener());
        TestServer.waitFor(() -> answer[0] != null || answer[1] != null);
        // The same unknown token sent through requestPost still lands in onResponse, so this path
        // does not check the login state; the body only has to look like a JSON object.
        assertNull(answer[1]);
        assertTrue(answer[0].startsWith("{"));
    }
}
