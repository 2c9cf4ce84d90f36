/*
 * Walks the finance screens end to end against the shared test server: product list, credit
 * dashboard, Zhima authorisation, limit increase, loan application, loan lists and detail,
 * repayment and delay payments, guarantee approval and the WeChat pay result. Each test creates a
 * user through WalletUsers.user and writes rows straight into server tables where the app itself
 * cannot create them, such as loans and guarantees. It then drives views with the Screens helpers
 * and checks both what the screen shows and what the server stored. The payment flows here end in
 * a cancelled result, so those tests check the unpaid record written and the loan's unchanged
 * status.
 */
package com.soltera.wallet;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.soltera.R;
import com.soltera.TestServer;
import com.soltera.activity.AliPayWebActivity;
import com.soltera.activity.AuthorizeActivity;
import com.soltera.activity.AuthroizeDetailActivity;
import com.soltera.activity.AuthroizeWebActivity;
import com.soltera.activity.CountDetailActivity;
import com.soltera.activity.CountRepaymentActivity;
import com.soltera.activity.HandFeeActivity;
import com.soltera.activity.IncreaseCreditActivity;
import com.soltera.activity.InformationConfirmActivity;
import com.soltera.activity.MainActivity;
import com.soltera.activity.MessageChatActivity;
import com.soltera.activity.MyCountActivity;
import com.soltera.activity.MyLimitActivity;
import com.soltera.activity.RepaymentActivity;
import com.soltera.activity.SuccessActivity;
import com.soltera.activity.WantDelayActivity;
import com.soltera.fragment.AuthorizeFragment;
import com.soltera.utils.StartupUtil;
import com.soltera.wxapi.WXPayEntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static com.soltera.Screens.follow;
import static com.soltera.wallet.WalletUsers.id;
import static com.soltera.Screens.next;
import static com.soltera.Screens.open;
import static com.soltera.wallet.WalletUsers.row;
import static com.soltera.Screens.tapInDialog;
import static com.soltera.Screens.text;
import static com.soltera.Screens.toast;
import static com.soltera.Screens.type;
import static com.soltera.wallet.WalletUsers.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finance: products, credit dashboard, Zhima authorisation, limit, loans, repayment, delay, guarantees, WeChat pay result. */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest {

    /**
     * Obtains the shared server once before the tests; each test then adds its own user and rows.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /** A loan the server has decided on (nothing in the app lends); returns its id. */
    private static String loan(String phone, String money, String fee, String status) throws Exception {
        // Fields go in as a flat key/value array read in pairs, so kv must have an even length. In
        // these tests status "1" is a lent loan that shows as owed, and status "3" is one that
        // needs no repayment. A 7-day loan with a hand_fee of 1% of money matches the fee rule the
        // detail screen states.
        JSONObject l = new JSONObject();
        String[] kv = {"user_id", id(phone), "money", money, "day", "7", "hand_fee", fee, "add_date", "2024-05-01 10:00:00",
                "give_date", "2024-05-01", "return_date", "2030-05-08", "status", status, "over_return_fee", "0.00", "over_time", "0",
                "is_return_late", "false", "confirm_return_date", ""};
        for (int i = 0; i < kv.length; i += 2) l.put(kv[i], kv[i + 1]);
        // db().add returns the stored row, whose id comes from the server.
        return TestServer.get().db().add("loans", l).getString("id");
    }

    private static AuthorizeActivity dashboard() throws Exception {
        AuthorizeActivity a = open(AuthorizeActivity.class);
        // The loan count text gets its unit suffix only once the server's data is bound, so
        // waiting on it keeps callers from reading half-filled views.
        TestServer.waitFor(() -> text(a, R.id.xindai_count).endsWith("笔"));
        return a;
    }

    private static List<JSONObject> pays(String phone) throws Exception {
        String id = id(phone);
        // Filters the pays table to this user's rows; the id is resolved once, outside the
        // predicate.
        return TestServer.get().db().where("pays", p -> id.equals(p.getString("user_id")));
    }

    @Test
    public void theFinanceTabListsProductsAndOpensThem() throws Exception {
        user();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tabs built (the layout already labels the buttons, so their text says nothing)
        TestServer.waitFor(() -> ((android.widget.RadioButton) main.findViewById(R.id.home_page_tv)).isChecked());
        assertEquals("金融", text(main, R.id.bang_bang_tv));
        main.findViewById(R.id.bang_bang_tv).performClick();
        // One-slot holder, so the polling lambda can hand back the list it finds.
        ListView[] list = new ListView[1];
        TestServer.waitFor(() -> {
            // Searches the fragments on every poll, because the finance fragment appears only
            // after the tab click is processed. It must be visible, and its adapter must hold both
            // products.
            for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof AuthorizeFragment && f.isVisible()) list[0] = f.getView().findViewById(R.id.listview);
            return list[0] != null && list[0].getAdapter().getCount() == 2;
        });
        // Row views are built straight from the adapter: item 0 is the credit product and item 1
        // the course page.
        View credit = list[0].getAdapter().getView(0, null, list[0]), course = list[0].getAdapter().getView(1, null, list[0]);
        assertEquals("信用借款", text(credit, R.id.name));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        credit.findViewById(R.id.pic).performClick();
        assertEquals(AuthorizeActivity.class.getName(), next(main).getComponent().getClassName());
        course.findViewById(R.id.pic).performClick();
        // The course opens a web screen whose title and URL come from the product: page/finance
        // with id 2.
        AliPayWebActivity web = follow(main, AliPayWebActivity.class);
        assertEquals("每天五分钟，学点理财知识", text(web, R.id.bar_title));
        assertEquals(TestServer.get().baseUrl() + "page/finance?id=2",
                shadowOf((WebView) web.findViewById(R.id.web_page)).getLastLoadedUrl());
    }

    @Test
    public void theDashboardShowsScoreLimitLoansAndWhatIsOwed() throws Exception {
        // Score 650 marks the user as authorised. One lent loan of 300.00 with a fee of 3.00 gives
        // 1 loan, 303.00 owed (300.00 + 3.00) and 700.00 usable out of the 1000 total.
        String phone = user("zhima_score", "650", "zhima_name", "张伟", "zhima_cert", "11010120000101001X");
        loan(phone, "300.00", "3.00", "1");
        AuthorizeActivity a = dashboard();
        TestServer.waitFor(() -> text(a, R.id.now_authorize).equals("重新授权"));
        assertEquals("1笔", text(a, R.id.xindai_count));
        assertEquals("303.00", text(a, R.id.daihuan_money));
        assertEquals("700.00", text(a, R.id.use_money));
        assertEquals("1000", text(a, R.id.total_inc_credit));
        assertEquals(View.VISIBLE, a.findViewById(R.id.dash).getVisibility());
    }

    @Test
    public void zhimaAuthorisationThroughItsPage() throws Exception {
        String phone = user();
        AuthorizeActivity a = dashboard();
        // Without a score the hint text shows, and the button starts authorisation.
        TestServer.waitFor(() -> a.findViewById(R.id.tv_text).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.now_authorize).performClick();
        InformationConfirmActivity confirm = follow(a, InformationConfirmActivity.class);
        // Checks run in this order on submit: an empty name is refused first, then a certificate
        // number that is too short ("1101"). The full 18-character number passes and opens the web
        // authorisation.
        confirm.findViewById(R.id.bt_submit).performClick();
        toast("姓名不能为空");
        confirm.findViewById(R.id.tv2).performClick();
        // The agreement link opens a page on ASSURE_HOST, passed in the url extra.
        assertEquals(StartupUtil.ASSURE_HOST + "index.php/v3/index/agree_assure", next(confirm).getStringExtra("url"));
        type(confirm, R.id.et_name, "张伟");
        type(confirm, R.id.et_cert, "1101");
        confirm.findViewById(R.id.bt_submit).performClick();
        toast("请填写正确的姓名和身份证号");
        type(confirm, R.id.et_cert, "11010120000101001X");
        confirm.findViewById(R.id.bt_submit).performClick();
        AuthroizeWebActivity web = follow(confirm, AuthroizeWebActivity.class);
        WebView page = web.findViewById(R.id.web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        // the web view shows the page, which ends with alert()
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("alert("));
        }
        // Robolectric's WebView runs no JavaScript, so the page is fetched directly above and the
        // alert is delivered by calling onJsAlert by hand with the success text. The no-op
        // receiver only satisfies the JsResult constructor.
        shadowOf(page).getWebChromeClient().onJsAlert(page, url, "授权成功", new JsResult(r -> { }));
        // The alert appears as a dialog. Confirming it returns to the dashboard, which then offers
        // re-authorisation, and the name is stored on the user row.
        TestServer.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        tapInDialog("确定");
        assertEquals(AuthorizeActivity.class.getName(), next(web).getComponent().getClassName());
        AuthorizeActivity after = dashboard();
        TestServer.waitFor(() -> text(after, R.id.now_authorize).equals("重新授权"));
        assertEquals("张伟", row(phone).getString("zhima_name"));
    }

    @Test
    public void supportChatOpensWithTheServiceAccount() throws Exception {
        user();
        AuthorizeActivity a = dashboard();
        a.findViewById(R.id.message).performClick();
        android.content.Intent chat = next(a);
        assertEquals(MessageChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat target is the account whose phone is 10000000000, and its id is looked up on
        // the server rather than written into the test.
        assertEquals(TestServer.get().user("10000000000").getString("id"), chat.getStringExtra("user_id"));
    }

    @Test
    public void askForAHigherLimit() throws Exception {
        String phone = user();
        AuthorizeActivity a = dashboard();
        a.findViewById(R.id.my_guarantee).performClick();
        IncreaseCreditActivity inc = follow(a, IncreaseCreditActivity.class);
        // The field starts at the current credit of 1000. Typing 5000 is refused at once and the
        // field reverts. 250 is refused on submit because it is not a multiple of 100. 300 is
        // accepted and added to the credit: 1000 + 300 = 1300.
        assertEquals("1000", text(inc, R.id.et_money));
        type(inc, R.id.et_money, "5000");
        toast("不能超过最大调整额度！");
        assertEquals("1000", text(inc, R.id.et_money));
        type(inc, R.id.et_money, "250");
        inc.findViewById(R.id.btn_submit).performClick();
        toast("请调整数字以100为单位");
        type(inc, R.id.et_money, "300");
        inc.findViewById(R.id.btn_submit).performClick();
        toast("额度提升成功");
        assertEquals("1300", row(phone).getString("credit"));
    }

    @Test
    public void aLimitTypedBeyondTheIntRangeIsCapped() throws Exception {
        user();
        IncreaseCreditActivity inc = open(IncreaseCreditActivity.class, "inc_credit", "1000");
        // Eleven digits exceed Integer.MAX_VALUE (2147483647). The test expects the same
        // over-maximum toast and the field back at 1000.
        type(inc, R.id.et_money, "99999999999");
        toast("不能超过最大调整额度！");
        assertEquals("1000", text(inc, R.id.et_money));
    }

    @Test
    public void myLimitAppliesForALoanThatWaitsForReview() throws Exception {
        String phone = user();
        AuthorizeActivity a = dashboard();
        a.findViewById(R.id.my_limit).performClick();
        MyLimitActivity limit = follow(a, MyLimitActivity.class);
        Spinner days = limit.findViewById(R.id.limit_day);
        // Both the day spinner's adapter and the limit text come from the server, so the test
        // waits for both.
        TestServer.waitFor(() -> days.getAdapter() != null && text(limit, R.id.limit_text).startsWith("可借额度"));
        assertEquals("可借额度 1000.00 元\n最高额度 1000.00 元", text(limit, R.id.limit_text));
        type(limit, R.id.limit_money, "200");
        limit.findViewById(R.id.limit_apply).performClick();
        toast("请先完成芝麻信用授权");

        // Writing the score straight into the row authorises the user without the web flow, and
        // the second apply is accepted.
        row(phone).put("zhima_score", "650");
        // Picks the second day option. The stored loan's hand_fee of 2.00 is 1% of the 200 applied
        // for.
        days.setSelection(1);
        limit.findViewById(R.id.limit_apply).performClick();
        toast("借款申请已提交，请等待审核");
        MyCountActivity count = open(MyCountActivity.class);
        ListView list = count.findViewById(R.id.listview);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        View r = list.getAdapter().getView(0, null, list);
        // A fresh application shows as under review, with its amount formatted to two decimals.
        assertEquals("审核中", text(r, R.id.list_status));
        assertEquals("200.00", text(r, R.id.list_money));
        String uid = id(phone);
        assertEquals("2.00", TestServer.get().db().where("loans", l -> uid.equals(l.getString("user_id"))).get(0).getString("hand_fee"));
    }

    @Test
    public void myLoansListAllAndRepaymentListsThoseToRepay() throws Exception {
        String phone = user();
        AuthorizeActivity a = dashboard();
        a.findViewById(R.id.repayment).performClick();
        RepaymentActivity none = follow(a, RepaymentActivity.class);
        // With no loans, the repayment list is empty and a toast says so.
        toast("暂无数据");
        assertEquals(0, ((ListView) none.findViewById(R.id.listview)).getAdapter().getCount());

        // One status 3 loan and one status 1 loan: the full list holds both, while the repayment
        // list holds only the lent one.
        loan(phone, "500.00", "5.00", "3");
        String lent = loan(phone, "300.00", "3.00", "1");
        a.findViewById(R.id.my_count).performClick();
        MyCountActivity all = follow(a, MyCountActivity.class);
        ListView list = all.findViewById(R.id.listview);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        // Row 0 is the lent loan, showing 303.00 to repay; its delay button passes the loan id as
        // borrow_id.
        View r = list.getAdapter().getView(0, null, list);
        assertEquals("已放款", text(r, R.id.list_status));
        assertEquals("待还303.00元", text(r, R.id.list_day));
        r.findViewById(R.id.btn_delay_time).performClick();
        assertEquals(lent, next(all).getStringExtra("borrow_id"));

        RepaymentActivity wait = open(RepaymentActivity.class);
        ListView rows = wait.findViewById(R.id.listview);
        TestServer.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("等待还款", text(wait, R.id.about_title));
        // The repay button passes the same loan id, this time as id.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.list_submit).performClick();
        assertEquals(lent, next(wait).getStringExtra("id"));
    }

    @Test
    public void aLoansDetailAndFeeRules() throws Exception {
        String phone = user();
        // The detail screen loads the loan named by the id extra; can_use shows the amount owed,
        // 300.00 + 3.00.
        CountDetailActivity d = open(CountDetailActivity.class, "id", loan(phone, "300.00", "3.00", "1"));
        TestServer.waitFor(() -> text(d, R.id.can_use).equals("303.00"));
        assertEquals("300.00元", text(d, R.id.count_money));
        assertEquals("已放款", text(d, R.id.count_status));
        assertEquals(View.VISIBLE, d.findViewById(R.id.bt_submit).getVisibility());
        d.findViewById(R.id.hand_fee).performClick();
        // The fee link opens the host's hand-fee page. The interest link opens HandFeeActivity,
        // whose text states the 7-day, 1% rule.
        assertEquals(StartupUtil.getHost() + StartupUtil.gethandle_fee(), next(d).getStringExtra("url"));
        d.findViewById(R.id.lixi).performClick();
        HandFeeActivity fee = follow(d, HandFeeActivity.class);
        TestServer.waitFor(() -> text(fee, R.id.hand_fee_text).contains("借款7天，手续费1%"));
    }

    @Test
    public void repaymentEndsUnpaidThroughThePayApps() throws Exception {
        String phone = user();
        String lent = loan(phone, "300.00", "3.00", "1");
        CountDetailActivity d = open(CountDetailActivity.class, "id", lent);
        TestServer.waitFor(() -> text(d, R.id.can_use).equals("303.00"));
        d.findViewById(R.id.bt_submit).performClick();
        CountRepaymentActivity pay = follow(d, CountRepaymentActivity.class);
        assertTrue(text(pay, R.id.pay_info).endsWith("应还合计  303.00元"));
        ((RadioGroup) pay.findViewById(R.id.pay_way)).check(R.id.pay_wx);
        pay.findViewById(R.id.pay_submit).performClick();
        toast("支付取消");
        ((RadioGroup) pay.findViewById(R.id.pay_way)).check(R.id.pay_ali);
        pay.findViewById(R.id.pay_submit).performClick();
        TestServer.waitFor(() -> pays(phone).size() == 2);
        toast("支付取消");
        // Each attempt writes an unpaid record (status 0) for the full 303.00 that refers to the
        // loan, and the loan itself stays lent.
        for (JSONObject p : pays(phone)) {
            assertEquals("303.00", p.getString("money"));
            assertEquals(lent, p.getString("ref"));
            assertEquals("0", p.getString("status"));
        }
        assertEquals("1", TestServer.get().db().get("loans", lent).getString("status"));
    }

    @Test
    public void delayEndsUnpaidThroughThePayApps() throws Exception {
        String phone = user();
        String lent = loan(phone, "300.00", "3.00", "1");
        WantDelayActivity delay = open(WantDelayActivity.class, "borrow_id", lent, "money", "300.00");
        Spinner days = delay.findViewById(R.id.pay_day);
        TestServer.waitFor(() -> days.getAdapter() != null);
        // Option 1 is 14 days. The expected fee of 21.00 on 300.00 works out to 1.50 a day, and
        // the payment record carries only that fee.
        assertEquals("延期14天，延期费21.00元", days.getAdapter().getItem(1));
        days.setSelection(1);
        delay.findViewById(R.id.pay_submit).performClick();
        toast("支付取消");
        assertEquals("21.00", pays(phone).get(0).getString("money"));

        // A status 3 loan needs no repayment. The screen says so on opening, and a later submit is
        // refused for want of a chosen number of days.
        WantDelayActivity repaid = open(WantDelayActivity.class, "borrow_id", loan(phone, "100.00", "1.00", "3"), "money", "100.00");
        toast("该借款无需还款");
        repaid.findViewById(R.id.pay_submit).performClick();
        toast("请选择延期天数");
    }

    private static String assure(String phone) throws Exception {
        // Seeds a pending guarantee (danbao_status 0) in which this user backs 200.00 for 7 days
        // for the account with phone 13900139000.
        JSONObject a = new JSONObject();
        String[] kv = {"user_id", id(phone), "borrower_id", TestServer.get().user("13900139000").getString("id"), "money", "200.00",
                "day", "7", "add_date", "2024-05-02 09:00:00", "danbao_status", "0"};
        for (int i = 0; i < kv.length; i += 2) a.put(kv[i], kv[i + 1]);
        return TestServer.get().db().add("assures", a).getString("id");
    }

    @Test
    public void approveOrRefuseAGuarantee() throws Exception {
        String phone = user();
        // Two guarantees, so one can be approved and the other refused. Approving moves the status
        // from 0 to 1 and refusing from 0 to 2; an approved one reopens as already handled.
        String first = assure(phone), second = assure(phone);
        AuthroizeDetailActivity d = open(AuthroizeDetailActivity.class, "id", first);
        TestServer.waitFor(() -> text(d, R.id.about_title).equals("待审批"));
        assertEquals("小红", text(d, R.id.name));
        assertEquals("200.00", text(d, R.id.money));
        d.findViewById(R.id.confirm).performClick();
        tapInDialog("确认");
        toast("已同意担保");
        // Approving also finishes the screen.
        assertTrue(d.isFinishing());
        assertEquals("1", TestServer.get().db().get("assures", first).getString("danbao_status"));
        AuthroizeDetailActivity again = open(AuthroizeDetailActivity.class, "id", first);
        TestServer.waitFor(() -> text(again, R.id.about_title).equals("已审批"));

        AuthroizeDetailActivity other = open(AuthroizeDetailActivity.class, "id", second);
        TestServer.waitFor(() -> text(other, R.id.about_title).equals("待审批"));
        other.findViewById(R.id.refuse).performClick();
        tapInDialog("确认");
        toast("已拒绝担保");
        assertEquals("2", TestServer.get().db().get("assures", second).getString("danbao_status"));
    }

    @Test
    public void theRepaymentSuccessPage() throws Exception {
        user();
        // The screen shows its two extras as given, and its button leads to the repayment list.
        SuccessActivity s = open(SuccessActivity.class, "state", "微信", "money", "303.00元");
        assertEquals("微信", text(s, R.id.status));
        assertEquals("303.00元", text(s, R.id.money));
        s.findViewById(R.id.bt_submit).performClick();
        assertEquals(RepaymentActivity.class.getName(), next(s).getComponent().getClassName());
    }

    @Test
    public void theWeChatPayResultIsCancelledSoNoSuccessPage() throws Exception {
        user();
        // The result screen reads the pending WeChat repayment amount from the config preferences,
        // so one is stored first.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("repayment_wx", "303.00").commit();
        String[] result = new String[1];
        // The lambda passed to setInterface captures the result text, so the test can read what
        // the screen reports.
        WXPayEntryActivity.setInterface(r -> result[0] = r);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // Opened straight from the test, the entry screen reports a cancelled payment, finishes,
        // and starts no success page.
        assertEquals("支付取消", result[0]);
        assertTrue(entry.isFinishing());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }
}
