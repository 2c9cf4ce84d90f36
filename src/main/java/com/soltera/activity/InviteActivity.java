/*
 * Shows the user's invitation code and shares an invitation link to WeChat. onCreate registers the
 * WeChat API, then getData posts a timestamp and token to the invite endpoint. The response fills
 * the code TextView and stores the share text and link in wechat_describe and wechat_url. The two
 * share buttons read those fields later in shareToWechat, which picks a chat or timeline scene.
 */
package com.soltera.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends BaseActivity implements View.OnClickListener{
    ImageView back;
    TextView code,wechat,timeline;
    /**
     * wechat_describe and wechat_url stay null until getData's response sets them, and
     * shareToWechat uses whatever they hold at click time.
     */
    String msg,invite_code, wechat_describe,wechat_url;

    String inviteUrl = StartupUtil.getHost()+StartupUtil.getInvite();
    /**
     * Request parameters for this screen, kept in their own map and cleared before each fill.
     */
    Map<String,String> inviteMap = new HashMap<String, String>();


    private IWXAPI api;  //微信分享

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        initTotalBar();
        // The API object is created and registered here, before shareToWechat calls
        // isWXAppInstalled or sendReq on it.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        api.registerApp("WX_APP_ID_PLACEHOLDER");

        initView();
        getData();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.invite_back);
        code = (TextView) findViewById(R.id.invite_code);
        wechat = (TextView) findViewById(R.id.invite_wechat);
        timeline = (TextView) findViewById(R.id.invite_timeline);

        back.setOnClickListener(this);
        wechat.setOnClickListener(this);
        timeline.setOnClickListener(this);
    }

    private void getData() {
        inviteMap.clear();
        inviteMap.put("timestamp", requestManager.getTimeStamp(this));
        inviteMap.put("token", sp.GetString("token", ""));
        requestManager.request(inviteMap, inviteUrl, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String error) {
                checkLoginStatus(error);
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // msg and url are read before the status check, so they are stored even when
                    // status is not "true". If either key is missing, the JSONException also skips
                    // setting the invite code.
                    String status = jsonObject.getString("status");
                    wechat_describe = jsonObject.getString("msg");
                    wechat_url = jsonObject.getString("url");

                    // Only a "true" status sets the invite code; otherwise the TextView keeps its
                    // layout text.
                    if ("true".equals(status)) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        invite_code = data.getString("invite_code");
                        code.setText(invite_code);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_back:
                finish();
                break;

            case R.id.invite_wechat:
                shareToWechat(SendMessageToWX.Req.WXSceneSession);
                break;
            case R.id.invite_timeline:
                shareToWechat(SendMessageToWX.Req.WXSceneTimeline);
                break;
        }
    }

    //        分享至微信
    private void shareToWechat(int Type) {

        // Without WeChat installed, only a toast is shown and nothing is sent.
        boolean isInstalled = api.isWXAppInstalled();

        if (isInstalled) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = wechat_url;
            WXMediaMessage wxMediaMessage = new WXMediaMessage(webpage);
            wxMediaMessage.title = "帮帮";
            wxMediaMessage.description = wechat_describe;

            // The bundled share drawable is decoded on every share to serve as the thumbnail.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share);
            wxMediaMessage.setThumbImage(bmp);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is "webpage" followed by the current millisecond clock, so two
            // shares in different milliseconds get different identifiers.
            req.transaction = buildTransaction("webpage");  //transaction字段用于唯一标识一个请求
            req.message = wxMediaMessage;
            // A Type of 0 maps to a chat session and any other value to the timeline. onClick
            // passes the SDK scene constants straight through.
            req.scene = Type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        } else {
            Toast.makeText(this, "您并未安装微信，请下载微信后重试", Toast.LENGTH_SHORT).show();
        }

    }

    private String buildTransaction(final String type) {

        // A null type yields only the millisecond clock as text.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + String.valueOf(System.currentTimeMillis());


    }
}
