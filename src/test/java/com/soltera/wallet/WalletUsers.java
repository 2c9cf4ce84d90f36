package com.soltera.wallet;

import com.alibaba.fastjson.JSONObject;
import com.soltera.TestServer;

import java.util.concurrent.atomic.AtomicInteger;

/** Test users of the wallet and finance tests (their screens, dialogs and toasts: com.soltera.Screens). */
final class WalletUsers {
    private static final AtomicInteger SEQ = new AtomicInteger();

    private WalletUsers() {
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
}
