/*
 * Walks one purchase through the shop screens with a buyer account created before the class:
 * choose a good and spec, add it to the cart, check out, pay from the balance, track delivery,
 * confirm receipt and review. Each screen is reached by following the activity the previous one
 * started, and the order and balance rows on TestServer are checked along the way. The two helpers
 * at the end open the order list for a status and read the status text of its newest order.
 */
package com.soltera.shop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.soltera.R;
import com.soltera.TestServer;
import com.soltera.activity.AllRecordActivity;
import com.soltera.activity.BangGouActivity;
import com.soltera.activity.BangShopActivity;
import com.soltera.activity.CartActivity;
import com.soltera.activity.DeliveryActivity;
import com.soltera.activity.EditEvaluateActivity;
import com.soltera.activity.GoodDetailActivity;
import com.soltera.activity.OrderSuccessActivity;
import com.soltera.activity.SettlementActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.soltera.Screens.*;
import static com.soltera.shop.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The whole purchase through the screens: find, cart, check out, pay, ship, receive, review. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {
    private static final String PHONE = "13600136000";

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
        // A buyer of its own (the seed users' carts, orders, addresses and balance change in other classes).
        String uid = TestServer.get().db().add("users", new JSONObject(true).fluentPut("username", PHONE).fluentPut("password", "123456")
                .fluentPut("nickname", "小刚").fluentPut("money", "500.00").fluentPut("coin", "0").fluentPut("pay_password", "123456")).getString("id");
        // is_main 1 makes this the default address that checkout shows.
        TestServer.get().db().add("addresses", new JSONObject(true).fluentPut("user_id", uid).fluentPut("name", "小刚")
                .fluentPut("phone", PHONE).fluentPut("address", "北京市海淀区颐和园路5号").fluentPut("add_time", "2024-04-01 10:00:00").fluentPut("is_main", "1"));
    }

    @Test
    public void findCartCheckOutPayAndReview() throws Exception {
        TestServer.signIn(PHONE);
        String uid = TestServer.get().user(PHONE).getString("id");
        // Main › 我的 › shop: the first category's grid, then its goods, then a good
        BangShopActivity shop = open(BangShopActivity.class, intent(BangShopActivity.class));
        ListView right = shop.findViewById(R.id.right_listview);
        TestServer.waitFor(() -> right.getAdapter() != null);
        GridView grid = row(right, 0).findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        BangGouActivity goods = follow(shop, BangGouActivity.class);
        ListView list = goods.findViewById(R.id.listview);
        // More than three entries must load before position 1 is clicked.
        TestServer.waitFor(() -> list.getAdapter().getCount() > 3);
        list.performItemClick(null, 1, 0);
        // the white one of its two specs, into the cart
        GoodDetailActivity detail = follow(goods, GoodDetailActivity.class);
        ViewGroup specs = detail.findViewById(R.id.good_formats);
        TestServer.waitFor(() -> specs.getChildCount() == 2);
        ((RadioButton) ((ViewGroup) specs.getChildAt(1)).getChildAt(1)).setChecked(true);
        // The price must change to ￥209.00 before adding, so the cart gets the chosen spec.
        TestServer.waitFor(() -> text(detail, R.id.good_info).startsWith("￥209.00"));
        click(detail, R.id.good_add);
        toast("已加入购物车");
        click(detail, R.id.good_cart);
        CartActivity cart = follow(detail, CartActivity.class);
        ListView cartList = cart.findViewById(R.id.cart_list);
        TestServer.waitFor(() -> cartList.getAdapter().getCount() == 1);
        // After this row click the total reads the single item's price.
        cartList.performItemClick(null, 0, 0);
        assertEquals("合计: ￥209.00", text(cart, R.id.cart_total));
        click(cart, R.id.cart_settle);
        // check out to the default address
        SettlementActivity settle = follow(cart, SettlementActivity.class);
        // the default address and the new order both come from the server (the address row shows before they answer)
        TestServer.settle();
        assertEquals("收货人: 小刚", text(settle, R.id.settlement_name));
        ((EditText) settle.findViewById(R.id.et_message)).setText("请尽快发货");
        click(settle, R.id.settlement_submit);
        TestServer.waitFor(() -> popup() != null);
        assertEquals("支付金额￥209", text(popup(), R.id.pay_money));
        // The good's cart row for this buyer is gone once the order is submitted, before any
        // payment.
        assertTrue(rows("cart", "goods_id", "207").stream().noneMatch(c -> uid.equals(c.getString("user_id"))));
        // pay from the balance with the pay password
        click(popup(), R.id.pay);
        ((EditText) dialog().findViewById(R.id.input_pay_psw_password)).setText("123456");
        // No button is clicked after the password is typed; OrderSuccessActivity is expected to
        // start from that input alone.
        OrderSuccessActivity paid = follow(settle, OrderSuccessActivity.class);
        JSONObject order = order(paid.getIntent().getStringExtra("order_id"));
        assertEquals("1", order.getString("pay_status"));
        assertEquals("请尽快发货", order.getString("comment"));
        // 500.00 minus 209.00 leaves 291.00.
        assertEquals("291.00", TestServer.get().user(PHONE).getString("money"));
        // to ship; once the merchant has shipped it, to receive
        assertEquals("待发货", status(orders("1")));
        // Backdating pay_time is the only change between the status 1 and status 2 queries, after
        // which the order shows as 待收货.
        order.put("pay_time", "2020-01-01 00:00:00");
        AllRecordActivity receive = orders("2");
        assertEquals("待收货", status(receive));
        View row = row(receive.findViewById(R.id.listview), 1);
        // tv_1 opens delivery tracking; tv_fukuan on the same row starts the receipt confirmation.
        click(row, R.id.tv_1);
        DeliveryActivity delivery = follow(receive, DeliveryActivity.class);
        TestServer.waitFor(() -> ((ListView) delivery.findViewById(R.id.listview)).getAdapter().getCount() == 1);
        assertEquals("快递公司: 顺丰速运", text(delivery, R.id.delivery_company));
        click(row, R.id.tv_fukuan);
        click(dialog(), R.id.dialog_confirm_confirm);
        // received: review it
        EditEvaluateActivity review = follow(receive, EditEvaluateActivity.class);
        ListView reviewList = review.findViewById(R.id.townsman_listview);
        TestServer.waitFor(() -> reviewList.getAdapter().getCount() == 1);
        View good = row(reviewList, 0);
        // zhongping is stored as judge 1, and after submitting the order's status becomes 3.
        click(good, R.id.zhongping);
        ((EditText) good.findViewById(R.id.input)).setText("音质不错");
        click(review, R.id.submit);
        TestServer.waitFor(review::isFinishing);
        assertEquals("3", order.getString("status"));
        JSONObject judge = rows("judges", "order_id", order.getString("order_id")).get(0);
        assertEquals("1", judge.getString("judge"));
        assertEquals("音质不错", judge.getString("comment"));
        // The all-orders list then shows the newest order as 已完成.
        assertEquals("已完成", status(orders("all")));
    }

    private static AllRecordActivity orders(String status) throws Exception {
        AllRecordActivity orders = open(AllRecordActivity.class, intent(AllRecordActivity.class, "status", status));
        ListView list = orders.findViewById(R.id.listview);
        // Needs more than two adapter entries before status reads position 1.
        TestServer.waitFor(() -> list.getAdapter().getCount() > 2);
        return orders;
    }

    /** The status shown on the newest order. */
    private static String status(AllRecordActivity orders) {
        return text(row(orders.findViewById(R.id.listview), 1), R.id.status);
    }
}
