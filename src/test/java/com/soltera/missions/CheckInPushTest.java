/*
 * Robolectric tests drive the app's daily check-in, its check-in history, push handling and push
 * channel binding against a shared test server. Each test signs a user in through TestServer,
 * works the screens, broadcasts or service, then checks server rows, dialog text or the activity
 * that was started. The push tests share the static flag StartupUtil.isApplicationAlive, which
 * decides whether a push opens PushResultActivity at once or is shown when MainActivity next
 * starts. Both tests that set it put it back to false before they end.
 */
package com.soltera.missions;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.soltera.R;
import com.soltera.Screens;
import com.soltera.TestServer;
import com.soltera.activity.MainActivity;
import com.soltera.activity.MessageTiXingActivity;
import com.soltera.activity.MyWalletActivity;
import com.soltera.activity.PushResultActivity;
import com.soltera.activity.SigiInActivity;
import com.soltera.activity.TaskActivity;
import com.soltera.services.GetStartPicServices;
import com.soltera.utils.StartupUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static com.soltera.missions.MissionListsTest.items;
import static com.soltera.missions.MissionListsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily check-in and its record, and push messages and channel ids. */
@RunWith(RobolectricTestRunner.class)
public class CheckInPushTest {
    @BeforeClass
    public static void server() throws Exception {
        // Fetches the shared server once, before any test signs in or edits its rows.
        TestServer.get();
    }

    /**
     * Reads the text of a view in the most recently shown dialog; if no dialog has been shown, or
     * the id is absent, the lookup throws instead of returning null.
     */
    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void checkInOnTheHomeTabEarnsCoinsOncePerDay() throws Exception {
        TestServer.signIn("13900139000");
        JSONObject me = TestServer.get().user("13900139000");
        // Drops any rows for user_id 3 whose signin_time starts with today's ISO date, such as
        // "2024-05-01", so the first click below counts as a fresh check-in.
        TestServer.get().db().rows("signins").removeIf(x -> "3".equals(x.getString("user_id")) && x.getString("signin_time").startsWith(java.time.LocalDate.now().toString()));
        // The later coin checks read the same object again, so they rely on this row reflecting
        // the server's updates.
        int coins = me.getIntValue("coin");
        MainActivity main = MissionFlowTest.main();
        Screens.noRecentTap(); // a test run just before may have tapped
        main.findViewById(R.id.qiandao).performClick();
        // The check-in request is asynchronous; the wait ends only once the reward dialog with its
        // count view is on screen.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.zuanshi_count) != null);
        assertEquals("5", dialogText(R.id.zuanshi_count));
        // One check-in adds exactly the 5 shown in the dialog, e.g. 100 coins become 105.
        assertEquals(coins + 5, me.getIntValue("coin"));

        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        wallet.findViewById(R.id.wallet_qiandao).performClick();
        // A second check-in on the same day, from the wallet screen, brings up the refusal dialog
        // instead, and the coin count must stay at coins + 5.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.qiandao_false) != null);
        assertEquals("今天已经签到过了，明天再来吧", dialogText(R.id.msg));
        assertEquals(coins + 5, me.getIntValue("coin"));
    }

    @Test
    public void checkInHistoryListsEachCheckIn() throws Exception {
        TestServer.signIn("13800138000");
        SigiInActivity history = Robolectric.buildActivity(SigiInActivity.class).setup().get();
        ListView l = history.findViewById(R.id.townsman_listview);
        // The list loads asynchronously, so its count is only compared once at least one row has
        // arrived.
        TestServer.waitFor(() -> items(l) > 0);
        int n = TestServer.get().db().where("signins", x -> "2".equals(x.getString("user_id"))).size();
        assertEquals(n, items(l));
        // Each check-in's date and time are drawn in two separate views, so the seeded row is
        // matched as "2024-04-30" and "08:00:00" apart.
        assertTrue(texts(l, R.id.list_time).contains("2024-04-30"));
        assertTrue(texts(l, R.id.list_time1).contains("08:00:00"));
    }

    static void push(String userId, String content) {
        // JSONObject(true) keeps insertion order, so the message text always lists user_id,
        // mission_id and content in that order.
        JSONObject msg = new JSONObject(true).fluentPut("user_id", userId).fluentPut("mission_id", "101").fluentPut("content", content);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
                .putExtra("message", msg.toJSONString()).putExtra("custom_content", ""));
        // Draining the main looper runs the receivers before the caller's assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void pushWhileRunningOpensTheResultElseItIsShownAtNextStart() throws Exception {
        TestServer.signIn("13800138000");
        Application app = RuntimeEnvironment.getApplication();
        // the device's notification sound, which the app rings on a push
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // Every MediaPlayer created is collected; the newest one is taken as the player for the
        // notification sound.
        java.util.List<android.media.MediaPlayer> players = new java.util.ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        android.os.Vibrator vibrator = app.getSystemService(android.os.Vibrator.class);
        Robolectric.buildService(GetStartPicServices.class).create().startCommand(0, 1);
        // With the flag true the push is expected to open its result screen straight away.
        StartupUtil.isApplicationAlive = true;
        push("2", "您的悬赏已被抢单");
        // both switches are on by default: the push vibrates and rings
        assertTrue(shadowOf(vibrator).isVibrating());
        // Rings by playing the notification sound registered above, with a 500 ms length.
        assertTrue(players.get(players.size() - 1).isPlaying());
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(PushResultActivity.class.getName(), result.getComponent().getClassName());
        PushResultActivity screen = Robolectric.buildActivity(PushResultActivity.class, result).setup().get();
        assertEquals("您的悬赏已被抢单", ((TextView) screen.findViewById(R.id.push_content)).getText().toString());
        screen.findViewById(R.id.push_look).performClick();
        // The result screen's button leads to TaskActivity for the pushed mission_id "101".
        Intent task = shadowOf(screen).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("101", task.getStringExtra("mission_id"));

        // with 震动 and 铃声 switched off a push neither vibrates nor rings, whether running or at next start
        MessageTiXingActivity settings = Robolectric.buildActivity(MessageTiXingActivity.class).setup().get();
        settings.findViewById(R.id.message_setup_vibrate).performClick();
        settings.findViewById(R.id.message_setup_ringtone).performClick();
        // Moves the main looper clock on two seconds so any delayed work from the two switch
        // clicks runs before the next push.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        push("2", "您的悬赏已被确认");
        // Even with both switches off, a push while running still opens the result screen; only
        // the vibration and the sound are expected to stop.
        assertEquals(PushResultActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertFalse(players.get(players.size() - 1).isPlaying());
        StartupUtil.isApplicationAlive = false;
        // With the flag false nothing opens now; the push is instead expected when MainActivity
        // next starts, carrying the content in its "result" extra.
        push("2", "任务已完成");
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(PushResultActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(shown.getStringExtra("result").contains("任务已完成"));
        assertFalse(shadowOf(vibrator).isVibrating());
        assertFalse(players.get(players.size() - 1).isPlaying());
    }

    /** A push_result broadcast from another installed app opens nothing. */
    @Test
    public void aPushResultFromAnotherAppOpensNothing() throws Exception {
        TestServer.signIn("13800138000");
        Application app = RuntimeEnvironment.getApplication();
        // the notification sound a push that got through would ring
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        Robolectric.buildService(GetStartPicServices.class).create().startCommand(0, 1);
        StartupUtil.isApplicationAlive = true;
        try {
            // another app installed on the phone, without the app's signature permission
            android.content.pm.PackageInfo other = new android.content.pm.PackageInfo();
            other.packageName = "com.example.other";
            // The other package is installed without the app's signature permission, so its
            // broadcast must not reach the app's receiver.
            shadowOf(app.getPackageManager()).installPackage(other);
            JSONObject msg = new JSONObject(true).fluentPut("user_id", "2").fluentPut("mission_id", "101").fluentPut("content", "您的悬赏已被抢单");
            // The broadcast is sent from the other package's context, with the same "push_result"
            // action and a well-formed message, yet nothing may open.
            app.createPackageContext("com.example.other", 0).sendBroadcast(new Intent("push_result").putExtra("result", msg.toJSONString()));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // Resets the shared flag even when an assertion fails, so later tests start with it
            // false.
            StartupUtil.isApplicationAlive = false;
        }
    }

    @Test
    public void boundPushChannelIsUploaded() throws Exception {
        TestServer.signIn("13900139000");
        // error_code 0 marks a successful bind; the user and channel ids are the values the app is
        // expected to upload.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.baidu.android.pushservice.action.BIND")
                .putExtra("error_code", 0).putExtra("app_id", "app").putExtra("user_id", "bd-user-3")
                .putExtra("channel_id", "bd-channel-3").putExtra("request_id", "r1"));
        JSONObject me = TestServer.get().user("13900139000");
        // The upload is asynchronous, so the test waits for the channel id before checking the
        // user id sent with it.
        TestServer.waitFor(() -> "bd-channel-3".equals(me.getString("push_channel_id")));
        assertEquals("bd-user-3", me.getString("push_user_id"));
    }
}
