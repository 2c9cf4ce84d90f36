/*
 * Collects a new task from the user and posts it. onCreate reads wanted_or_can for the title and
 * the request, pre-fills the address from the stored location address, and loads the tag list.
 * getTags fills two matching lists: ids for the request and texts for the spinner. publish()
 * checks the form, maps the spinner position to a tag id, adds the stored lat and lng, and closes
 * the screen when the server returns a "true" status.
 */
package com.soltera.activity;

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
 * 发布任务：wanted_or_can 为 "0" 发布悬赏，"1" 发布我能；选标签，填描述、金额、地址（默认为定位地址）
 */
public class PublishTaskActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so it holds the density of the most recently created instance and can be read
     * without a reference to the activity.
     */
    public static double density;
    private String wanted_or_can;
    private Spinner publish_tag;
    private EditText publish_describe, publish_money, publish_address;
    /**
     * Tag ids and texts share indexes: the spinner shows tag_texts and its selected position picks
     * the matching id from tag_ids.
     */
    private List<String> tag_ids = new ArrayList<>();
    private List<String> tag_texts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_publish_task);
        density = getResources().getDisplayMetrics().density;
        wanted_or_can = getIntent().getStringExtra("wanted_or_can");
        ((TextView) findViewById(R.id.bar_title)).setText("0".equals(wanted_or_can) ? "发布悬赏" : "发布我能");
        findViewById(R.id.bar_back).setOnClickListener(this);
        publish_tag = (Spinner) findViewById(R.id.publish_tag);
        publish_describe = (EditText) findViewById(R.id.publish_describe);
        publish_money = (EditText) findViewById(R.id.publish_money);
        publish_address = (EditText) findViewById(R.id.publish_address);
        // Starts empty when no location address is stored; the field stays editable before
        // submitting.
        publish_address.setText(sp.GetString("location_address", ""));
        findViewById(R.id.publish_submit).setOnClickListener(this);
        getTags();
    }

    private void getTags() {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getPublishLabel(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            tag_ids.add(data.getJSONObject(i).getString("id"));
                            tag_texts.add(data.getJSONObject(i).getString("text"));
                        }
                        publish_tag.setAdapter(new ArrayAdapter<>(PublishTaskActivity.this, android.R.layout.simple_spinner_dropdown_item, tag_texts));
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

    private void publish() {
        // An empty tag_ids means the tags did not load, so publishing stops here instead of
        // indexing an empty list. The description and address are trimmed before the check, so
        // text made only of spaces is rejected; money is only checked for being non-empty.
        if (tag_ids.isEmpty() || TextUtils.isEmpty(publish_describe.getText().toString().trim())
                || TextUtils.isEmpty(publish_money.getText()) || TextUtils.isEmpty(publish_address.getText().toString().trim())) {
            ToastUtil.showShort(this, "请填写完整的任务信息");
            return;
        }
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("wanted_or_can", wanted_or_can);
        // Maps the spinner position to a tag id; position 0 is the first id the server returned.
        map.put("mission_tag", tag_ids.get(publish_tag.getSelectedItemPosition()));
        map.put("mission_describe", publish_describe.getText().toString());
        map.put("money", publish_money.getText().toString());
        // The untrimmed text is sent, even though the check above trimmed it.
        map.put("address", publish_address.getText().toString());
        // Coordinates come from stored preferences, not from the address field, so editing the
        // address does not change them; both default to an empty string.
        map.put("lat", sp.GetString("lat", ""));
        map.put("lng", sp.GetString("lng", ""));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getPublishOrder(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // msg is shown for every parsed response; the screen closes only on success,
                    // so a rejected form stays open for correction.
                    ToastUtil.showShort(PublishTaskActivity.this, jsonObject.getString("msg"));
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
        // Apart from submit, the back button is the only registered view, so every other click
        // closes the screen.
        if (v.getId() == R.id.publish_submit) {
            publish();
        } else {
            finish();
        }
    }
}
