/*
 * Drives the account screens end to end under Robolectric against TestServer. Each test checks
 * which screen comes next and what the server's stored user record holds afterwards. Each test
 * builds an activity, fills its fields by view id and taps buttons with performClick. It then
 * follows the Intent that was started into the next activity, so control passes from screen to
 * screen. Server replies arrive off the test thread, so every step that depends on one blocks on
 * TestServer.waitFor with a condition such as an SMS code being recorded or the activity
 * finishing. Shared state is the server's data plus the app preferences read through prefs().
 */
package com.soltera.accounts;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.soltera.R;
import com.soltera.Screens;
import com.soltera.TestServer;
import com.soltera.activity.BindToAccountActivity;
import com.soltera.activity.ChangePwdAcitivity;
import com.soltera.activity.ForgetActivity;
import com.soltera.activity.LogActivity;
import com.soltera.activity.SetupActivity;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.alibaba.fastjson.JSON;
import java.util.HashMap;
import java.util.Map;
import com.soltera.activity.LoginSubmitActivity;
import com.soltera.activity.MainActivity;
import com.soltera.activity.RegisterActivity;
import com.soltera.activity.RegisterSchoolActivity;
import com.soltera.activity.SelecteSchoolActivity;
import com.soltera.activity.YourActivity;
import com.widget.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.soltera.Screens.next;
import static com.soltera.Screens.prefs;
import static com.soltera.accounts.Ui.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, passwords, WeChat binding and log-out, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * TestServer.get() is called once before any test so the shared server instance exists before
     * the first screen sends a request.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    @Test
    public void signUpWithSmsCode() throws Exception {
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        log.findViewById(R.id.log_register).performClick();
        // Robolectric only records started activities, so the Intent is taken from the shadow and
        // the next activity is built from it, keeping its extras.
        Intent intent = shadowOf(log).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), screen(intent));
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // Each test here uses its own phone number so the users created by different tests do not
        // collide on the shared server.
        String phone = "13700000001";
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        a.findViewById(R.id.tv_code).performClick();
        // The code request is answered in the background, so the test waits until the server has
        // recorded a code for this phone and then types that same code into the form.
        TestServer.waitFor(() -> TestServer.get().smsCode(phone) != null);
        ((EditText) a.findViewById(R.id.et_code)).setText(TestServer.get().smsCode(phone));
        ((EditText) a.findViewById(R.id.et_pwd)).setText("secret1");
        a.findViewById(R.id.log_login).performClick();
        // A successful sign-up lands on MainActivity, and the checks below then prove the login
        // belongs to the new user: the stored password is exactly as typed and the id kept in
        // preferences is the server record's id.
        assertEquals(MainActivity.class.getName(), screen(next(a)));
        assertEquals("secret1", TestServer.get().user(phone).getString("password"));
        assertEquals(TestServer.get().user(phone).getString("id"), prefs().getString("id", ""));
    }

    @Test
    public void completeSignUpWithSchoolYearAndProfile() throws Exception {
        // The school search filters the cached school list, which Ui.cacheSchools fills with every
        // school the server holds (PlacesTest checks that count).
        Ui.cacheSchools();
        String phone = "13700000002";
        // The start Intent carries what the register step passes on: phone, password and an empty
        // code.
        Intent start = new Intent().putExtra("phone", phone).putExtra("password", "secret2").putExtra("code", "");
        RegisterSchoolActivity school = Robolectric.buildActivity(RegisterSchoolActivity.class, start).setup().get();
        EditText name = school.findViewById(R.id.et_school);
        shadowOf(school).setCurrentFocus(name);
        // Typing 浙江 narrows the list, and row 0 is then 浙江大学, which the server stores as school id
        // "3" as asserted below.
        name.setText("浙江");
        ListView list = school.findViewById(R.id.listview);
        shadowOf(list).performItemClick(0);
        school.findViewById(R.id.rl_year).performClick();
        // The year dialog is the latest popup window on the application; wheel item 37 is expected
        // to come through as 2017, shown as 2017级 on the next screen and stored as in_school_date
        // "2017".
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) pop.getContentView().findViewById(R.id.yera_wheel)).setCurrentItem(37);
        pop.getContentView().findViewById(R.id.bt_submit1).performClick();
        school.findViewById(R.id.log_login).performClick();
        Intent intent = shadowOf(school).getNextStartedActivity();
        assertEquals(LoginSubmitActivity.class.getName(), screen(intent));

        LoginSubmitActivity a = Robolectric.buildActivity(LoginSubmitActivity.class, intent).setup().get();
        assertEquals("浙江大学", ((TextView) a.findViewById(R.id.et_school)).getText().toString());
        assertEquals("2017级", ((TextView) a.findViewById(R.id.tv_year1)).getText().toString());
        ((EditText) a.findViewById(R.id.et_name)).setText("阿杰");
        a.findViewById(R.id.rb_woman).performClick();
        a.findViewById(R.id.rl_birthday).performClick();
        // The birthday 2001, 3, 9 is saved unpadded as "2001-3-9", and the rb_woman choice tapped
        // above is stored as sex "0".
        Ui.pickBirthday(2001, 3, 9);
        Screens.noRecentTap();
        a.findViewById(R.id.log_login).performClick();
        assertEquals(MainActivity.class.getName(), screen(next(a)));
        JSONObject u = TestServer.get().user(phone);
        assertEquals("3", u.getString("school_id"));
        assertEquals("2017", u.getString("in_school_date"));
        assertEquals("阿杰", u.getString("nickname"));
        assertEquals("0", u.getString("sex"));
        assertEquals("2001-3-9", u.getString("birthday"));
    }

    @Test
    public void completeSignUpWithAnAvatarPickedOnTheProfileStep() throws Exception {
        TestServer.freshPictureUtils();
        Ui.cacheSchools();
        String phone = "13700000008";
        // This test starts at the profile step, so the school name the earlier step would have
        // saved is written into preferences, and the school id and year come in as extras.
        prefs().edit().putString("school_name", "浙江大学").commit();
        Intent start = new Intent().putExtra("phone", phone).putExtra("password", "secret8").putExtra("code", "")
                .putExtra("school_id", "3").putExtra("in_school_date", "2017");
        ActivityController<LoginSubmitActivity> c = Robolectric.buildActivity(LoginSubmitActivity.class, start).setup();
        LoginSubmitActivity a = c.get();
        a.findViewById(R.id.head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bendi_shangchuan).performClick();
        // the gallery covers the screen while the photo is picked, and the upload's dialog closes a second after it ends
        c.pause();
        Ui.pickFromGallery(a);
        c.resume();
        // Captured after resume, the latest dialog is the upload's; each check advances the main
        // looper by 100 ms so the delayed dismiss can run, about ten checks for one second.
        android.app.Dialog upload = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return !upload.isShowing();
        });
        ((EditText) a.findViewById(R.id.et_name)).setText("小杰");
        a.findViewById(R.id.rl_birthday).performClick();
        Ui.pickBirthday(2000, 5, 20);
        Screens.noRecentTap();
        a.findViewById(R.id.log_login).performClick();
        assertEquals(MainActivity.class.getName(), screen(next(a)));
        JSONObject u = TestServer.get().user(phone);
        assertEquals("3", u.getString("school_id"));
        // head_pic must name a file the server actually received, not just a non-empty field.
        assertNotNull(TestServer.get().file(u.getString("head_pic")));
    }

    @Test
    public void completeSignUpWithAvatar() throws Exception {
        TestServer.freshPictureUtils();
        Ui.cacheSchools();
        String phone = "13700000003";
        Intent start = new Intent().putExtra("phone", phone).putExtra("password", "secret3");
        // SelecteSchoolActivity is the other sign-up path and continues to YourActivity instead of
        // LoginSubmitActivity.
        SelecteSchoolActivity school = Robolectric.buildActivity(SelecteSchoolActivity.class, start).setup().get();
        ((EditText) school.findViewById(R.id.et_school)).setText("复旦");
        // Row 0 after typing 复旦 is stored as school id "4", and wheel item 38 becomes 2018, one
        // past item 37's 2017 in the test above.
        shadowOf((ListView) school.findViewById(R.id.listview)).performItemClick(0);
        school.findViewById(R.id.rl_year).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) pop.getContentView().findViewById(R.id.yera_wheel)).setCurrentItem(38);
        pop.getContentView().findViewById(R.id.bt_submit1).performClick();
        Screens.noRecentTap();
        school.findViewById(R.id.tv_next).performClick();
        Intent intent = shadowOf(school).getNextStartedActivity();
        assertEquals(YourActivity.class.getName(), screen(intent));

        YourActivity a = Robolectric.buildActivity(YourActivity.class, intent).setup().get();
        a.findViewById(R.id.photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bendi_shangchuan).performClick();
        // Unlike the profile-step test above, this activity is not paused and resumed around the
        // gallery pick.
        Ui.pickFromGallery(a);
        ((EditText) a.findViewById(R.id.et_name)).setText("小芳");
        // sex_gril is the woman choice on this screen and is stored as "0", like rb_woman.
        a.findViewById(R.id.sex_gril).performClick();
        a.findViewById(R.id.rl_year).performClick();
        Ui.pickBirthday(2002, 12, 1);
        Screens.noRecentTap();
        a.findViewById(R.id.tv_next).performClick();
        assertEquals(MainActivity.class.getName(), screen(next(a)));
        JSONObject u = TestServer.get().user(phone);
        assertEquals("4", u.getString("school_id"));
        assertEquals("2018", u.getString("in_school_date"));
        assertEquals("0", u.getString("sex"));
        assertNotNull(TestServer.get().file(u.getString("head_pic")));
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        String phone = "13700000004";
        // Ui.newUser creates the account first so the reset works on a phone the server already
        // knows.
        Ui.newUser(phone, "forgot1");
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        log.findViewById(R.id.log_forget_pwd).performClick();
        Intent intent = shadowOf(log).getNextStartedActivity();
        assertEquals(ForgetActivity.class.getName(), screen(intent));
        ForgetActivity a = Robolectric.buildActivity(ForgetActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        a.findViewById(R.id.tv_code).performClick();
        TestServer.waitFor(() -> TestServer.get().smsCode(phone) != null);
        ((EditText) a.findViewById(R.id.et_code)).setText(TestServer.get().smsCode(phone));
        ((EditText) a.findViewById(R.id.et_pwd)).setText("remembered");
        a.findViewById(R.id.log_login).performClick();
        // The reset also signs the user in and lands on MainActivity, and the stored password
        // becomes the new one.
        assertEquals(MainActivity.class.getName(), screen(next(a)));
        assertEquals("remembered", TestServer.get().user(phone).getString("password"));
    }

    @Test
    public void changeThePassword() throws Exception {
        String phone = "13700000005";
        Ui.newUser(phone, "oldpass1");
        // ChangePwdAcitivity is built with no extras, so it works on the session TestServer.signIn
        // sets up.
        TestServer.signIn(phone);
        ChangePwdAcitivity a = Robolectric.buildActivity(ChangePwdAcitivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_old_pwd)).setText("oldpass1");
        ((EditText) a.findViewById(R.id.et_new_pwd)).setText("newpass1");
        ((EditText) a.findViewById(R.id.et_next_pwd)).setText("newpass1");
        // The old password matches the stored one and the new one is typed twice. The screen opens
        // nothing next, so its finishing marks the end of the change.
        a.findViewById(R.id.submit).performClick();
        TestServer.waitFor(a::isFinishing);
        assertEquals("newpass1", TestServer.get().user(phone).getString("password"));
    }

    @Test
    public void bindWechatThenLogInWithIt() throws Exception {
        String phone = "13700000006";
        JSONObject u = Ui.newUser(phone, "wechat1");
        // the open id WXEntryActivity keeps from a WeChat sign-in
        prefs().edit().putString("wechat_openid", "wx-open-6").commit();
        BindToAccountActivity a = Robolectric.buildActivity(BindToAccountActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.bind_to_account_phone)).setText(phone);
        a.findViewById(R.id.bind_to_account_get_identy_code).performClick();
        TestServer.waitFor(() -> TestServer.get().smsCode(phone) != null);
        ((EditText) a.findViewById(R.id.bind_to_account_identy_code)).setText(TestServer.get().smsCode(phone));
        a.findViewById(R.id.bind_to_account_commit).performClick();
        assertEquals(MainActivity.class.getName(), screen(next(a)));
        // The bind writes onto the existing user: the open id from preferences must now be on the
        // user matched by phone and SMS code.
        assertEquals("wx-open-6", u.getString("wechat_open_id"));
        assertEquals(u.getString("id"), prefs().getString("id", ""));
        // the session is the WeChat login's: the token check accepts it
        assertEquals("true", checkToken(prefs().getString("token", "")));
    }

    @Test
    public void logOut() throws Exception {
        String phone = "13700000007";
        Ui.newUser(phone, "logout1");
        // The token issued before log-out is kept so the check below can show the server no longer
        // accepts it.
        String token = TestServer.signIn(phone);
        SetupActivity a = Robolectric.buildActivity(SetupActivity.class).setup().get();
        a.findViewById(R.id.setup_login_out).performClick();
        assertEquals(LogActivity.class.getName(), screen(next(a)));
        // Log-out must both clear the token in preferences and return to LogActivity.
        assertEquals("", prefs().getString("token", ""));
        assertEquals("login invalid", checkToken(token));
    }

    /** The token check of the start screen: "true" for a live login, else the failure text. */
    private static String checkToken(String token) throws Exception {
        // The one-element array lets the anonymous listener hand its answer back to this thread;
        // null means no reply yet, which is what the wait below checks.
        String[] answer = new String[1];
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        // The request goes to StartupUtil's host plus login path with the token as its only
        // parameter.
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).request(map, StartupUtil.getHost() + StartupUtil.getLogin(),
                new RequestManager.RequestListener() {
                    @Override
                    public void onResponse(String result) {
                        // A successful reply is parsed as JSON and its is_login field returned,
                        // "true" for a live session.
                        answer[0] = JSON.parseObject(result).getString("is_login");
                    }

                    @Override
                    public void onFailure(String error) {
                        // A failed request returns the error text itself, which logOut expects to
                        // be "login invalid".
                        answer[0] = error;
                    }
                });
        TestServer.waitFor(() -> answer[0] != null);
        return answer[0];
    }
}
