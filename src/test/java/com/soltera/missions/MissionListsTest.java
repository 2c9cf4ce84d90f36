/*
 * Checks the mission list screens under Robolectric against TestServer: the home tabs by tag and
 * sort, the user's own published, grabbed and shared missions, a mission's grabbers, the two
 * leaderboards and the empty-list image. Static helpers count adapter items, collect one text
 * view's contents across rows, test reward order, click a labelled view in the latest dialog and
 * open a ViewPager page; MissionFlowTest calls signIn and clickInDialog. Tests that add or clear
 * server rows put them back in a finally block, so later tests still see the seed data.
 */
package com.soltera.missions;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.soltera.R;
import com.soltera.TestServer;
import com.soltera.activity.HisFormationActivity;
import com.soltera.activity.MainActivity;
import com.soltera.activity.MyBussinessActivity;
import com.soltera.activity.MyQiangdaoActivity;
import com.soltera.activity.MyXuanShangActivity;
import com.soltera.activity.PaiHangBangActivity;
import com.soltera.activity.ParticipateActivity;
import com.soltera.activity.PublishTaskActivity;
import com.soltera.activity.ShowPicturesActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.soltera.missions.MissionFlowTest.list;
import static com.soltera.missions.MissionFlowTest.main;
import static com.soltera.missions.MissionFlowTest.pages;
import static com.soltera.missions.MissionFlowTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mission lists: home pages by tag and sort, my published, grabbed and shared missions, grabbers, leaderboards. */
@RunWith(RobolectricTestRunner.class)
public class MissionListsTest {
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /** Signs the user in, with the location the app stores at start. */
    static void signIn(String phone) throws Exception {
        TestServer.signIn(phone);
        // commit writes synchronously, so screens built after this read both values; mode 0 is the
        // private mode.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putString("lat", "39.9990").putString("lng", "116.3100").commit();
    }

    /** How many rows the list's adapter holds (headers and footers left out). */
    static int items(ListView l) {
        int n = 0;
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // Positions whose item is null are not counted: an adapter holding null, a, b, null
            // gives 2.
            if (l.getAdapter().getItem(i) != null) n++;
        }
        return n;
    }

    static List<String> texts(ListView l, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // A fresh view is inflated for each position and only those containing the id are
            // kept, so the list lines up with data rows rather than adapter positions.
            View v = l.getAdapter().getView(i, null, l);
            if (v.findViewById(id) != null) out.add(((TextView) v.findViewById(id)).getText().toString());
        }
        return out;
    }

    static boolean descending(List<String> money) {
        for (int i = 1; i < money.size(); i++) {
            // The first character is dropped before parsing and any rise from one row to the next
            // returns false: ￥12, ￥5, ￥5, ￥3 passes, ￥5, ￥12 fails. A remainder that is not a
            // number throws NumberFormatException.
            if (Double.parseDouble(money.get(i - 1).substring(1)) < Double.parseDouble(money.get(i).substring(1))) return false;
        }
        // Even an ordered list of three or fewer rows gives false, so a wait on descending ends
        // only once more than three rewards are shown.
        return money.size() > 3;
    }

    /** Clicks the view showing this text in the latest dialog (an action sheet or a confirm dialog). */
    static void clickInDialog(String text) {
        // Fails if no view in the dialog shows the text or the matching view has no click
        // listener.
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        // Idling the main looper runs what the click posted, such as a dismissal or a started
        // activity, before the caller checks it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static boolean click(View v, String text) {
        // Depth-first search; performClick returns false when no listener is set, so a labelled
        // view without one lets the search go on to later views.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The list of a ViewPager host's page, once that page is shown and loaded. */
    static ListView page(FragmentActivity host, int index) throws Exception {
        ((ViewPager) host.findViewById(R.id.viewpager)).setCurrentItem(index);
        // Idling lets the pager create and attach the page's fragment before the manager is asked
        // for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Assumes the manager lists page fragments in page order, so the index picks the page just
        // shown.
        Fragment f = host.getSupportFragmentManager().getFragments().get(index);
        ListView l = f.getView().findViewById(R.id.listview);
        TestServer.waitFor(() -> items(l) > 0);
        return l;
    }

    @Test
    public void homePagesListByTagAndSortByReward() throws Exception {
        signIn("13800138000");
        MainActivity main = main();
        ListView all = list(pages(main).get(0));
        // Seed mission 102 being listed shows the first load has arrived before the order is
        // judged.
        TestServer.waitFor(() -> row(all, "102") >= 0);
        assertFalse(descending(texts(all, R.id.bian_dang_money)));
        main.findViewById(R.id.sort).performClick();
        // shaixuan_3 is the option after which the rewards must descend, as the next wait
        // requires.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.shaixuan_3).performClick();
        TestServer.waitFor(() -> descending(texts(all, R.id.bian_dang_money)));
        ListView errands = list(pages(main).get(1));
        // Page 1 lists only its tag: the errand 101 is there and the notes request is not.
        TestServer.waitFor(() -> row(errands, "101") >= 0);
        List<String> shown = texts(errands, R.id.bian_dang_describe);
        assertTrue(shown.contains("代取快递一件"));
        assertFalse(shown.contains("求一份高数期末复习笔记"));
    }

    @Test
    public void myPublishedOffersShowStatusAndOpenPictures() throws Exception {
        signIn("13900139000");
        // Two comment rows are added for mission 105 before the screen loads; the row's horizontal
        // list is then expected to hold 2 entries.
        for (String uid : new String[]{"1", "2"}) {
            TestServer.get().db().add("mission_comments", new JSONObject().fluentPut("mission_id", "105").fluentPut("user_id", uid).fluentPut("comment", "好"));
        }
        MyXuanShangActivity mine = Robolectric.buildActivity(MyXuanShangActivity.class,
                new Intent().putExtra("wanted_or_can", "1")).setup().get();
        ListView l = mine.findViewById(R.id.listview);
        TestServer.waitFor(() -> row(l, "105") >= 0);
        View v = l.getAdapter().getView(row(l, "105"), null, l);
        assertEquals("我的分享", ((TextView) mine.findViewById(R.id.his_title)).getText().toString());
        assertEquals("我能帮忙修电脑", ((TextView) v.findViewById(R.id.bangbang_listview_content)).getText().toString());
        assertEquals("进行中", ((TextView) v.findViewById(R.id.bangbang_listview_action)).getText().toString());
        assertEquals(2, ((AdapterView<?>) v.findViewById(R.id.horizontal_listView)).getAdapter().getCount());
        AdapterView<?> pics = v.findViewById(R.id.bangbang_listview_linearlayout);
        pics.performItemClick(null, 0, 0);
        Intent show = shadowOf(mine).getNextStartedActivity();
        assertEquals(ShowPicturesActivity.class.getName(), show.getComponent().getClassName());
        assertTrue(show.getStringArrayListExtra("url").get(0).endsWith("mission_pc.png"));
    }

    @Test
    public void myGrabbedMissionsPhoneThePublisher() throws Exception {
        signIn("13800138000");
        MyQiangdaoActivity grabbed = Robolectric.buildActivity(MyQiangdaoActivity.class).setup().get();
        // Page 0 holds grabbed rewards and page 1 grabbed offers; each is waited on before its
        // mission is looked for.
        ListView rewards = page(grabbed, 0);
        TestServer.waitFor(() -> row(rewards, "106") >= 0);
        ListView offers = page(grabbed, 1);
        TestServer.waitFor(() -> row(offers, "105") >= 0);
        View v = offers.getAdapter().getView(row(offers, "105"), null, offers);
        assertEquals("进行中", ((TextView) v.findViewById(R.id.list_status)).getText().toString());
        v.findViewById(R.id.rl_drop).performClick();
        clickInDialog("电话联系TA");
        Intent dial = shadowOf(grabbed).getNextStartedActivity();
        // The phone option opens the dialer with ACTION_DIAL rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900139000", dial.getDataString());
    }

    @Test
    public void finishedGrabbedMissionIsRemovedFromMyList() throws Exception {
        signIn("13800138000");
        MyQiangdaoActivity grabbed = Robolectric.buildActivity(MyQiangdaoActivity.class).setup().get();
        ListView rewards = page(grabbed, 0);
        TestServer.waitFor(() -> row(rewards, "104") >= 0);
        // Deleting takes two clicks: the 删除任务 item in the action sheet, then the confirm button of
        // the dialog it opens.
        rewards.getAdapter().getView(row(rewards, "104"), null, rewards).findViewById(R.id.rl_drop).performClick();
        clickInDialog("删除任务");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_confirm).performClick();
        // Both together show the list reloaded rather than emptied: 104 has gone while 106 is
        // still listed.
        TestServer.waitFor(() -> row(rewards, "104") < 0 && row(rewards, "106") >= 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The row stays on the server with mission_status 3; only this list drops it.
        assertEquals("3", TestServer.get().db().get("missions", "104").getString("mission_status"));
    }

    @Test
    public void myPublishedMissionsPhoneTheGrabber() throws Exception {
        signIn("13800138000");
        MyBussinessActivity mine = Robolectric.buildActivity(MyBussinessActivity.class).setup().get();
        ListView rewards = page(mine, 0);
        TestServer.waitFor(() -> row(rewards, "101") >= 0);
        View v = rewards.getAdapter().getView(row(rewards, "101"), null, rewards);
        assertEquals("帮忙去图书馆还两本书", ((TextView) v.findViewById(R.id.list_describe)).getText().toString());
        v.findViewById(R.id.rl_drop).performClick();
        clickInDialog("电话联系TA");
        assertEquals("tel:13900139000", shadowOf(mine).getNextStartedActivity().getDataString());
    }

    @Test
    public void publishedOfferIsListedAndDeleted() throws Exception {
        signIn("13800138000");
        MainActivity main = main();
        main.findViewById(R.id.home_page_tv).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.publish_woneng).performClick();
        PublishTaskActivity publish = Robolectric.buildActivity(PublishTaskActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> ((android.widget.Spinner) publish.findViewById(R.id.publish_tag)).getAdapter() != null);
        ((EditText) publish.findViewById(R.id.publish_describe)).setText("我能帮忙搬宿舍");
        ((EditText) publish.findViewById(R.id.publish_address)).setText("北区宿舍");
        publish.findViewById(R.id.publish_submit).performClick();
        // An empty reward is rejected with a toast and the screen stays open, so the money is set
        // and the form submitted again.
        assertEquals("请填写完整的任务信息", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.publish_money)).setText("30");
        publish.findViewById(R.id.publish_submit).performClick();
        TestServer.waitFor(publish::isFinishing);
        String id = TestServer.get().db().one("missions", "mission_describe", "我能帮忙搬宿舍").getString("id");

        MyBussinessActivity mine = Robolectric.buildActivity(MyBussinessActivity.class).setup().get();
        ListView offers = page(mine, 1);
        TestServer.waitFor(() -> row(offers, id) >= 0);
        offers.getAdapter().getView(row(offers, id), null, offers).findViewById(R.id.rl_drop).performClick();
        clickInDialog("删除任务");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_confirm).performClick();
        // Unlike a grabbed mission, an own offer is removed from the server, and only then is the
        // list expected to drop it.
        TestServer.waitFor(() -> TestServer.get().db().get("missions", id) == null);
        TestServer.waitFor(() -> row(offers, id) < 0);
    }

    @Test
    public void grabbersOfAWaitingMultiGrabMissionOpenTheirProfiles() throws Exception {
        signIn("13900139000");
        // 我的悬赏: the 查看 on the waiting multi-grab mission lists who has grabbed it
        MyXuanShangActivity mine = Robolectric.buildActivity(MyXuanShangActivity.class,
                new Intent().putExtra("wanted_or_can", "0")).setup().get();
        ListView rows = mine.findViewById(R.id.listview);
        TestServer.waitFor(() -> row(rows, "106") >= 0);
        rows.getAdapter().getView(row(rows, "106"), null, rows).findViewById(R.id.bangbang_listview_see).performClick();
        Intent grabbers = shadowOf(mine).getNextStartedActivity();
        assertEquals("106", grabbers.getStringExtra("mission_id"));
        // The started intent carries mission_id 106 and is replayed to build the grabbers screen.
        ParticipateActivity who = Robolectric.buildActivity(ParticipateActivity.class, grabbers).setup().get();
        ListView l = who.findViewById(R.id.listview);
        TestServer.waitFor(() -> items(l) > 1);
        assertTrue(texts(l, R.id.list_name).containsAll(java.util.Arrays.asList("小明", "客服小助手")));
        // row gets a display name here, so it matches only an adapter item that is that very
        // string, whose position then reaches the avatar view.
        l.getAdapter().getView(row(l, "小明"), null, l).findViewById(R.id.list_touxiang).performClick();
        Intent his = shadowOf(who).getNextStartedActivity();
        assertEquals(HisFormationActivity.class.getName(), his.getComponent().getClassName());
        assertEquals("2", his.getStringExtra("user_id"));
    }

    @Test
    public void leaderboardsCountGrabbedAndPublishedMissions() throws Exception {
        signIn("13800138000");
        PaiHangBangActivity board = Robolectric.buildActivity(PaiHangBangActivity.class).setup().get();
        ListView grab = page(board, 0);
        // Wrapping grab_ids in commas matches whole ids only: 2,13 becomes ,2,13, and matches,
        // while 12 becomes ,12, and does not.
        int grabbed = TestServer.get().db().where("missions", m -> ("," + m.getString("grab_ids") + ",").contains(",2,")).size();
        // One count on the grab board must read 共计N单 with N the number of missions user 2 has
        // grabbed.
        assertTrue(texts(grab, R.id.list_count).contains("共计" + grabbed + "单"));
        board.findViewById(R.id.pai_hang_fadan).performClick();
        ListView creat = page(board, 1);
        int published = TestServer.get().db().where("missions", m -> "3".equals(m.getString("user_id"))).size();
        // The count is taken at the name's index, which lines up only while every row view has
        // both list_name and list_count.
        assertEquals("共计" + published + "单", texts(creat, R.id.list_count).get(texts(creat, R.id.list_name).indexOf("小红")));
    }

    @Test
    public void emptyListShowsTheBlankImage() throws Exception {
        signIn("10000000000");
        MyXuanShangActivity mine = Robolectric.buildActivity(MyXuanShangActivity.class,
                new Intent().putExtra("wanted_or_can", "0")).setup().get();
        // This account has no published rewards, so the blank image shows and no data row is
        // listed.
        TestServer.waitFor(() -> mine.findViewById(R.id.blank).getVisibility() == View.VISIBLE);
        assertEquals(0, items(mine.findViewById(R.id.listview)));
    }

    @Test
    public void blankImageGoesWhenARefreshListsAMission() throws Exception {
        signIn("10000000000");
        MyXuanShangActivity mine = Robolectric.buildActivity(MyXuanShangActivity.class,
                new Intent().putExtra("wanted_or_can", "0")).setup().get();
        View blank = mine.findViewById(R.id.blank);
        TestServer.waitFor(() -> blank.getVisibility() == View.VISIBLE);
        // A copy of seed mission 101 with a new id, owned by user 1, ungrabbed and at status 0, so
        // it can appear in this list without altering the seed row.
        JSONObject m = ((JSONObject) TestServer.get().db().get("missions", "101").clone()).fluentPut("id", TestServer.get().db().id())
                .fluentPut("user_id", "1").fluentPut("taker_id", "").fluentPut("grab_ids", "").fluentPut("mission_status", "0");
        TestServer.get().db().add("missions", m);
        try {
            mine.onRefresh();
            // idleFor advances the main looper by one second so work the refresh posted, delayed
            // or not, runs.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            ListView l = mine.findViewById(R.id.listview);
            TestServer.waitFor(() -> row(l, m.getString("id")) >= 0);
            assertEquals(View.GONE, blank.getVisibility());
        } finally {
            // Removed even when an assertion fails, so other tests see the missions as seeded.
            TestServer.get().db().rows("missions").remove(m);
        }
    }

    @Test
    public void sortPickedWhileNoMissionTagsAreListedIsKept() throws Exception {
        signIn("13800138000");
        // seeded keeps the tag rows so the finally block can restore them after the list is
        // cleared.
        List<JSONObject> tags = TestServer.get().db().rows("mission_tags"), seeded = new ArrayList<>(tags);
        tags.clear();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestServer.settle();
            main.findViewById(R.id.sort).performClick();
            android.widget.PopupWindow sorts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            sorts.getContentView().findViewById(R.id.shaixuan_3).performClick();
            // With no tags listed, picking a sort must still dismiss the popup and save the choice
            // as sort 2 in config.
            assertFalse(sorts.isShowing());
            assertEquals("2", RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getString("sort", ""));
        } finally {
            tags.addAll(seeded);
        }
    }
}
