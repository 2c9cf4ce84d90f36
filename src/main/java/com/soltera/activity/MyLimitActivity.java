/*
 * Shows the user's borrowing limit and lets them apply for a loan. onCreate wires the title bar,
 * the customer-service button, the agreement link and the apply button, then sends two requests.
 * One fills the limit text. The other fills the day spinner and the matching days list. apply()
 * reads the amount and the spinner position, looks up the matching day in days, and posts the
 * application, closing the screen once the server reports success. Every request reuses the
 * inherited map, clearing it first.
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的额度：可借额度，按天数申请借款，借款协议，联系客服（user_id 为客服账号）
 */
public class MyLimitActivity extends BaseActivity implements View.OnClickListener {
    private TextView limit_text;
    private EditText limit_money;
    private Spinner limit_day;
    /**
     * Raw day values sent to the server; index i matches dayLabels index i and spinner row i,
     * which is how apply() maps a selection back to a day.
     */
    private List<String> days = new ArrayList<>();
    /**
     * Spinner text built from the same response entry as days, e.g. day "7" and hand_fee_percent
     * "1.5" give "借款7天，手续费1.5%".
     */
    private List<String> dayLabels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_my_limit);
        ((TextView) findViewById(R.id.bar_title)).setText("我的额度");
        findViewById(R.id.bar_back).setOnClickListener(this);
        TextView service = (TextView) findViewById(R.id.bar_right);
        service.setText("客服");
        service.setVisibility(View.VISIBLE);
        service.setOnClickListener(this);
        limit_text = (TextView) findViewById(R.id.limit_text);
        limit_money = (EditText) findViewById(R.id.limit_money);
        limit_day = (Spinner) findViewById(R.id.limit_day);
        findViewById(R.id.limit_agree).setOnClickListener(this);
        findViewById(R.id.limit_apply).setOnClickListener(this);
        getCanBorrow();
        getDays();
    }

    private void getCanBorrow() {
        // The map is shared by every request, so it is cleared to drop fields left over from an
        // earlier call.
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getCan_borrow(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // status is compared as the string "true"; any other value leaves the limit
                    // text as laid out.
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        limit_text.setText("可借额度 " + data.getString("can_borrow") + " 元\n最高额度 " + data.getString("max_can_borrow") + " 元");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // Failures are handed to checkLoginStatus with the error string.
                checkLoginStatus(error);
            }
        });
    }

    private void getDays() {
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
                        // Entries are appended in one loop, so days and dayLabels grow in step and
                        // keep the same indexes.
                        for (int i = 0; i < data.length(); i++) {
                            days.add(data.getJSONObject(i).getString("day"));
                            dayLabels.add("借款" + data.getJSONObject(i).getString("day") + "天，手续费" + data.getJSONObject(i).getString("hand_fee_percent") + "%");
                        }
                        // The adapter is set only after both lists are filled; until then the
                        // spinner has no rows and days is empty, which apply() treats as not
                        // ready.
                        limit_day.setAdapter(new ArrayAdapter<>(MyLimitActivity.this, android.R.layout.simple_spinner_dropdown_item, dayLabels));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    private void apply() {
        // Checks the amount field and that the day list has arrived; an empty days list also stops
        // days.get below from running.
        if (TextUtils.isEmpty(limit_money.getText()) || days.isEmpty()) {
            ToastUtil.showShort(this, "请填写借款金额和天数");
            return;
        }
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("money", limit_money.getText().toString());
        // The spinner position indexes days directly, so spinner row 2 sends the third entry of
        // days.
        map.put("day", days.get(limit_day.getSelectedItemPosition()));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getApply_borrow_money(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // msg is shown whether or not the application succeeded; only a "true" status
                    // closes the screen.
                    ToastUtil.showShort(MyLimitActivity.this, jsonObject.getString("msg"));
                    if ("true".equals(jsonObject.getString("status"))) {
                        finish();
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
        switch (v.getId()) {
            case R.id.bar_right:
                Intent intent = new Intent(this, MessageChatActivity.class);
                // The chat target is whatever user_id this screen was launched with, passed
                // through unchanged.
                intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
                intent.putExtra("nickname", "帮帮客服");
                startActivity(intent);
                break;
            case R.id.limit_agree:
                intent = new Intent(this, AuthroizeWebActivity.class);
                // The agreement page is the host joined with the agreement path, shown under the
                // title 借款协议.
                intent.putExtra("url", StartupUtil.getHost() + StartupUtil.borrow_money_agree());
                intent.putExtra("title", "借款协议");
                startActivity(intent);
                break;
            case R.id.limit_apply:
                apply();
                break;
            default:
                // Only bar_back reaches the default branch, so it closes the screen.
                finish();
        }
    }
}
