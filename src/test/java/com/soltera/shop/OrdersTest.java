/*
 * Exercises the order flow under Robolectric against the shared test server, signed in by PHONE
 * before each test. It covers check-out with a coupon, coins and a message, payment from the
 * balance, the order lists by status and their actions, delivery tracking, reviews with photos,
 * after-sale requests, addresses and coupons. Tests make orders with order, drive a screen with
 * taps and typed text, and then check the server's rows and the order objects themselves, which
 * the server changes in place. The review tests share helpers that fill the device gallery, pick
 * photos, fetch an upload token and read the review screen's private per-row upload keys by
 * reflection. uploadsAnswered inspects the main looper's queue so that upload answers can be held
 * back while several uploads are under way.
 */
package com.soltera.shop;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.soltera.R;
import com.soltera.TestServer;
import com.soltera.activity.AllRecordActivity;
import com.soltera.activity.CouponActivity;
import com.soltera.activity.DaiFuKuanActivity;
import com.soltera.activity.DeliveryActivity;
import com.soltera.activity.DeliveryAddressActivity;
import com.soltera.activity.EditAddressActivity;
import com.soltera.activity.EditEvaluateActivity;
import com.soltera.activity.GoodTaskActivity;
import com.soltera.activity.MainActivity;
import com.soltera.activity.OrderSuccessActivity;
import com.soltera.activity.SettlementActivity;
import com.soltera.activity.ShouHouActivity;
import com.soltera.photopick.PhotoPickActivity;
import com.soltera.utils.PictureUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import static com.soltera.Screens.*;
import static com.soltera.shop.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders: check-out, payment, the order lists and detail, cancel, delete, receipt, delivery, review, after-sale, addresses, coupons. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * The account most tests use; manageAddressesAndPickOne and myCoupons switch to another one
     * part-way.
     */
    private static final String PHONE = "13800138000", UID = "2";

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    @Before
    public void signIn() throws Exception {
        TestServer.signIn(PHONE);
    }

    private static AllRecordActivity orders(String status) throws Exception {
        AllRecordActivity orders = open(AllRecordActivity.class, intent(AllRecordActivity.class, "status", status));
        // More than two rows is taken to mean at least one order has loaded. Row 0 is not an order
        // row, which is why newest reads row 1.
        TestServer.waitFor(() -> list(orders).getAdapter().getCount() > 2);
        return orders;
    }

    private static ListView list(AllRecordActivity orders) {
        return orders.findViewById(R.id.listview);
    }

    /** The newest order's row. */
    private static View newest(AllRecordActivity orders) {
        return row(list(orders), 1);
    }

    private static BigDecimal money() throws Exception {
        // The balance is stored as a string. Parsing it into a BigDecimal keeps the 89.00
        // subtraction below exact.
        return new BigDecimal(TestServer.get().user(PHONE).getString("money"));
    }

    @Test
    public void checkOutWithCouponCoinsAndMessage() throws Exception {
        SettlementActivity settle = open(SettlementActivity.class, intent(SettlementActivity.class, "goods_id", "201", "number", "1"));
        // For good 201 one coupon of two is usable. Both labels must have loaded before the coupon
        // picker is opened.
        TestServer.waitFor(() -> text(settle, R.id.tv_youhuiquan).equals("1张可用，共2张") && text(settle, R.id.settlement_name).equals("收货人: 小明"));
        click(settle, R.id.rl_youhuiquan);
        CouponActivity coupons = follow(settle, CouponActivity.class);
        ListView list = coupons.findViewById(R.id.coupon_listview);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Tapping item 1 must leave the picker open. Item 0 is then chosen and its answer goes
        // back to check-out, which shows 10 off.
        list.performItemClick(null, 1, 0);
        assertFalse(coupons.isFinishing());
        list.performItemClick(null, 0, 0);
        result(settle, coupons);
        assertEquals("-￥10.0", text(settle, R.id.settlement_youhuiquan));
        int coins = TestServer.get().user(PHONE).getIntValue("coin");
        // Checking the coin box spends the whole balance: the order records it as coins_used and
        // the balance drops to 0.
        click(settle, R.id.iv_check);
        ((EditText) settle.findViewById(R.id.et_message)).setText("周末送达");
        click(settle, R.id.settlement_submit);
        TestServer.waitFor(() -> popup() != null);
        // 199 less the 10 coupon leaves 189, and each coin counts as 0.01. With 250 coins, 189 -
        // 2.5 = 186.5, which ##.## prints as "186.5"; a whole result prints with no decimals.
        assertEquals("支付金额￥" + new DecimalFormat("##.##").format(189 - coins / 100.0), text(popup(), R.id.pay_money));
        // Coupon 601 was the one picked. The order made with it carries the message and the coin
        // count, and the coupon is marked used.
        JSONObject order = rows("orders", "coupon_id", "601").get(0);
        assertEquals("周末送达", order.getString("comment"));
        assertEquals(String.valueOf(coins), order.getString("coins_used"));
        assertEquals(0, TestServer.get().user(PHONE).getIntValue("coin"));
        assertEquals("1", TestServer.get().db().get("coupons", "601").getString("used"));
    }

    @Test
    public void checkOutOfAGoodNoLongerSold() throws Exception {
        // Goods id 999 is not sold, so check-out makes no order to pay for.
        SettlementActivity settle = open(SettlementActivity.class, intent(SettlementActivity.class, "goods_id", "999", "number", "1"));
        TestServer.waitFor(() -> text(settle, R.id.settlement_name).equals("收货人: 小明"));
        TestServer.settle();
        // no order was made: submitting sends nothing and the screen stays
        click(settle, R.id.settlement_submit);
        assertNull(popup());
        assertFalse(settle.isFinishing());
    }

    @Test
    public void payUnpaidOrderFromBalance() throws Exception {
        // An unpaid order; the balance is read before paying so that the drop can be checked.
        JSONObject order = order(UID, "0", "0");
        BigDecimal before = money();
        AllRecordActivity orders = orders("0");
        assertEquals("去付款", text(newest(orders), R.id.tv_fukuan));
        click(newest(orders), R.id.tv_fukuan);
        SettlementActivity settle = follow(orders, SettlementActivity.class);
        TestServer.waitFor(() -> popup() != null);
        // WeChat and Alipay stand-ins: the order stays unpaid
        for (int way : new int[]{R.id.rl_2, R.id.rl_3}) {
            int toasts = ShadowToast.shownToastCount();
            click(popup(), way);
            click(popup(), R.id.pay);
            TestServer.waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("0", order.getString("pay_status"));
        }
        // Option rl_1 pays from the balance behind a password. A wrong password shows an error;
        // the right one leads to the paid screen for this same order.
        click(popup(), R.id.rl_1);
        click(popup(), R.id.pay);
        EditText password = dialog().findViewById(R.id.input_pay_psw_password);
        password.setText("000000");
        toast("支付密码错误");
        password.setText("123456");
        assertEquals(order.getString("order_id"), follow(settle, OrderSuccessActivity.class).getIntent().getStringExtra("order_id"));
        assertEquals("1", order.getString("pay_status"));
        // The order total, 89.00, is taken from the balance exactly once.
        assertEquals(before.subtract(new BigDecimal("89.00")), money());
    }

    @Test
    public void orderPaidPageOpensTheOrderOrGoesHome() throws Exception {
        JSONObject order = order(UID, "1", "0");
        OrderSuccessActivity paid = open(OrderSuccessActivity.class, intent(OrderSuccessActivity.class, "order_id", order.getString("order_id")));
        // The look button opens the order's detail, whose text starts with the receiver line and
        // ends with the 89.00 total.
        click(paid, R.id.look);
        DaiFuKuanActivity detail = follow(paid, DaiFuKuanActivity.class);
        TestServer.waitFor(() -> text(detail, R.id.order_detail_text).startsWith("收货人: 小明  13800138000\n收货地址: 北京市海淀区"));
        assertTrue(text(detail, R.id.order_detail_text).endsWith("合计: ￥89.00"));
        // A second copy of the paid screen is opened, because the first has already started the
        // detail screen.
        OrderSuccessActivity again = open(OrderSuccessActivity.class, intent(OrderSuccessActivity.class, "order_id", order.getString("order_id")));
        click(again, R.id.about_back);
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void myOrdersByStatus() throws Exception {
        // Each row holds the list's status filter, the two values passed to order, the status
        // label expected on the newest row, and the action button's text; an empty text skips that
        // check. Under the all filter, the newest order, a finished one, shows a delete button.
        String[][] states = {{"0", "0", "0", "待付款", "去付款"}, {"1", "1", "0", "待发货", ""}, {"2", "1", "1", "待收货", "确认收货"},
                {"3", "1", "2", "待评价", "去评价"}, {"4", "1", "3", "已完成", "申请售后"}, {"all", "1", "3", "已完成", "删除订单"}};
        for (String[] s : states) {
            JSONObject order = order(UID, s[1], s[2]);
            AllRecordActivity orders = orders(s[0]);
            assertEquals(s[3], text(newest(orders), R.id.status));
            if (!s[4].isEmpty()) assertEquals(s[4], text(newest(orders), R.id.tv_fukuan));
            // Tapping row 1 opens the newest order's detail with its order id.
            list(orders).performItemClick(null, 1, 0);
            assertEquals(order.getString("order_id"), next(orders).getStringExtra("order_id"));
        }
        // The list's title follows the status filter.
        assertEquals("待发货", text(orders("1"), R.id.settlement_title));
    }

    @Test
    public void cancelAnUnpaidOrder() throws Exception {
        JSONObject order = order(UID, "0", "0");
        AllRecordActivity orders = orders("0");
        // tv_1 on an unpaid row cancels the order once confirmed, after which the order is gone
        // from the server.
        click(newest(orders), R.id.tv_1);
        click(dialog(), R.id.dialog_confirm_confirm);
        toast("订单已取消");
        assertNull(order(order.getString("order_id")));
        // backing out of a new check-out cancels the order it created
        int count = rows("orders", "user_id", UID).size();
        SettlementActivity settle = open(SettlementActivity.class, intent(SettlementActivity.class, "goods_id", "202", "number", "1"));
        TestServer.waitFor(() -> rows("orders", "user_id", UID).size() == count + 1);
        TestServer.settle(); // the screen has the new order's id only once its answer has run
        click(settle, R.id.settlement_back);
        click(dialog(), R.id.dialog_confirm_confirm);
        TestServer.waitFor(settle::isFinishing);
        // After backing out and confirming, the order count must be back to its value before the
        // check-out.
        assertEquals(count, rows("orders", "user_id", UID).size());
    }

    @Test
    public void deleteAReceivedOrder() throws Exception {
        JSONObject order = order(UID, "1", "2");
        AllRecordActivity orders = orders("3");
        // An order made with the values 1 and 2 is listed under filter 3 with a delete button,
        // tv_0; confirming removes it from the server.
        assertEquals("删除订单", text(newest(orders), R.id.tv_0));
        click(newest(orders), R.id.tv_0);
        click(dialog(), R.id.dialog_confirm_confirm);
        toast("订单已删除");
        assertNull(order(order.getString("order_id")));
    }

    @Test
    public void confirmReceiptOpensTheReview() throws Exception {
        JSONObject order = order(UID, "1", "1");
        AllRecordActivity orders = orders("2");
        // Under filter 2, confirming receipt sets the order's status to 2 and at once opens the
        // review for the same order.
        click(newest(orders), R.id.tv_fukuan);
        click(dialog(), R.id.dialog_confirm_confirm);
        Intent review = next(orders);
        assertEquals(EditEvaluateActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(order.getString("order_id"), review.getStringExtra("order_id"));
        assertEquals("已确认收货", ShadowToast.getTextOfLatestToast());
        assertEquals("2", order.getString("status"));
    }

    @Test
    public void trackTheDelivery() throws Exception {
        JSONObject order = order(UID, "1", "1");
        DeliveryActivity delivery = open(DeliveryActivity.class, intent(DeliveryActivity.class, "order_id", order.getString("order_id")));
        ListView traces = delivery.findViewById(R.id.listview);
        // The shipped order shows two trace rows, its status, its tracking number and one item.
        TestServer.waitFor(() -> traces.getAdapter().getCount() == 2);
        assertEquals("快件到达北京", text(row(traces, 0), R.id.status));
        assertEquals("待收货", text(delivery, R.id.delivery_status));
        assertEquals("运单号: ZT2", text(delivery, R.id.delivery_record));
        assertEquals("1件", text(delivery, R.id.number));
        // nothing shipped yet: no timeline
        DeliveryActivity none = open(DeliveryActivity.class, intent(DeliveryActivity.class, "order_id", order(UID, "0", "0").getString("order_id")));
        TestServer.waitFor(() -> none.findViewById(R.id.ll_head).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, none.findViewById(R.id.ll_layout).getVisibility());
    }

    @Test
    public void reviewWithRatingCommentAndPhoto() throws Exception {
        JSONObject order = order(UID, "1", "2");
        // The token is fetched and the gallery filled before the review opens, since the picker
        // lists the device's pictures.
        uploadToken();
        gallery(TestServer.get().file("goods_power.png"));
        EditEvaluateActivity review = review(order, 1);
        View good = row(items(review), 0);
        // Tapping chaping is what saves judge 2, checked below.
        click(good, R.id.chaping);
        ((EditText) good.findViewById(R.id.input)).setText("电量不足");
        click(good, R.id.pic);
        dialogText("从本地选").performClick();
        PhotoPickActivity pick = follow(review, PhotoPickActivity.class);
        ((GridView) pick.findViewById(R.id.photo_grid)).performItemClick(null, 0, 0);
        // One photo picked shows as 1 of at most 4 on the done button.
        assertEquals("完成(1/4)", text(pick, R.id.bar_right));
        click(pick, R.id.bar_right);
        result(review, pick);
        // Waits until row 0 holds an upload key, that is, until the photo has uploaded, before
        // submitting.
        TestServer.waitFor(() -> !keys(review, 0).isEmpty());
        click(review, R.id.submit);
        TestServer.waitFor(review::isFinishing);
        JSONObject judge = rows("judges", "order_id", order.getString("order_id")).get(0);
        assertEquals("2", judge.getString("judge"));
        assertEquals("电量不足", judge.getString("comment"));
        // pic holds the upload key, and the test host must have stored a file under that key.
        assertNotNull(TestServer.get().file(judge.getString("pic")));
        // Submitting the review moves the order to status 3.
        assertEquals("3", order.getString("status"));
    }

    /** Fetches an upload token and keeps it, as the login does. */
    private static void uploadToken() throws Exception {
        // A one-element array, because locals used inside the listener must be effectively final.
        // A failed fetch never sets it.
        boolean[] done = new boolean[1];
        PictureUtils.getQiniuToken(RuntimeEnvironment.getApplication(), new PictureUtils.GetQiniuTokenListener() {
            @Override
            public void getTokenSuccess() {
                done[0] = true;
            }

            @Override
            public void getTokenFailed(String error) {
            }
        });
        TestServer.waitFor(() -> done[0]);
    }

    /** The device's gallery holds these pictures. */
    private static void gallery(byte[]... pngs) throws Exception {
        for (int i = 0; i < pngs.length; i++) {
            // The first picture is named photo.png and later ones photo1.png, photo2.png and so
            // on.
            gallery(i == 0 ? "photo.png" : "photo" + i + ".png", pngs[i]);
        }
    }

    private static void gallery(String name, byte[] png) throws Exception {
        android.content.ContentValues picture = new android.content.ContentValues();
        picture.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        picture.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        android.content.ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserting the row makes the media store choose a file path. The DATA column gives that
        // path, and the bytes are written there once the parent folders exist.
        android.database.Cursor row = media.query(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        java.io.File file = new java.io.File(row.getString(0));
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), png);
    }

    /** A text row of the dialog on show. */
    private static View dialogText(String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches any view whose text contains the given string, ignoring case.
        // With no match, get(0) throws.
        dialog().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** An order whose items are not listed: submitting its review does nothing (it threw before). */
    @Test
    public void submittingAReviewWithNoItemsListedDoesNothing() throws Exception {
        JSONObject order = order(UID, "1", "2");
        // Emptying the goods array leaves the review with no rows, hence review(order, 0).
        order.getJSONArray("goods").clear();
        try {
            EditEvaluateActivity review = review(order, 0);
            TestServer.settle();
            click(review, R.id.submit);
            TestServer.settle();
            assertFalse(review.isFinishing());
            assertTrue(rows("judges", "order_id", order.getString("order_id")).isEmpty());
        } finally {
            // The order is removed from the table whatever the outcome, so later tests never meet
            // an order with no items.
            TestServer.get().db().rows("orders").remove(order);
        }
    }

    /** Submitting while a photo still uploads waits for it (the review was sent without it before). */
    @Test
    public void aReviewSubmittedWhileAPhotoUploadsWaitsForIt() throws Exception {
        JSONObject order = order(UID, "1", "2");
        uploadToken();
        gallery(TestServer.get().file("goods_power.png"));
        EditEvaluateActivity review = review(order, 1);
        // pick leaves the picker's answer unsent. result sends it and starts the upload, but
        // nothing on the main looper has run since.
        result(review, pick(review, 0, 1));
        // the main looper has not run since: the upload's answer has not been handled
        click(review, R.id.submit);
        // The submit is refused while row 0 still has no key for its photo.
        assertEquals("图片还未上传完成，请稍后提交", ShadowToast.getTextOfLatestToast());
        TestServer.waitFor(() -> !keys(review, 0).isEmpty());
        Thread.sleep(600); // the submit button ignores a second tap within 500 ms
        click(review, R.id.submit);
        TestServer.waitFor(review::isFinishing);
        assertNotNull(TestServer.get().file(judge(order, "202").getString("pic")));
    }

    /** A photo that cannot be uploaded (offline) can be removed, and the review sent without it (removing it threw before). */
    @Test
    public void aPhotoThatCannotBeUploadedCanBeRemoved() throws Exception {
        JSONObject order = order(UID, "1", "2");
        uploadToken();
        gallery(TestServer.get().file("goods_power.png"));
        EditEvaluateActivity review = review(order, 1);
        // The picker's answer is held back until the upload host has been pointed at an address
        // that cannot be reached.
        PhotoPickActivity pick = pick(review, 0, 1);
        String upload = System.getProperty("soltera.upload");
        System.setProperty("soltera.upload", "127.0.0.1:1"); // the phone has lost its connection
        try {
            result(review, pick);
            // the Qiniu SDK logs the host it sends the photo to
            TestServer.waitFor(() -> ShadowLog.getLogsForTag("Qiniu.FormUploader").stream()
                    .anyMatch(l -> l.msg.endsWith("127.0.0.1:1")));
        } finally {
            // The previous upload host is put back even when the wait fails.
            System.setProperty("soltera.upload", upload);
        }
        // The row's only photo, whose upload failed, is removed, and the review then saves an
        // empty pic.
        remove(review, 0, 0);
        click(review, R.id.submit);
        TestServer.waitFor(review::isFinishing);
        assertEquals("", judge(order, "202").getString("pic"));
    }

    /** Two of three photos removed one after the other: the review keeps the third one's key only (keys were doubled before). */
    @Test
    public void photosRemovedOneAfterAnotherLeaveTheRestInTheReview() throws Exception {
        JSONObject order = order(UID, "1", "2");
        uploadToken();
        byte[] png = TestServer.get().file("goods_power.png");
        // Three copies of one picture, named photo.png, photo1.png and photo2.png by gallery.
        gallery(png, png, png);
        EditEvaluateActivity review = review(order, 1);
        result(review, pick(review, 0, 3));
        TestServer.waitFor(() -> !keys(review, 0).isEmpty());
        // the test host encodes every picture alike: the photos share one key, and the count shows
        String third = keys(review, 0).split(",")[2];
        // Removing photo 1 and then photo 0 leaves the former photo 2 alone in the row, so only
        // its key may be saved.
        remove(review, 0, 1);
        remove(review, 0, 0);
        click(review, R.id.submit);
        TestServer.waitFor(review::isFinishing);
        assertEquals(third, judge(order, "202").getString("pic"));
    }

    /** A row's comment box reused for the next row, as the list recycles rows, writes that row's comment only. */
    @Test
    public void aCommentTypedInARecycledRowGoesToThatRowOnly() throws Exception {
        JSONObject order = twoGoodsOrder();
        EditEvaluateActivity review = review(order, 2);
        ListView list = items(review);
        View box = row(list, 0);
        ((EditText) box.findViewById(R.id.input)).setText("充电很快");
        // Row 1's view is built from row 0's view as the recycled one, as the list would do while
        // scrolling.
        View recycled = list.getAdapter().getView(1, box, list);
        // The recycled box must start empty for row 1 instead of keeping row 0's text.
        assertEquals("", text(recycled, R.id.input));
        ((EditText) recycled.findViewById(R.id.input)).setText("饼干很香");
        click(review, R.id.submit);
        TestServer.waitFor(review::isFinishing);
        assertEquals("充电很快", judge(order, "202").getString("comment"));
        assertEquals("饼干很香", judge(order, "203").getString("comment"));
    }

    /** Photos of a second row upload while the first row's do: each row keeps its own keys (they were mixed before). */
    @Test
    public void photosOfTwoRowsUploadingTogetherStayWithTheirRows() throws Exception {
        JSONObject order = twoGoodsOrder();
        uploadToken();
        byte[] png = TestServer.get().file("goods_power.png");
        gallery(png, png);
        EditEvaluateActivity review = review(order, 2);
        PhotoPickActivity second = pick(review, 1, 2); // picked first: opening the picker runs the main looper
        // Row 0's picker is answered first, so its uploads start. Row 1's picker, opened earlier,
        // is answered only after row 1's pic menu has been used again.
        result(review, pick(review, 0, 2));
        click(row(items(review), 1), R.id.pic);
        dialogText("从本地选").performClick();
        result(review, second);
        uploadsAnswered(2); // each row's first upload has answered, and neither answer has run
        TestServer.waitFor(() -> !keys(review, 0).isEmpty() && !keys(review, 1).isEmpty());
        click(review, R.id.submit);
        TestServer.waitFor(review::isFinishing);
        String pic = judge(order, "202").getString("pic"); // the photos share one key (as above)
        // Two photos in row 0 give two comma-joined keys; the assertion message shows the value on
        // failure. Row 1's two photos share that key, so its pic string is identical.
        assertEquals(pic, 2, pic.split(",").length);
        assertEquals(pic, judge(order, "203").getString("pic"));
    }

    /** A received order of the power bank and a box of cookies. */
    private static JSONObject twoGoodsOrder() throws Exception {
        // The added goods entry, 203 at 39.90, makes the review list two rows.
        JSONObject order = order(UID, "1", "2");
        order.getJSONArray("goods").add(new JSONObject().fluentPut("goods_id", "203").fluentPut("goods_format", "原味")
                .fluentPut("number", "1").fluentPut("price", "39.90"));
        return order;
    }

    /** Opens the order's review once its items are listed. */
    private static EditEvaluateActivity review(JSONObject order, int goods) throws Exception {
        EditEvaluateActivity review = open(EditEvaluateActivity.class, intent(EditEvaluateActivity.class, "order_id", order.getString("order_id")));
        // Waits until exactly goods rows are listed.
        TestServer.waitFor(() -> items(review).getAdapter().getCount() == goods);
        return review;
    }

    private static ListView items(EditEvaluateActivity review) {
        return review.findViewById(R.id.townsman_listview);
    }

    /** Picks the first photos of the gallery for a row, up to 完成; the picker's answer is not handed back yet. */
    private static PhotoPickActivity pick(EditEvaluateActivity review, int row, int photos) throws Exception {
        // Opens the row's photo menu, chooses the local option, selects grid items 0 to photos - 1
        // and taps done.
        click(row(items(review), row), R.id.pic);
        dialogText("从本地选").performClick();
        PhotoPickActivity pick = follow(review, PhotoPickActivity.class);
        for (int i = 0; i < photos; i++) {
            ((GridView) pick.findViewById(R.id.photo_grid)).performItemClick(null, i, 0);
        }
        click(pick, R.id.bar_right);
        return pick;
    }

    /** Taps the cross on a photo of a row. */
    private static void remove(EditEvaluateActivity review, int row, int photo) {
        GridView grid = row(items(review), row).findViewById(R.id.gridview);
        // Builds the photo's cell with no recycled view and clicks its cancel cross.
        grid.getAdapter().getView(photo, null, grid).findViewById(R.id.grid_view_cancel).performClick();
    }

    /** The upload keys the review holds for a row, comma-joined. */
    @SuppressWarnings("unchecked")
    private static String keys(EditEvaluateActivity review, int row) throws Exception {
        java.lang.reflect.Field keys = EditEvaluateActivity.class.getDeclaredField("key_list");
        keys.setAccessible(true);
        // key_list holds one list of keys per review row; row picks the list, e.g. ["a", "b"]
        // gives "a,b".
        return String.join(",", ((java.util.List<java.util.List<String>>) keys.get(review)).get(row));
    }

    /**
     * Waits, without running the main looper, until the upload host has answered n photo uploads:
     * the Qiniu SDK hands each answer to the main looper (as it does progress reports, not counted
     * here), where it waits to be run.
     */
    private static void uploadsAnswered(int n) throws Exception {
        // Gives up after ten seconds, checking every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            int[] answers = new int[1];
            Looper.getMainLooper().dump(line -> {
                // dump writes a line for each queued message. Qiniu callbacks are counted, except
                // those whose line contains Counting.
                if (line.contains("callback=com.qiniu.") && !line.contains("Counting")) answers[0]++;
            }, "");
            if (answers[0] >= n) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static JSONObject judge(JSONObject order, String goodsId) throws Exception {
        // The first judge row for this order and goods id; get(0) throws if the review saved none.
        return TestServer.get().db().where("judges", j -> order.getString("order_id").equals(j.getString("order_id"))
                && goodsId.equals(j.getString("goods_id"))).get(0);
    }

    @Test
    public void afterSaleRequest() throws Exception {
        JSONObject order = order(UID, "1", "2");
        AllRecordActivity orders = orders("4");
        // Under filter 4, the action button opens the after-sale form for the order.
        click(newest(orders), R.id.tv_fukuan);
        ShouHouActivity service = follow(orders, ShouHouActivity.class);
        // The form shows the order's id field, not its order_id.
        assertEquals(order.getString("id"), text(service, R.id.order_bianhao));
        click(service, R.id.submit);
        // Submitting with an empty description is refused with a toast.
        assertEquals("售后说明为空，请填写", ShadowToast.getTextOfLatestToast());
        // Lets the first tap's guard time pass, so the next submit is not ignored.
        Thread.sleep(600);
        ((EditText) service.findViewById(R.id.content)).setText("充电很慢");
        click(service, R.id.submit);
        TestServer.waitFor(service::isFinishing);
        // The order's service field becomes 1, and the list then shows the after-sale label.
        assertEquals("1", order.getString("service"));
        assertEquals("售后处理中", text(newest(orders("4")), R.id.status));
    }

    @Test
    public void manageAddressesAndPickOne() throws Exception {
        // Clears user 3's addresses before signing in as that user. The list then holds only the
        // two added below, the first of them as default.
        TestServer.get().db().rows("addresses").removeIf(a -> "3".equals(a.getString("user_id")));
        TestServer.signIn("13900139000");
        for (String place : new String[]{"上海市徐汇区 南区7号楼", "上海市闵行区 东川路800号"}) {
            TestServer.get().db().add("addresses", new JSONObject().fluentPut("user_id", "3").fluentPut("name", "小红").fluentPut("phone", "13900139000")
                    .fluentPut("address", place).fluentPut("add_time", "2024-01-01 00:00:00").fluentPut("is_main", place.contains("徐汇") ? "1" : "0"));
        }
        DeliveryAddressActivity addresses = open(DeliveryAddressActivity.class, intent(DeliveryAddressActivity.class));
        ListView list = addresses.findViewById(R.id.listview);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("默认地址", text(row(list, 0), R.id.list_default));
        // Making row 1 the default moves it to row 0 with the default label.
        click(row(list, 1), R.id.list_default);
        TestServer.waitFor(() -> text(row(list, 0), R.id.list_address).contains("闵行"));
        assertEquals("默认地址", text(row(list, 0), R.id.list_default));
        // Deleting row 1, the former default, leaves a single address.
        click(row(list, 1), R.id.list_shanchu);
        click(dialog(), R.id.dialog_confirm_confirm);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        // Tapping an address closes the screen with that address as its result, with the id of the
        // one address row left for user 3.
        list.performItemClick(null, 0, 0);
        assertTrue(addresses.isFinishing());
        Intent picked = shadowOf(addresses).getResultIntent();
        assertEquals("上海市闵行区 东川路800号", picked.getStringExtra("address"));
        assertEquals(rows("addresses", "user_id", "3").get(0).getString("id"), picked.getStringExtra("address_id"));
    }

    @Test
    public void addAndEditAnAddress() throws Exception {
        // Empty extras open the add form, which checks the name first.
        EditAddressActivity add = open(EditAddressActivity.class, intent(EditAddressActivity.class, "name", "", "phone", "", "address", ""));
        click(add, R.id.bt_confirm);
        assertEquals("姓名为空，请填写!", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_name)).setText("小明");
        ((EditText) add.findViewById(R.id.et_phone)).setText("1380013");
        ((EditText) add.findViewById(R.id.et_address)).setText("北京市朝阳区 望京街9号");
        // A seven-digit phone number is refused; the eleven-digit one below is accepted.
        click(add, R.id.bt_confirm);
        assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_phone)).setText("13800138001");
        click(add, R.id.bt_confirm);
        TestServer.waitFor(add::isFinishing);
        JSONObject address = rows("addresses", "address", "北京市朝阳区 望京街9号").get(0);
        assertEquals("13800138001", address.getString("phone"));
        // Passing address_id opens the same form in edit mode, which changes the server row in
        // place.
        EditAddressActivity edit = open(EditAddressActivity.class, intent(EditAddressActivity.class, "name", "小明", "phone", "13800138001",
                "address", "北京市朝阳区 望京街9号", "address_id", address.getString("id")));
        assertEquals("编辑地址", text(edit, R.id.about_title));
        ((EditText) edit.findViewById(R.id.et_address)).setText("北京市朝阳区 望京街10号");
        click(edit, R.id.bt_confirm);
        TestServer.waitFor(edit::isFinishing);
        assertEquals("地址已修改", ShadowToast.getTextOfLatestToast());
        assertEquals("北京市朝阳区 望京街10号", address.getString("address"));
    }

    @Test
    public void myCoupons() throws Exception {
        CouponActivity coupons = open(CouponActivity.class, intent(CouponActivity.class));
        ListView list = coupons.findViewById(R.id.coupon_listview);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The last coupon row is read: 30 off, with its threshold and expiry date.
        View last = row(list, list.getAdapter().getCount() - 1);
        assertEquals("30", text(last, R.id.money));
        assertEquals("满300减30", text(last, R.id.coupon));
        assertEquals("用效期至2030-12-31", text(last, R.id.coupon_time));
        // one who has none: an empty list
        TestServer.signIn("13900139000");
        CouponActivity none = open(CouponActivity.class, intent(CouponActivity.class));
        ListView empty = none.findViewById(R.id.coupon_listview);
        TestServer.waitFor(() -> empty.getAdapter() != null);
        assertEquals(0, empty.getAdapter().getCount());
    }

    @Test
    public void buyingAgentOrderDetail() throws Exception {
        JSONObject order = order(UID, "1", "1");
        // The order's first good becomes 203 at 39.90, which the agent detail screen must show
        // with the order's shipment.
        order.getJSONArray("goods").getJSONObject(0).fluentPut("goods_id", "203").fluentPut("price", "39.90");
        // The screen is opened by the order's id, not by its order_id.
        GoodTaskActivity detail = open(GoodTaskActivity.class, intent(GoodTaskActivity.class, "id", order.getString("id")));
        TestServer.waitFor(() -> text(detail, R.id.good_descrip).equals("曲奇饼干礼盒"));
        assertEquals("韩国代购(微信全程直播)", text(detail, R.id.good_country));
        assertEquals("￥39.90", text(detail, R.id.good_price));
        assertEquals("已付款", text(detail, R.id.good_status));
        assertEquals("中通快递", text(detail, R.id.good_order_gongsi));
        assertEquals("ZT2", text(detail, R.id.good_order_number));
    }
}
