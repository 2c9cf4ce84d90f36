// Stand-in for the backend's schools and towns area: schools, departments, majors, provinces and
// cities, the user's hometown and fellow townsmen.
package com.soltera.stubserver;

import static com.soltera.stubserver.Req.*;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Places {
    static void reg(StubServer s) {
        Db db = s.db;
        s.on("index/get_school", r -> list(rows(db.rows("schools"), "sh_id", "sh_school")));
        s.on("my/get_department", r -> list(rows(db.where("departments", d -> school(r).equals(d.getString("school_id"))), "id", "department")));
        s.on("my/get_major", r -> list(rows(db.where("majors", d -> school(r).equals(d.getString("school_id"))), "id", "major")));
        s.on("discovery/get_place", r -> r.has("province_id")
                ? list(rows(db.where("cities", c -> r.p("province_id").equals(c.getString("province_id"))), "ci_id", "ci_city"))
                : list(rows(db.rows("provinces"), "pr_id", "pr_province")));
        s.on("discovery/set_my_homeland", r -> {
            JSONObject c = db.one("cities", "ci_id", r.p("city_id"));
            if (c == null || !r.p("province_id").equals(c.getString("province_id"))) return no("请选择省份和城市", "");
            r.me().fluentPut("province_id", r.p("province_id")).put("city_id", r.p("city_id"));
            return yes("家乡设置成功");
        });
        s.on("discovery/get_my_homeland_user", r -> {
            JSONObject u = r.me();
            String city = g(u, "city_id"), uid = r.uid();
            JSONObject c = db.one("cities", "ci_id", city);
            if (c == null) return no("请先设置家乡", new com.alibaba.fastjson.JSONArray());
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject o : db.where("users", x -> city.equals(x.getString("city_id")) && !uid.equals(x.getString("id"))))
                l.add(db.pub(o.getString("id")).fluentPut("last_time", mins(g(o, "last_active"))));
            JSONObject res = r.page(l);
            if (r.page() > 0) return res;
            JSONObject pr = db.one("provinces", "pr_id", g(c, "province_id"));
            return res.fluentPut("status", "true").fluentPut("nickname", g(u, "nickname")).fluentPut("head_pic", g(u, "head_pic"))
                    .fluentPut("address", (pr == null ? "" : g(pr, "pr_province") + " ") + g(c, "ci_city")).fluentPut("homeland_count", String.valueOf(l.size()));
        });
    }

    static String school(Req r) { return r.has("school_id") ? r.p("school_id") : g(r.me(), "school_id"); }

    static List<JSONObject> rows(List<JSONObject> l, String... keys) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : l) out.add(pick(o, keys));
        return out;
    }
}
