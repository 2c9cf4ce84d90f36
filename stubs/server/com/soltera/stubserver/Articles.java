// Stand-in for the backend's her_say area: categories, banner, articles, comments with replies and
// @-replies, comment likes, reads, collecting articles, and the comment lists and counts of the Me tab.
package com.soltera.stubserver;

import static com.soltera.stubserver.Req.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Articles {
    static void reg(StubServer s) {
        Db db = s.db;
        s.on("her_say/get_her_say_type", r -> list(Places.rows(db.rows("her_types"), "type_name", "pic_v2", "id")));
        s.on("mall/her_say_head", r -> list(Places.rows(db.rows("her_heads"), "id", "link_url", "head", "pic")));
        s.on("her_say/her_say_v3", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject a : newest(db.where("articles", a -> (!r.has("type_id") || r.p("type_id").equals(a.getString("type_id")))
                    && (!r.has("keyword") || g(a, "head").contains(r.p("keyword")) || g(a, "content").contains(r.p("keyword")))), "add_date"))
                l.add(article(db, a, "id", "head", "pic", "content", "link_url", "type_id", "type", "add_date", "media_type", "tag", "sort", "read_times", "topic_enable"));
            return r.page(l);
        });
        s.on("her_say/enter_her_say", r -> {
            JSONObject a = db.get("articles", r.p("artical_id"));
            if (a == null) return no("文章不存在", "");
            addInt(a, "read_times", 1);
            return yes("");
        });
        s.on("her_say/get_her_say_comment", r -> {
            String uid = r.uid();
            List<JSONObject> l = new ArrayList<>();
            if (r.has("comment_id")) {
                JSONObject c = db.get("comments", r.p("comment_id"));
                if (c != null) l.add(comment(db, c, uid));
            } else {
                for (JSONObject c : newest(db.where("comments", c -> r.p("id").equals(c.getString("artical_id")) && "0".equals(c.getString("father_comment_id"))), "comment_time"))
                    l.add(comment(db, c, uid));
            }
            return list(l);
        });
        s.on("her_say/send_her_say_comment", r -> {
            String uid = r.uid();
            JSONObject a = db.get("articles", r.p("artical_id")), f = db.get("comments", r.p("father_comment_id"));
            if (a == null) return no("文章不存在", "");
            if (!r.has("comment")) return no("评论内容不能为空", "");
            if (r.has("father_comment_id") && f == null) return no("评论不存在", "");
            String notify = ",";
            if (f != null && !uid.equals(f.getString("user_id"))) notify += f.getString("user_id") + ",";
            if (r.has("at_user_id") && !uid.equals(r.p("at_user_id")) && !notify.contains("," + r.p("at_user_id") + ",")) notify += r.p("at_user_id") + ",";
            db.add("comments", o("artical_id", a.getString("id"), "user_id", uid, "father_comment_id", f == null ? "0" : f.getString("id"),
                    "comment", r.p("comment"), "comment_time", now(), "at_user_id", r.p("at_user_id"), "unread_by", notify));
            return yes("评论成功");
        });
        s.on("her_say/like_her_say_comment", r -> {
            String uid = r.uid();
            JSONObject c = db.get("comments", r.p("comment_id"));
            if (c == null) return no("评论不存在", "");
            if (!"0".equals(liked(db, c, uid))) return no("您已经赞过了", "");
            db.add("comment_likes", o("comment_id", c.getString("id"), "user_id", uid, "add_time", now()));
            return yes("点赞成功");
        });
        s.on("her_say/get_her_say_comment_and_like", r -> {
            JSONObject a = db.get("articles", r.p("artical_id"));
            if (a == null) return no("文章不存在", new JSONObject());
            JSONObject c = collect(db, r.uid(), a.getString("id"));
            return ok(o("comment_times", comments(db, a), "is_like", c == null ? "0" : c.getString("id")));
        });
        s.on("her_say/like_her_say", r -> {
            JSONObject a = db.get("articles", r.p("artical_id"));
            if (a == null) return no("文章不存在", "");
            if (collect(db, r.uid(), a.getString("id")) != null) return no("您已经收藏过了", "");
            db.add("collects", o("user_id", r.uid(), "artical_id", a.getString("id"), "add_date", now()));
            return yes("收藏成功");
        });
        s.on("her_say/delete_like_her_say", r -> {
            String uid = r.uid();
            List<String> ids = Arrays.asList(r.p("like_id").split(","));
            return db.rows("collects").removeIf(c -> uid.equals(c.getString("user_id"))
                    && (r.has("like_id") ? ids.contains(c.getString("id")) : r.p("artical_id").equals(c.getString("artical_id"))))
                    ? yes("已取消收藏") : no("收藏不存在", "");
        });
        s.on("her_say/like_her_say_list", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : newest(db.where("collects", c -> r.uid().equals(c.getString("user_id"))), "add_date")) {
                JSONObject a = db.get("articles", g(c, "artical_id"));
                if (a != null) l.add(article(db, a, "head", "pic", "content", "add_date").fluentPut("like_id", c.getString("id")));
            }
            return r.page(l);
        });
        s.on("her_say/get_her_say_comment_number", r -> {
            String uid = r.uid();
            return ok(o("my_comment", mine(db, uid).size(), "comment_me", toMe(db, uid).size(), "zan_me", zans(db, uid).size(), "comment_at_me", atMe(db, uid).size()));
        });
        s.on("her_say/my_comment", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : mine(db, r.uid())) {
                JSONObject f = db.get("comments", g(c, "father_comment_id"));
                l.add(notice(db, c).fluentPut("father_comment", quote(db, f)));
            }
            return r.page(l);
        });
        s.on("her_say/comment_me", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : toMe(db, r.uid()))
                l.add(notice(db, read(c, r.uid())).fluentPut("my_comment", quote(db, db.get("comments", g(c, "father_comment_id")))));
            return r.page(l);
        });
        s.on("her_say/comment_at_me", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : atMe(db, r.uid())) {
                JSONObject f = db.get("comments", g(c, "father_comment_id"));
                l.add(notice(db, read(c, r.uid())).fluentPut("father_comment", quote(db, f)));
            }
            return r.page(l);
        });
        s.on("her_say/zan_me", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject z : zans(db, r.uid())) {
                JSONObject c = db.get("comments", g(z, "comment_id")), p = db.pub(g(z, "user_id"));
                l.add(notice(db, c).fluentPut("comment_time", g(z, "add_time")).fluentPut("my_comment", quote(db, c))
                        .fluentPut("zan_me_user", p.get("head_pic") + "," + p.get("nickname")));
            }
            return r.page(l);
        });
    }

    static JSONObject article(Db db, JSONObject a, String... keys) {
        return pick(a, keys).fluentPut("comment_times", comments(db, a))
                .fluentPut("like_times", String.valueOf(db.where("collects", c -> a.getString("id").equals(c.getString("artical_id"))).size()));
    }

    static String comments(Db db, JSONObject a) {
        return String.valueOf(db.where("comments", c -> a.getString("id").equals(c.getString("artical_id"))).size());
    }

    static JSONObject collect(Db db, String uid, String aid) {
        List<JSONObject> l = db.where("collects", c -> uid.equals(c.getString("user_id")) && aid.equals(c.getString("artical_id")));
        return l.isEmpty() ? null : l.get(0);
    }

    /** The id of uid's like on the comment, or "0". */
    static String liked(Db db, JSONObject c, String uid) {
        List<JSONObject> l = db.where("comment_likes", x -> c.getString("id").equals(x.getString("comment_id")) && uid.equals(x.getString("user_id")));
        return l.isEmpty() ? "0" : l.get(0).getString("id");
    }

    static JSONObject comment(Db db, JSONObject c, String uid) {
        JSONObject p = db.pub(g(c, "user_id")), row = pick(c, "id", "father_comment_id", "comment_time", "comment", "user_id")
                .fluentPut("nickname", p.get("nickname")).fluentPut("head_pic", p.get("head_pic")).fluentPut("is_like", liked(db, c, uid))
                .fluentPut("like_times", String.valueOf(db.where("comment_likes", x -> c.getString("id").equals(x.getString("comment_id"))).size()));
        if ("0".equals(c.getString("father_comment_id"))) {
            JSONArray child = new JSONArray();
            for (JSONObject x : db.where("comments", x -> c.getString("id").equals(x.getString("father_comment_id")))) child.add(comment(db, x, uid));
            if (!child.isEmpty()) row.put("child", child);
        }
        return row;
    }

    /** The quoted line of a comment list: "author：text" (the screen colours up to the full-width colon), or "". */
    static String quote(Db db, JSONObject c) {
        return c == null ? "" : g(db.pub(g(c, "user_id")), "nickname") + "：" + g(c, "comment");
    }

    /** A comment with its author and its article's title, picture and text. */
    static JSONObject notice(Db db, JSONObject c) {
        JSONObject p = db.pub(g(c, "user_id")), a = db.get("articles", g(c, "artical_id"));
        if (a == null) a = new JSONObject();
        return pick(c, "comment_time", "comment", "father_comment_id").fluentPut("nickname", p.get("nickname")).fluentPut("head_pic", p.get("head_pic"))
                .fluentPut("pic", g(a, "pic")).fluentPut("head", g(a, "head")).fluentPut("content", g(a, "content"));
    }

    static JSONObject read(JSONObject c, String uid) {
        c.put("unread_by", g(c, "unread_by").replace("," + uid + ",", ","));
        return c;
    }

    static List<JSONObject> mine(Db db, String uid) {
        return newest(db.where("comments", c -> uid.equals(c.getString("user_id"))), "comment_time");
    }

    /** Replies by others in threads of uid's comments. */
    static List<JSONObject> toMe(Db db, String uid) {
        return newest(db.where("comments", c -> !uid.equals(c.getString("user_id"))
                && uid.equals(g(db.get("comments", g(c, "father_comment_id")), "user_id"))), "comment_time");
    }

    static List<JSONObject> atMe(Db db, String uid) {
        return newest(db.where("comments", c -> uid.equals(c.getString("at_user_id"))), "comment_time");
    }

    static List<JSONObject> zans(Db db, String uid) {
        return newest(db.where("comment_likes", x -> uid.equals(g(db.get("comments", g(x, "comment_id")), "user_id"))), "add_time");
    }
}
