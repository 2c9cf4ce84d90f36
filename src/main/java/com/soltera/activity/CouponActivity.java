/*
 * Shows the user's coupons, fetched from a server endpoint, and acts as a coupon picker when
 * launched with a "coupon_id" extra. onCreate reads that extra, builds the progress dialog, wires
 * the views and starts the request. The response handler fills couponBeans and the usable count
 * number, then attaches a new adapter that reads couponBeans directly. In picker mode, tapping a
 * usable row returns its id, its cut and the usable count to the caller through setResult.
 */
package com.soltera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.bean.CouponBean;
import com.soltera.utils.MyDialog;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券页面
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener {

	ImageView back;
	
	ListView list_view;
	RelativeLayout relativeLayout;
	/**
	 * Built once when the activity is created, from the host and path that StartupUtil supplies.
	 */
	String couponUrl = StartupUtil.getHost() + StartupUtil.getGetCouponInfo();
	Map<String,String> couponMap = new HashMap<String, String>();
	private Dialog progressDialog;
	
	List<CouponBean> couponBeans = new ArrayList<CouponBean>();
	/**
	 * Empty or absent means plain viewing mode: no row click listener is installed and the request
	 * omits can_use_coupon_id.
	 */
	private String coupon_id; // 用来判断是哪个页面跳转过来
	/**
	 * Recounted on every successful response and passed back to the caller as a string.
	 */
	private int number = 0;  //可用的优惠券

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		
		initTotalBar();

		// Must be read before initView and getCouponInfo, since both branch on it.
		coupon_id = getIntent().getStringExtra("coupon_id");
		progressDialog = new MyDialog(this, R.style.progress);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(true);
		
		initView(); 
		getCouponInfo(); 
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.coupon_back);
		list_view = (ListView) findViewById(R.id.coupon_listview);
		relativeLayout = (RelativeLayout) findViewById(R.id.coupon_relativelayout);
		back.setOnClickListener(this);
		
		// Rows are clickable only in picker mode.
		if(!TextUtils.isEmpty(coupon_id)){
			list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// position indexes couponBeans directly because the adapter maps rows
					// one-to-one onto that list.
					bundle.putString("coupon_id", couponBeans.get(position).getId());
					bundle.putString("number", number+"");
					bundle.putString("cut", couponBeans.get(position).getCut());
					intent.putExtras(bundle);
					// Only a can_use value of exactly "true" returns a result; tapping any other
					// row does nothing. Leaving through the back button instead gives the caller
					// Android's default RESULT_CANCELED.
					if(couponBeans.get(position).getCan_use().equals("true")){
						CouponActivity.this.setResult(Activity.RESULT_OK, intent);
						CouponActivity.this.finish();
					}
				}
	
			});
		}
	}
	
	/**
	 * 获取优惠券
	 */
	private void getCouponInfo() {
		// The timestamp and the stored token are sent on every request; the token falls back to an
		// empty string when none is stored.
		couponMap.put("timestamp",requestManager.getTimeStamp(this));
		couponMap.put("token", sp.GetString("token", ""));
		if (!TextUtils.isEmpty(coupon_id)) {
			couponMap.put("can_use_coupon_id", coupon_id);
		}
		progressDialog.show();
		requestManager.request(couponMap, couponUrl,
				new RequestManager.RequestListener() {

					@Override
					public void onResponse(String response) {
						// Dismissed before parsing so the dialog closes even when the JSON is
						// malformed.
						progressDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(response);
							String status = jsonObject.getString("status");
							jsonObject.getString("msg");
							if ("true".equals(status)) {
								// Clearing the list and resetting number keeps a repeated response
								// from adding entries twice or overcounting usable coupons.
								couponBeans.clear();
								number = 0;
								JSONArray data = jsonObject.getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									CouponBean couponBean = new CouponBean();
									JSONObject temp = data.getJSONObject(i);
									couponBean.setId(temp.getString("id"));
									couponBean.setFull(temp.getString("full"));
									couponBean.setCut(temp.getString("cut"));
									couponBean.setEnd_time(temp.getString("end_time"));
									couponBean.setTag(temp.getString("tag"));
									couponBean.setCan_use(temp
											.getString("can_use"));
									couponBean.setUse_range(temp
											.getString("use_range"));
									couponBean.setFirst_word(temp.getString("first_word"));
									couponBeans.add(couponBean);
									// For example, three coupons whose can_use values are "true",
									// "false" and "true" leave number at 2.
									if ("true".equals(couponBean.getCan_use())) {
										number++;
									}
								}
							}
							// Runs even when status is not "true", so the list then shows whatever
							// couponBeans already holds, which is empty on the first load.
							list_view.setAdapter(new MyListViewAdapter(CouponActivity.this));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String error) {
						progressDialog.dismiss();
						// Failures go to the inherited login check rather than to the list.
						checkLoginStatus(error);
					}
				});

	}

	/**
	 * listView适配器
	 */
	class MyListViewAdapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;

		public MyListViewAdapter(Context mContext) {
			super();
			this.context = mContext;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return couponBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return couponBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position,  View convertView, ViewGroup parent) {
			Holder holder=new Holder();
			// A fresh row is inflated for every call; convertView is not reused.
			View view = inflater.inflate(R.layout.listview_item_coupon,parent, false);
			holder.money = (TextView) view.findViewById(R.id.money);
			holder.rl_layout = (RelativeLayout) view.findViewById(R.id.rl_layout);
			holder.rl_right = (RelativeLayout) view.findViewById(R.id.rl_right);
			holder.coupon = (TextView) view.findViewById(R.id.coupon);
			holder.coupon_type = (TextView) view.findViewById(R.id.coupon_type);
			holder.coupon_time = (TextView) view.findViewById(R.id.coupon_time);
			
			CouponBean couponBean = couponBeans.get(position);
			// Shows cut without its last two characters, so cut must hold at least two characters
			// or substring throws.
			holder.money.setText(couponBean.getCut().substring(0, couponBean.getCut().length()-2));
			holder.coupon.setText(couponBean.getFirst_word());
			holder.coupon_time.setText("用效期至" + couponBean.getEnd_time());
			holder.coupon_type.setText(couponBean.getTag());
			// Usable coupons get the normal backgrounds and all others get the grey variants.
			if(couponBean.getCan_use().equals("true")){
				holder.rl_layout.setBackgroundResource(R.drawable.bg_youhuiquan_l);
				holder.rl_right.setBackgroundResource(R.drawable.bg_youhuiquan_r);
			}else{
				holder.rl_layout.setBackgroundResource(R.drawable.bg_youhuiquan_hui_l);
				holder.rl_right.setBackgroundResource(R.drawable.bg_youhuiquan_hui_r);
			}
			return view;
		}
		
	}
	
	/**
	 * Holds the views of a single row; getView creates a new one for each row it builds.
	 */
	class Holder {
		TextView money;
		TextView coupon;
		TextView coupon_type;
		TextView coupon_time;
		RelativeLayout rl_layout;
		RelativeLayout rl_right;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupon_back:
			finish();
			break;

		default:
			break;
		}
	}
}
