/*
 * Shows an article in a WebView with JavaScript and DOM storage enabled, titles the bar with the
 * text extra, and reports the read to the server once in each onCreate. The comment button
 * forwards the whole extras bundle to ReplyActivity.
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;

/**
 * 她说文章：标题栏为 text，网页为 url，底部“评论”进入 ReplyActivity（同样的 url、text、id）
 */
public class TaShuoWebViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept from the launch intent so the comment click can pass the same url, text and id on.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_web);
        bundle = getIntent().getExtras();
        ((TextView) findViewById(R.id.bar_title)).setText(bundle.getString("text"));
        findViewById(R.id.bar_back).setOnClickListener(this);
        View comment = findViewById(R.id.web_comment);
        comment.setVisibility(View.VISIBLE);
        comment.setOnClickListener(this);
        WebView webView = (WebView) findViewById(R.id.web_page);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(bundle.getString("url"));
        // 记一次阅读
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("artical_id", bundle.getString("id"));
        // Both callbacks are empty: the response is not read, and a failure is dropped without
        // notice.
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getEnterHerSay(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.web_comment) {
            Intent intent = new Intent(this, ReplyActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            finish();
        }
    }
}
