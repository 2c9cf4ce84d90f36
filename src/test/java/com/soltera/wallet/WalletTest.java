/*
 * Exercises the wallet screens against the shared test server: balance and coins, withdrawal,
 * recharge, Alipay account change, trade records, pay password change and first setup, real-name
 * verification with ID photo upload, and ID card recognition. Each test creates a user with the
 * fields its case needs and drives the screens through the Screens helpers. Results are checked on
 * screen, in toasts and in the server's user row. Gallery picks are answered by the two pick
 * helpers with a generated blank PNG, so uploads and recognition run on a real file.
 */
package com.soltera.wallet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.soltera.R;
import com.soltera.Screens;
import com.soltera.TestServer;
import com.soltera.activity.BusinessForgetPswActivity;
import com.soltera.activity.BusinessForgetPswModifyActivity;
import com.soltera.activity.BusinessModifyPswActivity;
import com.soltera.activity.BusinessPswActivity;
import com.soltera.activity.BusinessRecordActivity;
import com.soltera.activity.CardIdentifyActivity;
import com.soltera.activity.CardIdentifyActivity1;
import com.soltera.activity.ModifyAliPayActivity;
import com.soltera.activity.MyWalletActivity;
import com.soltera.activity.RechargeActivity;
import com.soltera.activity.ShimingrenzhengActivity;
import com.soltera.activity.WithDrawCashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import static com.soltera.Screens.follow;
import static com.soltera.Screens.next;
import static com.soltera.Screens.open;
import static com.soltera.wallet.WalletUsers.row;
import static com.soltera.Screens.tapInDialog;
import static com.soltera.Screens.text;
import static com.soltera.Screens.toast;
import static com.soltera.Screens.type;
import static com.soltera.wallet.WalletUsers.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet: balance, recharge, withdrawal, Alipay account, records, pay password, real name, ID card OCR. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Obtains the shared server once before the tests in this class.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    private static MyWalletActivity wallet() throws Exception {
        MyWalletActivity w = open(MyWalletActivity.class);
        // The coin text gets its unit suffix only after the server data is bound, so waiting on it
        // means the balance has loaded as well.
        TestServer.waitFor(() -> text(w, R.id.wallet_zuanshi).endsWith("枚"));
        return w;
    }

    @Test
    public void walletShowsBalanceAndCoins() throws Exception {
        // The seeded values show unchanged: a balance of 88.50 and 12 coins with the unit suffix.
        user("money", "88.50", "coin", "12");
        MyWalletActivity w = wallet();
        assertEquals("88.50", text(w, R.id.wallet_left));
        assertEquals("12枚", text(w, R.id.wallet_zuanshi));
    }

    @Test
    public void withdrawalWithThePayPasswordLowersTheBalanceTheWalletShows() throws Exception {
        // A verified real name and a pay password let the withdrawal screen open; without
        // verification, the button leads to verification instead.
        String phone = user("money", "200.00", "pay_password", "112233", "auth_state", "pass", "auth_real_name", "王芳");
        MyWalletActivity w = wallet();
        w.findViewById(R.id.wallet_withdraw_cash).performClick();
        WithDrawCashActivity cash = follow(w, WithDrawCashActivity.class);
        TestServer.waitFor(() -> text(cash, R.id.with_draw_cash_name).equals("王芳"));
        // The phone is masked, keeping the first three and last four digits, so an 11-digit number
        // shows 3 + 4 + 4 characters.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(cash, R.id.with_draw_cash_phone));
        assertEquals("200.00", text(cash, R.id.with_draw_cash_balance));

        // A wrong password is refused and the balance stays. The right one submits and closes the
        // screen, and a reloaded wallet shows 200.00 - 50 = 150.00.
        type(cash, R.id.with_draw_cash_value, "50");
        type(cash, R.id.with_draw_cash_psw, "999999");
        cash.findViewById(R.id.with_draw_cash_commit).performClick();
        toast("支付密码错误");
        Thread.sleep(600);
        type(cash, R.id.with_draw_cash_psw, "112233");
        cash.findViewById(R.id.with_draw_cash_commit).performClick();
        toast("提现申请已提交");
        assertTrue(cash.isFinishing());
        assertEquals("150.00", text(wallet(), R.id.wallet_left));
    }

    @Test
    public void withdrawalWithoutRealNameOpensVerificationAndEmptyFieldsAreRefused() throws Exception {
        user("money", "200.00", "pay_password", "112233");
        MyWalletActivity w = wallet();
        w.findViewById(R.id.wallet_withdraw_cash).performClick();
        // Without real-name verification, the withdrawal button starts the verification screen and
        // a toast gives the reason.
        assertEquals(ShimingrenzhengActivity.class.getName(), next(w).getComponent().getClassName());
        toast("未实名认证");

        // Opened directly with a balance extra to test the field checks: the amount is checked
        // first, then the pay password.
        WithDrawCashActivity cash = open(WithDrawCashActivity.class, "balance", "200.00");
        cash.findViewById(R.id.with_draw_cash_commit).performClick();
        toast("请输入提现金额");
        type(cash, R.id.with_draw_cash_value, "20");
        Thread.sleep(600);
        cash.findViewById(R.id.with_draw_cash_commit).performClick();
        toast("请输入支付密码");
    }

    @Test
    public void rechargeEndsUnpaidThroughThePayApps() throws Exception {
        // A WeChat recharge of 30 ends cancelled. One pay record of 30.00 with status 0 is
        // written, and the balance stays 10.00.
        String phone = user("money", "10.00");
        MyWalletActivity w = wallet();
        w.findViewById(R.id.wallet_recharge).performClick();
        RechargeActivity pay = follow(w, RechargeActivity.class);
        pay.findViewById(R.id.pay_submit).performClick();
        toast("请输入充值金额");
        type(pay, R.id.pay_money, "30");
        ((RadioGroup) pay.findViewById(R.id.pay_way)).check(R.id.pay_wx);
        pay.findViewById(R.id.pay_submit).performClick();
        toast("支付取消");
        String id = WalletUsers.id(phone);
        List<JSONObject> pays = TestServer.get().db().where("pays", p -> id.equals(p.getString("user_id")));
        assertEquals(1, pays.size());
        assertEquals("30.00", pays.get(0).getString("money"));
        assertEquals("0", pays.get(0).getString("status"));
        assertEquals("10.00", row(phone).getString("money"));
    }

    @Test
    public void aRechargeAmountOfOnlyAPointIsAskedForAgain() throws Exception {
        user();
        RechargeActivity pay = open(RechargeActivity.class);
        // A lone decimal point is not an amount and gets the same prompt as an empty field.
        type(pay, R.id.pay_money, ".");
        pay.findViewById(R.id.pay_submit).performClick();
        toast("请输入充值金额");
    }

    @Test
    public void changeTheAlipayAccount() throws Exception {
        // The user's phone serves as the current Alipay account here. Any other old account is
        // refused and the phone is accepted. The withdrawal screen then shows the new name and the
        // new account masked to 186****5678.
        String phone = user("auth_state", "pass", "auth_real_name", "王芳");
        ModifyAliPayActivity m = open(ModifyAliPayActivity.class);
        m.findViewById(R.id.modify_ali_commit).performClick();
        // An empty old account is the first thing checked.
        toast("请输入旧支付宝帐号");
        type(m, R.id.modify_ali_old, "13000000000");
        type(m, R.id.modify_ali_new_name, "王小芳");
        type(m, R.id.modify_ali_new_account, "18612345678");
        m.findViewById(R.id.modify_ali_commit).performClick();
        toast("原支付宝账号不正确");
        type(m, R.id.modify_ali_old, phone);
        m.findViewById(R.id.modify_ali_commit).performClick();
        toast("支付宝账号已修改");
        assertTrue(m.isFinishing());
        WithDrawCashActivity cash = open(WithDrawCashActivity.class, "balance", "0.00");
        TestServer.waitFor(() -> text(cash, R.id.with_draw_cash_name).equals("王小芳"));
        assertEquals("186****5678", text(cash, R.id.with_draw_cash_phone));
    }

    @Test
    public void recordsListTheWalletTradesOrNothing() throws Exception {
        String phone = user();
        MyWalletActivity w = wallet();
        w.findViewById(R.id.wallet_record).performClick();
        BusinessRecordActivity empty = follow(w, BusinessRecordActivity.class);
        ListView list = empty.findViewById(R.id.business_record_listview);
        // The adapter exists once the records call has answered, even when there are no rows.
        TestServer.waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());

        // A trade row is seeded directly; the list shows its trade_type and pay_money as stored.
        JSONObject t = new JSONObject();
        t.put("user_id", WalletUsers.id(phone));
        t.put("trade_type", "提现");
        t.put("body", "提现到支付宝");
        t.put("creat_time", "2024-05-03 10:00:00");
        t.put("pay_money", "-50.00");
        TestServer.get().db().add("trades", t);
        BusinessRecordActivity r = open(BusinessRecordActivity.class);
        ListView rows = r.findViewById(R.id.business_record_listview);
        TestServer.waitFor(() -> rows.getAdapter() != null);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("提现", text(row, R.id.business_record_listview_recharge));
        assertEquals("-50.00", text(row, R.id.business_record_listview_money));
    }

    @Test
    public void changeThePayPasswordAfterCheckingTheOldOne() throws Exception {
        String phone = user("pay_password", "112233");
        MyWalletActivity w = wallet();
        w.findViewById(R.id.wallet_withdraw_psw).performClick();
        BusinessPswActivity hub = follow(w, BusinessPswActivity.class);
        hub.findViewById(R.id.psw_modify).performClick();
        BusinessModifyPswActivity check = follow(hub, BusinessModifyPswActivity.class);
        // Five digits fail the length check, a wrong six-digit password is refused, and the right
        // one opens the set-password screen titled for changing it.
        type(check, R.id.business_psw_modify_psw, "11223");
        check.findViewById(R.id.business_psw_modify_next).performClick();
        toast("请输入六位支付密码");
        type(check, R.id.business_psw_modify_psw, "000000");
        check.findViewById(R.id.business_psw_modify_next).performClick();
        toast("支付密码错误");
        type(check, R.id.business_psw_modify_psw, "112233");
        check.findViewById(R.id.business_psw_modify_next).performClick();
        BusinessForgetPswModifyActivity set = follow(check, BusinessForgetPswModifyActivity.class);
        assertEquals("修改密码", text(set, R.id.business_psw_forget_modify_title));
        type(set, R.id.business_psw_forget_modify_psw, "445566");
        set.findViewById(R.id.business_psw_forget_modify_commit).performClick();
        toast("支付密码修改成功");
        assertTrue(set.isFinishing());
        // The new password replaces the old one in the user row.
        assertEquals("445566", row(phone).getString("pay_password"));
    }

    @Test
    public void setAFirstPayPasswordWithAnSmsCode() throws Exception {
        String phone = user();
        BusinessPswActivity hub = open(BusinessPswActivity.class);
        hub.findViewById(R.id.psw_forget).performClick();
        BusinessForgetPswActivity code = follow(hub, BusinessForgetPswActivity.class);
        type(code, R.id.business_psw_forget_forget_phone, phone);
        code.findViewById(R.id.business_psw_forget_forget_next).performClick();
        toast("验证码为空，请填写");
        code.findViewById(R.id.business_psw_forget_forget_get_identy_code).performClick();
        TestServer.waitFor(() -> TestServer.get().smsCode(phone) != null);

        // Picks a code that is sure to differ from the one sent: 111111 if the real code is
        // 000000, otherwise 000000.
        type(code, R.id.business_psw_forget_forget_identy_code, "000000".equals(TestServer.get().smsCode(phone)) ? "111111" : "000000");
        // A wrong code is caught only on the final commit, after the next screen has already
        // opened.
        code.findViewById(R.id.business_psw_forget_forget_next).performClick();
        BusinessForgetPswModifyActivity wrong = follow(code, BusinessForgetPswModifyActivity.class);
        type(wrong, R.id.business_psw_forget_modify_psw, "778899");
        wrong.findViewById(R.id.business_psw_forget_modify_commit).performClick();
        toast("验证码错误");

        // The first screen is still open; retyping the real code there lets the new password be
        // saved.
        type(code, R.id.business_psw_forget_forget_identy_code, TestServer.get().smsCode(phone));
        code.findViewById(R.id.business_psw_forget_forget_next).performClick();
        BusinessForgetPswModifyActivity set = follow(code, BusinessForgetPswModifyActivity.class);
        type(set, R.id.business_psw_forget_modify_psw, "778899");
        set.findViewById(R.id.business_psw_forget_modify_commit).performClick();
        toast("支付密码设置成功");
        assertEquals("778899", row(phone).getString("pay_password"));
    }

    /**
     * Writes a 640 by 400 RGB image with no pixels set to a temp PNG. That is enough for uploads,
     * and recognition reports failure on it.
     */
    private static File picture() throws Exception {
        File f = File.createTempFile("card", ".png");
        ImageIO.write(new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** Answers the gallery pick the screen just started with a picture. */
    private static void pick(Activity a) throws Exception {
        pick(a, picture());
    }

    /**
     * Takes the screen's pending for-result start and checks that it is a gallery pick. It then
     * answers with RESULT_OK and the file's URI as data, as the gallery would.
     */
    private static void pick(Activity a, File picture) {
        ShadowActivity s = shadowOf(a);
        ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, r.intent.getAction());
        s.receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void verifyTheRealNameWithIdPhotosUploaded() throws Exception {
        String phone = user();
        ShimingrenzhengActivity s = open(ShimingrenzhengActivity.class);
        // Waits until the screen has stored a non-empty upload token in preferences before any
        // picture is chosen.
        TestServer.waitFor(() -> !Screens.prefs().getString("uptoken", "").isEmpty());
        // For each side of the card: tap its slot, choose local upload in the dialog, then answer
        // the pick.
        s.findViewById(R.id.shiming_cover).performClick();
        tapInDialog("本地上传");
        pick(s);
        s.findViewById(R.id.shiming_inner).performClick();
        tapInDialog("本地上传");
        pick(s);
        type(s, R.id.shiming_name, "张伟");
        // A name alone is refused because the ID number is missing. With the number and an address
        // the submit succeeds and the row moves to review.
        s.findViewById(R.id.shiming_commit).performClick();
        toast("身份证号为空，请填写");
        type(s, R.id.shiming_cardnum, "11010120000101001X");
        type(s, R.id.shiming_location, "北京市东城区");
        s.findViewById(R.id.shiming_commit).performClick();
        toast("提交成功，请等待审核");
        JSONObject u = row(phone);
        assertEquals("review", u.getString("auth_state"));
        // auth_pic_url holds comma-separated keys, and each must name a non-empty file stored on
        // the server.
        for (String key : u.getString("auth_pic_url").split(",")) assertTrue(TestServer.get().file(key).length > 0);

        // Reopened while under review, the screen shows the waiting hint and refuses another
        // submit.
        ShimingrenzhengActivity again = open(ShimingrenzhengActivity.class);
        TestServer.waitFor(() -> text(again, R.id.shiming_hint1).equals("您的证件正在审核中,请耐心等待"));
        again.findViewById(R.id.shiming_commit).performClick();
        toast("身份信息验证中，请耐心等待");
    }

    @Test
    public void theSamePictureForBothSidesOfTheIdIsStillSubmitted() throws Exception {
        String phone = user();
        ShimingrenzhengActivity s = open(ShimingrenzhengActivity.class);
        TestServer.waitFor(() -> !Screens.prefs().getString("uptoken", "").isEmpty());
        File card = picture();
        s.findViewById(R.id.shiming_cover).performClick();
        tapInDialog("本地上传");
        pick(s, card);
        s.findViewById(R.id.shiming_inner).performClick();
        tapInDialog("本地上传");
        pick(s, card);
        type(s, R.id.shiming_name, "张伟");
        type(s, R.id.shiming_cardnum, "11010120000101001X");
        s.findViewById(R.id.shiming_commit).performClick();
        toast("提交成功，请等待审核");
        // Even with one file for both sides and no address typed, two keys are stored.
        assertEquals(2, row(phone).getString("auth_pic_url").split(",").length);
    }

    @Test
    public void aRejectedRealNameCanBeSentAgainAndAPassedOneCannot() throws Exception {
        user("auth_state", "reject", "auth_real_name", "张伟", "cert_id", "11010120000101001X");
        ShimingrenzhengActivity s = open(ShimingrenzhengActivity.class);
        // A rejected user sees the failure hint. Submitting straight away is refused for an empty
        // ID number, even though cert_id is set in the row.
        TestServer.waitFor(() -> text(s, R.id.shiming_hint).equals("身份信息验证失败，请重新上传"));
        s.findViewById(R.id.shiming_commit).performClick();
        toast("身份证号为空，请填写");

        // In the passed state the ID number shows filled in, and a further submit is refused.
        user("auth_state", "pass", "auth_real_name", "张伟", "type", "1", "cert_id", "11010120000101001X");
        ShimingrenzhengActivity ok = open(ShimingrenzhengActivity.class);
        TestServer.waitFor(() -> text(ok, R.id.shiming_cardnum).equals("11010120000101001X"));
        ok.findViewById(R.id.shiming_commit).performClick();
        toast("您已通过验证，无需再次提交");
    }

    @Test
    public void idCardOcrAnswersNotRecognisedSoNothingIsFilledIn() throws Exception {
        user();
        // Recognition of the blank picture fails. The single-side screen leaves the name empty and
        // keeps the camera prompt, and the two-sided screen still asks for a front photo on
        // submit.
        CardIdentifyActivity front = open(CardIdentifyActivity.class);
        front.findViewById(R.id.iv_camera).performClick();
        tapInDialog("相册");
        pick(front);
        toast("识别失败！");
        assertEquals("", text(front, R.id.et_name));
        assertEquals(View.VISIBLE, front.findViewById(R.id.iv_camera).getVisibility());

        CardIdentifyActivity1 both = open(CardIdentifyActivity1.class);
        both.findViewById(R.id.rlyt_front).performClick();
        tapInDialog("相册");
        pick(both);
        toast("身份证正面识别失败！");
        both.findViewById(R.id.btn_submit).performClick();
        toast("请上传身份证正面！");
    }
}
