package com.soltera;

import android.content.Context;
import android.os.Looper;

import com.soltera.database.DbHelper;
import com.soltera.stubserver.StubServer;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * The replacement server, started once for the test run on free ports, with the app's host
 * settings pointed at it before the app's classes read them.
 */
public final class TestServer {
    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer get() throws java.io.IOException {
        if (server == null) {
            server = StubServer.start(0);
            String base = server.baseUrl();
            System.setProperty("soltera.host", base);
            System.setProperty("soltera.host.assure", base);
            System.setProperty("soltera.host.job", base);
            System.setProperty("soltera.cdn", base + "files/");
            System.setProperty("soltera.ocr", base + "youtu/ocrapi/idcardocr");
            System.setProperty("soltera.upload", "127.0.0.1:" + server.port());
            System.setProperty("soltera.dns", "127.0.0.1");
            System.setProperty("soltera.dns.port", String.valueOf(server.dnsPort()));
        }
        return server;
    }

    /** Logs the user of this phone in on the server and stores the login as LogActivity does. */
    public static String signIn(String phone) throws Exception {
        // Answers still due to an earlier test run now, not in the middle of this one.
        settle();
        String token = get().login(phone);
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("token", token)
                .putString("id", get().user(phone).getString("id"))
                .putString("qiniu_url", get().baseUrl() + "files/")
                .commit();
        freshPictureUtils();
        // So does DbHelper's database handle: reopen it on this app's database.
        DbHelper.unload();
        DbHelper.load(RuntimeEnvironment.getApplication());
        return token;
    }

    /** PictureUtils keeps the preferences of the first app it saw (each test has a new app): start it from this one. */
    public static void freshPictureUtils() throws Exception {
        Field sp = PictureUtils.class.getDeclaredField("sp");
        sp.setAccessible(true);
        sp.set(null, new SharedPreferencesUtils(RuntimeEnvironment.getApplication()));
    }

    /** Runs the main looper until the app's requests have all answered and their answers have run. */
    public static void settle() throws Exception {
        Field field = RequestManager.class.getDeclaredField("okHttpClient");
        field.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) field.get(RequestManager.getInstance(RuntimeEnvironment.getApplication()))).dispatcher();
        // Twice: an answer handled on the main looper may send the next request.
        for (int i = 0; i < 2; i++) {
            waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        }
    }

    /**
     * Until closed, the app's requests to URLs containing path fail as on a dropped connection,
     * while the rest of the server answers. Close it (try-with-resources): the app's
     * RequestManager outlives the test.
     */
    public static Cut cutOff(String path) throws Exception {
        return new Cut(path);
    }

    public static final class Cut implements AutoCloseable {
        private final Field field;
        private final RequestManager manager;
        private final OkHttpClient original;
        private final AtomicInteger failed = new AtomicInteger();

        private Cut(String path) throws Exception {
            field = RequestManager.class.getDeclaredField("okHttpClient");
            field.setAccessible(true);
            manager = RequestManager.getInstance(RuntimeEnvironment.getApplication());
            original = (OkHttpClient) field.get(manager);
            field.set(manager, original.newBuilder().addInterceptor(chain -> {
                if (chain.request().url().toString().contains(path)) {
                    failed.incrementAndGet();
                    throw new IOException("connection dropped (test)");
                }
                return chain.proceed(chain.request());
            }).build());
        }

        /** Waits until such a request has failed and the app has handled the failure. */
        public void awaitFailure() throws Exception {
            waitFor(() -> failed.get() > 0);
            settle();
        }

        @Override
        public void close() throws Exception {
            field.set(manager, original);
        }
    }

    /** Runs the main looper until the condition holds (requests answer on OkHttp's threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
