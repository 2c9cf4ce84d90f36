/*
 * Robolectric tests for the settings screen and the small screens around it. These cover feedback
 * and complaint forms that store rows in the server's advice table, the update check and
 * picture-cache cleaning, the about and account-security pages, help topics, full-screen pictures,
 * video recording with upload, and the finance tab. advised looks up an advice row by user and
 * text. recordAndUpload is shared by the two video tests, which differ only in whether an upload
 * token is stored beforehand. Most tests sign in, drive views by clicking, and wait with await for
 * screens that close after a server reply.
 */
package com.soltera.articles;

import static com.soltera.Screens.intent;
import static com.soltera.Screens.open;
import static com.soltera.Screens.text;
import static com.soltera.articles.ArticlesTest.await;
import static com.soltera.articles.ArticlesTest.db;
import static com.soltera.articles.ArticlesTest.next;
import static com.soltera.articles.ArticlesTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageView;

import com.soltera.R;
import com.soltera.TestServer;
import com.soltera.activity.AboutActivity;
import com.soltera.activity.ChangePwdAcitivity;
import com.soltera.activity.EmptyActivity;
import com.soltera.activity.FeedBackActivity1;
import com.soltera.activity.MainActivity;
import com.soltera.activity.MyReportActivity;
import com.soltera.activity.ScuAcitivity;
import com.soltera.activity.SetupActivity;
import com.soltera.activity.ShowPictureActivity;
import com.soltera.activity.ShowPicturesActivity;
import com.soltera.activity.UploadVideoActivity;
import com.soltera.activity.UseHelpActivity;
import com.soltera.activity.UseHelpPicActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Settings, feedback, complaint, help, pictures, video upload and the small screens around them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * TestServer.get() is called once before any test so that the shared server exists.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /**
     * True when the server's advice table has a row with exactly this user id and text. Feedback
     * and complaints both land in that table, so both kinds of test use this check.
     */
    static boolean advised(String uid, String text) {
        return !db().where("advice", a -> uid.equals(a.getString("user_id")) && text.equals(a.getString("advice"))).isEmpty();
    }

    /** Feedback from the settings screen; blank feedback is refused. */
    @Test
    public void feedbackFromSettings() throws Exception {
        TestServer.signIn("13800138000");
        SetupActivity setup = open(SetupActivity.class, intent(SetupActivity.class));
        setup.findViewById(R.id.setup_feed_back).performClick();
        FeedBackActivity1 feedback = next(setup, FeedBackActivity1.class);
        EditText content = (EditText) feedback.findViewById(R.id.feedback_content);
        // There are three submissions in order: empty text, whitespace only, then real text. Each
        // refusal gives a different toast, so the blank-but-not-empty case is checked on its own.
        feedback.findViewById(R.id.feedback_commit).performClick();
        assertEquals("反馈内容为空，请填写", ShadowToast.getTextOfLatestToast());
        content.setText("  \n ");
        feedback.findViewById(R.id.feedback_commit).performClick();
        assertEquals("请正确填写反馈内容", ShadowToast.getTextOfLatestToast());
        content.setText("希望增加夜间模式");
        feedback.findViewById(R.id.feedback_commit).performClick();
        // The screen closes only after the server accepts the feedback, so waiting for it to
        // finish is waiting for the request.
        await(feedback::isFinishing);
        // The row is stored under user "2", the account signed in above.
        assertTrue(advised("2", "希望增加夜间模式"));
        assertEquals("感谢您的意见反馈，我们将在24小时内处理", ShadowToast.getTextOfLatestToast());
    }

    /** Feedback holding & = + # (no Chinese) reaches the server whole. */
    @Test
    public void feedbackWithQuerySymbolsArrivesWhole() throws Exception {
        TestServer.signIn("13800138000");
        FeedBackActivity1 feedback = open(FeedBackActivity1.class);
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("Q&A=1+1#2");
        feedback.findViewById(R.id.feedback_commit).performClick();
        await(feedback::isFinishing);
        assertTrue(advised("2", "Q&A=1+1#2"));
    }

    /** A complaint from the Me tab's complaint row. */
    @Test
    public void complaint() throws Exception {
        TestServer.signIn("13900139000");
        MyReportActivity report = open(MyReportActivity.class, intent(MyReportActivity.class));
        tap(report.findViewById(R.id.submit));
        assertEquals("投诉内容为空，请填写", ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.report_content)).setText("有人发布虚假任务");
        tap(report.findViewById(R.id.submit));
        await(report::isFinishing);
        // Complaints go to the same advice table, here under user "3" for the account signed in
        // above.
        assertTrue(advised("3", "有人发布虚假任务"));
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    /** No update is found; the picture cache's size is shown and cleared. */
    @Test
    public void updateCheckAndPictureCache() throws Exception {
        TestServer.signIn("13800138000");
        // Puts one 2048-byte file in the picture cache folder before the screen opens, so the
        // shown size is known: 2048 / 1024 = 2.00KB.
        File cache = new File(Environment.getExternalStorageDirectory(), "zhihuilongji");
        cache.mkdirs();
        Files.write(new File(cache, "a.jpg").toPath(), new byte[2048]);
        SetupActivity setup = open(SetupActivity.class, intent(SetupActivity.class));
        assertEquals("2.00KB", text(setup.getWindow().getDecorView(), R.id.set_huancun));
        setup.findViewById(R.id.setup_update_version).performClick();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        setup.findViewById(R.id.rl_clean).performClick();
        // Cleaning asks for confirmation first; the confirm button of the latest dialog carries it
        // out.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_confirm).performClick();
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
        // After cleaning, the size is shown in megabytes with one decimal, a different unit and
        // format from before. The folder itself remains but is empty.
        assertEquals("0.0MB", text(setup.getWindow().getDecorView(), R.id.set_huancun));
        assertEquals(0, cache.list().length);
    }

    /** The screens settings opens: about (app name and version) and account security. */
    @Test
    public void aboutAndAccountSecurity() throws Exception {
        TestServer.signIn("13800138000");
        // Writes the phone number under "username" in the "config" preferences with commit(), so
        // the value is stored before the account screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("username", "13800138000").commit();
        SetupActivity setup = open(SetupActivity.class, intent(SetupActivity.class));
        setup.findViewById(R.id.setup_about).performClick();
        AboutActivity about = next(setup, AboutActivity.class);
        assertEquals("关于我们", text(about.getWindow().getDecorView(), R.id.bar_title));
        // The version text is only checked to begin with the app name, so a changed version number
        // does not break the test.
        assertTrue(text(about.getWindow().getDecorView(), R.id.about_version).startsWith(about.getString(R.string.app_name)));
        setup.findViewById(R.id.setup_scu).performClick();
        ScuAcitivity scu = next(setup, ScuAcitivity.class);
        assertEquals("登录账号  13800138000", text(scu.getWindow().getDecorView(), R.id.scu_account));
        scu.findViewById(R.id.scu_change_pwd).performClick();
        // Changing the password is checked only as far as the recorded intent; that screen is not
        // opened.
        assertEquals(ChangePwdAcitivity.class.getName(), shadowOf(scu).getNextStartedActivity().getComponent().getClassName());
    }

    /** The help pages by topic. */
    @Test
    public void helpPagesByTopic() throws Exception {
        // Opened without signing in first.
        UseHelpActivity help = open(UseHelpActivity.class, intent(UseHelpActivity.class));
        help.findViewById(R.id.tashuo).performClick();
        UseHelpPicActivity page = next(help, UseHelpPicActivity.class);
        assertEquals("她说问题", text(page.getWindow().getDecorView(), R.id.bar_title));
        assertTrue(text(page.getWindow().getDecorView(), R.id.help_text).contains("收藏文章"));
        help.findViewById(R.id.tv_1).performClick();
        // The second topic row starts a screen with "常见问题" as its "title" extra; only that intent
        // is checked.
        assertEquals("常见问题", shadowOf(help).getNextStartedActivity().getStringExtra("title"));
    }

    /** One picture full screen, and paging through several. */
    @Test
    public void picturesFullScreen() throws Exception {
        // Pictures are served from the test server's files/ path.
        String files = TestServer.get().baseUrl() + "files/";
        Bundle one = new Bundle();
        one.putString("url", files + "article_1.png");
        ShowPictureActivity picture = open(ShowPictureActivity.class, intent(ShowPictureActivity.class).putExtras(one));
        ImageView image = (ImageView) picture.findViewById(R.id.show_picture);
        // The drawable is polled until it is a bitmap of that width. An image of any other size
        // keeps the wait going.
        await(() -> ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 16); // the served picture
        // Tapping the full-screen picture closes it.
        image.performClick();
        assertTrue(picture.isFinishing());

        Bundle many = new Bundle();
        // The pager screen gets bare file names plus a separate base URL under "qiniu_url", with
        // index and count passed as strings.
        many.putStringArrayList("url", new ArrayList<>(Arrays.asList("article_1.png", "article_2.png", "article_3.png")));
        many.putString("index", "2");
        many.putString("count", "3");
        many.putString("qiniu_url", files);
        ShowPicturesActivity pictures = open(ShowPicturesActivity.class, intent(ShowPicturesActivity.class).putExtras(many));
        ViewPager pager = (ViewPager) pictures.findViewById(R.id.show_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index "2" is one-based: the screen opens pager item 1 and shows "2 / 3".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 / 3", text(pictures.getWindow().getDecorView(), R.id.show_index));
        // Moving the pager updates the counter to the new one-based position.
        pager.setCurrentItem(2);
        assertEquals("3 / 3", text(pictures.getWindow().getDecorView(), R.id.show_index));
    }

    /** A short front-camera video, uploaded when the recording stops; its key is returned. */
    @Test
    public void recordAndUploadVideo() throws Exception {
        TestServer.signIn("13800138000");
        // The upload token is made of two colon-separated fields and a URL-safe Base64 JSON policy
        // holding a scope and a deadline.
        String token = "stubak:video:" + java.util.Base64.getUrlEncoder().encodeToString("{\"scope\":\"soltera\",\"deadline\":4102444800}".getBytes("UTF-8"));
        db().add("uptokens", new com.alibaba.fastjson.JSONObject().fluentPut("token", token)); // the upload token fetched at login
        // The same token is also kept in the "config" preferences, so this is the case where the
        // app already holds a token when it uploads, unlike the next test.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("uptoken", token).commit();
        recordAndUpload();
    }

    /** The first upload, with no upload token kept yet, waits for the one it asks for. */
    @Test
    public void aVideoIsUploadedBeforeAnyUploadTokenIsKept() throws Exception {
        TestServer.signIn("13800138000");
        recordAndUpload();
    }

    /**
     * Opens the recorder with a prompt and fires the camera surface callbacks so recording starts.
     * It then writes known bytes into the file the activity records to, stops the recording, and
     * checks that the server holds exactly those bytes under the key returned in the activity
     * result.
     */
    private static void recordAndUpload() throws Exception {
        // External storage is marked as mounted before the screen opens.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UploadVideoActivity video = open(UploadVideoActivity.class, intent(UploadVideoActivity.class).putExtra("record", "请录制一段自我介绍"));
        assertEquals("请录制一段自我介绍", text(video.getWindow().getDecorView(), R.id.record_tv));
        SurfaceView surface = (SurfaceView) video.findViewById(R.id.surfaceview);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric creates no real surface, so every callback registered on the fake holder is
        // called by hand with a 640 by 480 size.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder); // the device's camera surface appears: recording starts
            c.surfaceChanged(holder, 0, 640, 480);
        }
        // The output file path is private to the activity, so it is read by reflection from its
        // field "path". Renaming that field breaks this helper.
        java.lang.reflect.Field output = UploadVideoActivity.class.getDeclaredField("path");
        output.setAccessible(true);
        File recorded = new File((String) output.get(video));
        // The recording file must sit in a folder named recordtest.
        assertEquals("recordtest", recorded.getParentFile().getName());
        byte[] clip = "a short clip".getBytes("UTF-8");
        Files.write(recorded.toPath(), clip); // what the camera writes to the recorder's file
        // The same button stops the recording that started on surface creation, and stopping leads
        // to the upload.
        video.findViewById(R.id.btnStartStop).performClick();
        await(video::isFinishing);
        // The key comes back in the "video" extra of the result intent, and the server must hold
        // the written bytes under that key.
        String key = shadowOf(video).getResultIntent().getStringExtra("video");
        assertNotNull(key);
        assertArrayEquals(clip, TestServer.get().file(key));
    }

    /** The finance tab opens EmptyActivity on each tap, which closes at once and leaves the tab showing. */
    @Test
    public void financeTabOpensEmptyScreen() throws Exception {
        TestServer.signIn("13800138000");
        // MainActivity is built directly with a full setup, so its tabs are built by the activity
        // itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> ((android.widget.CompoundButton) main.findViewById(R.id.home_page_tv)).isChecked()); // tabs built
        // Tapping the finance tab starts EmptyActivity. Once next brings that screen up, it is
        // already finishing.
        main.findViewById(R.id.bang_bang_tv).performClick();
        EmptyActivity empty = next(main, EmptyActivity.class);
        assertTrue(empty.isFinishing());
    }
}
