package com.soltera.shop;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soltera.TestServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the shop tests share (besides com.soltera.Screens): rows, popups, results and the server's rows. */
final class Screens {
    private Screens() {
    }

    /** Hands the result of picker (finished) to the screen that started it for a result. */
    static void result(Activity screen, Activity picker) {
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The view of a list row as the list's adapter builds it (with its listeners). */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
    }

    static void click(Activity screen, int id) {
        click(screen.getWindow().getDecorView(), id);
    }

    static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null || !popup.isShowing() ? null : popup.getContentView();
    }

    static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
    }

    static List<JSONObject> rows(String table, String field, String value) throws Exception {
        return TestServer.get().db().where(table, r -> value.equals(r.getString(field)));
    }

    /**
     * An order of user uid for one power bank, in the state the server keeps once the order is
     * submitted (pay_status, status), with the merchant's express record.
     */
    static JSONObject order(String uid, String payStatus, String status) throws Exception {
        JSONObject o = JSON.parseObject("{goods:[{goods_id:'202',goods_format:'白色',number:'1',price:'89.00'}],sum_price:'89.00',"
                + "delivery_fee:'0.00',send_date:'2030-01-01',name:'小明',phone:'13800138000',address:'北京市海淀区',service:'0',"
                + "express:{delivery_company:'中通快递',express_number:'ZT2',traces:[{AcceptTime:'2024-05-02 10:00:00',"
                + "AcceptStation:'快件已揽收'},{AcceptTime:'2024-05-03 09:00:00',AcceptStation:'快件到达北京'}]}}");
        if (!"1".equals(payStatus) || "0".equals(status)) {
            o.remove("express");
        }
        String id = TestServer.get().db().id();
        o.fluentPut("id", id).fluentPut("order_id", "T" + id).fluentPut("pay_id", "P" + id).fluentPut("user_id", uid)
                .fluentPut("pay_status", payStatus).fluentPut("status", status)
                .put("add_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return TestServer.get().db().add("orders", o);
    }

    static JSONObject order(String orderId) throws Exception {
        return TestServer.get().db().one("orders", "order_id", orderId);
    }
}
