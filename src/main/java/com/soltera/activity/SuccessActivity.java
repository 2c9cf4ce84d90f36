/*
 * Shows the result of a payment: the money and state strings passed in the intent fill two labels,
 * and both the back icon and the submit button open RepaymentActivity.
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltera.R;

public class SuccessActivity extends BaseActivity implements View.OnClickListener {

    ImageView back;
    TextView money1,status;
    Button bt_submit;
    private String money;
    private String over_fee;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        money=getIntent().getStringExtra("money");
        // The "state" extra fills the status label.
        over_fee=getIntent().getStringExtra("state");
        initView();
    }
    private void initView(){
        back= (ImageView) findViewById(R.id.about_back);
        status= (TextView) findViewById(R.id.status);
        money1= (TextView) findViewById(R.id.money);
        bt_submit= (Button) findViewById(R.id.bt_submit);
        money1.setText(money);
        status.setText(over_fee);
        back.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Neither branch finishes this screen, so it stays on the back stack beneath the repayment
        // screen.
        if (v.getId()==R.id.about_back)
        {
            Intent intent=new Intent(SuccessActivity.this,RepaymentActivity.class);
            startActivity(intent);
        }
        else if (v.getId()==R.id.bt_submit){
            Intent intent=new Intent(SuccessActivity.this,RepaymentActivity.class);
            startActivity(intent);
        }
    }
}
