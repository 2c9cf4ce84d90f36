// Stand-in for the backend's database: named tables of JSON rows plus settings, loaded from
// seed.json ("{base}" in it becomes the server's base URL) and changed by the API calls.
package com.soltera.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Db {
    final String base;
    final Map<String, List<JSONObject>> t = new LinkedHashMap<>();
    /** Seed entries that are not tables (lists of rows). */
    public final JSONObject cfg = new JSONObject();
    private int seq = 1000;

    Db(String seed, String base) {
        this.base = base;
        JSONObject s = JSON.parseObject(seed.replace("{base}", base), Feature.OrderedField);
        for (Map.Entry<String, Object> e : s.entrySet()) {
            Object v = e.getValue();
            if (v instanceof JSONArray && (((JSONArray) v).isEmpty() || ((JSONArray) v).get(0) instanceof JSONObject)) {
                List<JSONObject> l = new ArrayList<>();
                for (Object o : (JSONArray) v) l.add((JSONObject) o);
                t.put(e.getKey(), l);
            } else cfg.put(e.getKey(), v);
        }
    }

    public synchronized List<JSONObject> rows(String table) { return t.computeIfAbsent(table, k -> new ArrayList<>()); }

    public synchronized List<JSONObject> where(String table, Predicate<JSONObject> f) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : rows(table)) if (f.test(r)) l.add(r);
        return l;
    }

    public JSONObject one(String table, String field, String v) {
        List<JSONObject> l = where(table, r -> v != null && v.equals(r.getString(field)));
        return l.isEmpty() ? null : l.get(0);
    }

    public JSONObject get(String table, String id) { return one(table, "id", id); }

    public synchronized JSONObject add(String table, JSONObject r) {
        if (!r.containsKey("id")) r.put("id", id());
        rows(table).add(r);
        return r;
    }

    public synchronized String id() { return String.valueOf(++seq); }

    public JSONObject user(String id) { return get("users", id); }

    /** The fields of a user that lists show (empty texts for an unknown user). */
    JSONObject pub(String id) {
        JSONObject u = user(id);
        if (u == null) u = new JSONObject();
        return Req.o("id", Req.g(u, "id"), "user_id", Req.g(u, "id"), "nickname", Req.g(u, "nickname"),
                "head_pic", Req.g(u, "head_pic"), "sex", Req.g(u, "sex"), "age", Req.age(Req.g(u, "birthday")),
                "sign", Req.g(u, "sign"), "username", Req.g(u, "username"), "real_name", realName(u));
    }

    /** The verified real name, or "" until the verification is approved. */
    static String realName(JSONObject u) { return "pass".equals(u.getString("auth_state")) ? Req.g(u, "auth_real_name") : ""; }

    String school(String shId) {
        JSONObject s = one("schools", "sh_id", shId);
        return s == null ? "" : s.getString("sh_school");
    }
}
