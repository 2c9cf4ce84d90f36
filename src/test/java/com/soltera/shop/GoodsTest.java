/*
 * Exercises the shop's goods screens under Robolectric against the shared test server, signed in
 * by PHONE before each test. It covers the category grids, the goods lists with sorting, filtering
 * and paging, search with suggestions, hot words and history, the goods detail, the cart and
 * favourites. The goods list screen is wrapped by three helpers: goods opens it, idle lets its
 * delayed reload run, and names reads back the goods it shows. Several tests write rows into the
 * server's tables before opening a screen, then read those tables again to check what the screen
 * sent.
 */
package com.soltera.shop;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.soltera.R;
import com.soltera.TestServer;
import com.soltera.activity.BangGouActivity;
import com.soltera.activity.BangShopActivity;
import com.soltera.activity.CartActivity;
import com.soltera.activity.CollectActivity;
import com.soltera.activity.GoodDetailActivity;
import com.soltera.activity.SearchGoodActivity;
import com.soltera.activity.SettlementActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static com.soltera.Screens.*;
import static com.soltera.shop.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding goods: categories, lists, filter, search and its history, the goods detail, the cart, favourites. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
    /**
     * The signed-in phone and the user id its rows carry, used to filter the cart and favourites
     * tables.
     */
    private static final String PHONE = "13900139000", UID = "3";

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    @Before
    public void signIn() throws Exception {
        TestServer.signIn(PHONE);
    }

    private static BangGouActivity goods(String... extras) throws Exception {
        // The extras go to intent as alternating keys and values, e.g. "first_id", "1",
        // "second_id", "11".
        return goods(intent(BangGouActivity.class, extras));
    }

    private static BangGouActivity goods(Intent intent) throws Exception {
        BangGouActivity goods = open(BangGouActivity.class, intent);
        // The list reloads after a delay, so the main looper runs for a simulated second before
        // the wait for rows begins.
        idle(1000);
        TestServer.waitFor(() -> names(goods).size() > 0);
        return goods;
    }

    /** The goods shown, by their description. */
    private static List<String> names(BangGouActivity goods) {
        ListView list = goods.findViewById(R.id.listview);
        List<String> names = new java.util.ArrayList<>();
        // Row 0 and the last two rows are not goods and are skipped. With 5 rows in the adapter,
        // only rows 1 and 2 are read; with 6, rows 1 to 3.
        for (int i = 1; i < list.getAdapter().getCount() - 2; i++) {
            names.add(text(row(list, i), R.id.good_descrip));
        }
        return names;
    }

    /** Lets the screen's delayed reload run. */
    private static void idle(long ms) {
        // idle runs what is already due. idleFor then moves the main looper's clock on by ms and
        // runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View cell(GridView grid, int position) {
        // A null convertView makes the adapter build a fresh cell instead of reusing one.
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void categoriesGridAndCartCount() throws Exception {
        int inCart = 0;
        // Sums the quantities in this user's cart rows. The badge is expected hidden only when the
        // sum is 0.
        for (JSONObject c : rows("cart", "user_id", UID)) inCart += c.getIntValue("number");
        BangShopActivity shop = open(BangShopActivity.class, intent(BangShopActivity.class));
        ListView left = shop.findViewById(R.id.left_listview), right = shop.findViewById(R.id.right_listview);
        TestServer.waitFor(() -> right.getAdapter() != null && left.getAdapter().getCount() == 3);
        TestServer.settle(); // and the cart count
        assertEquals("数码", text(row(left, 0), R.id.left_name));
        GridView digital = row(right, 0).findViewById(R.id.gridview);
        // Cell 1 shows its tag hidden. That view is then handed back as the recycled view for cell
        // 0, which must show its tag, so the adapter has to set the tag's visibility in both
        // cases.
        View recycled = cell(digital, 1);
        assertEquals(View.INVISIBLE, recycled.findViewById(R.id.tag).getVisibility());
        digital.getAdapter().getView(0, recycled, digital);
        assertEquals("耳机", text(recycled, R.id.name));
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.tag).getVisibility());
        assertEquals(inCart == 0 ? View.INVISIBLE : View.VISIBLE, shop.findViewById(R.id.number).getVisibility());
        left.performItemClick(null, 1, 0);
        GridView[] grid = new GridView[1];
        // The grid is looked up again on every try, because the category click rebuilds the right
        // list. The one-element array carries the last grid out of the lambda, which may only use
        // effectively final locals.
        TestServer.waitFor(() -> text(cell(grid[0] = row(right, 0).findViewById(R.id.gridview), 1), R.id.name).equals("饮料"));
        grid[0].performItemClick(null, 1, 0);
        Intent next = next(shop);
        // Cell 1 of the second category's grid opens the goods list for first id 2 and second id
        // 23.
        assertEquals("2", next.getStringExtra("first_id"));
        assertEquals("23", next.getStringExtra("second_id"));
        click(shop, R.id.banggou_home);
        assertEquals(CartActivity.class.getName(), next(shop).getComponent().getClassName());
    }

    @Test
    public void goodsOfACategorySortedByPrice() throws Exception {
        BangGouActivity goods = goods("first_id", "1", "second_id", "11", "search_word", "");
        // Category 1/11 holds three goods. After the price header is tapped, the first and third
        // of them swap places.
        assertEquals(java.util.Arrays.asList("蓝牙耳机 降噪 长续航", "10000毫安充电宝", "有线耳机 入门款"), names(goods));
        click(goods, R.id.rl_price);
        idle(1000);
        TestServer.waitFor(() -> names(goods).get(0).equals("有线耳机 入门款"));
        assertEquals("蓝牙耳机 降噪 长续航", names(goods).get(2));
        ListView list = goods.findViewById(R.id.listview);
        // With three goods the adapter has six rows. Position 4 is the first of the two trailing
        // non-goods rows and must not be clickable.
        assertFalse(list.getAdapter().isEnabled(4));
        // Position 1 is the first good after sorting, goods 206.
        list.performItemClick(null, 1, 0);
        assertEquals("206", next(goods).getStringExtra("id"));
    }

    @Test
    public void loadMoreAppendsTheNextPage() throws Exception {
        // Twelve goods go into a category of their own. One page shows 10 of them, so loading more
        // must add exactly the other 2.
        for (int i = 0; i < 12; i++) {
            com.alibaba.fastjson.JSONObject good = new com.alibaba.fastjson.JSONObject();
            good.fluentPut("first_id", "9").fluentPut("second_id", "91").fluentPut("goods_describe", "笔记本 " + i)
                    .fluentPut("price", "5.00").fluentPut("buy_count", "0").fluentPut("comment_times", "0");
            TestServer.get().db().add("goods", good);
        }
        BangGouActivity goods = goods("first_id", "9", "second_id", "91", "search_word", "");
        assertEquals(10, names(goods).size());
        ListView list = goods.findViewById(R.id.listview);
        // the user scrolls to the last row, then the list asks for more
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
        }
        // onLoadMore is called directly; two simulated seconds then let the delayed request run
        // before the wait for 12 names.
        goods.onLoadMore();
        idle(2000);
        TestServer.waitFor(() -> names(goods).size() == 12);
        // The appended page keeps the insertion order, so index 11 holds the twelfth good added.
        assertEquals("笔记本 11", names(goods).get(11));
    }

    @Test
    public void loadMoreAgainAfterScrollingAwayDuringTheWait() throws Exception {
        for (int i = 0; i < 12; i++) {
            TestServer.get().db().add("goods", new JSONObject().fluentPut("first_id", "8").fluentPut("second_id", "81").fluentPut("goods_describe", "钢笔 " + i)
                    .fluentPut("price", "9.00").fluentPut("buy_count", "0").fluentPut("comment_times", "0"));
        }
        BangGouActivity goods = goods("first_id", "8", "second_id", "81", "search_word", "");
        ListView list = goods.findViewById(R.id.listview);
        // at the end the user taps for more, then scrolls back up before the list looks again
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
        }
        ((ViewGroup) row(list, list.getAdapter().getCount() - 1)).getChildAt(0).performClick();
        for (int i = 0; i < 20 && list.getFirstVisiblePosition() > 0; i++) {
            list.scrollListBy(-list.getHeight());
        }
        idle(2000);
        // After scrolling away and letting the delay pass, the list is scrolled to the end again.
        // The second tap must still bring it to all 12 goods.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
        }
        ((ViewGroup) row(list, list.getAdapter().getCount() - 1)).getChildAt(0).performClick();
        idle(2000);
        TestServer.waitFor(() -> names(goods).size() == 12);
    }

    @Test
    public void filterNarrowsTheList() throws Exception {
        BangGouActivity goods = goods("first_id", "1", "second_id", "11", "search_word", "");
        click(goods, R.id.rl_select);
        // Child 1 of the filter groups is a grid of values. Picking its item 1 and confirming
        // leaves two of the three goods.
        GridView colours = (GridView) ((ViewGroup) popup().findViewById(R.id.filter_groups)).getChildAt(1);
        colours.performItemClick(null, 1, 0);
        click(popup(), R.id.filter_confirm);
        idle(1000);
        TestServer.waitFor(() -> names(goods).size() == 2);
        assertEquals(java.util.Arrays.asList("10000毫安充电宝", "有线耳机 入门款"), names(goods));
    }

    @Test
    public void searchWithSuggestionsAndHotWords() throws Exception {
        // Empty ids and an empty keyword open the search screen with no category and no word
        // filled in.
        SearchGoodActivity search = open(SearchGoodActivity.class, intent(SearchGoodActivity.class, "first_id", "", "second_id", "", "keyword", ""));
        GridView hot = search.findViewById(R.id.grid_view);
        // The ten hot words load first; the field's hint is checked once they have.
        TestServer.waitFor(() -> hot.getAdapter().getCount() == 10);
        assertEquals("耳机", ((EditText) search.findViewById(R.id.et_search)).getHint().toString());
        ((EditText) search.findViewById(R.id.et_search)).setText("耳机");
        ListView words = search.findViewById(R.id.list_view);
        // Typing fills the suggestion list. With 2 suggestions, item 1 is opened, and its text
        // becomes the search_word of the results intent.
        TestServer.waitFor(() -> words.getAdapter().getCount() == 2);
        words.performItemClick(null, 1, 0);
        Intent next = next(search);
        assertEquals("有线耳机 入门款", next.getStringExtra("search_word"));
        // The same intent is opened as a goods list, which must show only the good that matches
        // that word.
        assertEquals(java.util.Arrays.asList("有线耳机 入门款"), names(goods(next)));
        click(search, R.id.search_change);
        // The change button swaps the ten hot words for another set of two.
        TestServer.waitFor(() -> hot.getAdapter().getCount() == 2);
        // one Enter (its key-down and key-up) opens the results once
        EditText field = search.findViewById(R.id.et_search);
        // The key events reach the field's handling only once it is the activity's current focus.
        shadowOf(search).setCurrentFocus(field);
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        assertEquals("耳机", next(search).getStringExtra("search_word"));
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void searchHistoryAddListDeleteClear() throws Exception {
        // Opening a results screen with a search word records it in the history. Two searches give
        // two rows, with the first word searched at row 0.
        goods("search_word", "耳机", "first_id", "", "second_id", "");
        goods("search_word", "饼干", "first_id", "", "second_id", "");
        SearchGoodActivity search = open(SearchGoodActivity.class, intent(SearchGoodActivity.class, "keyword", ""));
        ListView history = search.findViewById(R.id.listview);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("耳机", text(row(history, 0), R.id.list_name));
        // A row's delete button removes only that word; search_cut then clears whatever is left.
        click(row(history, 0), R.id.list_quit);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("饼干", text(row(history, 0), R.id.list_name));
        click(search, R.id.search_cut);
        assertEquals(0, history.getAdapter().getCount());
    }

    @Test
    public void goodDetailSpecFavouriteAndCart() throws Exception {
        GoodDetailActivity detail = open(GoodDetailActivity.class, intent(GoodDetailActivity.class, "id", "201"));
        ViewGroup specs = detail.findViewById(R.id.good_formats);
        // Waits for both spec groups to be built before reading the price and description line.
        TestServer.waitFor(() -> specs.getChildCount() == 2);
        assertTrue(text(detail, R.id.good_info).startsWith("￥199.00\n蓝牙耳机 降噪 长续航"));
        click(detail, R.id.good_add);
        // Adding to the cart before a spec is chosen is refused with a toast.
        assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());
        ((RadioButton) ((ViewGroup) specs.getChildAt(1)).getChildAt(1)).setChecked(true);
        // Checking the second option of the second group switches the price to 209.00. The cart
        // and buy checks below show it also switches the good to id 207.
        TestServer.waitFor(() -> text(detail, R.id.good_info).startsWith("￥209.00"));
        ((EditText) detail.findViewById(R.id.good_number)).setText("2");
        click(detail, R.id.good_add);
        toast("已加入购物车");
        // The cart row is matched by the spec's goods id, 207, not by the opened id 201.
        assertTrue(rows("cart", "user_id", UID).stream().anyMatch(c -> "207".equals(c.getString("goods_id"))));
        click(detail, R.id.good_collect);
        TestServer.waitFor(() -> !rows("favorites", "user_id", UID).isEmpty());
        click(detail, R.id.good_buy);
        Intent buy = next(detail);
        assertEquals(SettlementActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("207", buy.getStringExtra("goods_id"));
        assertEquals("2", buy.getStringExtra("number"));
    }

    @Test
    public void cartTotalsDeletesAndSettles() throws Exception {
        // Empties this user's cart so the list holds exactly the two rows added next.
        TestServer.get().db().rows("cart").removeIf(c -> UID.equals(c.getString("user_id")));
        TestServer.get().db().add("cart", new JSONObject().fluentPut("user_id", UID).fluentPut("goods_id", "202").fluentPut("number", "1"));
        TestServer.get().db().add("cart", new JSONObject().fluentPut("user_id", UID).fluentPut("goods_id", "204").fluentPut("number", "2"));
        CartActivity cart = open(CartActivity.class, intent(CartActivity.class));
        ListView list = cart.findViewById(R.id.cart_list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        // Settling with nothing selected is refused with a toast.
        click(cart, R.id.cart_settle);
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        // Selecting rows 0 and 1 (goods 202 × 1 and goods 204 × 2) gives a total of 187.00.
        // Tapping row 1 again then deselects it.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);
        assertEquals("合计: ￥187.00", text(cart, R.id.cart_total));
        list.performItemClick(null, 1, 0);
        // Only row 0, goods 202, is still selected, so deleting leaves goods 204 on the server.
        click(cart, R.id.cart_delete);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("204", rows("cart", "user_id", UID).get(0).getString("goods_id"));
        // The remaining row is selected again, and settling passes on its goods id and its
        // quantity of 2.
        list.performItemClick(null, 0, 0);
        click(cart, R.id.cart_settle);
        Intent settle = next(cart);
        assertEquals("204", settle.getStringExtra("goods_id"));
        assertEquals("2", settle.getStringExtra("number"));
    }

    @Test
    public void favouriteGoodsListedAndRemoved() throws Exception {
        TestServer.get().db().add("favorites", new JSONObject().fluentPut("user_id", UID).fluentPut("goods_id", "205").fluentPut("add_time", "2030-01-01 00:00:00"));
        CollectActivity collect = open(CollectActivity.class, intent(CollectActivity.class));
        ListView list = collect.findViewById(R.id.listview);
        TestServer.waitFor(() -> list.getAdapter().getCount() > 2);
        View first = row(list, 1);
        // The favourite added above is expected in row 1, the first goods row.
        assertEquals("洗发水套装", text(first, R.id.good_descrip));
        // Edit mode has to be on before the row's check box selects it; submitting then removes it
        // from the server's favourites.
        click(collect, R.id.collect_edit);
        click(first, R.id.cb_cart);
        click(collect, R.id.collect_submit);
        TestServer.waitFor(() -> rows("favorites", "user_id", UID).stream().noneMatch(f -> "205".equals(f.getString("goods_id"))));
    }
}
