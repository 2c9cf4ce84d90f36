/*
 * Shows one order's details. onCreate reads the "id" extra, finds the views, then getGoodData
 * posts that id with the stored token. The response's "data" object fills every TextView and the
 * picture, and the back arrow finishes the activity.
 */
package com.soltera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodTaskActivity extends BaseActivity {

    private ImageView task_back, good_pic, good_icon;
    private TextView good_country, good_descrip, good_price, good_count,
            good_price1, good_status, good_notify;
    private TextView good_order_code, good_order_time, good_fahuo_time,
            good_order_status;
    private TextView good_order_gongsi, good_order_number;
    private String id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_task);
        // Sent unchanged as the "id" request parameter; a missing extra gives null, which HashMap
        // accepts.
        id = getIntent().getStringExtra("id");
        initView();
        getGoodData();
    }


    private void initView() {
        good_pic = (ImageView) findViewById(R.id.good_pic);
        task_back = (ImageView) findViewById(R.id.task_back);
        good_icon = (ImageView) findViewById(R.id.good_icon);

        good_country = (TextView) findViewById(R.id.good_country);
        good_descrip = (TextView) findViewById(R.id.good_descrip);
        good_price = (TextView) findViewById(R.id.good_price);
        good_count = (TextView) findViewById(R.id.good_count);
        good_price1 = (TextView) findViewById(R.id.good_price1);
        good_status = (TextView) findViewById(R.id.good_status);
        good_notify = (TextView) findViewById(R.id.good_notify);

        good_order_code = (TextView) findViewById(R.id.good_order_code);
        good_order_time = (TextView) findViewById(R.id.good_order_time);
        good_fahuo_time = (TextView) findViewById(R.id.good_fahuo_time);
        good_order_status = (TextView) findViewById(R.id.good_order_status);
        good_order_gongsi = (TextView) findViewById(R.id.good_order_gongsi);
        good_order_number = (TextView) findViewById(R.id.good_order_number);

        task_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Prefix joined with the response's "pic" value to build the picture URL.
     */
    String qiniu_url="http://cdn.example/";
    private void getGoodData() {
        Map<String, String> map= new HashMap<String, String>();
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        // The "token" value that doLogin in the reset flow saves; an empty string is sent when
        // none is stored.
        map.put("token", sp.GetString("token", ""));
        map.put("id", id);

        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getMyGood(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                JSONObject data = null;
                try {
                    // getJSONObject throws if "data" is absent or not an object, and then no view
                    // is filled.
                    data = new JSONObject(result).getJSONObject("data");
                    // The split uses the full-width comma "，", not the ASCII one. Without that
                    // comma head[0] is the whole string, and only head[0] is used.
                    String[] head = data.getString("head").split("，");

                    good_country.setText(head[0]+"(微信全程直播)");
                    // Only an exact match of head[0] with the compared text picks icon_korea;
                    // every other value gets icon_japan.
                    if(head[0].equals("韩国代购")){
                        good_icon.setImageResource(R.drawable.icon_korea);
                    }else{
                        good_icon.setImageResource(R.drawable.icon_japan);
                    }
                        // Each field is read with getString, so one missing key throws and leaves
                        // it, every later field and the picture unset.
                        good_descrip.setText(data.getString("goods_describe"));
                        good_price.setText("￥" + data.getString("price"));
                        good_price1.setText(data.getString("buy_money") + "元");
                        good_count.setText("数量 X " + data.getString("number"));

                        good_status.setText(data.getString("pay_status"));
                        good_order_code.setText(data.getString("pay_id"));
                        good_order_time.setText(data.getString("buy_time"));
                        good_fahuo_time.setText(data.getString("deliver_date"));
                        good_order_status.setText(data.getString("deliver_status"));
                        good_order_gongsi.setText(data.getString("delivery_company"));
                        good_order_number.setText(data.getString("delivery_number"));
                        // The leading spaces indent the notice text.
                        good_notify.setText("         " + data.getString("notify"));

                    // Loaded last, so the picture is skipped whenever any earlier key is missing.
                    PictureUtils.setWebPicture2ImageView(qiniu_url+data.getString("pic"), good_pic);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }
}
