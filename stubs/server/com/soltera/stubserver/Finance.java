// Stand-in for the backend's finance area: products, the credit dashboard, Zhima authorisation
// (its page completes it), credit increase, loans and their detail, guarantee requests.
// A loan applied for stays under review (approval is a server-side decision, as for the seeded
// loans); repayment and delay give a pay id whose payment ends unpaid (see Wallet.pay).
// Guarantee requests come from the seed: nothing in the app asks for one.
package com.soltera.stubserver;

import static com.soltera.stubserver.Req.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

class Finance {
    static final String[] LOAN = {"审核中", "已放款", "已拒绝", "已还款", "已逾期"};
    /** Loan terms in days and their hand fee in percent of the sum; delays by days. */
    static final String[][] TERMS = {{"7", "1"}, {"14", "1"}, {"30", "2"}};
    static final String[] DELAYS = {"7", "14"};
    static final BigDecimal DELAY_RATE = new BigDecimal("0.005");

    static void reg(StubServer s) {
        Db db = s.db;
        s.on("finance/get_finance", r -> list(Places.rows(db.rows("products"), "id", "name", "pic", "link_url", "type", "is_show", "word")));
        s.on("borrow_money/check_is_have_real_name", r -> {
            JSONObject u = r.me();
            JSONObject d = o("name", g(u, "zhima_name"), "cert", g(u, "zhima_cert"), "score", g(u, "zhima_score"),
                    "zhima_open_id", g(u, "zhima_open_id"), "can_borrow_money", fm(canBorrow(db, u)));
            return m(g(u, "zhima_score")).signum() > 0 ? ok(d) : no("尚未完成芝麻信用授权", d);
        });
        s.on("borrow_money/index_data", r -> {
            JSONObject u = r.me();
            BigDecimal owed = BigDecimal.ZERO;
            for (JSONObject l : loans(db, r.uid(), true)) owed = owed.add(due(l));
            return ok(o("total_inc_credit", g(u, "credit"), "can_borrow", fm(canBorrow(db, u)), "creadit_count", loans(db, r.uid(), false).size(),
                    "service_user_id", db.cfg.getString("service_user_id"), "wait_return_money", fm(owed),
                    "text", "按时还款可提升信用额度", "down_text", "如有疑问请联系客服"));
        });
        s.on("zhima/shouquan", r -> {
            JSONObject u = r.me();
            if (!r.has("name") || !r.p("cert").matches("\\d{17}[\\dXx]")) return no("请填写正确的姓名和身份证号", "");
            u.fluentPut("zhima_name", r.p("name")).put("zhima_cert", r.p("cert"));
            return ok(db.base + "page/zhima?user_id=" + r.uid());
        });
        s.on("borrow_money/upgrade_credit", r -> {
            JSONObject u = r.me();
            int inc = (int) m(r.p("inc_credit")).longValue();
            if (inc <= 0 || inc % 100 != 0) return no("提升额度须为100的整数倍", "");
            if (inc > Integer.parseInt(g(u, "credit"))) return no("提升额度不能超过当前额度", "");
            db.add("credit_ups", o("user_id", r.uid(), "inc_credit", inc, "add_time", now()));
            addInt(u, "credit", inc);
            return yes("额度提升成功");
        });
        s.on("borrow_money/credits", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : loans(db, r.uid(), "wait_return".equals(r.p("action"))))
                l.add(loan(x, "id", "money", "return_date", "day", "status", "add_date", "give_date", "over_return_fee"));
            return list(l);
        });
        s.on("borrow_money/credits_detail", r -> {
            JSONObject x = db.get("loans", r.p("id"));
            if (x == null || !r.uid().equals(x.getString("user_id"))) return no("借款不存在", new JSONArray());
            List<JSONObject> l = new ArrayList<>();
            l.add(loan(x, "money", "day", "hand_fee", "add_date", "status", "give_date", "return_date", "over_return_fee", "over_time",
                    "is_return_late", "confirm_return_date").fluentPut("sum_return_money", fm(due(x))).fluentPut("top_text", "借款金额（元）"));
            return list(l);
        });
        s.on("borrow_money/down_day_and_hand_fee_percent", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (String[] t : TERMS) l.add(o("day", t[0], "hand_fee_percent", t[1]));
            return list(l);
        });
        s.on("borrow_money/can_borrow_and_max_can_borrow", r -> ok(o("can_borrow", fm(canBorrow(db, r.me())), "max_can_borrow", fm(m(g(r.me(), "credit"))))));
        s.on("borrow_money/apply_borrow_moneyv2", r -> {
            JSONObject u = r.me();
            BigDecimal v = m(r.p("money"));
            String pct = null;
            for (String[] t : TERMS) if (t[0].equals(r.p("day"))) pct = t[1];
            if (m(g(u, "zhima_score")).signum() <= 0) return no("请先完成芝麻信用授权", "");
            if (v.signum() <= 0 || pct == null) return no("请填写借款金额和天数", "");
            if (v.compareTo(canBorrow(db, u)) > 0) return no("借款金额不能超过可借额度", "");
            db.add("loans", o("user_id", r.uid(), "money", fm(v), "day", r.p("day"), "hand_fee", fm(v.multiply(m(pct)).movePointLeft(2)),
                    "add_date", now(), "give_date", "", "return_date", "", "status", "0", "over_return_fee", "0.00", "over_time", "0",
                    "is_return_late", "false", "confirm_return_date", ""));
            return yes("借款申请已提交，请等待审核");
        });
        s.on("index/borrow_money_agree", r -> Outside.page("借款协议", "<p>一、借款人按借款页所示金额、期限和手续费借款，到期一次还清。</p><p>二、逾期后每日收取借款金额0.5%的逾期费。</p>"));
        StubServer.H repay = r -> {
            JSONObject x = waiting(db, r, r.p("id"));
            return ok(Wallet.newPay(db, r.uid(), "repay", x.getString("id"), due(x)).getString("pay_id"));
        };
        s.on("borrow_money/wxpay", repay);
        s.on("borrow_money/alipay", repay);
        s.on("borrow_money/delay_fee", r -> {
            JSONObject x = waiting(db, r, r.p("borrow_id"));
            List<JSONObject> l = new ArrayList<>();
            for (String d : DELAYS) l.add(o("day", d, "delay_fee", fm(delayFee(x, d))));
            return list(l);
        });
        s.on("borrow_money/apply_delay", r -> {
            JSONObject x = waiting(db, r, r.p("borrow_id"));
            if (!java.util.Arrays.asList(DELAYS).contains(r.p("day"))) return no("请选择延期天数", "");
            JSONObject p = Wallet.newPay(db, r.uid(), "delay", x.getString("id"), delayFee(x, r.p("day"))).fluentPut("day", r.p("day"));
            return ok(pick(p, "pay_id").fluentPut("delay_fee", p.getString("money")));
        });
        s.on("borrow_money/my_assure_detail", r -> {
            JSONObject a = assure(db, r);
            if (a == null) return no("担保请求不存在", new JSONArray());
            JSONObject p = db.pub(g(a, "borrower_id"));
            List<JSONObject> l = new ArrayList<>();
            l.add(pick(a, "money", "day", "add_date", "danbao_status").fluentPut("head_pic", p.get("head_pic")).fluentPut("nickname", p.get("nickname")));
            return list(l);
        });
        s.on("borrow_money/handle_my_assure", r -> {
            JSONObject a = assure(db, r);
            if (a == null) return no("担保请求不存在", "");
            if (!"0".equals(a.getString("danbao_status"))) return no("该担保请求已处理", "");
            if (!r.p("code").matches("[12]")) return no("操作不正确", "");
            a.put("danbao_status", r.p("code"));
            return yes("1".equals(r.p("code")) ? "已同意担保" : "已拒绝担保");
        });
    }

    static List<JSONObject> loans(Db db, String uid, boolean waiting) {
        return newest(db.where("loans", l -> uid.equals(l.getString("user_id")) && (!waiting || g(l, "status").matches("[14]"))), "add_date");
    }

    /** What the loan costs to repay now. */
    static BigDecimal due(JSONObject l) { return m(g(l, "money")).add(m(g(l, "hand_fee"))).add(m(g(l, "over_return_fee"))); }

    /** The token user's loan of id that is still to repay, or the call ends. */
    static JSONObject waiting(Db db, Req r, String id) {
        JSONObject x = db.get("loans", id);
        if (x == null || !r.uid().equals(x.getString("user_id")) || !g(x, "status").matches("[14]")) throw new Fail("该借款无需还款");
        return x;
    }

    static BigDecimal delayFee(JSONObject loan, String days) { return m(g(loan, "money")).multiply(DELAY_RATE).multiply(m(days)); }

    /** The limit less what is lent or under review. */
    static BigDecimal canBorrow(Db db, JSONObject u) {
        BigDecimal v = m(g(u, "credit"));
        for (JSONObject l : db.where("loans", l -> u.getString("id").equals(l.getString("user_id")) && g(l, "status").matches("[014]")))
            v = v.subtract(m(g(l, "money")));
        return v.max(BigDecimal.ZERO);
    }

    static JSONObject loan(JSONObject x, String... keys) {
        int st = Integer.parseInt(g(x, "status"));
        return pick(x, keys).fluentPut("c_status", LOAN[st]).fluentPut("up_text", "借款" + g(x, "money") + "元")
                .fluentPut("down_text", "应还日期 " + g(x, "return_date")).fluentPut("right_text", "待还" + fm(due(x)) + "元");
    }

    static JSONObject assure(Db db, Req r) {
        JSONObject a = db.get("assures", r.p("id"));
        return a != null && r.uid().equals(a.getString("user_id")) ? a : null;
    }
}
