/*
 * Robolectric tests for the messaging screens, run against the shared TestServer and the app's
 * local message database. Server data is prepared through api calls made as a given user, and read
 * back through TestServer.get().db() or the unread counts. local() counts rows in the SQLite
 * tables that DbHelper opens again before each test. Helpers build a screen and wait for its list,
 * tap swipe-menu deletes and chat menu rows, type and send chat text, fetch an upload token and
 * register a camera app. Gallery is registered as the "media" provider so the photo picker sees
 * one picture. Signing in switches the acting user, so two-user tests alternate signIn calls and
 * reopen screens after each one.
 */
package com.soltera.messages;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.TestServer;
import com.soltera.activity.MainActivity;
import com.soltera.activity.MessageActivity;
import com.soltera.activity.MessageChatActivity;
import com.soltera.activity.MessageCommentActivity;
import com.soltera.activity.MessageLikeActivity;
import com.soltera.activity.MessagePrivateActivity;
import com.soltera.activity.MessageSystemActivity;
import com.soltera.activity.MessageTiXingActivity;
import com.soltera.activity.MyReportActivity;
import com.soltera.activity.ShowPicturesActivity;
import com.soltera.activity.TaskActivity;
import com.soltera.database.DbHelper;
import com.soltera.photopick.PhotoPickActivity;
import com.soltera.utils.PictureUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static com.soltera.Screens.*;
import static com.soltera.messages.Msgs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages: the hub with its unread counts, private chat between two users (text, photos, the
 * picture pager, history pages, blacklist, report), the lists of conversations, likes, system
 * messages and comments, the notification switches and the local message tables.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * TestServer.get() is called once before any test so that the shared server exists.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /** Each test has a new app and a new database file: open the message tables on it again. */
    @Before
    public void tables() {
        // Unloading before loading drops the handle kept from the previous test, so the tables are
        // opened on the current application's file.
        DbHelper.unload();
        DbHelper.load(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the activity's full setup and waits until the given list shows at least one row, so
     * callers can read row 0 at once. It is used only for screens whose data is expected to be
     * present.
     */
    static <T extends android.app.Activity> T screen(Class<T> c, Intent intent, int list) throws Exception {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        ListView l = a.findViewById(list);
        TestServer.waitFor(() -> rows(l) > 0);
        return a;
    }

    /** Taps the delete button of a row's swipe menu. */
    static void delete(ListView l, int i) {
        // Collects the views in the row whose text is "删除" and clicks the first one. A row without
        // such a view makes get(0) throw.
        ArrayList<View> found = new ArrayList<>();
        row(l, i).findViewsWithText(found, "删除", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Counts rows in a local table with a where clause whose ? placeholders are filled from args
     * in order, for example local("message_like_table", "content = ?", text).
     */
    static long local(String table, String where, String... args) {
        return DatabaseUtils.queryNumEntries(DbHelper.getReadableDB(), table, where, args);
    }

    @Test
    public void hubCountsEachKindKeepsNewOnesLocallyAndOpensTheLists() throws Exception {
        // Seeds each kind of message for MING: a private message to user "2", a like on mission
        // 103, and a reply to MING's own comment on article 22. The reply needs the first
        // comment's id, which is looked up by its text.
        api(SERVICE, "msg/send_msg_to", "user_id", "2", "type", "0", "content", "在吗");
        api(SERVICE, "mission/like", "mission_id", "103");
        api(MING, "her_say/send_her_say_comment", "artical_id", "22", "comment", "靠窗的位置最好");
        String mine = TestServer.get().db().one("comments", "comment", "靠窗的位置最好").getString("id");
        api(HONG, "her_say/send_her_say_comment", "artical_id", "22", "comment", "同意", "father_comment_id", mine);
        // kinds and badges are parallel arrays. The unread counts are read from the server before
        // the app opens, so each badge is compared with what the server reports instead of a fixed
        // number.
        String[] kinds = {"sixin", "zanwo", "pinglun", "xitong"};
        int[] badges = {R.id.message_private_new_text, R.id.message_like_new_text, R.id.message_comment_new_text, R.id.message_system_new_text};
        int[] unread = new int[4];
        for (int i = 0; i < 4; i++) {
            unread[i] = unread(MING, kinds[i]);
        }

        // Main › 我的 › message icon
        TestServer.signIn(MING);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioButton me = main.findViewById(R.id.my_profile_tv);
        // Waits for the 我的 tab's label, which appears once the tabs are built, before clicking it.
        TestServer.waitFor(() -> "我的".contentEquals(me.getText()));
        me.performClick();
        // Runs the posted main-thread work so the tab switch takes effect before the message icon
        // is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.my_profile_message).performClick();
        Intent open;
        // Main may start other screens first, so intents are drained until the MessageActivity one
        // appears. If none is left, getNextStartedActivity returns null and the loop throws.
        do {
            open = shadowOf(main).getNextStartedActivity();
        } while (!MessageActivity.class.getName().equals(open.getComponent().getClassName()));
        MessageActivity hub = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        TextView like = hub.findViewById(R.id.message_like_new_text);
        // Waits for both the like badge text and the like stored locally, since the hub fills both
        // from server replies.
        TestServer.waitFor(() -> like.length() > 0 && local("message_like_table", "content = ?", "我能辅导英语口语") > 0);
        for (int i = 0; i < 4; i++) {
            TextView badge = hub.findViewById(badges[i]);
            // A zero count shows empty text and hides the badge's parent; an unread count of 3
            // shows "3" with the parent visible. The kind name serves as the assertion message.
            assertEquals(kinds[i], unread[i] == 0 ? "" : String.valueOf(unread[i]), badge.getText().toString());
            assertEquals(unread[i] == 0 ? View.GONE : View.VISIBLE, ((View) badge.getParent()).getVisibility());
        }
        // the new private messages and likes are kept in the local tables, and open lists are told
        TestServer.waitFor(() -> local("message_private_table", "others_userid = 1 and others_content = ?", "在吗") > 0);
        // Robolectric keeps every broadcast the application sent, so the message_update intent can
        // be found afterwards.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(b -> "message_update".equals(b.getAction())));

        // These are parallel arrays: each hub row must start the list screen at the same index.
        // The last intent, for the comment list, is kept so that screen can be opened next.
        int[] rows = {R.id.message_private, R.id.message_like, R.id.message_system, R.id.message_setup, R.id.message_comment};
        Class<?>[] lists = {MessagePrivateActivity.class, MessageLikeActivity.class, MessageSystemActivity.class, MessageTiXingActivity.class, MessageCommentActivity.class};
        Intent last = null;
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            last = shadowOf(hub).getNextStartedActivity();
            assertEquals(lists[i].getName(), last.getComponent().getClassName());
        }
        // the comment row lists the replies its badge counts, and reading them clears the count
        screen(MessageCommentActivity.class, last, R.id.activity_comment_listview);
        assertEquals(0, unread(MING, "pinglun"));
    }

    @Test
    public void conversationListOpensAChatAndDeletesOne() throws Exception {
        // A private message from SERVICE to user "2" gives MING's conversation list a first row.
        api(SERVICE, "msg/send_msg_to", "user_id", "2", "type", "0", "content", "你的快递到了");
        TestServer.signIn(MING);
        MessagePrivateActivity screen = screen(MessagePrivateActivity.class, new Intent(), R.id.activity_private_listview);
        ListView list = screen.findViewById(R.id.activity_private_listview);
        assertEquals("客服小助手", text(row(list, 0), R.id.message_private_item_name));
        assertEquals("你的快递到了", text(row(list, 0), R.id.message_private_item_content));
        list.performItemClick(row(list, 0), 1, 0);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(MessageChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened for the partner's id, "1" here.
        assertEquals("1", chat.getStringExtra("user_id"));

        int before = rows(list);
        // Deletes through the swipe menu. Afterwards either one row is gone or, when it was the
        // only row, the list is hidden.
        delete(list, 0);
        toast("已删除");
        TestServer.waitFor(() -> rows(list) == before - 1 || list.getVisibility() != View.VISIBLE);
        // No remaining row may still belong to the deleted conversation.
        for (int i = 0; i < rows(list); i++) {
            assertFalse("客服小助手".equals(text(row(list, i), R.id.message_private_item_name)));
        }
    }

    @Test
    public void likesOnMyMissionsOpenTheMissionAndDelete() throws Exception {
        // SERVICE likes mission 102, which the comments below treat as MING's own, so the like
        // shows in MING's list.
        api(SERVICE, "mission/like", "mission_id", "102");
        TestServer.signIn(MING);
        MessageLikeActivity screen = screen(MessageLikeActivity.class, new Intent(), R.id.activity_like_listview);
        ListView list = screen.findViewById(R.id.activity_like_listview);
        assertEquals("客服小助手", text(row(list, 0), R.id.message_like_item_others_name));
        assertEquals("求一份高数期末复习笔记", text(row(list, 0), R.id.message_like_item_content));
        // Opening the like list brings the server's unread like count for MING to zero.
        assertEquals(0, unread(MING, "zanwo"));
        list.performItemClick(row(list, 0), 1, 0);
        Intent task = shadowOf(screen).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("102", task.getStringExtra("mission_id"));
        // my own mission waiting to be grabbed: nothing to grab
        TaskActivity mission = Robolectric.buildActivity(TaskActivity.class, task).setup().get();
        TestServer.waitFor(() -> text(mission, R.id.task_name).length() > 0);
        assertEquals(View.GONE, mission.findViewById(R.id.task_action).getVisibility());

        int before = rows(list);
        delete(list, 0);
        toast("已删除");
        TestServer.waitFor(() -> rows(list) == before - 1 || list.getVisibility() != View.VISIBLE);
        // Deleting the like also removes the server's mission_likes row for mission 102 by user 1.
        assertTrue(TestServer.get().db().where("mission_likes", l -> "102".equals(l.getString("mission_id")) && "1".equals(l.getString("user_id"))).isEmpty());
    }

    @Test
    public void systemMessagesAreReadAndDeleted() throws Exception {
        TestServer.signIn(MING);
        MessageSystemActivity screen = screen(MessageSystemActivity.class, new Intent(), R.id.activity_system_listview);
        ListView list = screen.findViewById(R.id.activity_system_listview);
        String title = text(row(list, 0), R.id.message_system_item_title);
        // The list holds exactly as many rows as the server has system messages for user "2".
        assertEquals(TestServer.get().db().where("sysmsgs", m -> "2".equals(m.getString("user_id"))).size(), rows(list));
        assertEquals(0, unread(MING, "xitong"));

        delete(list, 0);
        toast("已删除");
        // The deleted message is gone from the server, looked up by its title.
        assertNull(TestServer.get().db().one("sysmsgs", "head", title));
    }

    @Test
    public void emptyListsShowTheirEmptyState() throws Exception {
        // HONG has no system messages and SERVICE has no likes, so each list shows its empty
        // image.
        TestServer.signIn(HONG);
        MessageSystemActivity system = Robolectric.buildActivity(MessageSystemActivity.class).setup().get();
        TestServer.waitFor(() -> system.findViewById(R.id.message_system_nothing_image).getVisibility() == View.VISIBLE);
        TestServer.signIn(SERVICE);
        MessageLikeActivity likes = Robolectric.buildActivity(MessageLikeActivity.class).setup().get();
        TestServer.waitFor(() -> likes.findViewById(R.id.message_like_nothing_image).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aSystemMessageArrivingAtTheEmptyListShowsUp() throws Exception {
        TestServer.signIn(HONG);
        MessageSystemActivity system = Robolectric.buildActivity(MessageSystemActivity.class).setup().get();
        View nothing = system.findViewById(R.id.message_system_nothing_image);
        TestServer.waitFor(() -> nothing.getVisibility() == View.VISIBLE);
        // Adds a system message for user "3" straight into the server db while the empty list is
        // open. The finally block removes it so later tests see the same data.
        com.alibaba.fastjson.JSONObject note = TestServer.get().db().add("sysmsgs", new com.alibaba.fastjson.JSONObject()
                .fluentPut("user_id", "3").fluentPut("head", "活动通知").fluentPut("content", "周五晚上有迎新晚会")
                .fluentPut("send_user_id", "1").fluentPut("send_time", "2024-05-03 09:00:00").fluentPut("type", "1").fluentPut("read", "0"));
        try {
            // the hub tells open lists that new messages came
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("message_update"));
            // Lets the receiver start its reload before polling for the row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            ListView list = system.findViewById(R.id.activity_system_listview);
            TestServer.waitFor(() -> rows(list) == 1);
            assertEquals("活动通知", text(row(list, 0), R.id.message_system_item_title));
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(View.GONE, nothing.getVisibility());
        } finally {
            TestServer.get().db().rows("sysmsgs").remove(note);
        }
    }

    @Test
    public void vibrationAndSoundSwitchesAreKept() {
        MessageTiXingActivity screen = Robolectric.buildActivity(MessageTiXingActivity.class).setup().get();
        CheckBox vibrate = screen.findViewById(R.id.message_setup_vibrate);
        CheckBox ringtone = screen.findViewById(R.id.message_setup_ringtone);
        // Both switches are on for a fresh app.
        assertTrue(vibrate.isChecked() && ringtone.isChecked());
        vibrate.performClick();
        // Quitting keeps the change: a new instance shows vibration off and sound still on.
        screen.findViewById(R.id.message_setup_quit).performClick();
        assertTrue(screen.isFinishing());

        MessageTiXingActivity again = Robolectric.buildActivity(MessageTiXingActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.message_setup_vibrate)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.message_setup_ringtone)).isChecked());
    }

    @Test
    public void commentListsShowMyCommentsRepliesLikesAndMentions() throws Exception {
        // MING comments on article 24, and HONG replies with an @mention of user 2 and likes that
        // comment. This gives each of the four status views a first row.
        api(MING, "her_say/send_her_say_comment", "artical_id", "24", "comment", "面试要准备作品集");
        String mine = TestServer.get().db().one("comments", "comment", "面试要准备作品集").getString("id");
        api(HONG, "her_say/send_her_say_comment", "artical_id", "24", "comment", "学到了@小明:面试要准备作品集",
                "father_comment_id", mine, "at_user_id", "2");
        api(HONG, "her_say/like_her_say_comment", "comment_id", mine);
        TestServer.signIn(MING);
        // status: the list's rows show the article, who wrote or liked, the comment, the quoted line
        String quote = "小明：面试要准备作品集";
        // Each entry holds a status, the expected author line, the comment text (null when
        // unchecked, as for the like) and the quote, where "" means hidden. Status 1 is MING's own
        // comment with no quote; status 3 is the like, whose author line ends with "赞了我".
        String[][] shown = {{"1", "小明", "面试要准备作品集", ""}, {"2", "小红", "学到了@小明:面试要准备作品集", quote},
                {"3", "小红  赞了我", null, quote}, {"4", "小红", "学到了@小明:面试要准备作品集", quote}};
        for (String[] s : shown) {
            // Each status gets a new screen with its own "status" extra, and the status doubles as
            // the assertion message.
            MessageCommentActivity screen = screen(MessageCommentActivity.class, new Intent().putExtra("status", s[0]), R.id.activity_comment_listview);
            View row = row((ListView) screen.findViewById(R.id.activity_comment_listview), 0);
            assertEquals(s[0], "@实习面试经验分享", text(row, R.id.message_comment_item_name));
            assertEquals(s[0], s[1], text(row, R.id.message_comment_item_others_name));
            if (s[2] != null) {
                assertEquals(s[0], s[2], text(row, R.id.message_comment_item_others_comment));
            }
            // A hidden quote view counts as "", so hidden and empty compare the same.
            assertEquals(s[0], s[3], row.findViewById(R.id.message_comment).getVisibility() == View.VISIBLE ? text(row, R.id.message_comment) : "");
        }
    }

    /** The device's media store: its gallery holds one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * The file path returned for the single gallery row; a test sets it before registering the
         * provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds a cursor over the columns the caller asks for and adds one row of id 1, the
            // path, and 40 and 40. addRow needs exactly one value per column, so the projection
            // must name four columns that take these values in this order.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{1L, path, 40, 40});
            return c;
        }

        /** The media scan a camera intent asks for: the file keeps its own address. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Returns a file Uri for the path given as arg, under Intent.EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The remaining operations do nothing: no type, no inserts, and nothing deleted or
         * updated.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Opens a chat and waits until its history shows at least one row.
     */
    static MessageChatActivity open(Intent intent) throws Exception {
        return open(intent, true);
    }

    /**
     * With history false, the wait condition is true at once; this is for chats that may start
     * empty.
     */
    static MessageChatActivity open(Intent intent, boolean history) throws Exception {
        MessageChatActivity chat = Robolectric.buildActivity(MessageChatActivity.class, intent).setup().get();
        // as on a device, the text box holds the focus
        shadowOf(chat).setCurrentFocus(chat.findViewById(R.id.chat_content));
        ListView list = chat.findViewById(R.id.chat_listview);
        TestServer.waitFor(() -> rows(list) > 0 || !history);
        return chat;
    }

    static void send(MessageChatActivity chat, String text) {
        EditText box = chat.findViewById(R.id.chat_content);
        // Focus is requested before typing, then the editor's send action is fired as the
        // keyboard's send key would fire it.
        box.requestFocus();
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /** Fetches the upload token as LogActivity does when it opens. */
    static void uploadToken() throws Exception {
        // The old token is removed first, so the wait below ends only when this fetch stores a new
        // one. Both listener callbacks are empty because only the stored value matters.
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
        sp.edit().remove("uptoken").commit();
        PictureUtils.getQiniuToken(RuntimeEnvironment.getApplication(), new PictureUtils.GetQiniuTokenListener() {
            @Override
            public void getTokenSuccess() {
            }

            @Override
            public void getTokenFailed(String msg) {
            }
        });
        TestServer.waitFor(() -> sp.contains("uptoken"));
    }

    static View last(MessageChatActivity chat) {
        ListView list = chat.findViewById(R.id.chat_listview);
        // The newest message is the last row of the chat list.
        return row(list, rows(list) - 1);
    }

    @Test
    public void twoUsersExchangeTextAndPhoto() throws Exception {
        // 小明 writes to 小红 from an open chat
        TestServer.signIn(MING);
        // Opened without waiting for history, since MING and user 3 may have no messages yet.
        MessageChatActivity ming = open(new Intent().putExtra("user_id", "3").putExtra("nickname", "小红"), false);
        // HONG's unread count is read before sending, so the badge is checked against it.
        int unreadBefore = unread(HONG, "sixin");
        send(ming, "周末一起去图书馆吗");
        ListView mingList = ming.findViewById(R.id.chat_listview);
        // The sender's own text shows in list_content, while the receiver sees the same message in
        // list_content1.
        TestServer.waitFor(() -> rows(mingList) > 0 && "周末一起去图书馆吗".equals(text(last(ming), R.id.list_content)));

        // 小红's hub counts it; her conversation list leads to the chat, which shows it on his side
        TestServer.signIn(HONG);
        MessageActivity hub = Robolectric.buildActivity(MessageActivity.class).setup().get();
        TextView badge = hub.findViewById(R.id.message_private_new_text);
        TestServer.waitFor(() -> badge.getText().length() > 0);
        // The badge shows exactly one more than before.
        assertEquals(String.valueOf(unreadBefore + 1), badge.getText().toString());
        hub.findViewById(R.id.message_private).performClick();
        MessagePrivateActivity conversations = Robolectric.buildActivity(MessagePrivateActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        ListView list = conversations.findViewById(R.id.activity_private_listview);
        TestServer.waitFor(() -> rows(list) > 0);
        assertEquals("小明", text(row(list, 0), R.id.message_private_item_name));
        assertEquals("周末一起去图书馆吗", text(row(list, 0), R.id.message_private_item_content));
        list.performItemClick(row(list, 0), 1, 0);
        MessageChatActivity hong = open(shadowOf(conversations).getNextStartedActivity());
        assertEquals("周末一起去图书馆吗", text(last(hong), R.id.list_content1));
        // Opening the chat marks the message read, which brings HONG's count back to its earlier
        // value.
        assertEquals(unreadBefore, unread(HONG, "sixin"));

        // 小红 answers with a photo from her gallery
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "library.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.path = photo.getPath();
        // Registered under "media", the authority that MediaStore content uris use.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Photos are uploaded, so a token is fetched and stored first.
        uploadToken();
        int mingUnread = unread(MING, "sixin");
        hong.findViewById(R.id.chat_submit).performClick();
        hong.findViewById(R.id.choose_picture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(hong).getNextStartedActivityForResult();
        // The picker is built from the intent the chat started for a result. Choosing grid item 0
        // and confirming with the bar's right button makes it end with RESULT_OK.
        PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class, pick.intent).setup().get();
        GridView grid = picker.findViewById(R.id.photo_grid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        picker.findViewById(R.id.bar_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ListView hongList = hong.findViewById(R.id.chat_listview);
        int shown = rows(hongList);
        // The picker's result is handed back to the chat by hand through the shadow.
        shadowOf(hong).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        TestServer.waitFor(() -> rows(hongList) == shown + 1);
        // The sent photo appears on the sender's right side.
        assertEquals(View.VISIBLE, last(hong).findViewById(R.id.ll_right).getVisibility());
        assertEquals(View.VISIBLE, last(hong).findViewById(R.id.list_iv_right).getVisibility());
        assertEquals(mingUnread + 1, unread(MING, "sixin"));

        // 小明 sees the photo on her side and opens it full screen
        TestServer.signIn(MING);
        // Reopened as MING, this time waiting for history; HONG's photo appears on the left side.
        MessageChatActivity again = open(new Intent().putExtra("user_id", "3").putExtra("nickname", "小红"));
        View picture = last(again).findViewById(R.id.list_iv_left);
        assertEquals(View.VISIBLE, last(again).findViewById(R.id.ll_lfet).getVisibility());
        assertEquals(View.VISIBLE, picture.getVisibility());
        picture.performClick();
        ShowPicturesActivity pager = Robolectric.buildActivity(ShowPicturesActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        // The pager counter reads 1 / 1 for the one picture in the chat.
        assertEquals("1 / 1", ((TextView) pager.findViewById(R.id.show_index)).getText().toString());
        // Viewing the chat cleared the unread count that the photo had raised.
        assertEquals(mingUnread, unread(MING, "sixin"));
    }

    @Test
    public void historyComesPageByPageAlsoAfterAReply() throws Exception {
        // Twelve messages from SERVICE to user 3, more than the first page of ten.
        for (int i = 1; i <= 12; i++) {
            api(SERVICE, "msg/send_msg_to", "user_id", "3", "type", "0", "content", "第" + i + "条");
        }
        TestServer.signIn(HONG);
        MessageChatActivity chat = open(new Intent().putExtra("user_id", "1").putExtra("nickname", "客服小助手"));
        ListView list = chat.findViewById(R.id.chat_listview);
        // The first load holds the newest ten, 第3条 to 第12条 (12 - 10 + 1 = 3), with the newest
        // last.
        assertEquals(10, rows(list));
        assertEquals("第12条", text(last(chat), R.id.list_content1));
        // Pulling down loads the two older messages, so all 12 show with 第1条 at the top.
        pullDown(chat);
        TestServer.waitFor(() -> rows(list) == 12);
        assertEquals("第1条", text(row(list, 0), R.id.list_content1));

        // a reply reloads the newest page; pulling down then brings the older ones again
        send(chat, "收到");
        // Sending reloads only the newest page: 13 messages minus the three oldest leaves ten,
        // with 收到 last.
        TestServer.waitFor(() -> rows(list) == 10 && "收到".equals(text(last(chat), R.id.list_content)));
        pullDown(chat);
        // A pull then brings the three older ones back, 13 in all.
        TestServer.waitFor(() -> rows(list) == 13);
        assertEquals("第1条", text(row(list, 0), R.id.list_content1));
    }

    /** 客服小助手's chat with 小明, on a phone that has a camera app. */
    static MessageChatActivity chatWithACamera() throws Exception {
        // Registers an activity for ACTION_IMAGE_CAPTURE so the chat finds a camera to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(Gallery.class, "media");
        TestServer.signIn(SERVICE);
        uploadToken();
        // SERVICE's chat with user 2, opened without waiting for history.
        return open(new Intent().putExtra("user_id", "2").putExtra("nickname", "小明"), false);
    }

    /** Taps the camera button; the camera writes a small photo where it was asked to. */
    static ShadowActivity.IntentForResult takePhoto(MessageChatActivity chat) throws Exception {
        chat.findViewById(R.id.take_photo).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(chat).getNextStartedActivityForResult();
        // The test writes a 30 by 50 JPEG at the path of the EXTRA_OUTPUT Uri the chat passed to
        // the camera, using getPath as a file path.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return shot;
    }

    @Test
    public void cameraPhotoIsSent() throws Exception {
        MessageChatActivity chat = chatWithACamera();
        // The row count is taken after settling, so earlier loads cannot change it.
        TestServer.settle();
        ListView list = chat.findViewById(R.id.chat_listview);
        int shown = rows(list), unread = unread(MING, "sixin");
        ShadowActivity.IntentForResult shot = takePhoto(chat);
        // The result carries no data intent, so the photo must be read from the output file.
        shadowOf(chat).receiveResult(shot.intent, Activity.RESULT_OK, null);
        TestServer.waitFor(() -> rows(list) == shown + 1);
        assertEquals(View.VISIBLE, last(chat).findViewById(R.id.list_iv_right).getVisibility());
        assertEquals(unread + 1, unread(MING, "sixin"));
    }

    @Test
    public void aPhotoThatCannotBeUploadedIsReportedOnce() throws Exception {
        MessageChatActivity chat = chatWithACamera();
        // The server's message count is taken before the attempt, to show that nothing is stored
        // when the upload fails.
        int sent = TestServer.get().db().rows("msgs").size();
        ShadowActivity.IntentForResult shot = takePhoto(chat);
        // The upload address comes from the system property soltera.upload, and finally puts the
        // previous value back.
        String upload = System.getProperty("soltera.upload");
        System.setProperty("soltera.upload", "127.0.0.1:1"); // the phone has lost its connection
        try {
            shadowOf(chat).receiveResult(shot.intent, Activity.RESULT_OK, null);
            TestServer.waitFor(() -> "上传失败，请检查网络!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("soltera.upload", upload);
        }
        TestServer.settle();
        // Exactly one toast is shown in total, so the failure is reported a single time.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(sent, TestServer.get().db().rows("msgs").size());
    }

    static void pullDown(MessageChatActivity chat) {
        // Calls the refresh handler directly, then runs the main looper one second ahead so its
        // delayed work runs.
        chat.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void emptyTextIsNotSent() throws Exception {
        TestServer.signIn(MING);
        MessageChatActivity chat = open(new Intent().putExtra("user_id", "3").putExtra("nickname", "小红"), false);
        int sent = TestServer.get().db().rows("msgs").size();
        // Empty text is refused with a toast. Idling afterwards confirms that no message reached
        // the server.
        send(chat, "");
        assertEquals("请输入私信内容", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, TestServer.get().db().rows("msgs").size());
    }

    @Test
    public void blockedUserCannotWriteAndCanBeReported() throws Exception {
        TestServer.signIn(HONG);
        MessageChatActivity chat = open(new Intent().putExtra("user_id", "1").putExtra("nickname", "客服小助手"), false);
        try {
            // HONG blacklists SERVICE through the chat menu.
            sheet(chat, "添加到黑名单");
            toast("已加入黑名单");

            TestServer.signIn(SERVICE);
            MessageChatActivity blocked = open(new Intent().putExtra("user_id", "3").putExtra("nickname", "小红"), false);
            send(blocked, "你好");
            // The block takes effect when SERVICE writes to user 3.
            toast("对方已将你加入黑名单，无法发送消息");
        } finally {
            // Removes every blacklist row with user_id 3 even when an assertion failed, so later
            // tests can message that user again.
            TestServer.get().db().rows("blacklist").removeIf(b -> "3".equals(b.getString("user_id")));
        }

        // the report screen takes the complaint about the chat partner
        sheet(chat, "举报");
        Intent report = shadowOf(chat).getNextStartedActivity();
        assertEquals("1", report.getStringExtra("mission_id"));
        MyReportActivity screen = Robolectric.buildActivity(MyReportActivity.class, report).setup().get();
        screen.findViewById(R.id.submit).performClick();
        assertEquals("投诉内容为空，请填写", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.report_content)).setText("发广告骚扰");
        Thread.sleep(600); // the button ignores a second tap within 500 ms
        screen.findViewById(R.id.submit).performClick();
        TestServer.waitFor(screen::isFinishing);
        assertNotNull(TestServer.get().db().one("advice", "advice", "发广告骚扰"));
    }

    /** Opens the chat's menu and taps one of its rows. */
    static void sheet(MessageChatActivity chat, String item) {
        chat.findViewById(R.id.more).performClick();
        // The menu is a dialog. Its content root is searched for views with the row's text, and
        // the first match is clicked.
        ViewGroup root = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
