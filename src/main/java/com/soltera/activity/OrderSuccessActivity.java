/*
 * Confirms a placed order and offers two ways out: back to MainActivity, or on to
 * DaiFuKuanActivity for the order passed in as "order_id".
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltera.R;

/**
 * 订单成功界面
 */
public class OrderSuccessActivity extends BaseActivity implements View.OnClickListener {
	ImageView back;
	private TextView look;
	private String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_success);
		initTotalBar();
		order_id = getIntent().getStringExtra("order_id");
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.about_back);
		look = (TextView) findViewById(R.id.look);
		back.setOnClickListener(this);
		look.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back finishes this screen, opens MainActivity and stores activity_status "2" in the
		// inherited preferences.
		if (v.getId() == R.id.about_back) {
			finish();
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			sp.KeepString("activity_status", "2");
		} else if (v.getId() == R.id.look) {
			// Stores order_look as "true" and forwards order_id with an empty name. order_id is
			// null if the extra was absent.
			sp.KeepString("order_look", "true");
			Intent intent = new Intent(this, DaiFuKuanActivity.class);
			intent.putExtra("order_id", order_id);
			intent.putExtra("name", "");
			startActivity(intent);
			finish();
		}
	}

}
