// Stand-in for the backend's shop area: categories, goods lists and search, goods detail with its
// specs and reviews, the cart, orders (check-out, balance payment, shipping by the merchant after
// SHIP_AFTER seconds, receipt, review, cancel/delete, after-sale, express), addresses, coupons and
// favourite goods.
package com.soltera.stubserver;

import static com.soltera.stubserver.Req.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class Shop {
    /** The merchant ships a paid order this many seconds after payment. */
    static final long SHIP_AFTER = 60;
    static final String[] GOODS = {"id", "pic", "goods_describe", "buy_count", "price", "old_price", "comment_times", "head"};

    static void reg(StubServer s) {
        Db db = s.db;
        s.on("mall_v3/get_index_sort", r -> r.has("first_id")
                ? list(Places.rows(db.where("sorts2", c -> r.p("first_id").equals(c.getString("first_id"))), "id", "first", "second", "pic", "tag", "assort", "type"))
                : list(Places.rows(db.rows("sorts"), "id", "first", "assort")));
        s.on("mall_v3/get_cart_count", r -> {
            int n = 0;
            for (JSONObject c : db.where("cart", c -> r.uid().equals(c.getString("user_id")))) n += Integer.parseInt(g(c, "number"));
            return ok(String.valueOf(n));
        });
        s.on("mall_v3/mall_goods", r -> {
            JSONObject sec = db.get("sorts2", r.p("second_id"));
            boolean all = sec != null && "1".equals(sec.getString("type"));
            String kw = r.p("keyword");
            List<String> words = java.util.Arrays.asList(r.p("fliter").split("[,，\\s]+"));
            List<JSONObject> l = db.where("goods", x -> !x.containsKey("spec_of") && (!r.has("first_id") || r.p("first_id").equals(x.getString("first_id")))
                    && (!r.has("second_id") || all || r.p("second_id").equals(x.getString("second_id")))
                    && (kw.isEmpty() || g(x, "goods_describe").contains(kw) || g(x, "head").contains(kw))
                    && (!r.has("type") || r.p("type").equals(x.getString("type_name"))) && (!r.has("area") || r.p("area").equals(x.getString("area")))
                    && db.rows("filters").stream().allMatch(f -> chosen(f, words).isEmpty()
                        || chosen(f, words).stream().anyMatch(w -> java.util.Arrays.asList(g(x, "tags").split(",")).contains(w))));
            Comparator<JSONObject> by = Comparator.comparing(x -> Integer.parseInt(x.getString("id")));
            switch (r.p("order")) {
                case "1": by = Comparator.comparing((JSONObject x) -> m(g(x, "buy_count"))).reversed(); break;
                case "2": by = Comparator.comparing(x -> m(g(x, "price"))); break;
                case "3": by = Comparator.comparing((JSONObject x) -> m(g(x, "price"))).reversed(); break;
                case "4": by = Comparator.comparing((JSONObject x) -> m(g(x, "comment_times"))).reversed(); break;
                case "5": by = by.reversed(); break;
            }
            l.sort(by);
            Set<String> types = new LinkedHashSet<>(), areas = new LinkedHashSet<>();
            for (JSONObject x : db.rows("goods")) { types.add(g(x, "type_name")); areas.add(g(x, "area")); }
            JSONArray ta = new JSONArray(), aa = new JSONArray();
            for (String t : types) ta.add(o("type_name", t));
            for (String a : areas) aa.add(o("head", a));
            return r.page(Places.rows(l, GOODS)).fluentPut("fliter", new JSONArray(new ArrayList<Object>(db.rows("filters")))).fluentPut("type", ta).fluentPut("area", aa);
        });
        s.on("mall_v3/word_search", r -> {
            Set<String> d = new LinkedHashSet<>();
            for (JSONObject x : db.rows("goods")) if (r.has("keyword") && g(x, "goods_describe").contains(r.p("keyword"))) d.add(g(x, "goods_describe"));
            List<JSONObject> l = new ArrayList<>();
            for (String t : d) l.add(o("goods_describe", t));
            return list(l);
        });
        s.on("mall_v3/hot_search", r -> r.page(db.rows("hot")));
        s.on("mall_v3/mall_goods_detail", r -> {
            JSONObject gd = main(db, r.p("goods_id"));
            if (gd == null) return no("商品不存在", new JSONObject());
            JSONArray values = new JSONArray();
            for (JSONObject x : family(db, gd)) values.add(g(x, "goods_format"));
            JSONArray format = new JSONArray();
            if (!values.contains("")) format.add(o("name", "规格", "value", values));
            return ok(pick(gd, "id", "pic", "goods_describe", "price", "old_price", "buy_count", "comment_times", "head", "notify").fluentPut("format", format));
        });
        s.on("mall_v3/choose_goods_detail_format", r -> {
            JSONObject gd = main(db, r.p("goods_id"));
            for (JSONObject x : gd == null ? new ArrayList<JSONObject>() : family(db, gd))
                if (g(x, "goods_format").equals(r.p("goods_format"))) return ok(pick(x, "id", "price", "goods_format"));
            return no("该规格暂时无货", new JSONObject());
        });
        s.on("mall_v3/mall_goods_comment", r -> {
            JSONObject gd = main(db, r.p("goods_id"));
            List<String> ids = new ArrayList<>();
            if (gd != null) for (JSONObject x : family(db, gd)) ids.add(x.getString("id"));
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject j : newest(db.where("judges", j -> ids.contains(j.getString("goods_id"))), "add_time"))
                l.add(pick(j, "comment", "judge", "goods_format", "pic", "add_time").fluentPut("nickname", db.pub(j.getString("user_id")).get("nickname")));
            return r.page(l);
        });
        s.on("mall_v3/favorite_mall_goods", r -> {
            JSONObject gd = main(db, r.p("goods_id"));
            String uid = r.uid();
            if (gd == null) return no("商品不存在", "");
            if (!db.where("favorites", f -> uid.equals(f.getString("user_id")) && gd.getString("id").equals(f.getString("goods_id"))).isEmpty())
                return no("已经收藏过了", "");
            db.add("favorites", o("user_id", uid, "goods_id", gd.getString("id"), "add_time", now()));
            return yes("收藏成功");
        });
        s.on("mall_v3/add_to_cart", r -> {
            JSONObject gd = db.get("goods", r.p("goods_id"));
            int n = (int) m(r.p("number")).longValue();
            String uid = r.uid();
            if (gd == null || n < 1) return no("商品不存在", "");
            List<JSONObject> in = db.where("cart", c -> uid.equals(c.getString("user_id")) && gd.getString("id").equals(c.getString("goods_id")));
            if (in.isEmpty()) db.add("cart", o("user_id", uid, "goods_id", gd.getString("id"), "number", String.valueOf(n)));
            else addInt(in.get(0), "number", n);
            return yes("已加入购物车");
        });
        s.on("mall_v3/get_cart", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : db.where("cart", c -> r.uid().equals(c.getString("user_id")))) {
                JSONObject gd = db.get("goods", c.getString("goods_id"));
                if (gd != null) l.add(pick(gd, "pic", "goods_describe", "goods_format", "price").fluentPut("goods_id", gd.getString("id"))
                        .fluentPut("id", c.getString("id")).fluentPut("number", g(c, "number")));
            }
            return list(l);
        });
        s.on("mall_v3/delete_cart_goods", r -> {
            List<String> ids = java.util.Arrays.asList(r.p("id").split(","));
            String uid = r.uid();
            return db.rows("cart").removeIf(c -> uid.equals(c.getString("user_id")) && ids.contains(c.getString("id"))) ? yes("已删除") : no("商品不在购物车中", "");
        });
        s.on("mall_v3/my_order", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject o : orders(db, r.uid(), r.p("status"))) l.add(orderRow(db, o));
            return r.page(l);
        });
        s.on("mall_v3/my_order_count", r -> {
            String[] k = {"wait_pay", "wait_send", "wait_check", "wait_judge", "wait_service"};
            JSONObject d = new JSONObject(true);
            for (int i = 0; i < 5; i++) d.put(k[i], String.valueOf(orders(db, r.uid(), String.valueOf(i)).size()));
            return ok(d);
        });
        s.on("mall_v3/creat_order", r -> {
            JSONObject u = r.me();
            String[] ids = r.p("goods_id").split(","), ns = r.p("number").split(",");
            JSONArray items = new JSONArray();
            BigDecimal total = BigDecimal.ZERO;
            int count = 0;
            for (int i = 0; i < ids.length; i++) {
                JSONObject gd = db.get("goods", ids[i].trim());
                int n = i < ns.length ? (int) m(ns[i]).longValue() : 0;
                if (gd == null || n < 1) return no("商品不存在", new JSONObject());
                items.add(o("goods_id", gd.getString("id"), "goods_format", g(gd, "goods_format"), "number", String.valueOf(n), "price", g(gd, "price")));
                total = total.add(m(g(gd, "price")).multiply(BigDecimal.valueOf(n)));
                count += n;
            }
            String id = db.id();
            JSONObject o = db.add("orders", o("id", id, "order_id", "SO" + today().replace("-", "") + id, "pay_id", "", "user_id", r.uid(),
                    "goods", items, "sum_price", fm(total), "delivery_fee", "0.00",
                    "pay_status", "0", "status", "0", "send_date", LocalDate.now().plusDays(3).toString(), "add_time", now(), "service", "0"));
            BigDecimal sum = m(g(o, "sum_price"));
            List<JSONObject> cs = coupons(db, r.uid()), usable = new ArrayList<>();
            for (JSONObject c : cs) if (m(g(c, "full")).compareTo(sum) <= 0) usable.add(o("id", c.getString("id"), "cut", g(c, "cut")));
            BigDecimal coinMoney = m(g(u, "coin")).divide(BigDecimal.valueOf(100)).min(sum);
            return ok(o("goods", goods(db, o, true), "sum_price", g(o, "sum_price"), "order_id", g(o, "order_id"), "delivery_fee", "0.00",
                    "count_goods", String.valueOf(count), "send_date", g(o, "send_date"), "coin_balance", g(u, "coin"), "can_min_money", fm(coinMoney),
                    "cut_text", "满减优惠", "cut_money", "0.00", "all_coupon", String.valueOf(cs.size()),
                    "can_use_coupon", usable.isEmpty() ? "暂无可用优惠券" : new JSONArray(new ArrayList<Object>(usable))));
        });
        s.on("mall_v3/submit_order", r -> {
            JSONObject o = order(db, r, "order_id", r.p("order_id")), u = r.me();
            if (o == null || !"0".equals(o.getString("pay_status"))) return no("订单不存在或已支付", "");
            JSONObject a = db.get("addresses", r.p("address_id"));
            if (a == null || !r.uid().equals(a.getString("user_id"))) return no("请选择收货地址", "");
            undo(db, u, o);
            BigDecimal goodsSum = BigDecimal.ZERO, cut = BigDecimal.ZERO, coinMoney = BigDecimal.ZERO;
            for (Object i : o.getJSONArray("goods"))
                goodsSum = goodsSum.add(m(((JSONObject) i).getString("price")).multiply(m(((JSONObject) i).getString("number"))));
            BigDecimal due = goodsSum.add(m(g(o, "delivery_fee")));
            JSONArray cuts = new JSONArray();
            if (r.has("coupon_id")) {
                JSONObject c = db.get("coupons", r.p("coupon_id"));
                if (c == null || !coupons(db, r.uid()).contains(c) || m(g(c, "full")).compareTo(goodsSum) > 0) return no("优惠券不可用", "");
                cut = m(g(c, "cut")).min(due);
                c.put("used", "1");
                o.put("coupon_id", c.getString("id"));
                cuts.add(o("name", "优惠券", "value", "-" + fm(cut)));
            }
            int coins = 0;
            if ("1".equals(r.p("use_coin"))) {
                coins = (int) Math.min(Long.parseLong(g(u, "coin")), due.subtract(cut).multiply(BigDecimal.valueOf(100)).longValue());
                coinMoney = BigDecimal.valueOf(coins, 2);
                addInt(u, "coin", -coins);
                cuts.add(o("name", "金币抵扣", "value", "-" + fm(coinMoney)));
            }
            cuts.add(o("name", "运费", "value", "+" + g(o, "delivery_fee")));
            o.fluentPut("coins_used", String.valueOf(coins)).fluentPut("cuts", cuts).fluentPut("comment", r.p("comment"))
                    .fluentPut("address_id", a.getString("id")).fluentPut("name", g(a, "name")).fluentPut("phone", g(a, "phone"))
                    .fluentPut("address", g(a, "address")).fluentPut("sum_price", fm(due.subtract(cut).subtract(coinMoney)))
                    .put("pay_id", "P" + o.getString("id"));
            List<String> bought = new ArrayList<>();
            for (Object i : o.getJSONArray("goods")) bought.add(((JSONObject) i).getString("goods_id"));
            db.rows("cart").removeIf(c -> u.getString("id").equals(c.getString("user_id")) && bought.contains(c.getString("goods_id")));
            return ok(o.getString("pay_id"));
        });
        s.on("mall_v3/order_detail", r -> {
            JSONObject o = order(db, r, "order_id", r.p("order_id"));
            if (o == null) return no("订单不存在", new JSONObject());
            return ok(pick(o, "name", "phone", "address", "pay_id", "sum_price").fluentPut("goods", goods(db, o, false))
                    .fluentPut("cut_money_info", o.containsKey("cuts") ? o.get("cuts") : new JSONArray()));
        });
        s.on("mall_v3/balance_pay", r -> {
            JSONObject o = order(db, r, "pay_id", r.p("pay_id")), u = r.me();
            if (o == null || r.p("pay_id").isEmpty()) return no("订单不存在", "");
            if (!"0".equals(o.getString("pay_status"))) return no("订单已支付", "");
            Wallet.payPassword(u, r.p("pay_password"));
            BigDecimal sum = m(g(o, "sum_price"));
            if (m(g(u, "money")).compareTo(sum) < 0) return no("余额不足", "");
            addMoney(u, "money", sum.negate());
            trade(db, r.uid(), "消费", "商城订单 " + g(o, "order_id"), sum.negate());
            o.fluentPut("pay_status", "1").fluentPut("status", "0").put("pay_time", now());
            return yes("支付成功");
        });
        s.on("mall_v3/confirm_order", r -> {
            JSONObject o = order(db, r, "order_id", r.p("order_id"));
            if (o == null || !"1".equals(o.getString("pay_status")) || !"1".equals(o.getString("status"))) return no("该订单不能确认收货", "");
            o.put("status", "2");
            o.getJSONObject("express").getJSONArray("traces").add(o("AcceptTime", now(), "AcceptStation", "快件已签收，签收人: " + g(o, "name")));
            return yes("已确认收货");
        });
        s.on("mall_v2/delete_order", r -> {
            JSONObject o = order(db, r, "order_id", r.p("order_id"));
            boolean unpaid = o != null && "0".equals(o.getString("pay_status"));
            if (o == null || ("0".equals(r.p("type")) ? !unpaid : unpaid || !g(o, "status").matches("[23]")))
                return no("该订单不能" + ("0".equals(r.p("type")) ? "取消" : "删除"), "");
            if (unpaid) undo(db, r.me(), o);
            db.rows("orders").remove(o);
            return yes("0".equals(r.p("type")) ? "订单已取消" : "订单已删除");
        });
        s.on("mall_v3/get_judge_info", r -> {
            JSONObject o = order(db, r, "order_id", r.p("order_id"));
            List<JSONObject> l = new ArrayList<>();
            if (o != null) for (Object i : goods(db, o, false)) l.add(((JSONObject) i).fluentPut("order_id", g(o, "order_id")));
            return list(l);
        });
        s.on("mall_v3/judge_order", r -> {
            JSONObject o = order(db, r, "order_id", r.p("order_id"));
            if (o == null || !"1".equals(o.getString("pay_status")) || !"2".equals(o.getString("status"))) return no("该订单不能评价", "");
            String[] ids = r.p("goods_id").split(","), judge = r.p("judge").split(","), com = r.p("comment").split("\\|\\|", -1),
                    fmt = r.p("goods_format").split("\\|\\|", -1), pics = r.p("pic").split("\\|", -1);
            for (int i = 0; i < ids.length; i++) {
                db.add("judges", o("order_id", g(o, "order_id"), "goods_id", ids[i], "user_id", r.uid(), "judge", i < judge.length ? judge[i] : "0",
                        "comment", i < com.length ? com[i] : "", "goods_format", i < fmt.length ? fmt[i] : "", "pic", i < pics.length ? pics[i] : "", "add_time", now()));
                JSONObject gd = db.get("goods", ids[i]);
                if (gd != null) addInt(gd, "comment_times", 1);
            }
            o.put("status", "3");
            return yes("评价成功");
        });
        s.on("mall_v3/dx_mall_user_service", r -> {
            JSONObject o = order(db, r, "id", r.p("mall_order_id"));
            if (o == null || !orders(db, r.uid(), "4").contains(o)) return no("该订单不能申请售后", "");
            if (!r.has("content")) return no("请填写售后原因", "");
            if ("1".equals(o.getString("service"))) return no("已提交过售后申请", "");
            db.add("services", o("order_id", o.getString("id"), "user_id", r.uid(), "content", r.p("content"), "add_time", now()));
            o.put("service", "1");
            return yes("售后申请已提交，客服会尽快联系您");
        });
        s.on("mall_v2/get_express_info", r -> {
            JSONObject o = order(db, r, "order_id", r.p("order_id"));
            if (o == null || !o.containsKey("express")) return no("暂无物流信息", new JSONObject());
            JSONObject e = o.getJSONObject("express");
            int n = 0;
            for (Object i : o.getJSONArray("goods")) n += Integer.parseInt(((JSONObject) i).getString("number"));
            List<JSONObject> traces = newest(e.getJSONArray("traces").toJavaList(JSONObject.class), "AcceptTime");
            return ok(pick(e, "delivery_company", "express_number").fluentPut("traces", traces).fluentPut("pic", goods(db, o, false).getJSONObject(0).get("pic")).fluentPut("status", cstatus(o))
                    .fluentPut("goods_number", String.valueOf(n)));
        });
        s.on("mall/my_order_detail", r -> {
            JSONObject o = order(db, r, "id", r.p("id"));
            if (o == null) return no("订单不存在", new JSONObject());
            JSONObject row = orderRow(db, o), gd = db.get("goods", row.getString("goods_id")), e = o.getJSONObject("express");
            if (e == null) e = new JSONObject();
            return ok(pick(row, "goods_describe", "price", "number", "pay_id").fluentPut("pay_status", "0".equals(row.getString("pay_status")) ? "未付款" : "已付款").fluentPut("pic", gd == null ? "" : g(gd, "pic")).fluentPut("head", gd == null ? "" : g(gd, "head"))
                    .fluentPut("buy_money", g(o, "sum_price")).fluentPut("buy_time", g(o, "add_time")).fluentPut("deliver_date", g(o, "send_date"))
                    .fluentPut("deliver_status", cstatus(o)).fluentPut("delivery_company", g(e, "delivery_company"))
                    .fluentPut("delivery_number", g(e, "express_number")).fluentPut("notify", gd == null ? "" : g(gd, "notify")));
        });
        s.on("mall_v3/get_my_address", r -> {
            List<JSONObject> l = db.where("addresses", a -> r.uid().equals(a.getString("user_id")));
            l.sort(Comparator.comparing((JSONObject a) -> g(a, "is_main")).reversed());
            if ("main".equals(r.p("type")) && l.size() > 1) l = l.subList(0, 1);
            return list(Places.rows(l, "id", "user_id", "name", "phone", "address", "add_time", "is_main"));
        });
        s.on("mall_v3/add_my_address", r -> {
            String bad = address(r);
            if (bad != null) return no(bad, "");
            boolean first = db.where("addresses", a -> r.uid().equals(a.getString("user_id"))).isEmpty();
            db.add("addresses", o("user_id", r.uid(), "name", r.p("name"), "phone", r.p("phone"), "address", r.p("address"),
                    "add_time", now(), "is_main", first ? "1" : "0"));
            return yes("地址已添加");
        });
        s.on("mall_v3/edit_my_address", r -> {
            JSONObject a = mine(db, r, "addresses");
            String bad = a == null ? "地址不存在" : address(r);
            if (bad != null) return no(bad, "");
            a.fluentPut("name", r.p("name")).fluentPut("phone", r.p("phone")).put("address", r.p("address"));
            return yes("地址已修改");
        });
        s.on("mall_v3/del_my_address", r -> {
            JSONObject a = mine(db, r, "addresses");
            if (a == null) return no("地址不存在", "");
            db.rows("addresses").remove(a);
            List<JSONObject> rest = db.where("addresses", x -> r.uid().equals(x.getString("user_id")));
            if ("1".equals(a.getString("is_main")) && !rest.isEmpty()) rest.get(0).put("is_main", "1");
            return yes("地址已删除");
        });
        s.on("mall_v3/set_my_main_address", r -> {
            JSONObject a = mine(db, r, "addresses");
            if (a == null) return no("地址不存在", "");
            for (JSONObject x : db.where("addresses", x -> r.uid().equals(x.getString("user_id")))) x.put("is_main", x == a ? "1" : "0");
            return yes("已设为默认地址");
        });
        s.on("mall_v3/get_coupon", r -> {
            List<String> pickable = java.util.Arrays.asList(r.p("can_use_coupon_id").split(","));
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : coupons(db, r.uid()))
                l.add(pick(c, "id", "full", "cut", "end_time", "tag", "use_range", "first_word")
                        .fluentPut("can_use", String.valueOf(!r.has("can_use_coupon_id") || pickable.contains(c.getString("id")))));
            return list(l);
        });
        s.on("mall_v3/my_favorite", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject f : newest(db.where("favorites", f -> r.uid().equals(f.getString("user_id"))), "add_time")) {
                JSONObject gd = db.get("goods", g(f, "goods_id"));
                if (gd != null) l.add(pick(gd, "price", "goods_describe", "pic").fluentPut("goods_id", gd.getString("id")).fluentPut("like_id", f.getString("id")));
            }
            return r.page(l);
        });
        s.on("mall_v3/delete_my_favorite", r -> {
            List<String> ids = java.util.Arrays.asList(r.p("like_id").split(","));
            String uid = r.uid();
            return db.rows("favorites").removeIf(f -> uid.equals(f.getString("user_id")) && ids.contains(f.getString("id"))) ? yes("已删除") : no("收藏不存在", "");
        });
    }

    /** The user's orders under a my_order filter: all, 0 unpaid, 1 to ship, 2 to receive, 3 to review, 4 after-sale. */
    static List<JSONObject> orders(Db db, String uid, String f) {
        for (JSONObject o : db.where("orders", o -> uid.equals(o.getString("user_id")))) ship(o);
        return newest(db.where("orders", o -> uid.equals(o.getString("user_id")) && (!f.matches("[0-4]") ? true
                : "0".equals(f) ? "0".equals(o.getString("pay_status"))
                : "1".equals(o.getString("pay_status")) && ("4".equals(f) ? g(o, "status").matches("[23]") : String.valueOf(Integer.parseInt(f) - 1).equals(o.getString("status"))))), "add_time");
    }

    static JSONObject order(Db db, Req r, String field, String v) {
        JSONObject o = db.one("orders", field, v);
        if (o == null || !r.uid().equals(o.getString("user_id"))) return null;
        ship(o);
        return o;
    }

    /** The merchant's part: a paid order waiting to ship is shipped SHIP_AFTER seconds after payment. */
    static void ship(JSONObject o) {
        if (!"1".equals(o.getString("pay_status")) || !"0".equals(o.getString("status")) || !o.containsKey("pay_time")
                || LocalDateTime.parse(o.getString("pay_time"), DT).plusSeconds(SHIP_AFTER).isAfter(LocalDateTime.now())) return;
        JSONArray traces = new JSONArray();
        traces.add(o("AcceptTime", now(), "AcceptStation", "商家已发货，顺丰速运已揽收"));
        o.fluentPut("status", "1").put("express", o("delivery_company", "顺丰速运", "express_number", "SF" + (1000000000L + Long.parseLong(o.getString("id"))), "traces", traces));
    }

    /** The listed goods of this id: itself, or the goods it is a spec of. */
    static JSONObject main(Db db, String id) {
        JSONObject gd = db.get("goods", id);
        return gd != null && gd.containsKey("spec_of") ? db.get("goods", gd.getString("spec_of")) : gd;
    }

    /** A listed goods and its specs (each spec is a goods of its own, with its own id and price). */
    static List<JSONObject> family(Db db, JSONObject main) {
        List<JSONObject> l = db.where("goods", x -> main.getString("id").equals(x.getString("spec_of")));
        l.add(0, main);
        return l;
    }

    /** The chosen filter words that belong to this filter group. */
    static List<String> chosen(JSONObject group, List<String> words) {
        List<String> l = new ArrayList<>();
        for (String w : words) if (group.getJSONArray("value").contains(w)) l.add(w);
        return l;
    }

    static JSONObject mine(Db db, Req r, String table) {
        JSONObject a = db.get(table, r.p("id"));
        return a != null && r.uid().equals(a.getString("user_id")) ? a : null;
    }

    static String address(Req r) {
        if (!r.has("name") || !r.has("address")) return "请填写收货人和地址";
        return r.p("phone").matches("1\\d{10}") ? null : "手机号格式不正确";
    }

    /** The user's unused coupons that have not expired. */
    static List<JSONObject> coupons(Db db, String uid) {
        return db.where("coupons", c -> uid.equals(c.getString("user_id")) && !"1".equals(c.getString("used")) && g(c, "end_time").compareTo(today()) >= 0);
    }

    /** Gives back the coins and coupon an unpaid order took at submit. */
    static void undo(Db db, JSONObject u, JSONObject o) {
        addInt(u, "coin", Integer.parseInt(o.getString("coins_used") == null ? "0" : o.getString("coins_used")));
        o.put("coins_used", "0");
        JSONObject c = db.get("coupons", g(o, "coupon_id"));
        if (c != null) c.put("used", "0");
        o.put("coupon_id", "");
    }

    static String cstatus(JSONObject o) {
        if ("0".equals(o.getString("pay_status"))) return "待付款";
        if ("1".equals(o.getString("service"))) return "售后处理中";
        return new String[]{"待发货", "待收货", "待评价", "已完成"}[Integer.parseInt(g(o, "status"))];
    }

    static JSONArray goods(Db db, JSONObject o, boolean withIds) {
        JSONArray a = new JSONArray();
        for (Object x : o.getJSONArray("goods")) {
            JSONObject i = (JSONObject) x, gd = db.get("goods", i.getString("goods_id"));
            JSONObject row = pick(i, "goods_id", "goods_format", "number", "price").fluentPut("pic", gd == null ? "" : g(gd, "pic"))
                    .fluentPut("goods_describe", gd == null ? "" : g(gd, "goods_describe"));
            if (withIds) row.fluentPut("id", i.getString("goods_id")).put("first_id", gd == null ? "" : g(gd, "first_id"));
            a.add(row);
        }
        return a;
    }

    static String pic(Db db, JSONObject o) {
        List<String> l = new ArrayList<>();
        for (Object i : goods(db, o, false)) l.add(((JSONObject) i).getString("pic"));
        return String.join(",", l);
    }

    static JSONObject orderRow(Db db, JSONObject o) {
        JSONObject first = (JSONObject) goods(db, o, false).get(0);
        int n = 0;
        for (Object i : o.getJSONArray("goods")) n += Integer.parseInt(((JSONObject) i).getString("number"));
        return pick(o, "pay_status", "status", "order_id", "sum_price", "send_date", "pay_id").fluentPut("mall_order_id", o.getString("id"))
                .fluentPut("pic", pic(db, o)).fluentPut("goods_id", first.get("goods_id")).fluentPut("c_status", cstatus(o))
                .fluentPut("goods_describe", first.get("goods_describe")).fluentPut("goods_format", first.get("goods_format"))
                .fluentPut("number", String.valueOf(n)).fluentPut("price", first.get("price")).fluentPut("nickname", db.pub(o.getString("user_id")).get("nickname"));
    }
}
