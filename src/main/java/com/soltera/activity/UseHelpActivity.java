/*
 * Shows a help menu and opens UseHelpPicActivity for whichever entry is tapped, passing one of
 * four "title" strings in the intent. The entries are four category radio buttons, four "look"
 * links and the numbered rows tv_1 to tv_19. initView binds them by id, and initViewClick then
 * registers this activity as the listener of each, so it must run second. onClick chooses the
 * title from the clicked view's id, and the back image just finishes the activity.
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;

public class UseHelpActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Back image; tapping it closes this screen.
     */
    ImageView back;
    private RadioButton jianzhi;
    private RadioButton banggou;
    private RadioButton tashuo;
    private RadioButton problem;
    private TextView tv_1, question_look;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private TextView tv_5;
    private TextView tv_6, work_look;
    private TextView tv_7;
    /**
     * tv_8 is a RelativeLayout, not a TextView, but it is clicked and handled like the other
     * numbered rows.
     */
    private RelativeLayout tv_8;
    private TextView tv_9;
    private TextView tv_10;
    private TextView tv_11, banggou_look;
    private TextView tv_12;
    private TextView tv_13;
    private TextView tv_14;
    private TextView tv_15;
    private TextView tv_16;
    private TextView tv_17;
    private TextView tv_18, tashuo_look;
    private TextView tv_19;
    /**
     * Reused on every click; each case builds a new Intent and overwrites this one.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById finds nothing until then.
        setContentView(R.layout.activity_use_help);
        initTotalBar();

        initView();

        // Runs after initView because it registers listeners on the views found there; reversing
        // the two calls would dereference null fields.
        initViewClick();
    }

    /**
     * Binds each field by id; tv_8 is cast to RelativeLayout, so the layout must give that view a
     * compatible type or the cast fails.
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.about_back);
        jianzhi = (RadioButton) findViewById(R.id.jianzhi);
        banggou = (RadioButton) findViewById(R.id.banggou);
        tashuo = (RadioButton) findViewById(R.id.tashuo);
        problem = (RadioButton) findViewById(R.id.problem);
        question_look = (TextView) findViewById(R.id.question_look);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_4 = (TextView) findViewById(R.id.tv_4);
        tv_5 = (TextView) findViewById(R.id.tv_5);
        work_look = (TextView) findViewById(R.id.work_look);
        tv_6 = (TextView) findViewById(R.id.tv_6);
        tv_7 = (TextView) findViewById(R.id.tv_7);
        tv_8 = (RelativeLayout) findViewById(R.id.tv_8);
        tv_9 = (TextView) findViewById(R.id.tv_9);
        tv_10 = (TextView) findViewById(R.id.tv_10);
        tv_11 = (TextView) findViewById(R.id.tv_11);
        banggou_look = (TextView) findViewById(R.id.banggou_look);
        tv_12 = (TextView) findViewById(R.id.tv_12);
        tv_13 = (TextView) findViewById(R.id.tv_13);
        tv_14 = (TextView) findViewById(R.id.tv_14);
        tv_15 = (TextView) findViewById(R.id.tv_15);
        tv_16 = (TextView) findViewById(R.id.tv_16);
        tv_17 = (TextView) findViewById(R.id.tv_17);
        tv_18 = (TextView) findViewById(R.id.tv_18);
        tashuo_look = (TextView) findViewById(R.id.tashuo_look);
        tv_19 = (TextView) findViewById(R.id.tv_19);
    }

    /**
     * Each view gets this activity as its listener, so every tap reaches the single onClick below.
     */
    private void initViewClick() {
        back.setOnClickListener(this);
        jianzhi.setOnClickListener(this);
        banggou.setOnClickListener(this);
        tashuo.setOnClickListener(this);
        problem.setOnClickListener(this);
        question_look.setOnClickListener(this);
        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        tv_4.setOnClickListener(this);
        tv_5.setOnClickListener(this);
        work_look.setOnClickListener(this);
        tv_6.setOnClickListener(this);
        tv_7.setOnClickListener(this);
        tv_8.setOnClickListener(this);
        tv_9.setOnClickListener(this);
        tv_10.setOnClickListener(this);
        tv_10.setOnClickListener(this);
        tv_11.setOnClickListener(this);
        banggou_look.setOnClickListener(this);
        tv_12.setOnClickListener(this);
        tv_13.setOnClickListener(this);
        tv_14.setOnClickListener(this);
        tv_15.setOnClickListener(this);
        tv_16.setOnClickListener(this);
        tv_17.setOnClickListener(this);
        tv_18.setOnClickListener(this);
        tashuo_look.setOnClickListener(this);
        tv_19.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each id maps to one of four titles: problem, question_look and tv_1 to tv_5 give "常见问题";
        // jianzhi, work_look and tv_6 to tv_11 give "兼职问题"; banggou, banggou_look and tv_12 to
        // tv_18 give "帮购问题"; tashuo, tashuo_look and tv_19 give "她说问题".
        switch (v.getId()) {
            // Closes the screen without setting a result.
            case R.id.about_back:
                finish();
                break;
            // The four radio buttons open their category's page directly, with the same title
            // their group's rows use.
            case R.id.jianzhi:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "兼职问题");
                startActivity(intent);
                break;
            case R.id.banggou:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "帮购问题");
                startActivity(intent);
                break;
            case R.id.tashuo:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "她说问题");
                startActivity(intent);
                break;
            case R.id.problem:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "常见问题");
                startActivity(intent);
                break;
            // tv_1 to tv_5 all pass "常见问题", so they open the same page as problem and
            // question_look.
            case R.id.tv_1:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "常见问题");
                startActivity(intent);
                break;
            case R.id.tv_2:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "常见问题");
                startActivity(intent);
                break;
            case R.id.tv_3:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "常见问题");
                startActivity(intent);
                break;
            case R.id.tv_4:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "常见问题");
                startActivity(intent);
                break;
            case R.id.tv_5:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "常见问题");
                startActivity(intent);
                break;
            // tv_6 to tv_11 form the "兼职问题" group together with jianzhi and work_look.
            case R.id.tv_6:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "兼职问题");
                startActivity(intent);
                break;
            // Each "look" link repeats its category's title instead of having its own page.
            case R.id.question_look:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "常见问题");
                startActivity(intent);
                break;
            case R.id.work_look:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "兼职问题");
                startActivity(intent);
                break;
            case R.id.tv_7:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "兼职问题");
                startActivity(intent);
                break;
            case R.id.tv_8:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "兼职问题");
                startActivity(intent);
                break;
            case R.id.tv_9:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "兼职问题");
                startActivity(intent);
                break;
            case R.id.tv_10:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "兼职问题");
                startActivity(intent);
                break;
            case R.id.tv_11:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "兼职问题");
                startActivity(intent);
                break;
            // banggou_look and tv_12 to tv_18 share the "帮购问题" title with the banggou radio
            // button.
            case R.id.banggou_look:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "帮购问题");
                startActivity(intent);
                break;
            case R.id.tv_12:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "帮购问题");
                startActivity(intent);
                break;
            case R.id.tv_13:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "帮购问题");
                startActivity(intent);
                break;
            case R.id.tv_14:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "帮购问题");
                startActivity(intent);
                break;
            case R.id.tv_15:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "帮购问题");
                startActivity(intent);
                break;
            case R.id.tv_16:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "帮购问题");
                startActivity(intent);
                break;
            case R.id.tv_17:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "帮购问题");
                startActivity(intent);
                break;
            case R.id.tv_18:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "帮购问题");
                startActivity(intent);
                break;
            // tashuo_look and tv_19 are the only entries besides the tashuo radio button that pass
            // "她说问题".
            case R.id.tashuo_look:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "她说问题");
                startActivity(intent);
                break;
            // A click whose id has no case here falls through the switch and does nothing.
            case R.id.tv_19:
                intent = new Intent(this, UseHelpPicActivity.class);
                intent.putExtra("title", "她说问题");
                startActivity(intent);
                break;
        }
    }
}
