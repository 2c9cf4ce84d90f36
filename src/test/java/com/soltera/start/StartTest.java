/*
 * The tests start activities and a service under Robolectric against the TestServer replacement.
 * They share state through the "config" preferences reached by prefs() and through
 * TestServer.signIn. Network replies are awaited with TestServer.waitFor or settle. Time-based
 * steps such as the ad countdown are driven by advancing main-looper time. Several tests start the
 * same screen twice or keep idling after the first start, then assert that no second activity
 * starts.
 */
package com.soltera.start;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.soltera.R;
import com.soltera.TestServer;
import com.soltera.activity.GuideActivity;
import com.soltera.activity.LogActivity;
import com.soltera.activity.MainActivity;
import com.soltera.activity.MyXuanShangActivity;
import com.soltera.activity.PersonalInfoActivity;
import com.soltera.activity.PublishTaskActivity;
import com.soltera.activity.SplashActivity;
import com.soltera.services.GetStartPicServices;
import com.soltera.utils.StartupUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static com.soltera.Screens.next;
import static com.soltera.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: launcher, startup ad, login, the home screen's tabs, the clock and an expired login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Used both for signIn and for typing into the login form; the login test expects "123456" to
     * be its accepted password.
     */
    private static final String PHONE = "13800138000";

    @BeforeClass
    public static void server() throws Exception {
        // Touching the instance starts the server once for the class, before any activity sends a
        // request.
        TestServer.get();
    }

    private static SplashActivity launch() {
        return launching().get();
    }

    private static ActivityController<SplashActivity> launching() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.soltera");
        // Fails early if the manifest's launcher is no longer SplashActivity; setup() then runs
        // the activity through to resume.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    }

    @Test
    public void firstRunOpensTheGuide() throws Exception {
        // No is_first value is stored here, unlike the ad tests, so the splash takes the first-run
        // path.
        SplashActivity splash = launch();
        assertEquals(GuideActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void theStartStoresALocationFixThatMissionsCarryAndMeasure() throws Exception {
        TestServer.signIn(PHONE);
        prefs().edit().putString("is_first", "true").commit();
        // Launching alone stores the location fix, which the three asserts read before any other
        // screen runs.
        launch();
        assertEquals("39.999", prefs().getString("lat", ""));
        assertEquals("116.31", prefs().getString("lng", ""));
        assertEquals("北京市海淀区颐和园路5号", prefs().getString("location_address", ""));
        PublishTaskActivity publish = Robolectric.buildActivity(PublishTaskActivity.class,
                new Intent().putExtra("wanted_or_can", "0")).setup().get();
        android.widget.Spinner tag = publish.findViewById(R.id.publish_tag);
        // Submitting waits until the tag spinner has an adapter, which the screen fills from the
        // server.
        TestServer.waitFor(() -> tag.getAdapter() != null);
        ((EditText) publish.findViewById(R.id.publish_describe)).setText("取一个快递到图书馆");
        ((EditText) publish.findViewById(R.id.publish_money)).setText("5");
        ((EditText) publish.findViewById(R.id.publish_address)).setText("图书馆");
        publish.findViewById(R.id.publish_submit).performClick();
        // The screen finishes once the submission succeeds. Only then is the mission row looked up
        // to check that it carries the stored lat and lng.
        TestServer.waitFor(publish::isFinishing);
        JSONObject m = TestServer.get().db().one("missions", "mission_describe", "取一个快递到图书馆");
        assertEquals("39.999", m.getString("lat"));
        assertEquals("116.31", m.getString("lng"));
        MyXuanShangActivity mine = Robolectric.buildActivity(MyXuanShangActivity.class,
                new Intent().putExtra("wanted_or_can", "0")).setup().get();
        ListView list = mine.findViewById(R.id.listview);
        // A one-element array, because the lambda can only capture effectively final locals; it
        // holds the distance text once the row is found.
        String[] distance = new String[1];
        TestServer.waitFor(() -> {
            // The adapter is null until the list loads; each row view is built to find the one
            // showing the published description.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                TextView content = row.findViewById(R.id.bangbang_listview_content);
                if (content != null && "取一个快递到图书馆".contentEquals(content.getText())) {
                    distance[0] = ((TextView) row.findViewById(R.id.bangbang_listview_distance)).getText().toString();
                }
            }
            return distance[0] != null;
        });
        assertFalse(distance[0].isEmpty());
    }

    @Test
    public void noLoginShowsTheAdCountsDownAndOpensLogin() throws Exception {
        prefs().edit().putString("is_first", "true").commit();
        SplashActivity splash = launch();
        TextView skip = splash.findViewById(R.id.out_ad);
        // Waits until the skip control is visible and the ad URL has been cached, so the countdown
        // is running.
        TestServer.waitFor(() -> skip.isShown() && !prefs().getString("ad_url", "").isEmpty());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Three seconds of looper time let the countdown finish. The assert that follows checks
        // for exactly one LogActivity start, and the second null check rules out a duplicate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LogActivity.class.getName(), next(splash).getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** A first launch whose ad request fails on the network opens the guide once. */
    @Test
    public void aFirstLaunchWithoutTheAdOpensTheGuideOnce() throws Exception {
        // The ad endpoint stays cut only inside the try block. awaitFailure() waits for the app's
        // request to fail, so the final assert checks that the failure does not open the guide a
        // second time.
        try (TestServer.Cut ad = TestServer.cutOff(StartupUtil.getAppAd())) {
            SplashActivity splash = launch();
            assertEquals(GuideActivity.class.getName(), next(splash).getComponent().getClassName());
            ad.awaitFailure();
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    /** When the ad request fails, the cached ad still counts down and then opens login once. */
    @Test
    public void aCachedAdWhoseRequestFailsCountsDownAndOpensLoginOnce() throws Exception {
        // A cached ad URL lets the countdown run even though the request for a fresh ad fails.
        prefs().edit().putString("is_first", "true").putString("ad_url", "ad.png").commit();
        try (TestServer.Cut ad = TestServer.cutOff(StartupUtil.getAppAd())) {
            SplashActivity splash = launch();
            ad.awaitFailure();
            assertNull(shadowOf(splash).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(LogActivity.class.getName(), next(splash).getComponent().getClassName());
            // Lets late work finish before checking that no second LogActivity is started.
            TestServer.settle();
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    /** Leaving the splash with back during the ad's countdown opens nothing afterwards. */
    @Test
    public void leavingTheSplashDuringTheCountdownOpensNothing() throws Exception {
        prefs().edit().putString("is_first", "true").putString("ad_url", "ad.png").commit();
        ActivityController<SplashActivity> controller = launching();
        SplashActivity splash = controller.get();
        TestServer.settle();
        splash.onBackPressed();
        // After back and full teardown, 4 s of looper time outlasts the 3 s countdown, so a timer
        // that still fired would start an activity here.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TestServer.settle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void skippingTheAdWithALiveLoginOpensMainOnce() throws Exception {
        TestServer.signIn(PHONE);
        prefs().edit().putString("is_first", "true").putString("ad_url", "ad.png").commit();
        SplashActivity splash = launch();
        // Skipping starts MainActivity at once. The 4 s of looper time and the ten real-time
        // pauses let the countdown and any late replies run, and none may start another screen.
        splash.findViewById(R.id.out_ad).performClick();
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void loginWithPhoneAndPassword() throws Exception {
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        // The login is attempted only after the screen has stored server_time.
        TestServer.waitFor(() -> !prefs().getString("server_time", "").isEmpty());
        ((EditText) log.findViewById(R.id.et_phone)).setText(PHONE);
        ((EditText) log.findViewById(R.id.et_pwd)).setText("wrong");
        log.findViewById(R.id.log_login).performClick();
        // A wrong password produces a toast and no navigation.
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(log).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);

        ((EditText) log.findViewById(R.id.et_pwd)).setText("123456");
        log.findViewById(R.id.log_login).performClick();
        assertEquals(MainActivity.class.getName(), next(log).getComponent().getClassName());
        // A successful login stores the user's server id in the preferences.
        assertEquals(TestServer.get().user(PHONE).getString("id"), prefs().getString("id", ""));
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        // The toasts are checked without waiting, because empty fields are refused before any
        // request is sent.
        log.findViewById(R.id.log_login).performClick();
        assertEquals("手机号码为空，请填写!", ShadowToast.getTextOfLatestToast());
        ((EditText) log.findViewById(R.id.et_phone)).setText(PHONE);
        log.findViewById(R.id.log_login).performClick();
        assertEquals("密码为空，请填写!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeTabsAreLabelledByTheServerAndTheLastTabReopens() throws Exception {
        TestServer.signIn(PHONE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RadioButton first = main.findViewById(R.id.home_page_tv);
        RadioButton last = main.findViewById(R.id.my_profile_tv);
        // The tab labels are set from the server, so the test waits until the first tab is checked
        // before reading them.
        TestServer.waitFor(() -> first.isChecked());
        assertEquals("兼职", first.getText().toString());
        assertEquals("我的", last.getText().toString());
        last.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the last tab is chosen and the screen stopped, a fresh MainActivity must reopen on
        // that tab, not the first.
        controller.pause().stop();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioButton reopened = again.findViewById(R.id.my_profile_tv);
        TestServer.waitFor(() -> reopened.isChecked());
        assertFalse(((RadioButton) again.findViewById(R.id.home_page_tv)).isChecked());
    }

    @Test
    public void theStartupPictureIsDownloadedWhenItsNameChanges() throws Exception {
        TestServer.signIn(PHONE);
        // A stale picture name makes the service see a change and download the picture.
        prefs().edit().putString("startup_pic", "an-older-picture").commit();
        // Flags 0 and start id 1, as for a first start of the service.
        Robolectric.buildService(GetStartPicServices.class).create().startCommand(0, 1);
        TestServer.waitFor(() -> !prefs().getString("startup_path", "").isEmpty());
        File picture = new File(prefs().getString("startup_path", ""));
        assertTrue(picture.length() > 0);
        assertFalse("an-older-picture".equals(prefs().getString("startup_pic", "")));
    }

    @Test
    public void anExpiredLoginGoesBackToLogin() throws Exception {
        // A stored but expired token; building the screen alone must redirect to login and finish
        // the screen.
        prefs().edit().putString("token", "expired-token").commit();
        PersonalInfoActivity screen = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        assertEquals(LogActivity.class.getName(), next(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
