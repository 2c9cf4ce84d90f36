// Stand-in for the backend's request layer: one API call's parameters and token user, plus the
// answer shapes the app parses (status "true"/"false", msg, data, paging) and value helpers.
package com.soltera.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Req {
    static final String[][] ENDS = {{"end_url", "?imageView2/1/w/220/h/220/interlace/1"},
            {"big_endurl", "?imageView2/2/w/800/interlace/1"}, {"middle_endurl", "?imageView2/1/w/400/h/400/interlace/1"},
            {"small_endurl", "?imageView2/1/w/120/h/120/interlace/1"}, {"user_endurl", "?imageView2/1/w/100/h/100/interlace/1"}};
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int PAGE = 10;

    /** Ends a call with status "false" and this msg. */
    static class Fail extends RuntimeException {
        Fail(String m) { super(m); }
    }

    /** The token is unknown or logged out: a GET answers is_login "false" too. */
    static class LoggedOut extends Fail {
        LoggedOut() { super("登录已失效，请重新登录"); }
    }

    final StubServer s;
    final Db db;
    final Map<String, String> p;
    final byte[] body;
    /** The user of the token, or null. */
    final JSONObject u;

    Req(StubServer s, Map<String, String> p, byte[] body) {
        this.s = s;
        this.db = s.db;
        this.p = p;
        this.body = body;
        String id = s.tokens.get(p("token"));
        u = id == null ? null : db.user(id);
        if (u != null) u.put("last_active", now());
    }

    String p(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
    boolean has(String k) { return !p(k).isEmpty(); }
    int page() { try { return Integer.parseInt(p("page")); } catch (NumberFormatException e) { return 0; } }

    JSONObject me() {
        if (u == null) throw new LoggedOut();
        return u;
    }

    String uid() { return me().getString("id"); }

    /** One page (by the page param) of rows: "true" with rows, or "false" with [] when none. */
    JSONObject page(List<JSONObject> rows) {
        int from = page() * PAGE;
        return list(from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + PAGE)));
    }

    static JSONObject list(List<JSONObject> rows) {
        return rows.isEmpty() ? no("暂无数据", new JSONArray()) : ok(new JSONArray(new ArrayList<Object>(rows)));
    }

    static JSONObject ok(Object data) { return o("status", "true", "msg", "", "data", data); }
    static JSONObject no(String msg, Object data) { return o("status", "false", "msg", msg, "data", data); }
    static JSONObject yes(String msg) { return o("status", "true", "msg", msg, "data", ""); }

    /** An object from key, value pairs; a null value becomes "", numbers become texts. */
    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            j.put((String) kv[i], v == null ? "" : v instanceof Number ? v.toString() : v);
        }
        return j;
    }

    static String g(JSONObject r, String k) { String v = r == null ? null : r.getString(k); return v == null ? "" : v; }

    static JSONObject pick(JSONObject r, String... keys) {
        JSONObject j = new JSONObject(true);
        for (String k : keys) j.put(k, r.get(k) instanceof JSONArray ? r.get(k) : g(r, k));
        return j;
    }

    /** Sorts rows newest first by a date-time field (rows of the same second: the later stored first). */
    static List<JSONObject> newest(List<JSONObject> l, String key) {
        java.util.Collections.reverse(l);
        l.sort(Comparator.comparing((JSONObject r) -> g(r, key)).reversed());
        return l;
    }

    static String now() { return LocalDateTime.now().format(DT); }
    static String today() { return LocalDate.now().toString(); }

    static String mins(String dt) {
        try {
            return String.valueOf(Math.max(0, ChronoUnit.MINUTES.between(LocalDateTime.parse(dt, DT), LocalDateTime.now())));
        } catch (Exception e) {
            return "0";
        }
    }

    static LocalDate date(String ymd) {
        String[] a = ymd.trim().split("\\D+");
        return LocalDate.of(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
    }

    static String age(String birthday) {
        try {
            return String.valueOf(Period.between(date(birthday), LocalDate.now()).getYears());
        } catch (Exception e) {
            return "";
        }
    }

    static final String[] STARS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
    static final int[] STAR_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /** The stored star sign, else the one of the birthday. */
    static String star(JSONObject u) {
        if (!g(u, "star").isEmpty()) return g(u, "star");
        try {
            LocalDate d = date(g(u, "birthday"));
            int m = d.getMonthValue() - 1;
            return STARS[(d.getDayOfMonth() < STAR_START[m] ? m : m + 1) % 12];
        } catch (Exception e) {
            return "";
        }
    }

    static BigDecimal m(String v) {
        try { return new BigDecimal(v.trim()); } catch (Exception e) { return BigDecimal.ZERO; }
    }

    static String fm(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    /** Adds amount (negative to take) to a money field of a row. */
    static void addMoney(JSONObject r, String field, BigDecimal amount) { r.put(field, fm(m(g(r, field)).add(amount))); }

    /** Adds to an integer field of a row. */
    static void addInt(JSONObject r, String field, int n) { r.put(field, String.valueOf((int) m(g(r, field)).longValue() + n)); }

    /** Records a wallet line for the user (trade_type is the shown text). */
    static void trade(Db db, String uid, String type, String body, BigDecimal money) {
        db.add("trades", o("user_id", uid, "trade_type", type, "body", body, "creat_time", now(),
                "pay_money", (money.signum() > 0 ? "+" : "") + fm(money)));
    }
}
