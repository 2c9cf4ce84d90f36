/*
 * Opens the page named by the "url" extra in a WebView titled with the "word" extra, with
 * JavaScript and DOM storage on. Links inside the page that start with "http" keep loading in the
 * WebView, and any other scheme is handed to the system as a view intent.
 */
package com.soltera.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.ToastUtil;

/**
 * 金融产品页：打开产品的 url，标题为其 word；页面跳往支付宝等应用的链接交给系统打开
 */
public class AliPayWebActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_web);
        ((TextView) findViewById(R.id.bar_title)).setText(getIntent().getStringExtra("word"));
        findViewById(R.id.bar_back).setOnClickListener(this);
        WebView webView = (WebView) findViewById(R.id.web_page);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load web links itself; the prefix test matches
                // "https" as well.
                if (url.startsWith("http")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    ToastUtil.showShort(AliPayWebActivity.this, "未安装支付宝");
                }
                // True tells the WebView the link is handled here, whether an app opened it or the
                // toast was shown instead.
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
