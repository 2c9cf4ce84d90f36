/*
 * Shows a pushed task notice. onCreate parses the result extra as JSON, keeps mission_id and shows
 * the content. The look button opens TaskActivity for that mission, and every click closes this
 * screen.
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltera.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送的任务结果：result 为推送消息的 JSON（user_id、mission_id、content），可打开该任务
 */
public class PushResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts empty, so a result that fails to parse still passes a non-null id on.
     */
    private String mission_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_push_result);
        ((TextView) findViewById(R.id.bar_title)).setText("任务通知");
        findViewById(R.id.bar_back).setOnClickListener(this);
        findViewById(R.id.push_look).setOnClickListener(this);
        try {
            JSONObject result = new JSONObject(getIntent().getExtras().getString("result"));
            mission_id = result.getString("mission_id");
            ((TextView) findViewById(R.id.push_content)).setText(result.getString("content"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.push_look) {
            Intent intent = new Intent(this, TaskActivity.class);
            intent.putExtra("mission_id", mission_id);
            intent.putExtra("user_id", sp.GetString("id", ""));
            // "true" marks the task as opened from the user's own list, which lets TaskActivity
            // offer confirm-done to its publisher.
            intent.putExtra("wanted_or_can", "true");
            startActivity(intent);
        }
        // Runs for both buttons, so opening the task also removes this notice from the back stack.
        finish();
    }
}
