package com.soltera.messages;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soltera.TestServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** What the other side of a conversation does (straight to the server) and reading list rows. */
final class Msgs {
    static final String MING = "13800138000", HONG = "13900139000", SERVICE = "10000000000";

    private Msgs() {
    }

    /** A GET on an API path as the user of this phone, with key, value pairs. */
    static JSONObject api(String phone, String path, String... kv) throws Exception {
        StringBuilder q = new StringBuilder("?timestamp=1111111111&token=").append(TestServer.get().login(phone));
        for (int i = 0; i < kv.length; i += 2) {
            q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().baseUrl() + "index.php/v3/" + path + q).openConnection();
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static int unread(String phone, String kind) throws Exception {
        return api(phone, "msg/get_is_have_new_msg").getJSONObject("data").getIntValue(kind);
    }

    /** Row i of the screen's list, as its adapter draws it. */
    static View row(ListView l, int i) {
        return l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l);
    }
}
