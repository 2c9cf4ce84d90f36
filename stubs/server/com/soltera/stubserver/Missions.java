// Stand-in for the backend's missions (bounty tasks) area: tags, publishing, the home lists, the
// detail with likes and comments, grabbing, my published and grabbed missions, confirming a mission
// done (which moves its money from payer to worker), rating, deleting, grabbers, leaderboards.
// A reward ("0") is paid and confirmed by its publisher; an offer ("1") by the one who grabbed it.
// A multi-grab mission (seed field multi "1") collects grabbers and stays open.
package com.soltera.stubserver;

import static com.soltera.stubserver.Req.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class Missions {
    static void reg(StubServer s) {
        Db db = s.db;
        s.on("mission/get_mission_tag", r -> list(Places.rows(db.rows("mission_tags"), "id", "text")));
        s.on("mission/send", r -> {
            JSONObject tag = db.get("mission_tags", r.p("mission_tag"));
            if (tag == null || !r.has("mission_describe") || !r.has("address")) return no("请填写完整的任务信息", "");
            if (m(r.p("money")).signum() <= 0) return no("请填写正确的金额", "");
            if (!r.p("wanted_or_can").matches("[01]")) return no("参数错误", "");
            db.add("missions", o("user_id", r.uid(), "taker_id", "", "grab_ids", "", "wanted_or_can", r.p("wanted_or_can"),
                    "mission_describe", r.p("mission_describe"), "pic_url", "null", "address", r.p("address"), "money", fm(m(r.p("money"))),
                    "mission_status", "0", "creat_time", now(), "grab_time", "", "viewtime", "0", "background_color", "#FFDD00",
                    "text", g(tag, "text"), "lat", r.p("lat"), "lng", r.p("lng")));
            return yes("发布成功");
        });
        s.on("mission/get", r -> {
            JSONObject tag = db.get("mission_tags", r.p("filter"));
            String text = tag == null || "全部".equals(g(tag, "text")) ? null : g(tag, "text"), sort = r.p("sort");
            List<JSONObject> l = newest(db.where("missions", m -> r.p("wanted_or_can").equals(m.getString("wanted_or_can"))
                    && (text == null || text.equals(m.getString("text")))), "creat_time");
            if (sort.equals("0") || sort.isEmpty()) l.sort(Comparator.comparing((JSONObject m) -> !"0".equals(m.getString("mission_status"))));
            if (sort.equals("2")) l.sort((a, b) -> m(g(b, "money")).compareTo(m(g(a, "money"))));
            if (sort.equals("3")) l.sort(Comparator.comparingDouble(m -> far(m, r.p("lat"), r.p("lng"))));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : l) {
                JSONObject p = db.pub(g(m, "user_id"));
                out.add(pick(m, "id", "user_id", "mission_describe", "money", "mission_status", "creat_time", "address", "text")
                        .fluentPut("nickname", p.get("nickname")).fluentPut("head_pic", p.get("head_pic")).fluentPut("sex", p.get("sex")));
            }
            return r.page(out);
        });
        s.on("mission/get_detail_comment", r -> {
            JSONObject m = db.get("missions", r.p("mission_id"));
            if (m == null) return no("任务不存在", new JSONObject());
            addInt(m, "viewtime", 1);
            JSONArray cs = new JSONArray();
            for (JSONObject c : comments(db, m)) cs.add(o("nickname", db.pub(g(c, "user_id")).get("nickname"), "comment", g(c, "comment")));
            return ok(pick(m, "id", "user_id", "wanted_or_can", "mission_describe", "money", "address", "creat_time", "mission_status")
                    .fluentPut("nickname", db.pub(g(m, "user_id")).get("nickname")).fluentPut("pic_url", "null".equals(g(m, "pic_url")) ? "" : g(m, "pic_url"))
                    .fluentPut("like_count", String.valueOf(db.where("mission_likes", x -> m.getString("id").equals(x.getString("mission_id"))).size()))
                    .fluentPut("comment", cs));
        });
        s.on("mission/like", r -> {
            JSONObject m = db.get("missions", r.p("mission_id"));
            String uid = r.uid();
            if (m == null) return no("任务不存在", "");
            if (!db.where("mission_likes", x -> m.getString("id").equals(x.getString("mission_id")) && uid.equals(x.getString("user_id"))).isEmpty())
                return no("您已经赞过了", "");
            db.add("mission_likes", o("mission_id", m.getString("id"), "user_id", uid, "date_time", now(), "read", "0"));
            return yes("点赞成功");
        });
        s.on("mission/add_comment", r -> {
            JSONObject m = db.get("missions", r.p("mission_id"));
            if (m == null) return no("任务不存在", "");
            if (!r.has("comment")) return no("请输入评论内容", "");
            db.add("mission_comments", o("mission_id", m.getString("id"), "user_id", r.uid(), "comment", r.p("comment"), "add_time", now()));
            return yes("评论成功");
        });
        s.on("mission/grab_mission", r -> {
            JSONObject m = db.get("missions", r.p("mission_id"));
            String uid = r.uid();
            if (m == null) return no("任务不存在", "");
            if (uid.equals(m.getString("user_id"))) return no("不能抢自己发布的任务", "");
            if (!"0".equals(m.getString("mission_status"))) return no("该任务已被抢", "");
            if (grabbers(m).contains(uid)) return no("您已经抢过这个任务了", "");
            m.fluentPut("grab_ids", g(m, "grab_ids").isEmpty() ? uid : g(m, "grab_ids") + "," + uid).put("grab_time", now());
            if (!"1".equals(m.getString("multi"))) m.fluentPut("taker_id", uid).put("mission_status", "1");
            return yes("抢单成功");
        });
        s.on("user/get_user_tags", r -> ok(db.cfg.getJSONArray("user_tags")));
        s.on("user/get_user_mission", r -> {
            String uid = r.has("user_id") ? r.p("user_id") : r.uid();
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject m : mine(db, uid, r.p("wanted_or_can"))) {
                JSONObject c = db.pub(uid), t = db.pub(g(m, "taker_id"));
                l.add(pick(m, "id", "mission_describe", "pic_url", "address", "money", "mission_status", "viewtime", "background_color",
                        "text", "lat", "lng", "user_id").fluentPut("age", c.get("age")).fluentPut("nickname", c.get("nickname"))
                        .fluentPut("sex", c.get("sex")).fluentPut("head_pic", c.get("head_pic")).fluentPut("real_name", c.get("real_name"))
                        .fluentPut("grab_user_head_pic", t.get("head_pic")).fluentPut("grab_user_real_name", t.get("real_name"))
                        .fluentPut("time", mins(g(m, "creat_time"))).fluentPut("comment_user_head_pic", heads(db, m)).fluentPut("comment_count", String.valueOf(comments(db, m).size())));
            }
            return r.page(l);
        });
        s.on("user/my_creat_and_grab", r -> {
            String uid = r.uid();
            boolean grab = "grab".equals(r.p("mission"));
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject m : grab ? grabbed(db, uid, r.p("type")) : mine(db, uid, r.p("type")))
                l.add(row(db, m, grab ? g(m, "user_id") : g(m, "taker_id")));
            return r.page(l);
        });
        s.on("user/need_confirm_mission", r -> {
            String uid = r.uid();
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject m : newest(db.where("missions", m -> "1".equals(m.getString("mission_status")) && uid.equals(payer(m))), "creat_time"))
                l.add(row(db, m, worker(m)).fluentPut("wanted_or_can", g(m, "wanted_or_can")));
            return r.page(l);
        });
        s.on("user/confirm_mission_done", r -> {
            JSONObject m = db.get("missions", r.p("mission_id"));
            if (m == null || !r.uid().equals(payer(m))) return no("任务不存在", new JSONObject());
            if (!"1".equals(m.getString("mission_status"))) return no("该任务不能确认完成", new JSONObject());
            JSONObject w = db.user(worker(m)), me = r.me();
            BigDecimal money = m(g(m, "money"));
            if (m(g(me, "money")).compareTo(money) < 0) return no("余额不足，无法支付赏金", new JSONObject());
            m.fluentPut("mission_status", "3").put("done_time", now());
            addMoney(me, "money", money.negate());
            trade(db, r.uid(), "任务支出", g(m, "mission_describe"), money.negate());
            if (w != null) {
                addMoney(w, "money", money);
                trade(db, w.getString("id"), "任务收入", g(m, "mission_describe"), money);
            }
            return ok(o("money", g(m, "money"), "taker_user_id", worker(m), "comment_id", m.getString("id")));
        });
        s.on("user/update_mission_comment", r -> {
            JSONObject m = db.get("missions", r.p("mission_id"));
            String uid = r.uid();
            if (m == null || !uid.equals(payer(m)) || !"3".equals(m.getString("mission_status"))) return no("只能评价已完成的任务", "");
            if (!db.where("ratings", c -> m.getString("id").equals(c.getString("mission_id")) && uid.equals(c.getString("user_id"))).isEmpty())
                return no("您已评价过了", "");
            db.add("ratings", o("mission_id", m.getString("id"), "user_id", uid, "taker_id", worker(m), "star", r.p("star"),
                    "comment", r.p("comment"), "tags", r.p("comment_tags"), "add_time", now()));
            return yes("评价成功");
        });
        s.on("user/delete_mission", r -> {
            JSONObject m = db.get("missions", r.p("mission_id"));
            String uid = r.uid();
            if ("creat".equals(r.p("type")) && m != null && uid.equals(m.getString("user_id"))) {
                db.rows("missions").remove(m);
                return yes("删除成功");
            }
            if ("grab".equals(r.p("type")) && m != null && grabbers(m).contains(uid)) {
                if (!"3".equals(m.getString("mission_status"))) return no("只能删除已完成的任务", "");
                m.put("grab_hidden", g(m, "grab_hidden") + "," + uid);
                return yes("删除成功");
            }
            return no("任务不存在", "");
        });
        s.on("mission/get_multi_grab_user", r -> {
            JSONObject m = db.get("missions", r.p("mission_id"));
            List<JSONObject> l = new ArrayList<>();
            if (m != null) for (String id : grabbers(m)) l.add(db.pub(id).fluentPut("add_time", g(m, "grab_time")));
            return list(l);
        });
        s.on("discovery/most_list", r -> {
            boolean grab = "most_grab".equals(r.p("type"));
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject u : db.rows("users")) {
                String id = u.getString("id");
                int n = db.where("missions", m -> grab ? grabbers(m).contains(id) : id.equals(m.getString("user_id"))).size();
                if (n > 0) l.add(db.pub(id).fluentPut("mission_count", String.valueOf(n)));
            }
            l.sort((a, b) -> Integer.parseInt(b.getString("mission_count")) - Integer.parseInt(a.getString("mission_count")));
            return list(l);
        });
    }

    static List<JSONObject> comments(Db db, JSONObject m) { return db.where("mission_comments", c -> m.getString("id").equals(c.getString("mission_id"))); }

    /** The commenters' avatars joined by commas, or "null" when there is no comment. */
    static String heads(Db db, JSONObject m) {
        List<String> l = new ArrayList<>();
        for (JSONObject c : comments(db, m)) l.add(g(db.pub(g(c, "user_id")), "head_pic"));
        return l.isEmpty() ? "null" : String.join(",", l);
    }

    /** Squared distance in degrees from the given point (missions without a place last). */
    static double far(JSONObject m, String lat, String lng) {
        try {
            double a = Double.parseDouble(g(m, "lat")) - Double.parseDouble(lat), b = Double.parseDouble(g(m, "lng")) - Double.parseDouble(lng);
            return a * a + b * b;
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    static List<String> grabbers(JSONObject m) { return Arrays.asList(g(m, "grab_ids").split(",")); }
    static String worker(JSONObject m) { return "0".equals(m.getString("wanted_or_can")) ? g(m, "taker_id") : g(m, "user_id"); }
    static String payer(JSONObject m) { return "0".equals(m.getString("wanted_or_can")) ? g(m, "user_id") : g(m, "taker_id"); }

    static List<JSONObject> mine(Db db, String uid, String kind) {
        return newest(db.where("missions", m -> uid.equals(m.getString("user_id")) && kind.equals(m.getString("wanted_or_can"))), "creat_time");
    }

    static List<JSONObject> grabbed(Db db, String uid, String kind) {
        return newest(db.where("missions", m -> grabbers(m).contains(uid) && kind.equals(m.getString("wanted_or_can"))
                && !Arrays.asList(g(m, "grab_hidden").split(",")).contains(uid)), "creat_time");
    }

    /** A mission row with the other party's name, avatar and phone. */
    static JSONObject row(Db db, JSONObject m, String other) {
        JSONObject p = db.pub(other);
        return pick(m, "id", "mission_describe", "creat_time", "mission_status", "money").fluentPut("user_id", other)
                .fluentPut("nickname", p.get("nickname")).fluentPut("head_pic", p.get("head_pic")).fluentPut("username", p.get("username"));
    }
}
