/*
 * Drives the mission screens end to end under Robolectric against TestServer, checking both what
 * the screens show and the rows the server stores. Static helpers find the attached home fragment
 * of a started MainActivity, its child pages and their lists, and locate a mission's row by id;
 * MissionListsTest reuses them. The main test chains screens across two accounts, switching the
 * signed-in phone between steps, so each step relies on rows the step before created. The other
 * tests build single screens directly from intent extras.
 */
package com.soltera.missions;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.soltera.R;
import com.soltera.TestServer;
import com.soltera.activity.EvaluateActivity;
import com.soltera.activity.MainActivity;
import com.soltera.activity.PublishTaskActivity;
import com.soltera.activity.TaskActivity;
import com.soltera.activity.UnConfirmActivity;
import com.soltera.fragment.HomeBangBangFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.soltera.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A reward published by one user is listed, grabbed by another, confirmed and rated through the screens. */
@RunWith(RobolectricTestRunner.class)
public class MissionFlowTest {
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    static MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only once the home fragment is attached and has child pages; the && keeps pages
        // from being called while home still returns null.
        TestServer.waitFor(() -> home(main) != null && pages(main).size() > 0);
        return main;
    }

    static HomeBangBangFragment home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeBangBangFragment && f.isAdded()) return (HomeBangBangFragment) f;
        }
        return null;
    }

    static List<Fragment> pages(MainActivity main) {
        // Callers read index 0 as the list where a new reward appears and index 1 as a
        // tag-filtered list, so the order of the child fragments matters.
        return home(main).getChildFragmentManager().getFragments();
    }

    static ListView list(Fragment page) {
        return (ListView) page.getView().findViewById(R.id.bian_dang_listview);
    }

    /** The position in the list of the row whose item (or item's id) is the given mission. */
    static int row(ListView list, String missionId) {
        // Scans every adapter position, so the result can go straight to getView and
        // performItemClick. An item matches as a String equal to the id or as an
        // org.json.JSONObject whose id field equals it; any other item never matches, and no match
        // gives -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o != null && (missionId.equals(o) || o instanceof org.json.JSONObject
                    && missionId.equals(((org.json.JSONObject) o).optString("id")))) return i;
        }
        return -1;
    }

    @Test
    public void publishedRewardIsListedGrabbedConfirmedAndRated() throws Exception {
        // The publisher signs in through MissionListsTest.signIn, which also stores lat and lng in
        // the config preferences; the grabber's sign-in later does not.
        MissionListsTest.signIn("13800138000");
        MainActivity main = main();
        main.findViewById(R.id.home_page_tv).performClick();
        // The publish choice sits in a popup opened from the home tab, so it is reached through
        // the latest popup window rather than the activity's views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.publish_xuangshang).performClick();
        // The intent MainActivity started is replayed to build PublishTaskActivity, so the screen
        // gets the same extras as in the app.
        PublishTaskActivity publish = Robolectric.buildActivity(PublishTaskActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        android.widget.Spinner tag = publish.findViewById(R.id.publish_tag);
        // Selecting before the spinner has an adapter would have nothing to select; position 1 is
        // the tag the server then records as 跑腿.
        TestServer.waitFor(() -> tag.getAdapter() != null);
        tag.setSelection(1);
        ((EditText) publish.findViewById(R.id.publish_describe)).setText("帮我买一杯奶茶送到宿舍");
        ((EditText) publish.findViewById(R.id.publish_money)).setText("12");
        ((EditText) publish.findViewById(R.id.publish_address)).setText("北区宿舍5号楼");
        publish.findViewById(R.id.publish_submit).performClick();
        // The activity finishing marks the end of the submit; the toast and the stored row are
        // checked only after it.
        TestServer.waitFor(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JSONObject m = TestServer.get().db().one("missions", "mission_describe", "帮我买一杯奶茶送到宿舍");
        // user_id 2 is the publisher's account; m is read again after later screens act, so those
        // assertions expect it to show the server's updates.
        assertEquals("2", m.getString("user_id"));
        assertEquals("跑腿", m.getString("text"));
        String id = m.getString("id");

        TestServer.signIn("13900139000");
        MainActivity other = main();
        Fragment all = pages(other).get(0);
        // The new mission appears only after the list reloads, so the row is searched for again on
        // each check.
        TestServer.waitFor(() -> row(list(all), id) >= 0);
        ListView l = list(all);
        int pos = row(l, id);
        // The position is passed both as position and as id; the click starts TaskActivity,
        // captured next.
        l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, shadowOf(other).getNextStartedActivity()).setup().get();
        TextView action = task.findViewById(R.id.task_action);
        // Waits for the label 抢单 before clicking, so the click acts on the grab action and not on
        // whatever the button shows first.
        TestServer.waitFor(() -> "抢单".contentEquals(action.getText()));
        action.performClick();
        toast("抢单成功");
        assertEquals("3", m.getString("taker_id"));

        TestServer.signIn("13800138000");
        UnConfirmActivity unconfirmed = Robolectric.buildActivity(UnConfirmActivity.class).setup().get();
        ListView ul = unconfirmed.findViewById(R.id.listview);
        TestServer.waitFor(() -> row(ul, id) >= 0);
        ul.getAdapter().getView(row(ul, id), null, ul).findViewById(R.id.list_confirm).performClick();
        // peek leaves the started intent in place, so it can still be taken by
        // getNextStartedActivity after the status check.
        TestServer.waitFor(() -> shadowOf(unconfirmed).peekNextStartedActivity() != null);
        assertEquals("3", m.getString("mission_status"));
        Intent rate = shadowOf(unconfirmed).getNextStartedActivity();
        // The rating screen is built only once the confirmed mission has left the pending list.
        TestServer.waitFor(() -> row(ul, id) < 0);
        EvaluateActivity evaluate = Robolectric.buildActivity(EvaluateActivity.class, rate).setup().get();
        android.widget.GridView grid = evaluate.findViewById(R.id.grid_view);
        TestServer.waitFor(() -> grid.getAdapter().getCount() > 0);
        // Positions 0 and 2 select two tags; the stored tags field joins them with a comma in that
        // order, giving 靠谱,热情.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tag).performClick();
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.tag).performClick();
        ((android.widget.RatingBar) evaluate.findViewById(R.id.rate_bar)).setRating(4);
        ((EditText) evaluate.findViewById(R.id.evaluate_say)).setText("很快就送到了");
        evaluate.findViewById(R.id.evaluate_submit).performClick();
        TestServer.waitFor(evaluate::isFinishing);
        JSONObject rating = TestServer.get().db().one("ratings", "mission_id", id);
        assertEquals("3", rating.getString("taker_id"));
        assertEquals("4", rating.getString("star"));
        assertEquals("靠谱,热情", rating.getString("tags"));
        assertEquals("很快就送到了", rating.getString("comment"));
    }

    @Test
    public void waitingForMyConfirmationPhoneTheOtherParty() throws Exception {
        // Relies on seed mission 105, whose row shows the other party's nickname and status and
        // whose drop-down offers a phone call.
        TestServer.signIn("13800138000");
        UnConfirmActivity unconfirmed = Robolectric.buildActivity(UnConfirmActivity.class).setup().get();
        ListView l = unconfirmed.findViewById(R.id.listview);
        TestServer.waitFor(() -> row(l, "105") >= 0);
        View v = l.getAdapter().getView(row(l, "105"), null, l);
        assertEquals("小红", ((TextView) v.findViewById(R.id.list_name)).getText().toString());
        assertEquals("进行中", ((TextView) v.findViewById(R.id.list_status)).getText().toString());
        v.findViewById(R.id.rl_drop).performClick();
        MissionListsTest.clickInDialog("电话联系TA");
        assertEquals("tel:13900139000", shadowOf(unconfirmed).getNextStartedActivity().getDataString());
    }

    @Test
    public void detailConfirmsMyRewardInProgress() throws Exception {
        // A fresh in-progress mission (status 1), published by user 2 with user 3 as taker, so
        // confirming it changes no seed row.
        JSONObject m = TestServer.get().db().add("missions", new JSONObject(true).fluentPut("user_id", "2").fluentPut("taker_id", "3")
                .fluentPut("grab_ids", "3").fluentPut("wanted_or_can", "0").fluentPut("mission_describe", "帮忙占座")
                .fluentPut("pic_url", "null").fluentPut("address", "图书馆").fluentPut("money", "3.00").fluentPut("mission_status", "1")
                .fluentPut("creat_time", "2024-05-03 08:00:00").fluentPut("text", "学习").fluentPut("lat", "39.99").fluentPut("lng", "116.31"));
        TestServer.signIn("13800138000");
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, new Intent().putExtra("mission_id", m.getString("id"))
                .putExtra("user_id", "2").putExtra("wanted_or_can", "true")).setup().get();
        TextView action = task.findViewById(R.id.task_action);
        // For the publisher of an in-progress mission the action reads 确认完成.
        TestServer.waitFor(() -> "确认完成".contentEquals(action.getText()));
        assertTrue(((TextView) task.findViewById(R.id.task_info)).getText().toString().contains("帮忙占座"));
        action.performClick();
        TestServer.waitFor(() -> shadowOf(task).peekNextStartedActivity() != null);
        // Confirming here sets mission_status to 3, the same value the pending-list confirm gives
        // in the main test.
        assertEquals("3", m.getString("mission_status"));
        Intent rate = shadowOf(task).getNextStartedActivity();
        assertEquals(EvaluateActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(m.getString("id"), rate.getStringExtra("mission_id"));
        TestServer.waitFor(() -> action.getVisibility() == View.GONE);
    }

    @Test
    public void ratingNeedsATagAndAComment() throws Exception {
        TestServer.signIn("13800138000");
        EvaluateActivity evaluate = Robolectric.buildActivity(EvaluateActivity.class, new Intent().putExtra("mission_id", "101")).setup().get();
        android.widget.GridView grid = evaluate.findViewById(R.id.grid_view);
        TestServer.waitFor(() -> grid.getAdapter().getCount() > 0);
        // With nothing chosen, the tag check fires first even though the comment is empty too.
        evaluate.findViewById(R.id.evaluate_submit).performClick();
        assertEquals("标签不能为空", ShadowToast.getTextOfLatestToast());
        // One tag passes the tag check; the rating bar is never set, and the next rejection
        // concerns the comment.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.tag).performClick();
        evaluate.findViewById(R.id.evaluate_submit).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
    }
}
