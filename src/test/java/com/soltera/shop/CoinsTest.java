/*
 * Drives the coin exchange screens under Robolectric against the shared test server. It covers the
 * goods list with the user's coin balance, exchanging coins on a goods detail screen, and the
 * user's exchange records. Each test signs in itself, because the server is shared by the whole
 * class and JUnit does not fix the order the tests run in. The tests then check both what the
 * screens show and the server rows the screens changed.
 */
package com.soltera.shop;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.soltera.R;
import com.soltera.TestServer;
import com.soltera.activity.DuiHuanActivity;
import com.soltera.activity.GoodsDetailActivity;
import com.soltera.activity.GoodsRecordActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.soltera.Screens.*;
import static com.soltera.shop.Screens.*;
import static org.junit.Assert.assertEquals;

/** Coin exchange: the goods with my coins, exchanging coins for a good, my exchange records. */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    @Test
    public void exchangeGoodsWithMyCoins() throws Exception {
        TestServer.signIn("13900139000");
        String coins = TestServer.get().user("13900139000").getString("coin");
        DuiHuanActivity goods = open(DuiHuanActivity.class, intent(DuiHuanActivity.class));
        ListView list = goods.findViewById(R.id.listview);
        // The list must hold all five rows before any row, the balance or the name field is read.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals(coins, text(goods, R.id.duihuan_zuanshi));
        assertEquals("小红", text(goods, R.id.duihuan_name));
        // Row 1 is the first good's row: its price of 100 belongs to goods 801, which the click at
        // position 1 then passes on.
        assertEquals("定制笔记本", text(row(list, 1), R.id.list_name));
        assertEquals("100", text(row(list, 1), R.id.list_zuanshi));
        list.performItemClick(null, 1, 0);
        Intent detail = next(goods);
        assertEquals("801", detail.getStringExtra("goods_id"));
        // The balance read from the server at the start of the test travels to the detail screen
        // as the zuanshi extra.
        assertEquals(coins, detail.getStringExtra("zuanshi"));
        click(goods, R.id.duihuan_record);
        assertEquals(GoodsRecordActivity.class.getName(), next(goods).getComponent().getClassName());
    }

    @Test
    public void exchangeCoinsForAGood() throws Exception {
        TestServer.signIn("13900139000");
        JSONObject user = TestServer.get().user("13900139000");
        // The balance is set to 150 on the server's own user object. The check at the end reads
        // the same object, so exchanging the 100-coin good leaves 150 - 100 = 50.
        user.put("coin", "150");
        GoodsDetailActivity cup = open(GoodsDetailActivity.class, intent(GoodsDetailActivity.class, "goods_id", "802", "zuanshi", "150"));
        // Good 802 costs 500 coins, more than the 150 held, so submitting it only shows the
        // low-balance toast.
        TestServer.waitFor(() -> text(cup, R.id.good_zuanshi).equals("500"));
        click(cup, R.id.good_submit);
        assertEquals("钻石余额不足", ShadowToast.getTextOfLatestToast());
        GoodsDetailActivity notebook = open(GoodsDetailActivity.class, intent(GoodsDetailActivity.class, "goods_id", "801", "zuanshi", "150"));
        TestServer.waitFor(() -> text(notebook, R.id.good_zuanshi).equals("100"));
        click(notebook, R.id.good_submit);
        // Confirming the address dialog with every field empty is refused with the missing-name
        // toast, before any exchange is made.
        click(dialog(), R.id.confirm);
        assertEquals("收货人名字不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog().findViewById(R.id.et_name)).setText("小红");
        ((EditText) dialog().findViewById(R.id.et_phone)).setText("13900139000");
        ((EditText) dialog().findViewById(R.id.et_address)).setText("上海市徐汇区 南区7号楼");
        click(dialog(), R.id.confirm);
        toast("兑换成功，我们会尽快为您发货");
        assertEquals("50", user.getString("coin"));
        // User id 3 is the signed-in account. Its first exchange row is taken as the one just
        // made.
        JSONObject exchange = rows("exchanges", "user_id", "3").get(0);
        assertEquals("801", exchange.getString("goods_id"));
        assertEquals("上海市徐汇区 南区7号楼", exchange.getString("address"));
    }

    @Test
    public void myExchangeRecords() throws Exception {
        TestServer.signIn("13800138000");
        GoodsRecordActivity records = open(GoodsRecordActivity.class, intent(GoodsRecordActivity.class));
        ListView list = records.findViewById(R.id.listview);
        // The list carries two rows besides the records, as the count check below shows, so more
        // than two rows means at least one record has loaded.
        TestServer.waitFor(() -> list.getAdapter().getCount() > 2);
        assertEquals(rows("exchanges", "user_id", "2").size() + 2, list.getAdapter().getCount());
        assertEquals("定制笔记本", text(row(list, 1), R.id.list_name));
        // Row 1 is the first record row.
        assertEquals("已寄出", text(row(list, 1), R.id.list_status));
        assertEquals("顺丰 SF1234567890", text(row(list, 1), R.id.list_kuaidi));
    }
}
