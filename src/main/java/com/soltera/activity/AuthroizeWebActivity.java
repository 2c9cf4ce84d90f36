/*
 * Shows a web page in a WebView with JavaScript enabled; its url and title come from the launching
 * intent's extras. The back key steps back through the WebView's history before it leaves the
 * activity. A JavaScript alert from the page becomes a native dialog. Confirming that dialog opens
 * AuthorizeActivity and closes this screen, while cancelling only dismisses it.
 */
package com.soltera.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.NetworkUtils;

public class AuthroizeWebActivity extends BaseActivity {
    TextView title;
    ImageView back;
    WebView webView;
    String url;
    Intent intent;
    String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authroize_web);
        initTotalBar();
        intent = getIntent();
        Bundle bundle = intent.getExtras();

        // Without extras, url and title stay null and the title view gets null text.
        if (bundle != null) {
            url = bundle.getString("url");
            text = bundle.getString("title");
        }
        initView();
    }

    //初始化控件
    private void initView() {
        back = (ImageView) findViewById(R.id.web_view_back);
        title = (TextView) findViewById(R.id.web_view_title);
        webView = (WebView) findViewById(R.id.web_view);
        title.setText(text);

        // 获得webview的WebSettings
        WebSettings settings = webView.getSettings();

        // 判断网络状态
        if (NetworkUtils.isNetworkAvailable(this)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // JavaScript is needed so the page can raise the alerts handled by MyWebChromeClient.
        settings.setJavaScriptEnabled(true);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.loadUrl(url);
        //这句话禁止跳转
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
    }

    //点击Back Key的处理方法
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, the back key moves back one page and the event is
        // consumed. Otherwise it falls through to the default handling, which reaches
        // onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
            // Posts dialog creation to the UI thread so the dialog is built there regardless of
            // which thread invokes the callback.
            AuthroizeWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(AuthroizeWebActivity.this)
                            .setTitle("提示")
                            .setMessage(message)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Confirming sends the user to AuthorizeActivity and closes
                                    // this page; the cancel button only dismisses the dialog.
                                    Intent intent = new Intent(AuthroizeWebActivity.this, AuthorizeActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }
            });
            result.confirm();
            return true;
        }
    }
}
