/*
 * Help page for one topic: the title extra labels the bar and picks one of three fixed texts by
 * exact match, and any other title, or none, gets the account and payment text.
 */
package com.soltera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltera.R;

/**
 * 使用帮助的一个分类，分类名由 title 给出
 */
public class UseHelpPicActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_use_help_pic);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.bar_title)).setText(title);
        findViewById(R.id.bar_back).setOnClickListener(this);
        String text;
        // Comparing from the constant side makes a missing title a plain mismatch instead of an
        // exception.
        if ("兼职问题".equals(title)) {
            text = "1. 在首页点击发布，可发布悬赏或我能，填写描述、金额和地址即可。\n2. 在兼职列表中打开任务，可抢单、点赞和评论。\n3. 任务完成后由发布者确认，赏金随即结算，双方可互相评价。";
        } else if ("帮购问题".equals(title)) {
            text = "1. 在“我的”中进入帮购，按分类或搜索找到商品。\n2. 选择规格和数量后可加入购物车或立即购买。\n3. 订单可用余额、支付宝或微信付款，在我的订单中查看物流、确认收货和评价。";
        } else if ("她说问题".equals(title)) {
            text = "1. 在“她说”中按分类浏览文章，点击即可阅读。\n2. 阅读时可评论、回复、点赞评论和收藏文章。\n3. 被回复、被点赞或被@时，可在“我的”中查看。";
        } else {
            text = "1. 忘记登录密码可在登录页通过短信验证码重设。\n2. 提现前需完成实名认证并设置支付密码。\n3. 有其他问题可在设置中提交意见反馈。";
        }
        ((TextView) findViewById(R.id.help_text)).setText(text);
    }

    @Override
    public void onClick(View v) {
        // Only the back button listens, so any click closes the page.
        finish();
    }
}
