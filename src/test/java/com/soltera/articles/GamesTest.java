/*
 * Robolectric tests that drive the in-app web page screen and the play-together screen against the
 * shared TestServer, checking both the views and the rows in the server's db(). page builds the
 * intent for one article page and adds the game extras when asked. playing reads the players table
 * to see whether a user is in game 1. fragment and tab find a fragment of the play-together
 * activity by its type, so a test can reach the list inside it. Each test signs in before opening
 * a screen, and it waits with await for anything that loads asynchronously.
 */
package com.soltera.articles;

import static com.soltera.Screens.open;
import static com.soltera.Screens.tapInDialog;
import static com.soltera.Screens.text;
import static com.soltera.articles.ArticlesTest.await;
import static com.soltera.articles.ArticlesTest.db;
import static com.soltera.articles.ArticlesTest.next;
import static com.soltera.articles.ArticlesTest.row;
import static com.soltera.articles.ArticlesTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.soltera.R;
import com.soltera.TestServer;
import com.soltera.activity.HisFormationActivity;
import com.soltera.activity.PlayTogtherActivity;
import com.soltera.activity.WebViewActivity;
import com.soltera.fragment.CommentFragment;
import com.soltera.fragment.CurrentCustomeFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Pages and games inside the app: sharing, leaving a game, its players and its comments. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    /**
     * TestServer.get() is called once before any test so that the shared server exists; the
     * returned instance is not kept.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /**
     * Builds the intent for article 21 on the server's base URL, with the article title under
     * "text". With game true it also marks the page as game 1, and the tests below show that this
     * is what makes the playtogether button visible instead of GONE.
     */
    static Intent page(boolean game) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", TestServer.get().baseUrl() + "page/article?id=21").putExtra("text", "新学期选课攻略");
        return game ? i.putExtra("gameactivity", "1").putExtra("playgameId", "1") : i;
    }

    /**
     * True when the server's players table holds a row for game "1" and this user id. The
     * constant-first equals calls mean a row missing either field does not match; uid itself must
     * not be null.
     */
    static boolean playing(String uid) {
        return !db().where("players", p -> "1".equals(p.getString("game_id")) && uid.equals(p.getString("user_id"))).isEmpty();
    }

    /**
     * Returns the first attached fragment of the requested type. If none is attached yet, for
     * example before its tab is opened, it fails the test with the class's simple name.
     */
    static <T extends Fragment> T fragment(PlayTogtherActivity a, Class<T> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError(c.getSimpleName());
    }

    /**
     * Returns the fragment's root view, where callers look up the list inside the tab.
     */
    static View tab(PlayTogtherActivity a, Class<? extends Fragment> c) {
        return fragment(a, c).getView();
    }

    /** A page in the app, shared: WeChat is not installed here, so nothing is recorded. */
    @Test
    public void pageSharesOnlyThroughWechat() throws Exception {
        TestServer.signIn("13800138000");
        WebViewActivity web = open(WebViewActivity.class, page(false));
        // Nothing renders under Robolectric, so the shadow's last loaded URL shows that the web
        // view got exactly the URL passed in the intent.
        assertEquals(TestServer.get().baseUrl() + "page/article?id=21", shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.playtogether).getVisibility());
        // Counts the share rows before tapping, so the check after the tap does not depend on rows
        // left by earlier tests.
        int shares = db().rows("shares").size();
        web.findViewById(R.id.more).performClick();
        // Picks the WeChat moments row in the share dialog. Without WeChat installed, the only
        // outcome is the toast, and the share count must stay the same.
        tapInDialog("微信朋友圈");
        assertEquals("您并未安装微信，请下载微信后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(shares, db().rows("shares").size());
    }

    /** Closing a game page takes the user out of the game's players. */
    @Test
    public void closingGameLeavesIt() throws Exception {
        TestServer.signIn("13800138000");
        // The server data must already list the signed-in user, id "2", as a player of game 1;
        // otherwise the leave check below would prove nothing.
        assertTrue(playing("2"));
        WebViewActivity game = open(WebViewActivity.class, page(true));
        assertEquals(View.VISIBLE, game.findViewById(R.id.playtogether).getVisibility());
        game.findViewById(R.id.web_view_back).performClick();
        // Leaving is a server request that completes later, so the test polls until the players
        // row is gone instead of checking at once.
        await(() -> !playing("2"));
        assertTrue(game.isFinishing());
    }

    /** Who plays the game now, and their profiles. */
    @Test
    public void playersOfTheGame() throws Exception {
        TestServer.signIn("13900139000");
        WebViewActivity game = open(WebViewActivity.class, page(true));
        game.findViewById(R.id.playtogether).performClick();
        PlayTogtherActivity together = next(game, PlayTogtherActivity.class);
        ListView list = (ListView) tab(together, CurrentCustomeFragment.class).findViewById(R.id.listview);
        // Players load after the fragment appears. The last row is taken and must be the player
        // named 小红, whose profile tap below carries user id "3".
        await(() -> rows(list).getCount() >= 1);
        View me = row(list, rows(list).getCount() - 1);
        assertEquals("小红", text(me, R.id.list_name));
        assertTrue(text(me, R.id.list_count).startsWith("游戏时长"));
        me.findViewById(R.id.list_touxiang).performClick();
        // Tapping the avatar starts the profile screen with that player's id. The shadow records
        // the intent without launching the screen.
        Intent profile = shadowOf(together).getNextStartedActivity();
        assertEquals(HisFormationActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("3", profile.getStringExtra("user_id"));
    }

    /** The game's comments (on the game-comment host) and posting one. */
    @Test
    public void gameComments() throws Exception {
        TestServer.signIn("13800138000");
        // Opens the play-together screen directly for game "1", without going through the web
        // page.
        PlayTogtherActivity together = open(PlayTogtherActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayTogtherActivity.class).putExtra("playgamerId", "1"));
        // This button switches to the comments tab. After the switch the CommentFragment is
        // attached and tab() can find it.
        together.findViewById(R.id.pai_hang_fadan).performClick();
        View comments = tab(together, CommentFragment.class);
        ListView list = (ListView) comments.findViewById(R.id.listview);
        await(() -> rows(list).getCount() >= 1);
        // The seeded comment is expected at the bottom, while the comment posted below is expected
        // at row 0, so the list is ordered newest first.
        assertEquals("这个游戏很好玩", text(row(list, rows(list).getCount() - 1), R.id.neirong));

        comments.findViewById(R.id.chat_submit).performClick();
        // With an empty box, the tap is refused locally with a toast.
        assertEquals("请输入私信内容", ShadowToast.getTextOfLatestToast());
        // The row count is taken after the refused tap, so the wait below detects exactly one
        // added row: before + 1.
        int before = rows(list).getCount();
        ((EditText) comments.findViewById(R.id.chat_content)).setText("一起来玩");
        comments.findViewById(R.id.chat_submit).performClick();
        await(() -> rows(list).getCount() == before + 1);
        assertEquals("一起来玩", text(row(list, 0), R.id.neirong));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
    }

    /** Leaving the game's screen within a second of pulling its comments and players to refresh: nothing runs after. */
    @Test
    public void leavingRightAfterAPullToRefresh() throws Exception {
        TestServer.signIn("13800138000");
        // Built with an explicit ActivityController instead of open(), so the test can drive the
        // screen through pause, stop and destroy itself.
        ActivityController<PlayTogtherActivity> screen = Robolectric.buildActivity(PlayTogtherActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayTogtherActivity.class).putExtra("playgamerId", "1")).setup();
        PlayTogtherActivity together = screen.get();
        together.findViewById(R.id.pai_hang_fadan).performClick();
        ListView list = (ListView) tab(together, CommentFragment.class).findViewById(R.id.listview);
        await(() -> rows(list).getCount() >= 1);
        // Calls both tabs' refresh handlers directly, as a pull gesture would.
        fragment(together, CommentFragment.class).onRefresh();
        fragment(together, CurrentCustomeFragment.class).onRefresh();
        // The screen is torn down while both refreshes may still be pending.
        screen.pause().stop().destroy();
        // Advances the main looper two seconds, so any work the refreshes posted with a delay runs
        // after the screen is gone.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The test has no assertions: it passes as long as nothing fails while the pending work
        // and server requests finish here.
        TestServer.settle();
    }
}
