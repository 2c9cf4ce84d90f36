/*
 * Shows the user's cart from the server as a list with one tick per row, keeps a running total of
 * the ticked rows, and either deletes them or opens SettlementActivity with their goods ids and
 * counts. The goods and checked lists run in parallel, index for index, and are refilled together
 * on each resume and after a deletion. Each request clears the shared map before filling it.
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车：勾选商品后删除，或结算（进入 SettlementActivity 的新订单模式，goods_id 与 number 以逗号连接）
 */
public class CartActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Cart rows as the server returns them; checked holds the tick for the row at the same index,
     * so both lists must keep the same size.
     */
    private List<JSONObject> goods = new ArrayList<>();
    private List<Boolean> checked = new ArrayList<>();
    private TextView cart_total;
    private CartAdapter adapter = new CartAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_cart);
        ((TextView) findViewById(R.id.bar_title)).setText("购物车");
        findViewById(R.id.bar_back).setOnClickListener(this);
        findViewById(R.id.cart_delete).setOnClickListener(this);
        findViewById(R.id.cart_settle).setOnClickListener(this);
        cart_total = (TextView) findViewById(R.id.cart_total);
        ListView cart_list = (ListView) findViewById(R.id.cart_list);
        cart_list.setAdapter(adapter);
        cart_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping anywhere on a row flips its tick; the adapter redraws the checkbox and
                // the total is recomputed.
                checked.set(position, !checked.get(position));
                adapter.notifyDataSetChanged();
                showTotal();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not only in onCreate, brings the list up to date after
        // returning from another screen and clears all ticks.
        getCart();
    }

    private void getCart() {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getGetCart(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                // Both lists are emptied before parsing, so a non-true status or bad JSON leaves
                // an empty cart rather than stale rows.
                goods.clear();
                checked.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            goods.add(data.getJSONObject(i));
                            checked.add(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                showTotal();
            }

            @Override
            public void onFailure(String error) {
                checkLoginStatus(error);
            }
        });
    }

    private void showTotal() {
        // BigDecimal keeps the money exact: price "0.10" with number "3" gives exactly 0.30, where
        // doubles give 0.30000000000000004.
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < goods.size(); i++) {
            if (checked.get(i)) {
                total = total.add(new BigDecimal(goods.get(i).optString("price")).multiply(new BigDecimal(goods.get(i).optString("number"))));
            }
        }
        // With nothing ticked the total reads 0.
        cart_total.setText("合计: ￥" + total.toPlainString());
    }

    /**
     * The checked rows' field joined by commas; "" when none is checked.
     */
    private String joinChecked(String field) {
        // Example: rows with ids 5, 8 and 9 where only the first and last are ticked give "5,9".
        List<String> values = new ArrayList<>();
        for (int i = 0; i < goods.size(); i++) {
            if (checked.get(i)) {
                values.add(goods.get(i).optString(field));
            }
        }
        return TextUtils.join(",", values);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cart_delete:
                // The ids are joined again below; this first call only checks that at least one
                // row is ticked.
                if (joinChecked("id").isEmpty()) {
                    ToastUtil.showShort(this, "请选择商品");
                    return;
                }
                map.clear();
                map.put("timestamp", requestManager.getTimeStamp(this));
                map.put("token", sp.GetString("token", ""));
                // All ticked rows' id values go in one comma-separated field, so a single request
                // covers them.
                map.put("id", joinChecked("id"));
                requestManager.request(map, StartupUtil.getHost() + StartupUtil.getDeleteCartGoods(), new RequestManager.RequestListener() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            ToastUtil.showShort(CartActivity.this, new JSONObject(result).getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The cart is reloaded whatever the server answered, which also clears
                        // every tick.
                        getCart();
                    }

                    @Override
                    public void onFailure(String error) {
                        checkLoginStatus(error);
                    }
                });
                break;
            case R.id.cart_settle:
                // Settlement uses the rows' goods_id field, while deletion above uses their id
                // field.
                if (joinChecked("goods_id").isEmpty()) {
                    ToastUtil.showShort(this, "请选择商品");
                    return;
                }
                Intent intent = new Intent(this, SettlementActivity.class);
                // goods_id and number are joined over the same ticked rows in the same order, so
                // the nth id pairs with the nth count, e.g. "12,40" with "2,1".
                intent.putExtra("goods_id", joinChecked("goods_id"));
                intent.putExtra("number", joinChecked("number"));
                startActivity(intent);
                break;
            default:
                finish();
        }
    }

    /**
     * Draws each row from goods and its checkbox from checked at the same position; the item id is
     * just the position.
     */
    class CartAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public Object getItem(int position) {
            return goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when there is no recycled view; every field is set below, so
            // a reused row never shows an old item's data.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.screen_cart_item, parent, false);
            }
            JSONObject good = goods.get(position);
            ((CheckBox) convertView.findViewById(R.id.cart_check)).setChecked(checked.get(position));
            // The picture path is appended to the stored qiniu_url, or to StartupUtil's default
            // when none is stored.
            PictureUtils.setWebPicture2ImageView(sp.GetString("qiniu_url", StartupUtil.getQiniuUrl()) + good.optString("pic"),
                    (ImageView) convertView.findViewById(R.id.cart_pic));
            ((TextView) convertView.findViewById(R.id.cart_text)).setText(good.optString("goods_describe") + "\n"
                    + good.optString("goods_format") + "\n￥" + good.optString("price") + " ×" + good.optString("number"));
            return convertView;
        }
    }
}
