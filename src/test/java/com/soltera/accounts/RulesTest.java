/*
 * Drives the account screens under Robolectric against the test server and checks that each
 * rejected input shows its toast and leaves the server's records unchanged. Most tests build an
 * activity, fill fields with Screens.type, tap a button through toastAfter and compare the toast
 * text. Several then look up the user on TestServer to confirm nothing was stored or changed. Each
 * test uses its own phone number (13700000301 to 306), so a record added by one test cannot
 * satisfy another test's assertion. Sign-in and preference writes happen before the activity is
 * built, so that state is in place when setup runs.
 */
package com.soltera.accounts;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.Screens;
import com.soltera.TestServer;
import com.soltera.activity.BindToAccountActivity;
import com.soltera.activity.ChangePwdAcitivity;
import com.soltera.activity.ForgetActivity;
import com.soltera.activity.LoginSubmitActivity;
import com.soltera.activity.PersonalInfoActivity;
import com.soltera.activity.RegisterActivity;
import com.soltera.activity.RegisterSchoolActivity;
import com.soltera.activity.SettingTownsManActivity;
import com.soltera.activity.TownsManActivity;
import com.soltera.activity.WoDeXueYuan;
import com.soltera.activity.XingZuoMatchActivity;
import com.soltera.activity.YourActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.soltera.Screens.prefs;
import static com.soltera.Screens.rows;
import static com.soltera.Screens.text;
import static com.soltera.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** The checks and error answers the account screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Runs once, before any test, so the server is obtained before the first screen is built.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /**
     * Returns the text of the toast that a click on this view leads to.
     */
    private static String toastAfter(View button) throws Exception {
        // Clears the last toast first; otherwise the check below would succeed at once and return
        // a stale toast from an earlier step.
        org.robolectric.shadows.ShadowToast.reset();
        button.performClick();
        // Some toasts come only after a server answer, so this waits until any toast exists rather
        // than reading it straight after the click.
        TestServer.waitFor(() -> getTextOfLatestToast() != null);
        return getTextOfLatestToast().toString();
    }

    @Test
    public void signUpChecksTheFieldsThePhoneAndTheCode() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View submit = a.findViewById(R.id.log_login);
        // With every field empty, the phone is the first thing checked.
        assertEquals("手机号码为空，请填写!", toastAfter(submit));
        type(a, R.id.et_phone, "13800138000");
        // 13800138000 is an account the server already has, so asking for a code for it is
        // refused.
        assertEquals("该手机号已注册", toastAfter(a.findViewById(R.id.tv_code)));
        String phone = "13700000301";
        type(a, R.id.et_phone, phone);
        a.findViewById(R.id.tv_code).performClick();
        // Waits until the server has recorded an SMS code for this phone, so the request is
        // finished before the code is typed.
        TestServer.waitFor(() -> TestServer.get().smsCode(phone) != null);
        // Types a code that cannot match: if the server sent 000000 it types 111111, otherwise it
        // types 000000.
        type(a, R.id.et_code, "000000".equals(TestServer.get().smsCode(phone)) ? "111111" : "000000");
        type(a, R.id.et_pwd, "12345");
        // A 5-character password fails the length check before the code is tried.
        assertEquals("密码长度最少为6位", toastAfter(submit));
        type(a, R.id.et_pwd, "123456");
        // With 6 characters the length check passes, so the wrong code is what is reported.
        assertEquals("验证码错误", toastAfter(submit));
        // No account exists for the phone after the failed sign-up.
        assertNull(TestServer.get().user(phone));
    }

    @Test
    public void resetNeedsARegisteredPhone() throws Exception {
        ForgetActivity a = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        type(a, R.id.et_phone, "13700000302");
        assertEquals("该手机号未注册", toastAfter(a.findViewById(R.id.tv_code)));
    }

    @Test
    public void changePasswordChecksTheRepeatAndTheOldPassword() throws Exception {
        // Creates the user directly in the server's database and signs in, without going through
        // the sign-up screens.
        Ui.newUser("13700000303", "oldpass3");
        TestServer.signIn("13700000303");
        ChangePwdAcitivity a = Robolectric.buildActivity(ChangePwdAcitivity.class).setup().get();
        type(a, R.id.et_old_pwd, "oldpass3");
        type(a, R.id.et_new_pwd, "newpass3");
        type(a, R.id.et_next_pwd, "newpass4");
        // The old password is right here, but the mismatch between the new password and its repeat
        // is reported first.
        assertEquals("密码不相同", toastAfter(a.findViewById(R.id.submit)));
        type(a, R.id.et_old_pwd, "wrongold");
        type(a, R.id.et_next_pwd, "newpass3");
        // Now both new fields match, so the wrong old password is what fails.
        assertEquals("原密码错误", toastAfter(a.findViewById(R.id.submit)));
        assertFalse(a.isFinishing());
        // The stored password is still the original one.
        assertEquals("oldpass3", TestServer.get().user("13700000303").getString("password"));
    }

    @Test
    public void bindingWechatNeedsTheRightCode() throws Exception {
        Ui.newUser("13700000304", "wechat4");
        // commit() writes the open id synchronously, so it is in the preferences before the screen
        // is set up.
        prefs().edit().putString("wechat_openid", "wx-open-4").commit();
        BindToAccountActivity a = Robolectric.buildActivity(BindToAccountActivity.class).setup().get();
        type(a, R.id.bind_to_account_phone, "13700000304");
        // No code was requested for this phone, so 999999 cannot match.
        type(a, R.id.bind_to_account_identy_code, "999999");
        assertEquals("验证码错误", toastAfter(a.findViewById(R.id.bind_to_account_commit)));
        // The failed bind stored no WeChat open id on the user.
        assertNull(TestServer.get().user("13700000304").getString("wechat_open_id"));
    }

    @Test
    public void completingSignUpNeedsSchoolNameAndNickname() throws Exception {
        // The same phone and password extras go to all three sign-up steps, each checked on its
        // own.
        Intent start = new Intent().putExtra("phone", "13700000305").putExtra("password", "secret5");
        RegisterSchoolActivity school = Robolectric.buildActivity(RegisterSchoolActivity.class, start).setup().get();
        assertEquals("学校为空，请选择!", toastAfter(school.findViewById(R.id.log_login)));
        LoginSubmitActivity submit = Robolectric.buildActivity(LoginSubmitActivity.class, start).setup().get();
        assertEquals("姓名为空，请填写!", toastAfter(submit.findViewById(R.id.log_login)));
        YourActivity your = Robolectric.buildActivity(YourActivity.class, start).setup().get();
        Screens.noRecentTap();
        assertEquals("昵称不能为空", toastAfter(your.findViewById(R.id.tv_next)));
        // None of the three rejected steps created the account.
        assertNull(TestServer.get().user("13700000305"));
    }

    @Test
    public void aSetSexCannotBeChanged() throws Exception {
        TestServer.signIn("13800138000");
        PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // Waits until the profile has loaded and shows a sex, so the tap below acts on a value
        // that is already set.
        TestServer.waitFor(() -> text(a, R.id.personal_info_sex_text).length() > 0);
        a.findViewById(R.id.personal_info_sex).performClick();
        // Every dialog shown so far is checked; a dialog without a pic_title view passes, and any
        // dialog titled 选择性别 fails the test.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.pic_title);
            assertFalse(title != null && "选择性别".equals(title.getText().toString()));
        }
    }

    @Test
    public void emptyAnswersShowNothingOrAPlaceholder() throws Exception {
        // school_id 5 is set on the object newUser returns and also, below, in the preferences,
        // before any of the screens is built.
        Ui.newUser("13700000306", "empty6").fluentPut("school_id", "5");
        TestServer.signIn("13700000306");
        prefs().edit().putString("school_id", "5").commit();
        SettingTownsManActivity home = Robolectric.buildActivity(SettingTownsManActivity.class).setup().get();
        // Tapping the city field before a province is chosen gives this toast.
        assertEquals("请选择省份", toastAfter(home.findViewById(R.id.townsman_city)));
        TownsManActivity towns = Robolectric.buildActivity(TownsManActivity.class).setup().get();
        WoDeXueYuan departments = Robolectric.buildActivity(WoDeXueYuan.class).setup().get();
        XingZuoMatchActivity match = Robolectric.buildActivity(XingZuoMatchActivity.class).setup().get();
        // Waits until the department list has rows and the match screen shows rl_my; the town list
        // is not waited on here.
        TestServer.waitFor(() -> rows(departments.findViewById(R.id.search_listview)) > 0 && match.findViewById(R.id.rl_my).isShown());
        // The department list's first item carries 无 as its department.
        assertEquals("无", ((com.soltera.bean.XueYuanBean) ((android.widget.ListView) departments.findViewById(R.id.search_listview))
                .getAdapter().getItem(0)).getDepartment());
        // The match screen hides the top-left avatar view.
        assertFalse(match.findViewById(R.id.top_left_touxiang).isShown());
        assertEquals(0, rows(towns.findViewById(R.id.townsman_listview)));
        // The town screen shows no rows and an empty count text.
        assertEquals("", text(towns, R.id.townsman_count));
    }
}
