// Stand-in for the services beside the API: the Qiniu upload host (form upload, zone query; stored
// files served under qiniu_url = BASE/files/), Youtu ID-card OCR (answers "not recognised"), and the
// web pages the app opens from server URLs (Zhima authorisation, agreement, fees, articles, invite).
// Also the API's upload-token, startup, tab and small settings calls.
package com.soltera.stubserver;

import static com.soltera.stubserver.Req.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Outside {
    static void reg(StubServer s) {
        Db db = s.db;
        byte[] png = Base64.getDecoder().decode(db.cfg.getString("png"));
        for (Object k : db.cfg.getJSONArray("images")) s.files.put((String) k, png);
        s.on("sigup/get_qiniu_token", r -> {
            long now = System.currentTimeMillis() / 1000;
            String policy = Base64.getUrlEncoder().encodeToString(("{\"scope\":\"soltera\",\"deadline\":" + (now + 86400) + "}").getBytes(StandardCharsets.UTF_8));
            // The middle part is random hex, not the HMAC-SHA1 signature of the policy that a real
            // Qiniu upload token carries, so only this stub's own upload check would accept such a
            // token.
            String t = "stubak:" + Long.toHexString(Double.doubleToLongBits(Math.random())) + ":" + policy;
            db.add("uptokens", o("token", t));
            return o("status", "true", "uptoken", t, "timestamp", now);
        });
        s.on("App_index/get_startup_image", r -> ok(db.cfg.getJSONObject("startup")));
        s.on("index/get_app_ad", r -> ok(db.cfg.getJSONObject("ad")));
        s.on("index/app_startup_model_sort_v3", r -> ok(db.cfg.getJSONArray("tabs")));
        s.on("my/advice", r -> {
            if (!r.has("advice")) return no("请填写内容", "");
            db.add("advice", o("user_id", r.uid(), "advice", r.p("advice"), "add_time", now()));
            return yes("提交成功，感谢您的反馈");
        });
        s.on("my/invite_friends", r -> {
            String code = "SL" + (Integer.parseInt(r.uid()) * 7 + 10000);
            return ok(o("invite_code", code)).fluentPut("msg", "快来和我一起用吧，注册时填写我的邀请码 " + code)
                    .fluentPut("url", db.base + "page/invite?code=" + code);
        });
        s.on("my/get_is_send_hot_order_msg", r -> ok(g(r.me(), "hot_msg")));
        s.on("my/set_send_hot_order_msg", r -> {
            if (!r.p("status").matches("[01]")) return no("参数错误", "");
            r.me().put("hot_msg", r.p("status"));
            return yes("设置成功");
        });
        s.on("app_index/set_baidu_push_channel", r -> {
            r.me().fluentPut("push_channel_id", r.p("channel_id")).put("push_user_id", r.p("user_id"));
            return yes("绑定成功");
        });
        s.on("index/agree_assure", r -> page("担保协议", db.cfg.getJSONObject("pages").getString("agree_assure")));
        s.on("index/handle_fee", r -> page("费用说明", db.cfg.getJSONObject("pages").getString("handle_fee")));
        s.routes.put("page/zhima", r -> {
            JSONObject u = db.user(r.p("user_id"));
            if (u == null || g(u, "zhima_name").isEmpty()) return page("芝麻信用授权", "授权信息不存在");
            u.fluentPut("zhima_score", "650").put("zhima_open_id", "zm" + u.getString("id"));
            return page("芝麻信用授权", "<p>授权成功</p><script>alert('授权成功');</script>");
        });
        s.routes.put("page/article", r -> {
            JSONObject a = db.get("articles", r.p("id"));
            return a == null ? page("她说", "文章不存在") : page(g(a, "head"), "<p>" + g(a, "content") + "</p>");
        });
        s.routes.put("page/finance", r -> {
            JSONObject p = db.get("products", r.p("id"));
            return p == null ? page("金融", "产品不存在") : page(g(p, "name"), "<p>" + g(p, "word") + "</p>");
        });
        s.routes.put("page/invite", r -> page("邀请", "<p>邀请码：" + r.p("code").replaceAll("[^A-Za-z0-9]", "") + "</p>"));
        s.routes.put("ocr", r -> o("errorcode", -5208, "errormsg", "ERROR_NOT_RECOGNISED", "session_id", ""));
        // Unlike Qiniu's zone query, which answers with its own upload and download hosts, every
        // version and every host kind here points at this stub's port, so clients that follow the
        // answer send their uploads back to this server.
        for (String q : new String[]{"v1/query", "v2/query", "v3/query"})
            s.routes.put(q, r -> {
                JSONObject up = new JSONObject();
                for (String k : new String[]{"acc", "src", "old_acc", "old_src"})
                    up.put(k, o("main", new JSONArray(Arrays.asList((Object) ("127.0.0.1:" + s.port())))));
                return o("ttl", 86400, "up", up, "io", o("src", up.get("src")));
            });
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    /** The Qiniu form upload: fields token, key (optional: the hash is the key) and file. */
    static JSONObject upload(StubServer s, byte[] body, String ct) throws Exception {
        byte[] sep = ("--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        java.util.Map<String, byte[]> f = new java.util.HashMap<>();
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (int i = find(body, sep, 0); i >= 0; ) {
            int st = i + sep.length, next = find(body, sep, st), h = find(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), st);
            if (next < 0 || h < 0 || h > next) break;
            Matcher m = name.matcher(new String(body, st, h - st, StandardCharsets.UTF_8));
            if (m.find()) f.put(m.group(1), Arrays.copyOfRange(body, h + 4, next - 2));
            i = next;
        }
        String token = f.containsKey("token") ? new String(f.get("token"), StandardCharsets.UTF_8) : "";
        // The token is only looked up among the ones issued above; unlike Qiniu, neither a
        // signature nor the deadline in the token's policy is checked, so an issued token never
        // expires here.
        if (s.db.one("uptokens", "token", token) == null) return o("error", "invalid upload token");
        byte[] data = f.get("file");
        if (data == null) return o("error", "file is missing");
        String hash = etag(data), key = f.containsKey("key") ? new String(f.get("key"), StandardCharsets.UTF_8) : hash;
        s.files.put(key, data);
        System.out.println("[stub upload] stored " + data.length + " bytes as " + key);
        return o("key", key, "hash", hash);
    }

    static int find(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Qiniu's etag: url-safe base64 of 0x16 + SHA-1, or 0x96 + SHA-1 of the 4 MB blocks' SHA-1s. */
    static String etag(byte[] d) throws Exception {
        int block = 4 << 20;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        if (d.length <= block) {
            o.write(0x16);
            o.write(MessageDigest.getInstance("SHA-1").digest(d));
        } else {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (int i = 0; i < d.length; i += block) all.write(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(d, i, Math.min(d.length, i + block))));
            o.write(0x96);
            o.write(MessageDigest.getInstance("SHA-1").digest(all.toByteArray()));
        }
        return Base64.getUrlEncoder().encodeToString(o.toByteArray());
    }
}
