// Stand-in for the backend's coins area: the daily check-in that earns coins, its record, and the
// coin-exchange goods, exchanges and their record.
package com.soltera.stubserver;

import static com.soltera.stubserver.Req.*;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Coins {
    static void reg(StubServer s) {
        Db db = s.db;
        s.on("mission/signin", r -> {
            String uid = r.uid(), n = db.cfg.getString("signin_coins");
            if (!db.where("signins", x -> uid.equals(x.getString("user_id")) && g(x, "signin_time").startsWith(today())).isEmpty())
                return no("今天已经签到过了，明天再来吧", "");
            db.add("signins", o("user_id", uid, "signin_time", now()));
            addInt(r.me(), "coin", Integer.parseInt(n));
            return o("status", "true", "data", n, "msg", "签到成功，获得" + n + "金币");
        });
        s.on("my/singin_record", r -> r.page(Places.rows(newest(db.where("signins", x -> r.uid().equals(x.getString("user_id"))), "signin_time"), "signin_time")));
        s.on("discovery/get_mall_user_info", r -> ok(pick(r.me(), "nickname", "head_pic").fluentPut("coin_balance", g(r.me(), "coin"))));
        s.on("discovery/get_mall_goods", r -> r.page(Places.rows(db.rows("xgoods"), "id", "head", "price", "market_price", "small_pic")));
        s.on("discovery/get_mall_goods_detail", r -> {
            JSONObject x = db.get("xgoods", r.p("goods_id"));
            return x == null ? no("商品不存在", new JSONObject())
                    : ok(pick(x, "small_pic", "head", "describe_pic", "area", "notify", "price", "market_price"));
        });
        s.on("discovery/exchange", r -> {
            JSONObject x = db.get("xgoods", r.p("goods_id")), u = r.me();
            if (x == null) return no("商品不存在", "");
            if (!r.has("name") || !r.has("phone")) return no("请填写收货人和电话", "");
            int price = Integer.parseInt(g(x, "price"));
            if (Integer.parseInt(g(u, "coin")) < price) return no("金币不足", "");
            addInt(u, "coin", -price);
            db.add("exchanges", o("user_id", r.uid(), "goods_id", x.getString("id"), "add_time", now(), "coin", String.valueOf(price),
                    "status", "0", "delivery_info", "", "name", r.p("name"), "phone", r.p("phone"), "address", r.p("address")));
            return yes("兑换成功，我们会尽快为您发货");
        });
        s.on("discovery/exchange_record", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject e : newest(db.where("exchanges", e -> r.uid().equals(e.getString("user_id"))), "add_time")) {
                JSONObject x = db.get("xgoods", g(e, "goods_id"));
                l.add(pick(e, "add_time", "coin", "status", "delivery_info").fluentPut("head", x == null ? "" : g(x, "head"))
                        .fluentPut("small_pic", x == null ? "" : g(x, "small_pic")));
            }
            return r.page(l);
        });
    }
}
