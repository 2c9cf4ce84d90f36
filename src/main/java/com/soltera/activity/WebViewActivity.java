/*
 * Shows a web page passed in through the launching intent and lets the user share it to WeChat or
 * QQ. onCreate reads the "url" and "text" extras, sets up both share SDK handles, then calls
 * initView, which configures the WebView and wires the toolbar buttons. A non-empty "gameactivity"
 * extra switches the screen into game mode. In that mode the share button is hidden, the
 * play-together and orientation controls are shown, and leaving the screen also posts a quit
 * request for the game. A successful WeChat share opens a confirmation dialog whose OK button
 * reports the share to the server.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.utils.ActionSheetDialog;
import com.soltera.utils.BaseUIListener;
import com.soltera.utils.LogUtils;
import com.soltera.utils.NetworkUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;
import com.soltera.utils.WechatUtil;
import com.soltera.wxapi.WXEntryActivity;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {
    String url;
    String text;
    WebView webView;
    ImageView back;
    private ImageView more;
    /**
     * Handle for QQ sharing, created in onCreate and used only by onClickShare.
     */
    private Tencent mTencent;
    Intent intent;
    private IWXAPI api;
    /**
     * Link and description sent in shares, copied from url and text once in onCreate.
     */
    String wechat_url;
    String wechat_describe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initTotalBar();
        // The WeChat API must be created and registered here, before any call to shareToWechat
        // uses it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras, url and text stay null, and so do both share fields copied from them.
        if (bundle != null) {
            url = bundle.getString("url");
            text = bundle.getString("text");
        }
        //微信分享的链接
        wechat_url = url;
        wechat_describe = text;
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        initView();
    }


    private void initView() {
        // Game mode: the share button is hidden, and the play-together label, its divider and the
        // orientation toggle are shown.
        if (!TextUtils.isEmpty(intent.getStringExtra("gameactivity"))) {
            more = (ImageView) findViewById(R.id.more);
            more.setVisibility(View.GONE);
            TextView palytogther = (TextView) findViewById(R.id.playtogether);
            palytogther.setVisibility(View.VISIBLE);
            View fenge = findViewById(R.id.fenge);
            fenge.setVisibility(View.VISIBLE);
            TextView landscape = (TextView) findViewById(R.id.landscape);
            landscape.setVisibility(View.VISIBLE);
            //横竖屏切换
            landscape.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips between portrait and landscape from the current configuration. Any
                    // other orientation value matches no case, so nothing changes.
                    switch (getResources().getConfiguration().orientation) {
                        case Configuration.ORIENTATION_PORTRAIT:   //竖屏
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
                            break;
                        case Configuration.ORIENTATION_LANDSCAPE://横屏
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//切换竖屏

                            break;
                    }
                }
            });

        }

        back = (ImageView) findViewById(R.id.web_view_back);
        more = (ImageView) findViewById(R.id.more);
        webView = (WebView) findViewById(R.id.web_view);
        // The cache mode is chosen once, from connectivity when the screen opens. Offline, cached
        // pages are served even if they are stale; later network changes do not update it.
        WebSettings settings = webView.getSettings();
        //有网络时正常加载，无网络时优先使用缓存
        if (NetworkUtils.isNetworkAvailable(this)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // Mixed-content settings exist only from API 21, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //支持js
        settings.setJavaScriptEnabled(true);
        //DOM Storage
        settings.setDomStorageEnabled(true);
        //允许数据库
        settings.setDatabaseEnabled(true);
        settings.setBuiltInZoomControls(true);//显示缩放按钮
        // The database and app cache directories are private app directories, fetched through the
        // application context.
        String dbPath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(dbPath);
        settings.setAppCacheEnabled(true);//允许缓存
        settings.setAllowFileAccess(true);//设置可以访问文件
        String appCachePath = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(appCachePath);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In game mode the quit request is sent before finishing, but its response arrives
                // after finish has already been called.
                if (!TextUtils.isEmpty(intent.getStringExtra("gameactivity"))) {
                    quitSuccess();
                }
                finish();
            }
        });
        // Sheet items in order: the first shares to a WeChat chat (0), the second shares to QQ,
        // and the third shares to WeChat Moments (1).
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ActionSheetDialog(WebViewActivity.this)
                        .builder()
                        .setCancelable(false)
                        .setBottomTextColor(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("\u5fae\u4fe1\u597d\u53cb", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        shareToWechat(0);
                                    }
                                })
                        .addSheetItem("QQ\u597d\u53cb", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        onClickShare();
                                    }
                                })
                        .addSheetItem("\u5fae\u4fe1\u670b\u53cb\u5708", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        shareToWechat(1);
                                    }
                                })
                        .show();
            }
        });
        webView.loadUrl(url);
        LogUtils.showLog(url);
        // A plain WebViewClient makes links followed inside the page load in this WebView instead
        // of an external browser.
        webView.setWebViewClient(new WebViewClient());

        //一起玩
        TextView playtogther = (TextView) findViewById(R.id.playtogether);
        playtogther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //一起玩的页面
                Intent in = new Intent(WebViewActivity.this, PlayTogtherActivity.class);
                // The game id is read from the "playgameId" extra but passed on under the key
                // "playgamerId".
                in.putExtra("playgamerId", intent.getStringExtra("playgameId"));
                startActivity(in);
            }
        });
    }


    /**
     * Builds the QQ share bundle from the page text, the link, and a local file path for the logo
     * image. BaseUIListener receives the result.
     */
    private void onClickShare() {
        final Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "\u5e2e\u5e2e");
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, text);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, wechat_url);
        // copyImage2Data writes the logo to external storage first, and returns null if the file
        // cannot be opened.
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, copyImage2Data());
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "\u5e2e\u5e2e");
        mTencent.shareToQQ(WebViewActivity.this, params, new BaseUIListener(WebViewActivity.this));
    }

    /**
     * Decodes the logo resource and saves it as "sharelogo1.png", returning the saved path.
     */
    public String copyImage2Data() {
        //找到图片
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        String pathNew = saveMyBitmap("sharelogo1", bmp);
        return pathNew;
    }

    //保存
    public String saveMyBitmap(String bitName, Bitmap mBitmap) {
        //创建文件
        File f = new File("/sdcard/" + bitName + ".png");
        //如果没有创建就创建新的
        try {
            // A failure to create the file is ignored; opening the stream below decides whether
            // writing can go ahead.
            f.createNewFile();
        } catch (IOException e) {
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Returns null when the output stream could not be opened, so callers get no path.
        if (fOut == null) {
            return null;
        }

        //转换Bitmap
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        // Flush and close failures are only logged, and the path is still returned after them.
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns the same path that was written, for example "/sdcard/sharelogo1.png" for the
        // name "sharelogo1".
        return "/sdcard/" + bitName + ".png";
    }

    @Override
    public void onBackPressed() {
        // Same exit path as the back button: game mode also posts a quit request before finishing.
        if (!TextUtils.isEmpty(intent.getStringExtra("gameactivity"))) {
            quitSuccess();
        }
        finish();
        super.onBackPressed();
    }

    //系统回退键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back through the WebView's history. Only when there is no
        // history does it fall through to the default handling, which ends in onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirmation dialog shown after WeChat reports a successful share. Touching outside does not
     * close it, so only OK dismisses it and triggers shareSuccess.
     */
    private void showShareDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.share_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.dialog);
        TextView ok = (TextView) view.findViewById(R.id.ok);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        //设置确定按钮点击事件
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareSuccess();
            }
        });
        dialog.show();
    }

    //提交给服务器，分享成功
    public void shareSuccess() {
        // Posts the timestamp, the page text as "activity", and the stored token. The server's
        // reply is ignored either way.
        Map<String, String> map = new HashMap<>();
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(WebViewActivity.this));
        map.put("activity", text);
        map.put("token", sp.GetString("token", ""));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getShareSuccess(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {

            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * position 0 sends to a WeChat chat and any other value to Moments. If WeChat is not
     * installed, only a toast is shown.
     */
    private void shareToWechat(int position) {
        if (api.isWXAppInstalled()) {
            // The static callback on WXEntryActivity is replaced on each share. A "success" status
            // opens the confirmation dialog.
            WXEntryActivity.setShareReturn(new WXEntryActivity.ShareReturn() {
                @Override
                public void shareReturn(String status) {
                    if ("success".equals(status))
                        showShareDialog();
                }
            });
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = wechat_url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = wechat_describe;
            msg.description = wechat_describe;
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
            // The logo bitmap is turned into the thumbnail byte array; the true flag is passed to
            // WechatUtil.bmpToByteArray along with it.
            msg.thumbData = WechatUtil.bmpToByteArray(thumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = position == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        } else {
            Toast.makeText(this, "\u60a8\u5e76\u672a\u5b89\u88c5\u5fae\u4fe1\uff0c\u8bf7\u4e0b\u8f7d\u5fae\u4fe1\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Makes a unique transaction id by appending the current milliseconds, so "webpage" gives
     * "webpage" followed by that number.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Tells the server that the user quit the game whose id comes from the "playgameId" extra.
     */
    public void quitSuccess() {
        Map<String, String> quit = new HashMap<>();
        quit.clear();
        quit.put("timestamp", requestManager.getTimeStamp(WebViewActivity.this));
        quit.put("token", sp.GetString("token", ""));
        quit.put("type", "quit");
        quit.put("game_id", intent.getStringExtra("playgameId"));
        requestManager.request(quit, StartupUtil.getHost() + "index.php/v3/discovery/join_and_quit_game", new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    //返回的状态
                    String status = jsonObject.getString("status");
                    // A "true" status finishes the screen. Any other status shows a toast, and
                    // unparsable JSON is only logged.
                    if ("true".equals(status)) {
                        finish();
                    } else {
                        ToastUtil.showShort(WebViewActivity.this, "\u9000\u51fa\u6e38\u620f\u5931\u8d25");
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


}
