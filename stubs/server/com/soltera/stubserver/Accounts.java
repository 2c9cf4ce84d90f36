// Stand-in for the backend's account area: server time, login and token check, log-out, sign-up,
// SMS codes, login passwords, WeChat binding and the user's profile.
package com.soltera.stubserver;

import static com.soltera.stubserver.Req.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Accounts {
    static final String[] PROFILE = {"sign", "nickname", "emotions", "birthday", "star"};

    static void reg(StubServer s) {
        Db db = s.db;
        s.on("index/get_timestamp", r -> o("status", "true", "timestamp", System.currentTimeMillis() / 1000, "version", "1.0", "url", ""));
        s.on("login", r -> {
            JSONObject u;
            if (r.p.containsKey("open_id")) {
                u = r.has("open_id") ? db.one("users", "wechat_open_id", r.p("open_id")) : null;
            } else if (r.p.containsKey("username")) {
                u = db.one("users", "username", r.p("username"));
                if (u != null && !g(u, "password").equals(r.p("password"))) u = null;
            } else {
                String in = r.u != null ? "true" : "false";
                return o("status", in, "is_login", in);
            }
            if (u == null)
                return no(r.p.containsKey("open_id") ? "该微信尚未绑定手机号" : "手机号或密码错误", new JSONObject()).fluentPut("token", "");
            return ok(pick(u, "id", "username", "nickname", "sex", "head_pic", "school_id", "home_address"))
                    .fluentPut("msg", "登录成功").fluentPut("token", s.token(u));
        });
        s.on("login/logout", r -> {
            s.tokens.remove(r.p("token"));
            return yes("已退出登录");
        });
        s.on("sigup/send_sigup_code", r -> code(s, r, "sigup", false));
        s.on("sigup/send_forget_password_code", r -> code(s, r, "forget", true));
        s.on("sigup/send_bind_wechat_code", r -> code(s, r, "bind", true));
        s.on("sigup/check_sigup_msg_code", r -> s.codeOk(r.p("type"), r.p("phone"), r.p("code")) ? yes("验证成功") : no("验证码错误", ""));
        s.on("sigup/sigup_v2", r -> {
            String ph = r.p("phone");
            if (!ph.matches("1\\d{10}")) return no("手机号格式不正确", "");
            if (db.one("users", "username", ph) != null) return no("该手机号已注册", "");
            if (r.p.containsKey("code") && !s.codeOk("sigup", ph, r.p("code"))) return no("验证码错误", "");
            if (r.p("password").isEmpty()) return no("请输入密码", "");
            JSONObject u = o("username", ph, "password", r.p("password"), "nickname", "用户" + ph.substring(7), "sex", "",
                    "birthday", "", "head_pic", "", "school_id", "", "in_school_date", "", "sign", "", "emotions", "0", "star", "",
                    "home_address", "", "province_id", "", "city_id", "", "money", "0.00", "coin", "0", "pay_password", "",
                    "auth_state", "", "lv", "1", "hot_msg", "1", "credit", "500", "zhima_score", "0", "reg_time", now());
            for (String k : new String[]{"school_id", "in_school_date", "birthday", "nickname", "sex", "head_pic", "last_address", "last_lat", "last_lng"})
                if (r.has(k)) u.put(k, r.p(k));
            db.add("users", u);
            return yes("注册成功");
        });
        s.on("sigup/change_password", r -> {
            JSONObject u = db.one("users", "username", r.p("phone"));
            if (u == null) return no("该手机号未注册", "");
            if (!s.codeOk("forget", r.p("phone"), r.p("code"))) return no("验证码错误", "");
            if (r.p("password").isEmpty()) return no("请输入新密码", "");
            u.put("password", r.p("password"));
            return yes("密码已重置");
        });
        s.on("user/change_password", r -> {
            JSONObject u = r.me();
            if (!g(u, "password").equals(r.p("old_password"))) return no("原密码错误", "");
            if (r.p("new_password").isEmpty()) return no("请输入新密码", "");
            u.put("password", r.p("new_password"));
            return yes("密码修改成功");
        });
        s.on("sigup/bind_wechat", r -> {
            JSONObject u = db.one("users", "username", r.p("phone"));
            if (u == null) return no("该手机号未注册", "");
            if (!s.codeOk("bind", r.p("phone"), r.p("code"))) return no("验证码错误", "");
            if (!r.has("wechat_open_id")) return no("微信授权信息缺失", "");
            u.put("wechat_open_id", r.p("wechat_open_id"));
            return yes("绑定成功");
        });
        s.on("user/my_info", r -> ok(pick(r.me(), "nickname", "sign", "head_pic")));
        s.on("my/get_user_info", r -> {
            JSONObject u = r.me();
            return ok(pick(u, "nickname", "username", "head_pic", "home_address", "sex")
                    .fluentPut("real_name", Db.realName(u)).fluentPut("school", db.school(g(u, "school_id"))));
        });
        s.on("user/get_user_info", r -> {
            JSONObject u = r.has("user_id") ? db.user(r.p("user_id")) : r.me();
            if (u == null) return no("用户不存在", new JSONArray());
            String id = u.getString("id");
            JSONObject base = db.pub(id).fluentPut("star", star(u)).fluentPut("emotions", g(u, "emotions")).fluentPut("lv", g(u, "lv"))
                    .fluentPut("xuanshang", count(db, id, "0")).fluentPut("ican", count(db, id, "1"));
            java.util.Map<String, Integer> tags = new java.util.LinkedHashMap<>();
            for (JSONObject c : db.where("ratings", c -> id.equals(c.getString("taker_id"))))
                for (String t : g(c, "tags").split(",")) if (!t.trim().isEmpty()) tags.merge(t.trim(), 1, Integer::sum);
            JSONArray rows = new JSONArray();
            if (tags.isEmpty()) rows.add(base.fluentPut("tags", "").fluentPut("count", "0"));
            tags.forEach((t, n) -> rows.add(new JSONObject(new java.util.LinkedHashMap<>(base)).fluentPut("tags", t).fluentPut("count", n.toString())));
            return ok(rows);
        });
        s.on("user/get_change_user_info", r -> {
            JSONObject u = r.me();
            JSONArray a = new JSONArray();
            a.add(pick(u, "emotions", "sex", "head_pic", "nickname", "birthday", "sign").fluentPut("age", age(g(u, "birthday")))
                    .fluentPut("sh_school", db.school(g(u, "school_id"))).fluentPut("star", star(u)).fluentPut("auth_real_name", Db.realName(u)));
            return ok(a);
        });
        s.on("user/change_my_all_user_info", r -> {
            JSONObject u = r.me();
            if (r.p.containsKey("head_pic") && !r.p.containsKey("nickname")) {
                if (!r.has("head_pic")) return no("头像上传失败", "");
                u.put("head_pic", r.p("head_pic"));
                return yes("头像已更新");
            }
            if (r.p.containsKey("nickname") && !r.has("nickname")) return no("昵称不能为空", "");
            for (String k : PROFILE) if (r.p.containsKey(k)) u.put(k, r.p(k));
            return yes("资料修改成功");
        });
        s.on("my/change_user_info", r -> {
            JSONObject u = r.me();
            for (String k : new String[]{"home_address", "head_pic", "nickname"}) if (r.has(k)) u.put(k, r.p(k));
            return yes("修改成功");
        });
        s.on("my/change_user_sex", r -> {
            JSONObject u = r.me();
            if (!r.p("sex").matches("[01]")) return no("性别不正确", "");
            if (g(u, "sex").matches("[01]")) return no("性别只能设置一次", "");
            u.put("sex", r.p("sex"));
            return yes("性别设置成功");
        });
    }

    /** Issues an SMS code; known = whether the phone must (true) or must not (false) be registered. */
    static JSONObject code(StubServer s, Req r, String purpose, boolean known) {
        String ph = r.p("phone");
        if (!ph.matches("1\\d{10}")) return no("手机号格式不正确", "");
        if ((s.db.one("users", "username", ph) != null) != known) return no(known ? "该手机号未注册" : "该手机号已注册", "");
        s.sms(purpose, ph);
        return yes("验证码已发送");
    }

    /** How many missions of that kind the user published. */
    static String count(Db db, String uid, String kind) {
        return String.valueOf(db.where("missions", m -> uid.equals(m.getString("user_id")) && kind.equals(m.getString("wanted_or_can"))).size());
    }
}
