/*
 * Drives the 她说 article screens end to end under Robolectric against the test server: browsing and
 * searching the tab, opening articles, commenting, replying, liking, collecting and sharing. Each
 * test signs in a preset account, opens screens and taps through them, then checks both what the
 * views show and what the server's Db holds in comments, collects, comment_likes, shares and
 * read_times. Static helpers do the shared work: await advances the main looper while polling,
 * rows unwraps list adapters, tap waits out the 500 ms tap window, and next checks and opens the
 * screen just started. All tests share one server, so several read a count first and assert
 * relative to it.
 */
package com.soltera.articles;

import static com.soltera.Screens.open;
import static com.soltera.Screens.tapInDialog;
import static com.soltera.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.soltera.R;
import com.soltera.TestServer;
import com.soltera.activity.CollectActivity;
import com.soltera.activity.MainActivity;
import com.soltera.activity.ReplyActivity;
import com.soltera.activity.TaShuoContentActivity;
import com.soltera.activity.TaShuoDetailActivity;
import com.soltera.activity.TaShuoWebDetailActivity;
import com.soltera.activity.TaShuoWebViewActivity;
import com.soltera.fragment.FindFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** Her say (the 她说 tab): browsing, reading, comments, replies, likes, collecting, sharing. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {
    /**
     * Runs once, before any test, so the server is obtained before the first screen is built.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /** Waits for a condition while the screens' delayed loads (1-2 s after a tap) come due. */
    static void await(Callable<Boolean> c) throws Exception {
        TestServer.waitFor(() -> {
            // Each poll advances the paused main looper by 500 ms, so posted delayed loads come
            // due. A load posted 1.5 s ahead runs by the third poll; without this step it would
            // never run and the wait would time out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return c.call();
        });
    }

    /** The screen's own rows (without the pull-to-refresh header and footer rows). */
    static ListAdapter rows(ListView list) {
        // Unwraps every WrapperListAdapter layer, such as the header and footer wrapper. Counts
        // and positions then cover only the screen's own rows: a list with 2 rows, a header and a
        // footer reports 4 from getAdapter() but 2 here.
        ListAdapter a = list.getAdapter();
        while (a instanceof android.widget.WrapperListAdapter) a = ((android.widget.WrapperListAdapter) a).getWrappedAdapter();
        return a;
    }

    static View row(ListView list, int i) {
        // Builds a fresh row from the adapter with no view to reuse, so the row is not the one
        // attached to the list but carries the listeners that getView binds.
        return rows(list).getView(i, null, list);
    }

    /** Taps a button that drops taps coming within 500 ms (of wall-clock time) of the last one. */
    static void tap(View v) throws InterruptedException {
        // Waits 550 ms of real time, more than the 500 ms window, so the tap is never dropped;
        // every call therefore costs that much time.
        Thread.sleep(550);
        v.performClick();
    }

    /** Writes into the bottom comment box that is open and sends it. */
    static void send(String words) throws InterruptedException {
        // The latest dialog is taken to be the comment box opened by the tap just before.
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.edittext)).setText(words);
        tap(box.findViewById(R.id.submit));
    }

    static <T extends Activity> T next(Activity from, Class<T> c) {
        // Fails unless the screen just started is of class c, then opens that activity with the
        // same intent through Screens.open.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return open(c, i);
    }

    static Intent article(String id) {
        // Builds the comment page's intent from the stored article: its link_url as url and its
        // head as text.
        JSONObject a = db().get("articles", id);
        return new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class)
                .putExtra("id", id).putExtra("url", a.getString("link_url")).putExtra("text", a.getString("head"));
    }

    static com.soltera.stubserver.Db db() {
        try {
            return TestServer.get().db();
        } catch (Exception e) {
            // Rethrows as an unchecked AssertionError, so db() can be called inside predicates and
            // helpers that declare no exceptions.
            throw new AssertionError(e);
        }
    }

    static List<JSONObject> comments(String uid, String text) {
        // Matches on both the author and the exact text, so tests can assert that exactly one such
        // comment was stored.
        return db().where("comments", c -> uid.equals(c.getString("user_id")) && text.equals(c.getString("comment")));
    }

    static boolean collected(String uid, String aid) {
        // True when at least one collect row links this user and article; artical_id is the field
        // name the rows use.
        return !db().where("collects", c -> uid.equals(c.getString("user_id")) && aid.equals(c.getString("artical_id"))).isEmpty();
    }

    static View findTab(MainActivity main) throws Exception {
        TestServer.waitFor(() -> ((android.widget.CompoundButton) main.findViewById(R.id.home_page_tv)).isChecked()); // tabs built
        // The message_tv tab button is the one that brings up the FindFragment.
        main.findViewById(R.id.message_tv).performClick();
        // Runs the queued fragment work so the tab's fragment exists before the fragment manager
        // is searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof FindFragment) return f.getView();
        throw new AssertionError("no 她说 tab");
    }

    /** The 她说 tab's list once its second category, the topic cards, is picked. */
    static ListView topicCards(MainActivity main) throws Exception {
        View find = findTab(main);
        ListView list = (ListView) find.findViewById(R.id.listview);
        android.widget.AdapterView<?> strip = (android.widget.AdapterView<?>) find.findViewById(R.id.horizontal_listview);
        // The first category's two rows must be in before switching, or its late answer could
        // replace the topic cards.
        await(() -> rows(list).getCount() == 2);
        // Picks strip item 1, the second category, using a freshly built item view.
        strip.performItemClick(strip.getAdapter().getView(1, null, strip), 1, 0);
        // Waits until the first row has type 2, so the list holds topic cards and not leftover
        // rows from the first category.
        await(() -> rows(list).getCount() > 0 && "2".equals(((com.soltera.bean.TaShuoBean) rows(list).getItem(0)).getType()));
        return list;
    }

    /** The 她说 tab shows the categories, the banner and the first category; search narrows it. */
    @Test
    public void findTabBrowsesAndSearches() throws Exception {
        TestServer.signIn("13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View find = findTab(main);
        ListView list = (ListView) find.findViewById(R.id.listview);
        // The first category shows 2 rows.
        await(() -> rows(list).getCount() == 2);
        // The strip holds 3 categories and the points container holds 2 children.
        assertEquals(3, ((android.widget.AdapterView<?>) find.findViewById(R.id.horizontal_listview)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) find.findViewById(R.id.points)).getChildCount());
        assertEquals("新学期选课攻略", text(row(list, 0), R.id.tashuo_tv));
        ViewGroup banner = (ViewGroup) find.findViewById(R.id.find_viewpager);
        await(() -> banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();
        // Tapping the first banner page starts a screen for article 21.
        assertEquals("21", shadowOf(main).getNextStartedActivity().getStringExtra("id"));

        EditText search = (EditText) find.findViewById(R.id.et_search);
        find.findViewById(R.id.rl_search).performClick();
        // Searching with an empty box gives a toast instead of a query.
        shadowOf(main).setCurrentFocus(search); // Robolectric reports no focused view by itself
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        search.setText("自习");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching for 自习 narrows the list to the one matching article.
        await(() -> rows(list).getCount() == 1);
        assertEquals("图书馆自习占座指南", text(row(list, 0), R.id.tashuo_tv));

        // performItemClick takes a list position, which counts header rows, whereas row() takes an
        // adapter position, so the header count is added.
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        TaShuoWebViewActivity page = next(main, TaShuoWebViewActivity.class);
        assertEquals("图书馆自习占座指南", text(page.getWindow().getDecorView(), R.id.bar_title));
    }

    /** Each topic card's collect icon collects its own topic. */
    @Test
    public void topicCardsCollectTheirOwnTopic() throws Exception {
        // Signed in as 13900139000, which the test treats as user 3.
        TestServer.signIn("13900139000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = topicCards(main);
        await(() -> rows(list).getCount() == 2);
        tap(row(list, 0).findViewById(R.id.tashuo_collect));
        await(() -> collected("3", "23"));
        View second = row(list, 1);
        // The second card is a finished topic, and its collect icon still works.
        assertEquals("已结束", text(second, R.id.status));
        tap(second.findViewById(R.id.tashuo_collect));
        await(() -> collected("3", "25"));
        // Collecting the second card did not touch the first card's collect, so each card acted on
        // its own topic id, 23 or 25.
        assertTrue(collected("3", "23"));

        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals(TaShuoContentActivity.class.getName(), topic.getComponent().getClassName());
        // Tapping a topic card opens the topic page with the card's id.
        assertEquals("23", topic.getStringExtra("id"));
    }

    /** One category's list opens the article page, which counts the read. */
    @Test
    public void categoryListOpensArticleAndCountsTheRead() throws Exception {
        TestServer.signIn("13800138000");
        TaShuoDetailActivity category = open(TaShuoDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), TaShuoDetailActivity.class)
                .putExtra("id", "3").putExtra("head", "职场"));
        assertEquals("职场", text(category.getWindow().getDecorView(), R.id.about_title));
        ListView list = (ListView) category.findViewById(R.id.listview);
        await(() -> rows(list).getCount() == 1);
        assertEquals("实习面试经验分享", text(row(list, 0), R.id.tashuo_tv));
        // Reads the current count first, since other tests may also open article 24.
        int reads = db().get("articles", "24").getIntValue("read_times");

        // List position 1 is used for adapter row 0.
        list.performItemClick(row(list, 0), 1, 0);
        TaShuoWebViewActivity page = next(category, TaShuoWebViewActivity.class);
        // Opening the page raises read_times by exactly one.
        await(() -> db().get("articles", "24").getIntValue("read_times") == reads + 1);
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.web_page);
        // The WebView loads the article's stored link_url.
        assertEquals(db().get("articles", "24").getString("link_url"), shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.web_comment).performClick();
        // The page's comment button opens the comment list for article 24.
        assertEquals("24", next(page, ReplyActivity.class).getIntent().getStringExtra("id"));
    }

    /** The article's comments with their replies; comment on it; like a comment. */
    @Test
    public void commentOnArticleAndLikeAComment() throws Exception {
        TestServer.signIn("13800138000");
        ReplyActivity reply = open(ReplyActivity.class, article("21"));
        ListView list = (ListView) reply.findViewById(R.id.listView);
        await(() -> rows(list).getCount() >= 1);
        // The starting count can differ from run to run, because other tests comment on article 21
        // too.
        int before = rows(list).getCount();

        reply.findViewById(R.id.ed_content).performClick();
        // A comment of only spaces is rejected as empty, so the text is trimmed before the check.
        send("   ");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        send("谢谢分享，很有用");
        // The new comment appears as one more row, and the stored copy for user 2 is unique.
        await(() -> rows(list).getCount() == before + 1);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, comments("2", "谢谢分享，很有用").size());
        TextView count = (TextView) reply.findViewById(R.id.msg_count);
        // The count badge follows the new total.
        await(() -> count.getText().toString().equals(String.valueOf(before + 1)));

        View row = row(list, at(list, "1"));
        assertEquals("很实用，收藏了", text(row, R.id.content));
        tap(row.findViewById(R.id.like));
        // The like count updates on the row at once, before the server has recorded it.
        assertEquals("1", text(row, R.id.like_count));
        await(() -> likes("1") == 1);

        // Back on the page: a row shown for my comment, reused for the liked one, likes nothing.
        ReplyActivity again = open(ReplyActivity.class, article("21"));
        ListView list2 = (ListView) again.findViewById(R.id.listView);
        await(() -> rows(list2).getCount() == before + 1);
        String mine = comments("2", "谢谢分享，很有用").get(0).getString("id");
        int m = at(list2, mine), s = at(list2, "1");
        // Simulates ListView recycling: the liked comment's row is built by reusing the view first
        // made for my own comment.
        View reused = rows(list2).getView(s, rows(list2).getView(m, null, list2), list2);
        tap(reused.findViewById(R.id.like));
        Thread.sleep(300);
        // A short real-time pause plus a wait that is satisfied at once gives any like request
        // time to reach the server.
        TestServer.waitFor(() -> true);
        // The tap on the reused view must not have stored a like on my comment.
        assertEquals(0, likes(mine));
    }

    static int likes(String comment) {
        // Counts the stored likes on one comment.
        return db().where("comment_likes", l -> comment.equals(l.getString("comment_id"))).size();
    }

    /** The row of the comment with this id. */
    static int at(ListView list, String id) {
        // Searches rows by comment id and throws if no row has it.
        for (int i = 0; i < rows(list).getCount(); i++) if (id.equals(((com.soltera.bean.CommentBean) rows(list).getItem(i)).getId())) return i;
        throw new AssertionError("no comment " + id);
    }

    /** A comment's thread: reply to it, and @-reply to a reply in it. */
    @Test
    public void replyAndAtReplyInAThread() throws Exception {
        TestServer.signIn("13800138000");
        ReplyActivity reply = open(ReplyActivity.class, article("21"));
        ListView list = (ListView) reply.findViewById(R.id.listView);
        await(() -> rows(list).getCount() >= 1);
        // The comment's msg view opens its thread page.
        row(list, at(list, "1")).findViewById(R.id.msg).performClick();
        TaShuoWebDetailActivity thread = next(reply, TaShuoWebDetailActivity.class);
        ListView rows = (ListView) thread.findViewById(R.id.listView);
        // Waits until the thread's top shows the comment's text, meaning the thread has loaded.
        await(() -> text(thread.getWindow().getDecorView(), R.id.content).equals("很实用，收藏了"));
        // The reply box is already open, with a hint addressing the comment's author.
        assertEquals("回复 小红:", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext)).getHint().toString());
        send("同感，选课要趁早");
        await(() -> comments("2", "同感，选课要趁早").size() == 1);
        // A reply to a comment stores that comment's id as father_comment_id.
        assertEquals("1", comments("2", "同感，选课要趁早").get(0).getString("father_comment_id"));
        await(() -> rows(rows).getCount() >= 1);
        // Scans from the last row upward to find the reply just sent, since other rows may come
        // before it.
        int mine = rows(rows).getCount() - 1;
        while (!"同感，选课要趁早".equals(((com.soltera.bean.CommentBean) rows(rows).getItem(mine)).getComment())) mine--;

        // 小红 @-replies to 小明's reply in her own thread: it goes to 小明's "@我的".
        TestServer.signIn("13900139000");
        ReplyActivity hers = open(ReplyActivity.class, article("21"));
        ListView list2 = (ListView) hers.findViewById(R.id.listView);
        await(() -> rows(list2).getCount() >= 1);
        row(list2, at(list2, "1")).findViewById(R.id.msg).performClick();
        TaShuoWebDetailActivity own = next(hers, TaShuoWebDetailActivity.class);
        ListView rows2 = (ListView) own.findViewById(R.id.listView);
        // Copies the index into an effectively final variable so the lambda below can use it.
        int his = mine;
        await(() -> rows(rows2).getCount() > his);
        // Tapping a reply row inside the thread starts an @-reply to that reply's author.
        rows2.performItemClick(row(rows2, his), his + rows2.getHeaderViewsCount(), 0);
        send("补充一句");
        // The stored text is the typed words, then @, the author's name, a colon and the replied
        // text.
        await(() -> comments("3", "补充一句@小明:同感，选课要趁早").size() == 1);
        JSONObject at = comments("3", "补充一句@小明:同感，选课要趁早").get(0);
        assertEquals("2", at.getString("at_user_id"));
        // An @-reply keeps the thread's top comment, 1, as its father and records user 2 as
        // at_user_id.
        assertEquals("1", at.getString("father_comment_id"));
        TestServer.signIn("13800138000");
        // Status 4 opens the @-mentions list for the user now signed in.
        com.soltera.activity.MessageCommentActivity atMe = open(com.soltera.activity.MessageCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.soltera.activity.MessageCommentActivity.class).putExtra("status", "4"));
        ListView mentions = (ListView) atMe.findViewById(R.id.activity_comment_listview);
        // The adapter is null until the list has loaded, so it is checked before counting.
        await(() -> mentions.getAdapter() != null && rows(mentions).getCount() >= 1);
        List<String> said = new java.util.ArrayList<>();
        for (int i = 0; i < rows(mentions).getCount(); i++) said.add(text(row(mentions, i), R.id.message_comment_item_others_comment));
        // On failure the message lists every text that was found.
        assertTrue(said.toString(), said.contains("补充一句@小明:同感，选课要趁早"));
    }

    /** Collect an article on its comment page, find it among my collections, remove it. */
    @Test
    public void collectArticleFindItInCollectionsAndRemoveIt() throws Exception {
        TestServer.signIn("13800138000");
        ReplyActivity reply = open(ReplyActivity.class, article("24"));
        // The badge shows the article's comment count once loaded (other tests may comment on it).
        TextView badge = (TextView) reply.findViewById(R.id.msg_count);
        // Counts this article's comments now, so the badge check below is right whatever earlier
        // tests left behind.
        int n = db().where("comments", c -> "24".equals(c.getString("artical_id"))).size();
        // No comments means the badge is hidden; otherwise it must show that number, which shows
        // the page has loaded before the collect tap.
        await(() -> n == 0 ? badge.getVisibility() == View.GONE : String.valueOf(n).contentEquals(badge.getText()));
        tap(reply.findViewById(R.id.tashuo_collect));
        await(() -> collected("2", "24"));
        await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        CollectActivity mine = open(CollectActivity.class, new Intent(RuntimeEnvironment.getApplication(), CollectActivity.class));
        // Switches the collections screen to its articles tab.
        mine.findViewById(R.id.tashuo).performClick();
        ListView list = (ListView) mine.findViewById(R.id.listview1);
        await(() -> rows(list).getCount() >= 1);
        int at = -1;
        // Finds the article's row by title; if titles repeat, the last match wins.
        for (int i = 0; i < rows(list).getCount(); i++) if ("实习面试经验分享".equals(text(row(list, i), R.id.tashuo_tv))) at = i;
        assertTrue(at >= 0);
        // The row shows the article's collect count, which is 1 here.
        assertEquals("收藏1", text(row(list, at), R.id.collect_count));

        // Edit mode shows checkboxes; ticking this row and submitting removes it.
        mine.findViewById(R.id.collect_edit).performClick();
        row(list, at).findViewById(R.id.cb_cart).performClick();
        mine.findViewById(R.id.collect_submit).performClick();
        // The expected count is taken before the removal finishes, so the wait below sees it drop
        // by one.
        int left = rows(list).getCount() - 1;
        await(() -> rows(list).getCount() == left);
        assertFalse(collected("2", "24"));
    }

    /** Rule: with nothing collected the articles tab shows the empty picture. */
    @Test
    public void noCollectionsShowsEmpty() throws Exception {
        // This account has nothing collected.
        TestServer.signIn("10000000000");
        CollectActivity mine = open(CollectActivity.class, new Intent(RuntimeEnvironment.getApplication(), CollectActivity.class));
        TestServer.waitFor(() -> true);
        // Advances the looper by a second so delayed loads run before the tab is switched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mine.findViewById(R.id.tashuo).performClick();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.empty_collect).getVisibility());
        // The empty picture is visible and the list has no rows.
        assertEquals(0, rows((ListView) mine.findViewById(R.id.listview1)).getCount());
    }

    /** Sharing needs WeChat or QQ, neither installed here, so no share is recorded. */
    @Test
    public void shareWithoutWechatOrQQRecordsNothing() throws Exception {
        TestServer.signIn("13800138000");
        ReplyActivity reply = open(ReplyActivity.class, article("21"));
        // Counts the share records before any share is attempted.
        int shares = db().rows("shares").size();
        reply.findViewById(R.id.tashuo_share).performClick();
        tapInDialog("微信好友");
        // Both WeChat targets give the not-installed toast.
        assertEquals("您并未安装微信，请下载微信后重试", ShadowToast.getTextOfLatestToast());
        reply.findViewById(R.id.tashuo_share).performClick();
        tapInDialog("微信朋友圈");
        assertEquals("您并未安装微信，请下载微信后重试", ShadowToast.getTextOfLatestToast());
        // QQ is not installed either: on each of the three share sheets the share ends in its error.
        reply.findViewById(R.id.tashuo_share).performClick();
        tapInDialog("QQ好友");
        // With QQ missing, a QQ share ends in the share-failed toast.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) reply.findViewById(R.id.listView);
        await(() -> rows(list).getCount() >= 1);
        row(list, at(list, "1")).findViewById(R.id.msg).performClick();
        TaShuoWebDetailActivity thread = next(reply, TaShuoWebDetailActivity.class);
        // Clears the toast so the earlier share-failed message cannot satisfy the check on the
        // thread page.
        ShadowToast.reset();
        thread.findViewById(R.id.tashuo_share).performClick();
        tapInDialog("QQ好友");
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        // The topic cards' own share sheet is tried as the third one.
        ListView topics = topicCards(Robolectric.buildActivity(MainActivity.class).setup().get());
        ShadowToast.reset();
        row(topics, 0).findViewById(R.id.tashuo_share).performClick();
        tapInDialog("QQ好友");
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        TestServer.waitFor(() -> true);
        // None of the attempts added a share record.
        assertEquals(shares, db().rows("shares").size());
    }
}
