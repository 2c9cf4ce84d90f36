// Stand-in for the backend's wallet area: balance and coins, earnings, trade record, withdrawal to
// Alipay, the Alipay account, the pay password (check, change, reset by SMS) and real-name
// verification. Nothing here approves an application: tests or the seed set auth_state "pass"/"reject".
// Also the WeChat/Alipay pay parameters of a pay id (shop orders, repayments, delays, recharges);
// the pay apps are stand-ins that never pay, so nothing here marks a pay as paid.
package com.soltera.stubserver;

import static com.soltera.stubserver.Req.*;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

class Wallet {
    static void reg(StubServer s) {
        Db db = s.db;
        s.on("my_purse/get_balance_and_coin", r -> ok(pick(r.me(), "money", "coin")));
        s.on("user/balance_info", r -> {
            BigDecimal day = BigDecimal.ZERO, month = BigDecimal.ZERO;
            for (JSONObject t : db.where("trades", t -> r.uid().equals(t.getString("user_id")) && m(g(t, "pay_money")).signum() > 0)) {
                if (g(t, "creat_time").startsWith(today())) day = day.add(m(g(t, "pay_money")));
                if (g(t, "creat_time").startsWith(today().substring(0, 7))) month = month.add(m(g(t, "pay_money")));
            }
            return ok(o("balance", g(r.me(), "money"), "today_money", fm(day), "month_money", fm(month)));
        });
        s.on("my_purse/trade_record", r -> list(Places.rows(newest(db.where("trades", t -> r.uid().equals(t.getString("user_id"))), "creat_time"),
                "trade_type", "body", "creat_time", "pay_money")));
        s.on("my_purse/get_alipay_account", r -> ok(o("real_name", alipayName(r.me()), "alipay_phone", alipayPhone(r.me()))));
        s.on("my_purse/balance2cash", r -> {
            JSONObject u = r.me();
            BigDecimal v = m(r.p("money"));
            if (!"pass".equals(g(u, "auth_state"))) return no("请先完成实名认证", "");
            if (v.signum() <= 0) return no("请输入提现金额", "");
            payPassword(u, r.p("pay_password"));
            if (m(g(u, "money")).compareTo(v) < 0) return no("余额不足", "");
            addMoney(u, "money", v.negate());
            trade(db, r.uid(), "提现", "提现到支付宝 " + alipayPhone(u), v.negate());
            return yes("提现申请已提交");
        });
        s.on("my_purse/change_alipay_account", r -> {
            JSONObject u = r.me();
            if (!alipayPhone(u).equals(r.p("old_alipay_phone"))) return no("原支付宝账号不正确", "");
            if (!r.has("new_real_name") || !r.has("new_alipay_phone")) return no("请填写新的姓名和账号", "");
            db.add("alipay_changes", o("user_id", r.uid(), "old", r.p("old_alipay_phone"), "new", r.p("new_alipay_phone"), "add_time", now()));
            u.fluentPut("alipay_name", r.p("new_real_name")).put("alipay_phone", r.p("new_alipay_phone"));
            return yes("支付宝账号已修改");
        });
        s.on("my_purse/check_pay_password", r -> {
            payPassword(r.me(), r.p("pay_password"));
            return yes("验证成功");
        });
        s.on("my_purse/change_pay_password", r -> {
            payPassword(r.me(), r.p("old_pay_password"));
            if (!r.p("new_pay_password").matches("\\d{6}")) return no("支付密码须为6位数字", "");
            r.me().put("pay_password", r.p("new_pay_password"));
            return yes("支付密码修改成功");
        });
        s.on("my_purse/send_forget_pay_password_msg", r -> {
            if (!g(r.me(), "username").equals(r.p("phone"))) return no("请输入本账号绑定的手机号", "");
            s.sms("pay", r.p("phone"));
            return yes("验证码已发送");
        });
        s.on("my_purse/forget_pay_password", r -> {
            if (!g(r.me(), "username").equals(r.p("phone")) || !s.codeOk("pay", r.p("phone"), r.p("code"))) return no("验证码错误", "");
            if (!r.p("pay_password").matches("\\d{6}")) return no("支付密码须为6位数字", "");
            r.me().put("pay_password", r.p("pay_password"));
            return yes("支付密码设置成功");
        });
        s.on("wx_pay", r -> {
            JSONObject p = pay(db, r);
            String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
            return ok(o("appid", "wxstub", "partnerid", "1900000001", "prepayid", "wx" + g(p, "pay_id") + nonce, "noncestr", nonce,
                    "timestamp", System.currentTimeMillis() / 1000, "package", "Sign=WXPay", "sign", Integer.toHexString((g(p, "pay_id") + nonce).hashCode())));
        });
        s.on("alipay", r -> {
            JSONObject p = pay(db, r);
            // The order string has only out_trade_no and total_amount as plain query fields and no
            // sign field. A real Alipay app-pay string puts them in biz_content and carries an RSA
            // signature.
            return ok("app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + g(p, "pay_id") + "&total_amount=" + g(p, "money"));
        });
        s.on("my_purse/real_auth_status", r -> {
            JSONObject u = r.me();
            String st = g(u, "auth_state");
            JSONObject d = pick(u, "auth_real_name", "type", "cert_id", "addr").fluentPut("is_pass", "review".equals(st) ? "0" : st.isEmpty() ? "" : "1");
            if (st.isEmpty()) d.put("auth_real_name", "");
            return "pass".equals(st) ? ok(d).fluentPut("msg", "已通过实名认证")
                    : no("review".equals(st) ? "实名认证审核中" : "reject".equals(st) ? "实名认证未通过" : "未实名认证", d);
        });
        s.on("my/apply_real_auth_v3", r -> {
            JSONObject u = r.me();
            String st = g(u, "auth_state");
            if ("review".equals(st) || "pass".equals(st)) return no("review".equals(st) ? "身份信息验证中，请耐心等待" : "您已通过验证", "");
            if (!r.has("auth_real_name") || !r.p("cert_id").matches("\\d{17}[\\dXx]")) return no("请填写正确的姓名和身份证号", "");
            if (r.p("auth_pic_url").split(",").length < 2) return no("请上传身份证正反面照片", "");
            u.fluentPut("auth_real_name", r.p("auth_real_name")).fluentPut("cert_id", r.p("cert_id")).fluentPut("addr", r.p("addr"))
                    .fluentPut("auth_pic_url", r.p("auth_pic_url")).fluentPut("type", "1").put("auth_state", "review");
            return yes("提交成功，请等待审核");
        });
    }

    /**
     * The unpaid pay of pay_id: a shop order's, or one of "pays" (repayment, delay); an empty
     * pay_id with a money is a new recharge of that sum.
     */
    static JSONObject pay(Db db, Req r) {
        String id = r.p("pay_id");
        if (id.isEmpty() && m(r.p("money")).signum() > 0) return newPay(db, r.uid(), "recharge", "", m(r.p("money")));
        JSONObject p = db.one("pays", "pay_id", id), o = db.one("orders", "pay_id", id);
        if (p == null && o != null) p = o("pay_id", id, "user_id", g(o, "user_id"), "money", g(o, "sum_price"), "status", g(o, "pay_status"));
        if (id.isEmpty() || p == null || !r.uid().equals(g(p, "user_id"))) throw new Fail("支付单不存在");
        if (!"0".equals(g(p, "status"))) throw new Fail("该订单已支付");
        return p;
    }

    /** Records an unpaid pay of money for kind ("repay", "delay", "recharge") of the row ref. */
    static JSONObject newPay(Db db, String uid, String kind, String ref, BigDecimal money) {
        String id = db.id();
        return db.add("pays", o("id", id, "pay_id", kind.substring(0, 1).toUpperCase() + id, "user_id", uid, "kind", kind, "ref", ref,
                "money", fm(money), "status", "0", "add_time", now()));
    }

    /** Ends the call unless pw is the user's pay password. */
    static void payPassword(JSONObject u, String pw) {
        if (g(u, "pay_password").isEmpty()) throw new Fail("请先设置支付密码");
        if (!g(u, "pay_password").equals(pw)) throw new Fail("支付密码错误");
    }

    static String alipayName(JSONObject u) { return g(u, "alipay_name").isEmpty() ? Db.realName(u) : g(u, "alipay_name"); }
    static String alipayPhone(JSONObject u) { return g(u, "alipay_phone").isEmpty() ? g(u, "username") : g(u, "alipay_phone"); }
}
