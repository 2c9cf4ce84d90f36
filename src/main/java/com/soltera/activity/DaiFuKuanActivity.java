/*
 * Loads one order by the "order_id" extra and writes it into a single text view: receiver and
 * address, a block per goods item, each discount line, then the total. Nothing is drawn unless
 * status is "true", and request failures go to checkLoginStatus.
 */
package com.soltera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情：收货信息、商品、优惠与合计（order_id）
 */
public class DaiFuKuanActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_dai_fu_kuan);
        ((TextView) findViewById(R.id.bar_title)).setText("订单详情");
        findViewById(R.id.bar_back).setOnClickListener(this);
        // Final so the response listener below can set its text.
        final TextView text = (TextView) findViewById(R.id.order_detail_text);
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("order_id", getIntent().getStringExtra("order_id"));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getOrderDetail(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        StringBuilder sb = new StringBuilder();
                        // getString throws on a missing key, so if any field here or below is
                        // absent the catch is reached and the view keeps its layout text.
                        sb.append("收货人: ").append(data.getString("name")).append("  ").append(data.getString("phone"))
                                .append("\n收货地址: ").append(data.getString("address")).append("\n\n");
                        JSONArray goods = data.getJSONArray("goods");
                        // Each item takes two lines, description then format with price and count,
                        // followed by a blank line.
                        for (int i = 0; i < goods.length(); i++) {
                            JSONObject good = goods.getJSONObject(i);
                            sb.append(good.getString("goods_describe")).append("\n").append(good.getString("goods_format"))
                                    .append("  ￥").append(good.getString("price")).append(" ×").append(good.getString("number")).append("\n\n");
                        }
                        // Each discount entry shows its own name and value, e.g.
                        // {"name":"A","value":"-5"} gives "A: -5".
                        JSONArray cut = data.getJSONArray("cut_money_info");
                        for (int i = 0; i < cut.length(); i++) {
                            sb.append(cut.getJSONObject(i).getString("name")).append(": ").append(cut.getJSONObject(i).getString("value")).append("\n");
                        }
                        // sum_price is taken from the server as is, not computed from the items
                        // above.
                        sb.append("合计: ￥").append(data.getString("sum_price"));
                        text.setText(sb.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                checkLoginStatus(error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
