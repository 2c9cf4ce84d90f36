// Stand-in for the backend's messages area: unread counts, private chat (conversations, history,
// sending text and pictures, deleting, blacklist), likes on my missions and system messages.
package com.soltera.stubserver;

import static com.soltera.stubserver.Req.*;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Messages {
    static void reg(StubServer s) {
        Db db = s.db;
        s.on("msg/get_is_have_new_msg", r -> {
            String uid = r.uid();
            return ok(o("sixin", db.where("msgs", x -> uid.equals(x.getString("to")) && "0".equals(x.getString("read")) && !gone(x, uid)).size(),
                    "zanwo", likes(db, uid).stream().filter(x -> "0".equals(x.getString("read"))).count(),
                    "pinglun", db.where("comments", c -> g(c, "unread_by").contains("," + uid + ",")).size(),
                    "xitong", db.where("sysmsgs", x -> uid.equals(x.getString("user_id")) && "0".equals(x.getString("read"))).size()));
        });
        s.on("msg/get_private_msg", r -> {
            String uid = r.uid(), he = r.p("chat_with_user_id");
            if (r.p.containsKey("chat_with_user_id")) {
                List<JSONObject> all = chat(db, uid, he), l = new ArrayList<>();
                String heHead = g(db.pub(he), "head_pic"), myHead = g(r.me(), "head_pic");
                for (JSONObject x : all) {
                    if (uid.equals(x.getString("to"))) x.put("read", "1");
                    l.add(pick(x, "type", "content", "send_time").fluentPut("msg_from", uid.equals(x.getString("from")) ? "me" : "he")
                            .fluentPut("he_head_pic", heHead).fluentPut("my_head_pic", myHead));
                }
                int to = all.size() - r.page() * PAGE;
                return list(to <= 0 ? new ArrayList<>() : l.subList(Math.max(0, to - PAGE), to));
            }
            Map<String, JSONObject> last = new LinkedHashMap<>();
            for (JSONObject x : db.where("msgs", x -> (uid.equals(x.getString("from")) || uid.equals(x.getString("to"))) && !gone(x, uid)))
                last.put(uid.equals(x.getString("from")) ? x.getString("to") : x.getString("from"), x);
            List<JSONObject> l = new ArrayList<>();
            last.forEach((k, x) -> l.add(pick(x, "id", "type", "content", "send_time").fluentPut("chat_with_user_id", k)
                    .fluentPut("nickname", db.pub(k).get("nickname")).fluentPut("age", db.pub(k).get("age"))
                    .fluentPut("head_pic", db.pub(k).get("head_pic")).fluentPut("sex", db.pub(k).get("sex"))));
            l.sort((a, b) -> Long.compare(Long.parseLong(b.getString("id")), Long.parseLong(a.getString("id")))); // latest message first
            return list(l);
        });
        s.on("msg/send_msg_to", r -> {
            String uid = r.uid(), to = r.p("user_id");
            if (db.user(to) == null || uid.equals(to)) return no("用户不存在", "");
            if (db.one("blacklist", "key", to + ">" + uid) != null) return no("对方已将你加入黑名单，无法发送消息", "");
            if (!r.has("content")) return no("消息不能为空", "");
            boolean pic = !"0".equals(r.p("type"));
            for (String c : pic ? r.p("content").split(",") : new String[]{r.p("content")})
                if (!c.trim().isEmpty())
                    db.add("msgs", o("from", uid, "to", to, "type", pic ? "1" : "0", "content", c.trim(), "send_time", now(), "read", "0", "del", ","));
            return yes("发送成功");
        });
        s.on("msg/del_preivte_msg", r -> {
            String uid = r.uid();
            List<JSONObject> l = chat(db, uid, r.p("chat_with_user_id"));
            for (JSONObject x : l) x.put("del", g(x, "del") + uid + ",");
            return l.isEmpty() ? no("会话不存在", "") : yes("已删除");
        });
        s.on("msg/add_to_black_list", r -> {
            String key = r.uid() + ">" + r.p("user_id");
            if (db.user(r.p("user_id")) == null) return no("用户不存在", "");
            if (db.one("blacklist", "key", key) != null) return no("已在黑名单中", "");
            db.add("blacklist", o("key", key, "user_id", r.uid(), "black_id", r.p("user_id"), "add_time", now()));
            return yes("已加入黑名单");
        });
        s.on("msg/like_me_msg", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : newest(likes(db, r.uid()), "date_time")) {
                JSONObject m = db.get("missions", g(x, "mission_id")), p = db.pub(g(x, "user_id"));
                l.add(pick(x, "date_time", "mission_id").fluentPut("like_id", x.getString("id")).fluentPut("click_user_id", p.get("id"))
                        .fluentPut("nickname", p.get("nickname")).fluentPut("head_pic", p.get("head_pic"))
                        .fluentPut("my_nickname", g(r.me(), "nickname")).fluentPut("my_comment", m == null ? "" : g(m, "mission_describe")));
                x.put("read", "1");
            }
            return list(l);
        });
        s.on("msg/del_like_me_msg", r -> {
            List<JSONObject> l = likes(db, r.uid());
            return db.rows("mission_likes").removeIf(x -> l.contains(x) && r.p("like_id").equals(x.getString("id"))) ? yes("已删除") : no("消息不存在", "");
        });
        s.on("msg/get_system_msg", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : newest(db.where("sysmsgs", x -> r.uid().equals(x.getString("user_id"))), "send_time")) {
                l.add(pick(x, "id", "head", "content", "send_user_id", "send_time", "type").fluentPut("is_new", "0".equals(x.getString("read")) ? "1" : "0"));
                x.put("read", "1");
            }
            return list(l);
        });
        s.on("msg/del_system_msg", r -> db.rows("sysmsgs").removeIf(x -> r.uid().equals(x.getString("user_id")) && r.p("id").equals(x.getString("id")))
                ? yes("已删除") : no("消息不存在", ""));
    }

    static boolean gone(JSONObject x, String uid) { return g(x, "del").contains("," + uid + ","); }

    /** The messages between two users that uid has not deleted, oldest first (as stored). */
    static List<JSONObject> chat(Db db, String uid, String he) {
        List<JSONObject> l = db.where("msgs", x -> !gone(x, uid) && (uid.equals(x.getString("from")) && he.equals(x.getString("to"))
                || he.equals(x.getString("from")) && uid.equals(x.getString("to"))));
        return l;
    }

    /** Likes on the user's missions. */
    static List<JSONObject> likes(Db db, String uid) {
        return db.where("mission_likes", x -> {
            JSONObject m = db.get("missions", g(x, "mission_id"));
            return m != null && uid.equals(m.getString("user_id"));
        });
    }
}
