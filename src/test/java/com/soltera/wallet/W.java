package com.soltera.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.soltera.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test users, screens, dialogs and toasts of the wallet and finance jobs. */
final class W {
    private static final AtomicInteger SEQ = new AtomicInteger();

    private W() {
    }

    /** A new user on the server (fields as key, value pairs over plain defaults), signed in; returns the phone. */
    static String user(String... kv) throws Exception {
        String phone = "1665" + String.format("%07d", SEQ.incrementAndGet());
        JSONObject u = new JSONObject();
        String[] base = {"username", phone, "password", "123456", "nickname", "用户" + phone.substring(7), "sex", "1",
                "birthday", "2000-01-01", "head_pic", "", "school_id", "1", "money", "0.00", "coin", "0", "pay_password", "",
                "auth_state", "", "credit", "1000", "zhima_score", "0", "lv", "1", "hot_msg", "1"};
        for (int i = 0; i < base.length; i += 2) u.put(base[i], base[i + 1]);
        for (int i = 0; i < kv.length; i += 2) u.put(kv[i], kv[i + 1]);
        TestServer.get().db().add("users", u);
        TestServer.signIn(phone);
        return phone;
    }

    static JSONObject row(String phone) throws Exception {
        return TestServer.get().user(phone);
    }

    static String id(String phone) throws Exception {
        return row(phone).getString("id");
    }

    static <T extends Activity> T open(Class<T> c, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Opens the screen the activity started, with the intent it gave. */
    static <T extends Activity> T follow(Activity from, Class<T> c) throws Exception {
        Intent i = next(from);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static Intent next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Waits for this toast; fails with the toast shown instead. */
    static void toast(String expected) throws Exception {
        try {
            TestServer.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }
    }

    /** Taps the row with this text in the dialog on top. */
    static void tap(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        View v = find(d.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, "");
    }
}
