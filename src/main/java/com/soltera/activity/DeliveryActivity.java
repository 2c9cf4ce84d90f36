/*
 * Shows shipping tracking for one order. onCreate reads order_id from the launching intent and
 * requests express info for it. The response fills the header views and two parallel lists,
 * time_list and status_list, which MyAdapter reads by index to draw a timeline. The first row is
 * highlighted green with its top connector hidden, and the last row hides its bottom connector.
 * The back button only finishes the activity.
 */
package com.soltera.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;
	private ListView listview;
	private MyAdapter adapter;

	private ImageView pic;
	private TextView delivery_status;
	private TextView delivery_company;
	private TextView delivery_record;
	private LinearLayout ll_head;
	private LinearLayout ll_layout;
	private TextView number;

	String qiniu_url = "http://images.example/";
	/**
	 * time_list and status_list are parallel: index i in both comes from the same trace entry, so
	 * they are cleared and filled together. The adapter's row count uses time_list alone.
	 */
	List<String> time_list = new ArrayList<String>();
	List<String> status_list = new ArrayList<String>();

	private String order_id;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery);
		// If the extra is absent this is null, and it is put into the request map as is.
		order_id = getIntent().getStringExtra("order_id");
		getDeliveryStatus();
		initView();
		initClick();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		pic = (ImageView) findViewById(R.id.pic);
		number = (TextView) findViewById(R.id.number);
		delivery_status = (TextView) findViewById(R.id.delivery_status);
		delivery_company = (TextView) findViewById(R.id.delivery_company);
		delivery_record = (TextView) findViewById(R.id.delivery_record);
		ll_head = (LinearLayout) findViewById(R.id.ll_head);
		ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void initClick() {
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 物流信息接口
	 */
	private void getDeliveryStatus() {
		// map is a field shared by every request this activity makes. Clearing it first keeps keys
		// from an earlier request from being sent with this one.
		map.clear();
		map.put("timestamp", requestManager.getTimeStamp(DeliveryActivity.this));
		map.put("token", sp.GetString("token", ""));
		map.put("order_id", order_id);
		requestManager.request(map, StartupUtil.getHost()
				+ StartupUtil.getExpressInfo(),
				new RequestManager.RequestListener() {
					@Override
					public void onResponse(String result) {
						// Clearing before parsing makes a repeated response replace the timeline
						// rather than append to it.
						time_list.clear();
						status_list.clear();
						try {
							JSONObject jsonObject = new JSONObject(result);
							// status is compared as the string "true". On any other value the
							// header fields keep their old text, ll_head is still shown, and the
							// lists stay empty.
							if (jsonObject.getString("status").equals("true")) {

								JSONObject object = jsonObject
										.getJSONObject("data");
								// The image address is the qiniu_url prefix with the response's
								// pic value appended.
								PictureUtils.setWebPicture2ImageView(qiniu_url
										+ object.getString("pic"), pic);
								delivery_status.setText(object
										.getString("status"));
								delivery_company
										.setText("快递公司: "
												+ object.getString("delivery_company"));
								delivery_record
										.setText("运单号: "
												+ object.getString("express_number"));
								number.setText(object.getString("goods_number")
										+ "件");

								// Each trace adds one AcceptTime and one AcceptStation in array
								// order. A trace missing either key throws JSONException, which
								// leaves the lists partly filled and skips the visibility changes
								// and the notify below.
								JSONArray array = object.getJSONArray("traces");
								for (int i = 0; i < array.length(); i++) {
									time_list.add(array.getJSONObject(i)
											.getString("AcceptTime"));
									status_list.add(array.getJSONObject(i)
											.getString("AcceptStation"));
								}
							}
							ll_head.setVisibility(View.VISIBLE);
							// With no traces, for example a non-"true" status or an empty traces
							// array, ll_layout is hidden; INVISIBLE keeps the space it takes in
							// the layout.
							if (time_list.size() == 0) {
								ll_layout.setVisibility(View.INVISIBLE);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(String error) {
					}
				});
	}

	/**
	 * Renders one timeline row per entry in time_list. getItemId returns 0 for every row, so row
	 * ids do not tell rows apart.
	 */
	class MyAdapter extends BaseAdapter {
		LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount() {
			return time_list.size();
		}

		@Override
		public Object getItem(int position) {
			return time_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// The Holder constructor stores itself as the view's tag, so recycled rows get their
			// holder back from getTag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.listview_delivery_item, parent, false);
				holder = new Holder(convertView);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Both branches set every styled property, so a recycled row never keeps the look of
			// the position it showed before. Position 0 is drawn green with its top connectors
			// hidden; every other row is drawn grey.
			if (position == 0) {
				holder.view_head
						.setVisibility(View.INVISIBLE);
				holder.view1.setVisibility(View.INVISIBLE);
				holder.wuliu_pic.setImageResource(R.drawable.icon_wuliu_p);
				holder.time.setTextColor(Color.parseColor("#25bb44"));
				holder.status.setTextColor(Color.parseColor("#25bb44"));
			} else {
				holder.view_head
						.setVisibility(View.VISIBLE);
				holder.view1.setVisibility(View.VISIBLE);
				holder.wuliu_pic.setImageResource(R.drawable.icon_wuliu_n);
				holder.time.setTextColor(Color.parseColor("#999999"));
				holder.status.setTextColor(Color.parseColor("#999999"));
			}
			// With a single trace, position 0 is also the last position, so both its top and
			// bottom connectors are hidden.
			if (position == time_list.size() - 1) {
				holder.view_bottom.setVisibility(View.INVISIBLE);
			} else {
				holder.view_bottom.setVisibility(View.VISIBLE);
			}
			// The station text goes through StringUtils.replaceBlank before it is shown; the time
			// is shown unchanged.
			holder.status.setText(StringUtils.replaceBlank(status_list
					.get(position)));
			holder.time.setText(time_list.get(position));
			return convertView;
		}

		class Holder {
			View view_head;
			View view_bottom;
			ImageView wuliu_pic;
			TextView status;
			TextView time;

			View view1;

			public Holder(View view) {
				view_head = view
						.findViewById(R.id.view_head);
				view_bottom = view
						.findViewById(R.id.view_bottom);
				view1 = view.findViewById(R.id.view);
				wuliu_pic = (ImageView) view.findViewById(R.id.wuliu_pic);
				status = (TextView) view.findViewById(R.id.status);
				time = (TextView) view.findViewById(R.id.time);
				view.setTag(this);
			}

		}
	}
}
