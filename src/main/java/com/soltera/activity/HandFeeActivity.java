/*
 * Fetches the fee percentage for each loan length and lists them under a heading in one text view.
 * Nothing is shown unless status is "true"; request failures go to checkLoginStatus, and the back
 * button closes the screen.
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
 * 利息说明：各借款天数对应的手续费比例
 */
public class HandFeeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_hand_fee);
        ((TextView) findViewById(R.id.bar_title)).setText("利息说明");
        findViewById(R.id.bar_back).setOnClickListener(this);
        // Final so the response listener can set its text.
        final TextView text = (TextView) findViewById(R.id.hand_fee_text);
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getHand_fee_percent(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // The heading stays even when the list is empty; then only it is shown.
                        StringBuilder sb = new StringBuilder("借款手续费按借款金额和天数收取：\n");
                        for (int i = 0; i < data.length(); i++) {
                            // Each entry becomes one line, e.g.
                            // {"day":"7","hand_fee_percent":"1.5"} gives "借款7天，手续费1.5%".
                            sb.append("借款").append(data.getJSONObject(i).getString("day")).append("天，手续费")
                                    .append(data.getJSONObject(i).getString("hand_fee_percent")).append("%\n");
                        }
                        // Set only after the whole list is parsed; a missing key jumps to the
                        // catch and leaves the text unchanged.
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
