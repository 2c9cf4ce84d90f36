// Stand-in for the backend's missions (bounty tasks) area: tags, my published and grabbed missions,
// confirming a mission done (which pays the worker), rating, deleting, grabbers, leaderboards.
// A reward ("0") is paid and confirmed by its publisher; an offer ("1") by the one who grabbed it.
package com.soltera.stubserver;

import static com.soltera.stubserver.Req.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Missions {
    static void reg(StubServer s) {
        Db db = s.db;
        s.on("mission/get_mission_tag", r -> list(Places.rows(db.rows("mission_tags"), "id", "text")));
        s.on("user/get_user_tags", r -> ok(db.cfg.getJSONArray("user_tags")));
        s.on("user/get_user_mission", r -> {
            String uid = r.uid();
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject m : mine(db, uid, r.p("wanted_or_can"))) {
                JSONObject c = db.pub(uid), t = db.pub(g(m, "taker_id"));
                l.add(pick(m, "id", "mission_describe", "pic_url", "address", "money", "mission_status", "viewtime", "background_color",
                        "text", "lat", "lng", "user_id").fluentPut("age", c.get("age")).fluentPut("nickname", c.get("nickname"))
                        .fluentPut("sex", c.get("sex")).fluentPut("head_pic", c.get("head_pic")).fluentPut("real_name", c.get("real_name"))
                        .fluentPut("grab_user_head_pic", t.get("head_pic")).fluentPut("grab_user_real_name", t.get("real_name"))
                        .fluentPut("time", mins(g(m, "creat_time"))).fluentPut("comment_user_head_pic", "null").fluentPut("comment_count", "0"));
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
            m.fluentPut("mission_status", "3").put("done_time", now());
            JSONObject w = db.user(worker(m));
            if (w != null) {
                addMoney(w, "money", m(g(m, "money")));
                trade(db, w.getString("id"), "任务收入", g(m, "mission_describe"), m(g(m, "money")));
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
