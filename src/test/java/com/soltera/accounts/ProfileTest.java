/*
 * Exercises the Me tab, the account-details screen, the profile card editors and the star-sign
 * match page against TestServer. Each test signs in first, builds the screen and waits for
 * server-loaded text to appear before reading or tapping anything. Child editors and pickers are
 * built from the Intent the parent started for a result. Their result Intent is delivered back
 * with receiveResult, and the test waits for the change to reach the server's user record. Two
 * seeded users are reached by phone number, tests that change data make their own user with
 * Ui.newUser, and TestServer.freshPictureUtils runs before every test.
 */
package com.soltera.accounts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.soltera.R;
import com.soltera.TestServer;
import com.soltera.activity.EditNickNameActivity;
import com.soltera.activity.EditSignActivity;
import com.soltera.activity.HisFormationActivity;
import com.soltera.activity.MainActivity;
import com.soltera.activity.MyFormationActivity;
import com.soltera.activity.MyXuanShangActivity;
import com.soltera.activity.OthersInfoActivity;
import com.soltera.activity.PersonalInfoActivity;
import com.soltera.activity.SetMyFormationActivity;
import com.soltera.activity.XingZuoMatchActivity;
import com.soltera.amap.AddressActivity;
import com.widget.WheelView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.soltera.Screens.prefs;
import static com.soltera.Screens.rows;
import static com.soltera.Screens.text;
import static com.soltera.accounts.Ui.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab, account details, the profile cards and star-sign matches. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Seeded user 小明 has server id "2": his card opens with that id and his ratings use taker_id
     * "2". He was born 2000-06-15, a 双子座.
     */
    private static final String XIAOMING = "13800138000";
    /**
     * Seeded user 小红 is shown as 李红 at 北京大学 with sex 女.
     */
    private static final String XIAOHONG = "13900139000";

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    @Before
    public void uploads() throws Exception {
        TestServer.freshPictureUtils();
    }

    /**
     * Signs in, opens MainActivity and waits until the home tab is checked before switching to the
     * Me tab. It returns only once both the profile name and the invite code have text.
     */
    private static MainActivity meTab(String phone) throws Exception {
        TestServer.signIn(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> ((RadioButton) main.findViewById(R.id.home_page_tv)).isChecked());
        main.findViewById(R.id.my_profile_tv).performClick();
        TestServer.waitFor(() -> text(main, R.id.my_profile_name).length() > 0 && text(main, R.id.code).length() > 0);
        return main;
    }

    @Test
    public void meTabSummary() throws Exception {
        // The new user gets a sign and a balance of "88.50", which must be shown unchanged, while
        // this month's figure shows "0.00" and the invite line starts with 邀请码.
        JSONObject u = Ui.newUser("13700000101", "metab1").fluentPut("sign", "早起的鸟").fluentPut("money", "88.50");
        MainActivity main = meTab("13700000101");
        TestServer.waitFor(() -> text(main, R.id.my_profile_leftmoney).length() > 0);
        assertEquals(u.getString("nickname"), text(main, R.id.my_profile_name));
        assertEquals("早起的鸟", text(main, R.id.my_profile_qianming));
        assertEquals("88.50", text(main, R.id.my_profile_leftmoney));
        assertEquals("0.00", text(main, R.id.my_profile_thismonth));
        assertTrue(text(main, R.id.code).startsWith("邀请码"));
    }

    @Test
    public void inviteShareSaysWechatIsNotInstalled() throws Exception {
        MainActivity main = meTab(XIAOMING);
        main.findViewById(R.id.rl_invite).performClick();
        // Ui.tapText must report a tap on the 微信好友 label in the share dialog; with no WeChat app
        // in the test environment the expected outcome is the not-installed toast.
        assertTrue(Ui.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信好友"));
        assertEquals("您并未安装微信，请下载微信后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountDetails() throws Exception {
        TestServer.signIn(XIAOHONG);
        PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        TestServer.waitFor(() -> text(a, R.id.personal_info_phone_text).length() > 0);
        JSONObject u = TestServer.get().user(XIAOHONG);
        assertEquals(u.getString("nickname"), text(a, R.id.personal_info_nick_name_text));
        // The phone is masked by replacing its middle four digits, so 13900139000 becomes
        // 139****9000.
        assertEquals("139****9000", text(a, R.id.personal_info_phone_text));
        assertEquals("女", text(a, R.id.personal_info_sex_text));
        assertEquals("李红", text(a, R.id.personal_info_name_text));
        assertEquals("北京大学", text(a, R.id.personal_info_school_text));
        assertEquals(u.getString("home_address"), text(a, R.id.personal_info_usual_address_text));
    }

    @Test
    public void changeTheAvatar() throws Exception {
        JSONObject u = Ui.newUser("13700000102", "avatar1");
        PersonalInfoActivity a = details("13700000102");
        // The avatar is picked only after the details screen has stored an upload token in
        // preferences.
        TestServer.waitFor(() -> !prefs().getString("uptoken", "").isEmpty());
        a.findViewById(R.id.personal_info_touxiang).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bendi_shangchuan).performClick();
        Ui.pickFromGallery(a);
        // u is watched until head_pic is filled, and the name must then resolve to a file the
        // server received.
        TestServer.waitFor(() -> !u.getString("head_pic").isEmpty());
        assertNotNull(TestServer.get().file(u.getString("head_pic")));
    }

    @Test
    public void changeTheAvatarOnTheProfileCard() throws Exception {
        JSONObject u = Ui.newUser("13700000108", "avatar2");
        TestServer.signIn("13700000108");
        // The token is fetched directly with Ui.uploadToken here, since this test opens
        // SetMyFormationActivity and not the details screen.
        Ui.uploadToken();
        SetMyFormationActivity a = Robolectric.buildActivity(SetMyFormationActivity.class).setup().get();
        a.findViewById(R.id.rl_touxiang).performClick();
        assertTrue(Ui.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从本地选"));
        Ui.pickFromGallery(a);
        // Both the server record and the head_pic preference must change, and they must name the
        // same picture.
        TestServer.waitFor(() -> !u.getString("head_pic").isEmpty() && !prefs().getString("head_pic", "").isEmpty());
        assertEquals(u.getString("head_pic"), prefs().getString("head_pic", ""));
        assertNotNull(TestServer.get().file(u.getString("head_pic")));
    }

    @Test
    public void uploadTokenIsFetchedAgainAfter24Hours() throws Exception {
        Ui.newUser("13700000107", "token1");
        PersonalInfoActivity a = details("13700000107");
        TestServer.waitFor(() -> !prefs().getString("uptoken", "").isEmpty());
        // 90000 seconds is 25 hours, so the stored timestamp is more than the 86400 seconds of a
        // day old.
        long dayAndMore = System.currentTimeMillis() / 1000 - 90000;
        prefs().edit().putString("uptoken", "yesterdays").putString("uptoken_timestamp", "" + dayAndMore).commit();
        a.findViewById(R.id.personal_info_touxiang).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bendi_shangchuan).performClick();
        Ui.pickFromGallery(a);
        TestServer.waitFor(() -> !"yesterdays".equals(prefs().getString("uptoken", "")));
        assertNotNull(TestServer.get().db().one("uptokens", "token", prefs().getString("uptoken", "")));
        // The new token must be one the server issued, and its timestamp must be more than a day
        // after the stale one: with now at T that is later than T - 90000 + 86400, that is T -
        // 3600.
        assertTrue(Long.parseLong(prefs().getString("uptoken_timestamp", "")) > dayAndMore + 86400);
    }

    @Test
    public void anAvatarPickedBeforeAnUploadTokenIsKeptIsUploaded() throws Exception {
        JSONObject u = Ui.newUser("13700000109", "token2");
        PersonalInfoActivity a = details("13700000109");
        TestServer.waitFor(() -> !prefs().getString("uptoken", "").isEmpty());
        // Removing both keys means the pick happens with no token kept at all, and the upload must
        // still end with a file on the server.
        prefs().edit().remove("uptoken").remove("uptoken_timestamp").commit();
        a.findViewById(R.id.personal_info_touxiang).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bendi_shangchuan).performClick();
        Ui.pickFromGallery(a);
        TestServer.waitFor(() -> !u.getString("head_pic").isEmpty());
        assertNotNull(TestServer.get().file(u.getString("head_pic")));
    }

    @Test
    public void setTheSexOnce() throws Exception {
        JSONObject u = Ui.newUser("13700000103", "sex1");
        PersonalInfoActivity a = details("13700000103");
        // A new user with no sex set shows 火星人. In this dialog the button with id bendi_shangchuan
        // (the gallery choice's id in the avatar dialog) sets 女, stored as "0".
        assertEquals("火星人", text(a, R.id.personal_info_sex_text));
        a.findViewById(R.id.personal_info_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bendi_shangchuan).performClick();
        TestServer.waitFor(() -> "女".equals(text(a, R.id.personal_info_sex_text)));
        assertEquals("0", u.getString("sex"));
    }

    @Test
    public void usualAddressFromTheMapPick() throws Exception {
        JSONObject u = Ui.newUser("13700000104", "addr1");
        // The map screen's address field starts from location_address, so appending 90号 yields
        // 杭州市西湖区文三路90号, which must reach both the server and the details screen.
        prefs().edit().putString("location_address", "杭州市西湖区文三路").commit();
        PersonalInfoActivity a = details("13700000104");
        a.findViewById(R.id.personal_info_usual_address).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(AddressActivity.class.getName(), screen(pick));
        AddressActivity map = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
        ((EditText) map.findViewById(R.id.address_edit)).append("90号");
        map.findViewById(R.id.bar_right).performClick();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        TestServer.waitFor(() -> "杭州市西湖区文三路90号".equals(u.getString("home_address")));
        assertEquals("杭州市西湖区文三路90号", text(a, R.id.personal_info_usual_address_text));
    }

    @Test
    public void nicknameEditedInAccountDetailsIsSaved() throws Exception {
        JSONObject u = Ui.newUser("13700000105", "nick1");
        PersonalInfoActivity a = details("13700000105");
        a.findViewById(R.id.personal_info_nick_name).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        EditNickNameActivity e = Robolectric.buildActivity(EditNickNameActivity.class, edit).setup().get();
        ((EditText) e.findViewById(R.id.edit_nick_name_content)).setText("新昵称");
        e.findViewById(R.id.edit_nick_name_commit).performClick();
        // The editor's result is delivered to the details screen, then the test waits until the
        // server's nickname matches.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        TestServer.waitFor(() -> "新昵称".equals(u.getString("nickname")));
    }

    @Test
    public void editTheProfileCard() throws Exception {
        JSONObject u = Ui.newUser("13700000106", "card1").fluentPut("birthday", "2000-06-15");
        TestServer.signIn("13700000106");
        SetMyFormationActivity a = Robolectric.buildActivity(SetMyFormationActivity.class).setup().get();
        // The seeded birthday 2000-06-15 appearing on the card signals that it has loaded.
        TestServer.waitFor(() -> "2000-06-15".equals(text(a, R.id.set_birthday)));
        a.findViewById(R.id.rl_nickname).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        EditNickNameActivity nick = Robolectric.buildActivity(EditNickNameActivity.class, edit).setup().get();
        ((EditText) nick.findViewById(R.id.edit_nick_name_content)).setText("圣诞宝宝");
        nick.findViewById(R.id.edit_nick_name_commit).performClick();
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(nick).getResultIntent());
        a.findViewById(R.id.rl_birthday).performClick();
        Ui.pickBirthday(1999, 12, 25);
        // Picking 1999-12-25 changes the star sign on screen to 摩羯座 at once, and both values are
        // saved on submit.
        assertEquals("摩羯座", text(a, R.id.set_xingzuo));
        a.findViewById(R.id.rl_emotions).performClick();
        // Emotion wheel item 0 is stored as emotions "1".
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((WheelView) dialog.findViewById(R.id.emotion_status)).setCurrentItem(0);
        dialog.findViewById(R.id.dialog_confirm_confirm).performClick();
        a.findViewById(R.id.rl_sign).performClick();
        // The sign editor uses the same view ids as the nickname editor.
        edit = shadowOf(a).getNextStartedActivityForResult().intent;
        EditSignActivity sign = Robolectric.buildActivity(EditSignActivity.class, edit).setup().get();
        ((EditText) sign.findViewById(R.id.edit_nick_name_content)).setText("新年快乐");
        sign.findViewById(R.id.edit_nick_name_commit).performClick();
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(sign).getResultIntent());
        a.findViewById(R.id.set_submit).performClick();
        // The card finishes after a save, so finishing signals that the server holds the new
        // values.
        TestServer.waitFor(a::isFinishing);
        assertEquals("圣诞宝宝", u.getString("nickname"));
        assertEquals("1999-12-25", u.getString("birthday"));
        assertEquals("摩羯座", u.getString("star"));
        assertEquals("1", u.getString("emotions"));
        assertEquals("新年快乐", u.getString("sign"));
    }

    @Test
    public void profileCardWithoutABirthdayIsSaved() throws Exception {
        JSONObject u = Ui.newUser("13700000110", "card2");
        TestServer.signIn("13700000110");
        SetMyFormationActivity a = Robolectric.buildActivity(SetMyFormationActivity.class).setup().get();
        // With no birthday to wait for, the loaded nickname signals that the card is ready.
        TestServer.waitFor(() -> u.getString("nickname").equals(text(a, R.id.set_nickname)));
        a.findViewById(R.id.rl_sign).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        EditSignActivity sign = Robolectric.buildActivity(EditSignActivity.class, edit).setup().get();
        ((EditText) sign.findViewById(R.id.edit_nick_name_content)).setText("还没过生日");
        sign.findViewById(R.id.edit_nick_name_commit).performClick();
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(sign).getResultIntent());
        a.findViewById(R.id.set_submit).performClick();
        TestServer.waitFor(a::isFinishing);
        assertEquals("还没过生日", u.getString("sign"));
    }

    @Test
    public void myProfileCard() throws Exception {
        TestServer.signIn(XIAOMING);
        MyFormationActivity a = Robolectric.buildActivity(MyFormationActivity.class).setup().get();
        TestServer.waitFor(() -> text(a, R.id.formation_name).length() > 0);
        JSONObject u = TestServer.get().user(XIAOMING);
        assertEquals(u.getString("nickname"), text(a, R.id.formation_name));
        assertEquals("v" + u.getString("lv"), text(a, R.id.formation_xinyong));
        assertEquals("双子座", text(a, R.id.formation_xingzuo));
        // The age is the whole years from 2000-06-15 to today, so the expected text moves with the
        // date; a day before the birthday it is one year fewer than on it.
        assertEquals(java.time.Period.between(java.time.LocalDate.of(2000, 6, 15), java.time.LocalDate.now()).getYears() + "岁",
                text(a, R.id.formation_age));
        assertTrue(text(a, R.id.formation_xuanshang).startsWith("我的悬赏"));
        // the tag cloud: the tags his raters gave him, with their counts
        int n = TestServer.get().db().where("ratings", r -> "2".equals(r.getString("taker_id")) && r.getString("tags").contains("靠谱")).size();
        assertTrue(Ui.tapText(a.findViewById(R.id.container), "靠谱 +" + n));
    }

    @Test
    public void anotherUsersCardAndTheirMissions() throws Exception {
        TestServer.signIn(XIAOHONG);
        prefs().edit().putString("lat", "39.99").putString("lng", "116.31").commit();
        // User id "2" is 小明, whose nickname the card must show; lat and lng are written to
        // preferences before the card opens.
        Intent intent = new Intent().putExtra("user_id", "2");
        // the profile answer comes before the first layout, and the tags still wrap into the width
        org.robolectric.android.controller.ActivityController<HisFormationActivity> card = Robolectric.buildActivity(HisFormationActivity.class, intent).create();
        HisFormationActivity a = card.get();
        TestServer.waitFor(() -> text(a, R.id.formation_name).length() > 0);
        // Once the profile has arrived, the rest of the lifecycle runs and the main looper is
        // idled so layout and the tag cloud settle.
        card.start().postCreate(null).resume().visible();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (String tag : new String[]{"靠谱", "准时"}) {
            int n = TestServer.get().db().where("ratings", r -> "2".equals(r.getString("taker_id")) && r.getString("tags").contains(tag)).size();
            assertTrue(tag, Ui.tapText(a.findViewById(R.id.container), tag + " +" + n));
        }
        assertEquals(TestServer.get().user(XIAOMING).getString("nickname"), text(a, R.id.formation_name));
        a.findViewById(R.id.rl_xuanshang).performClick();
        Intent missions = shadowOf(a).getNextStartedActivity();
        assertEquals(MyXuanShangActivity.class.getName(), screen(missions));
        MyXuanShangActivity list = Robolectric.buildActivity(MyXuanShangActivity.class, missions).setup().get();
        assertEquals("他的悬赏", text(list, R.id.his_title));
        // The card's count is the digits left after stripping every non-digit, so a label of 我的悬赏
        // followed by 3 gives "3", and the mission list must reach that many rows.
        String count = text(a, R.id.formation_xuanshang).replaceAll("\\D", "");
        TestServer.waitFor(() -> count.equals(String.valueOf(rows(list.findViewById(R.id.listview)))));
    }

    @Test
    public void theCreditLevelPage() throws Exception {
        TestServer.signIn(XIAOMING);
        MyFormationActivity a = Robolectric.buildActivity(MyFormationActivity.class).setup().get();
        a.findViewById(R.id.formation_image).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(OthersInfoActivity.class.getName(), screen(intent));
        OthersInfoActivity page = Robolectric.buildActivity(OthersInfoActivity.class, intent).setup().get();
        // The credit level page only has to give other_xinyong a background.
        assertNotNull(page.findViewById(R.id.other_xinyong).getBackground());
    }

    @Test
    public void starSignMatches() throws Exception {
        TestServer.signIn(XIAOMING);
        XingZuoMatchActivity a = Robolectric.buildActivity(XingZuoMatchActivity.class).setup().get();
        TestServer.waitFor(() -> text(a, R.id.top_left_age).length() > 0);
        // 小红 (天秤座) shares the air element with 小明 (双子座)
        assertEquals(java.time.Period.between(java.time.LocalDate.of(2001, 10, 5), java.time.LocalDate.now()).getYears() + "岁",
                text(a, R.id.top_left_age));
        a.findViewById(R.id.top_left_touxiang).performClick();
        // Tapping the top-left match opens that user's card with user id "3".
        assertEquals("3", shadowOf(a).getNextStartedActivity().getStringExtra("user_id"));
    }

    /**
     * Signs in, opens account details and waits for the masked phone to appear as the sign that
     * the profile has loaded.
     */
    private static PersonalInfoActivity details(String phone) throws Exception {
        TestServer.signIn(phone);
        PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        TestServer.waitFor(() -> text(a, R.id.personal_info_phone_text).length() > 0);
        return a;
    }
}
