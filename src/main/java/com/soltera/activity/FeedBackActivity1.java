/*
 * Sends a free-text feedback message to the server's advice endpoint. onClick validates the text
 * in two steps before calling feedBack: it first rejects an empty field and then rejects text that
 * is empty after StringUtils.replaceBlank. feedBack fills feedBackMap with the timestamp, the
 * token and the replaced text, shows a progress dialog and posts the request. The response handler
 * dismisses the dialog and either thanks the user and closes or shows the server's message.
 */
package com.soltera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity1 extends BaseActivity implements View.OnClickListener {

    ImageView back;
    EditText content;
    TextView commit;

    String feedBackUrl = StartupUtil.getHost()+StartupUtil.getAdvice();
    /**
     * Reused across submissions and cleared at the start of each feedBack call, so no key from an
     * earlier attempt is sent.
     */
    Map<String,String> feedBackMap = new HashMap<String,String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initTotalBar();
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.feedback_back);
        content = (EditText) findViewById(R.id.feedback_content);
        commit = (TextView) findViewById(R.id.feedback_commit);

        back.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.feedback_back://返回键
                finish();
                break;
            case R.id.feedback_commit://提交信息
                if(TextUtils.isEmpty(content.getText()))
                {
                    Toast.makeText(FeedBackActivity1.this,"反馈内容为空，请填写",Toast.LENGTH_SHORT).show();
                }else
                {
                    // Catches input that is non-empty but becomes empty after replaceBlank, and
                    // gives it a different message from the empty-field check above.
                    if(TextUtils.isEmpty(StringUtils.replaceBlank(content.getText().toString())))
                    {
                        Toast.makeText(FeedBackActivity1.this,"请正确填写反馈内容",Toast.LENGTH_SHORT).show();
                    }else
                    {
                        feedBack();
                    }
                }

                break;
        }
    }

    private void feedBack() {
        feedBackMap.clear();
        feedBackMap.put("timestamp",requestManager.getTimeStamp(this));
        feedBackMap.put("token",sp.GetString("token",""));
        // The text sent is the replaceBlank result rather than the raw field content, which
        // matches what the second check tested.
        feedBackMap.put("advice",StringUtils.replaceBlank(content.getText().toString()));
        // onResponse dismisses this dialog before parsing, so the dialog closes whether or not the
        // reply parses.
        progressDialogUtils.show(FeedBackActivity1.this,"正在提交反馈，请稍候...");
        requestManager.request(feedBackMap, feedBackUrl, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String error) {
                // The error string goes to checkLoginStatus; this callback shows nothing else
                // itself.
                checkLoginStatus(error);
            }

            @Override
            public void onResponse(String result) {
                try {
                    progressDialogUtils.dissmiss();
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // A missing "msg" throws here, so neither the toast nor finish runs.
                    String msg = jsonObject.getString("msg");
                    // The thank-you toast shows and the screen closes only when the status is
                    // "true"; otherwise the server's message is shown.
                    if("true".equals(status)) {
                        Toast.makeText(FeedBackActivity1.this, "感谢您的意见反馈，我们将在24小时内处理", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(FeedBackActivity1.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Bad JSON or a missing "status" ends here. The message says the outcome is
                    // unknown rather than failed, because a response did arrive.
                    Toast.makeText(FeedBackActivity1.this, "无法确认反馈是否提交成功，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
