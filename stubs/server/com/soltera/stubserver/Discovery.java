// Stand-in for the backend's discovery area: recording shares, game players (join/quit and the
// current list), game comments, and star-sign matching.
package com.soltera.stubserver;

import static com.soltera.stubserver.Req.*;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Discovery {
    static void reg(StubServer s) {
        Db db = s.db;
        s.on("discovery/share_success", r -> {
            db.add("shares", o("user_id", r.uid(), "activity", r.p("activity"), "add_time", now()));
            return yes("分享成功");
        });
        s.on("discovery/join_and_quit_game", r -> {
            String uid = r.uid(), game = r.p("game_id");
            db.rows("players").removeIf(p -> uid.equals(p.getString("user_id")) && game.equals(p.getString("game_id")));
            if ("join".equals(r.p("type"))) db.add("players", o("game_id", game, "user_id", uid, "since", now()));
            return yes("join".equals(r.p("type")) ? "已加入游戏" : "已退出游戏");
        });
        s.on("discovery/get_now_game_list", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject p : newest(db.where("players", p -> r.p("game_id").equals(p.getString("game_id"))), "since"))
                l.add(db.pub(g(p, "user_id")).fluentPut("time", mins(g(p, "since"))));
            return r.page(l);
        });
        s.on("discovery/get_game_comment", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : newest(db.where("game_comments", c -> r.p("game_id").equals(c.getString("game_id"))), "add_time")) {
                JSONObject p = db.pub(g(c, "user_id"));
                l.add(pick(c, "id", "add_time", "comment").fluentPut("head_pic", p.get("head_pic")).fluentPut("nickname", p.get("nickname")).fluentPut("sex", p.get("sex")));
            }
            return r.page(l);
        });
        s.on("discovery/push_game_comment", r -> {
            if (!r.has("comment")) return no("评论内容不能为空", "");
            db.add("game_comments", o("game_id", r.p("game_id"), "user_id", r.uid(), "comment", r.p("comment"), "add_time", now()));
            return yes("评论成功");
        });
        s.on("discovery/star_match", r -> {
            String mine = star(r.me()), uid = r.uid();
            if (mine.isEmpty()) return no("请先设置生日", new com.alibaba.fastjson.JSONArray());
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject u : db.rows("users"))
                if (!uid.equals(u.getString("id")) && !star(u).isEmpty() && element(star(u)) == element(mine) && l.size() < 4) l.add(db.pub(u.getString("id")));
            return list(l);
        });
    }

    /** Fire, earth, air or water: signs three apart in the zodiac share an element (the app writes 射手座 as 人马座). */
    static int element(String star) { return java.util.Arrays.asList(STARS).indexOf(star.replace("人马座", "射手座")) % 4; }
}
