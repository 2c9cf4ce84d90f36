/*
 * Checks the place pickers against TestServer's data: school search by name, hometown province and
 * city, the townsmen list, and the department and major pickers. Picker screens are built from the
 * Intent their parent started. The test taps a row, and the picker's result Intent is fed back to
 * the parent with receiveResult, as Android would on return. Expected counts come from the
 * server's tables through db().where or db().rows, so they follow the seed data, while names and
 * ids picked by row are asserted as literals. Tests that need a session call TestServer.signIn
 * first and write the school id into preferences before the screen is built.
 */
package com.soltera.accounts;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.soltera.R;
import com.soltera.TestServer;
import com.soltera.activity.HisFormationActivity;
import com.soltera.activity.MyCityActivity;
import com.soltera.activity.MyProvinceActivity;
import com.soltera.activity.RegisterSchoolActivity;
import com.soltera.activity.SelecteSchoolActivity;
import com.soltera.activity.SettingTownsManActivity;
import com.soltera.activity.TownsManActivity;
import com.soltera.activity.WoDeXueYuan;
import com.soltera.activity.WoDeZhuanYe;
import com.widget.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.soltera.Screens.next;
import static com.soltera.Screens.prefs;
import static com.soltera.Screens.rows;
import static com.soltera.Screens.text;
import static com.soltera.accounts.Ui.screen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Schools, hometown and townsmen, departments and majors. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    /**
     * Calls TestServer.get() once before any test so the shared server exists before the first
     * request.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    @Test
    public void theRegisterTapCachesTheSchools() throws Exception {
        // The count the app caches must equal the number of rows in the server's schools table, so
        // every school is kept.
        Ui.cacheSchools();
        assertEquals(TestServer.get().db().rows("schools").size(), Ui.cachedSchools());
    }

    @Test
    public void findMySchoolByName() throws Exception {
        Ui.cacheSchools();
        Intent start = new Intent().putExtra("phone", "13700000201").putExtra("password", "school1").putExtra("code", "");
        RegisterSchoolActivity a = Robolectric.buildActivity(RegisterSchoolActivity.class, start).setup().get();
        EditText name = a.findViewById(R.id.et_school);
        // Filtering follows each setText: 大学 matches five schools, then 武汉 narrows the list to one
        // row whose adapter item is the plain name 武汉大学.
        name.setText("大学");
        assertEquals(5, rows(a.findViewById(R.id.listview)));
        name.setText("武汉");
        ListView list = a.findViewById(R.id.listview);
        assertEquals(1, rows(a.findViewById(R.id.listview)));
        assertEquals("武汉大学", list.getAdapter().getItem(0));
    }

    @Test
    public void aSchoolTypedAfterATappedOneIsTheOneSent() throws Exception {
        Ui.cacheSchools();
        Intent start = new Intent().putExtra("phone", "13700000204").putExtra("password", "school4");
        SelecteSchoolActivity a = Robolectric.buildActivity(SelecteSchoolActivity.class, start).setup().get();
        EditText name = a.findViewById(R.id.et_school);
        // The tapped 复旦 is then overwritten by typing 浙江大学, and the id sent on must be "3" for
        // 浙江大学, not the "4" that 复旦 has.
        name.setText("复旦");
        shadowOf((ListView) a.findViewById(R.id.listview)).performItemClick(0);
        name.setText("浙江大学");
        a.findViewById(R.id.rl_year).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) pop.getContentView().findViewById(R.id.yera_wheel)).setCurrentItem(38);
        pop.getContentView().findViewById(R.id.bt_submit1).performClick();
        com.soltera.Screens.noRecentTap();
        a.findViewById(R.id.tv_next).performClick();
        assertEquals("3", shadowOf(a).getNextStartedActivity().getStringExtra("school_id"));
    }

    @Test
    public void setMyHometown() throws Exception {
        JSONObject u = Ui.newUser("13700000202", "home1");
        TestServer.signIn("13700000202");
        SettingTownsManActivity a = Robolectric.buildActivity(SettingTownsManActivity.class).setup().get();
        a.findViewById(R.id.townsman_province).performClick();
        // Province row 1 is 浙江省 and city row 0 is then 杭州市; they are stored as province id "2" and
        // city id "201".
        pick(a, MyProvinceActivity.class, 1);
        assertEquals("浙江省", text(a, R.id.townsman_province));
        a.findViewById(R.id.townsman_city).performClick();
        pick(a, MyCityActivity.class, 0);
        assertEquals("杭州市", text(a, R.id.townsman_city));
        a.findViewById(R.id.townsman_submit).performClick();
        assertEquals(TownsManActivity.class.getName(), screen(next(a)));
        assertEquals("2", u.getString("province_id"));
        assertEquals("201", u.getString("city_id"));
    }

    /** Opens the list the screen asked for, taps its row and hands the choice back. */
    private static void pick(Activity from, Class<? extends Activity> list, int row) throws Exception {
        // The picker's Intent is read from the for-result queue, and the same start is also taken
        // off the plain started-activity queue so a later read of that queue does not return the
        // picker again.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).getNextStartedActivity();
        assertEquals(list.getName(), screen(intent));
        Activity a = Robolectric.buildActivity(list, intent).setup().get();
        // The picker loads its rows from the server, so the wait needs more than row rows before
        // tapping, for example at least two rows to tap row 1.
        TestServer.waitFor(() -> rows(a.findViewById(R.id.search_listview)) > row);
        shadowOf((ListView) a.findViewById(R.id.search_listview)).performItemClick(row);
        // The picker's result Intent is delivered to from with RESULT_OK, as the return from the
        // picker would be.
        shadowOf(from).receiveResult(intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
    }

    @Test
    public void myTownsmen() throws Exception {
        // The new user is given province "1" and city "101", which the screen must show as 北京市
        // 北京市.
        Ui.newUser("13700000203", "town1").fluentPut("province_id", "1").fluentPut("city_id", "101");
        TestServer.signIn("13700000203");
        TownsManActivity a = Robolectric.buildActivity(TownsManActivity.class).setup().get();
        TestServer.waitFor(() -> text(a, R.id.townsman_count).length() > 0);
        // others counts the users in city 101 minus one for the signed-in user; the list shows at
        // most ten rows, so with 12 townsmen the header reads 共12个老乡 but only 10 rows appear.
        int others = TestServer.get().db().where("users", x -> "101".equals(x.getString("city_id"))).size() - 1;
        assertEquals("北京市 北京市", text(a, R.id.townsman_address));
        assertEquals("共" + others + "个老乡", text(a, R.id.townsman_count));
        assertEquals(Math.min(others, 10), rows(a.findViewById(R.id.townsman_listview)));
        ListView list = a.findViewById(R.id.townsman_listview);
        // getView is asked for the first position after the header rows, so the first real
        // townsman is built and its avatar tapped.
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.list_touxiang).performClick();
        Intent his = shadowOf(a).getNextStartedActivity();
        assertEquals(HisFormationActivity.class.getName(), screen(his));
        // The user_id passed to HisFormationActivity must name a user from the same city.
        assertEquals("101", TestServer.get().db().user(his.getStringExtra("user_id")).getString("city_id"));
    }

    @Test
    public void pickMyDepartment() throws Exception {
        TestServer.signIn("13800138000");
        // WoDeXueYuan takes the school from preferences; its row count must equal the departments
        // of school "1", and row 1 returns 经济学院 under the key wodexueyuan.
        prefs().edit().putString("school_id", "1").commit();
        WoDeXueYuan a = Robolectric.buildActivity(WoDeXueYuan.class).setup().get();
        TestServer.waitFor(() -> rows(a.findViewById(R.id.search_listview)) > 0);
        assertEquals(TestServer.get().db().where("departments", d -> "1".equals(d.getString("school_id"))).size(),
                rows(a.findViewById(R.id.search_listview)));
        shadowOf((ListView) a.findViewById(R.id.search_listview)).performItemClick(1);
        assertEquals("经济学院", shadowOf(a).getResultIntent().getStringExtra("wodexueyuan"));
    }

    @Test
    public void pickMyMajorFromTheAtoZListOrBySearch() throws Exception {
        TestServer.signIn("13800138000");
        prefs().edit().putString("school_id", "1").commit();
        WoDeZhuanYe a = Robolectric.buildActivity(WoDeZhuanYe.class).setup().get();
        TestServer.waitFor(() -> rows(a.findViewById(R.id.search_listview)) > 0);
        ListView az = a.findViewById(R.id.search_listview);
        // The A-to-Z list starts with 法学; tapping the header switches to keyword search, whose own
        // list search_listview1 shows a single match, 软件工程, for 工程.
        assertEquals("法学", ((com.soltera.bean.ZhuanYeBean) az.getAdapter().getItem(0)).getMajor());
        a.findViewById(R.id.wodezhuanye_head).performClick();
        ((EditText) a.findViewById(R.id.keyWord)).setText("工程");
        assertEquals(1, rows(a.findViewById(R.id.search_listview1)));
        shadowOf((ListView) a.findViewById(R.id.search_listview1)).performItemClick(0);
        assertEquals("软件工程", shadowOf(a).getResultIntent().getStringExtra("wodezhuanye"));
    }

    @Test
    public void aSchoolWithoutMajorsOffersNone() throws Exception {
        TestServer.signIn("13800138000");
        prefs().edit().putString("school_id", "5").commit();
        WoDeZhuanYe a = Robolectric.buildActivity(WoDeZhuanYe.class).setup().get();
        // School 5 has no majors, yet the list still gets one row: picking it returns 无 with id
        // "0".
        TestServer.waitFor(() -> rows(a.findViewById(R.id.search_listview)) > 0);
        shadowOf((ListView) a.findViewById(R.id.search_listview)).performItemClick(0);
        assertEquals("无", shadowOf(a).getResultIntent().getStringExtra("wodezhuanye"));
        assertEquals("0", shadowOf(a).getResultIntent().getStringExtra("wodezhuanyeId"));
    }
}
