/*
 * Shows the loans waiting for repayment. On every onResume it posts a wait_return action to the
 * credits endpoint, rebuilds myCountBeans from the returned data array and refreshes the list.
 * MyAdapter renders each bean through a holder stored as the row's tag. Tapping a row or its
 * detail button opens CountDetailActivity with the loan id, and the delay button opens
 * WantDelayActivity with the id and the amount.
 */
package com.soltera.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.bean.MyCountBean;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepaymentActivity extends BaseActivity implements View.OnClickListener {
	private ListView listview;
	/**
	 * Shared by the response callback, which refills it, and by MyAdapter and the row click, which
	 * read it by position.
	 */
	List<MyCountBean> myCountBeans = new ArrayList<>();
	ImageView back;
	private TextView title;
	private MyAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_count);
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches every time the screen comes back to the front, so the list is rebuilt from the
		// server each time rather than only once in onCreate.
		getMyCount();
	}

   private void initView() {
	   back = (ImageView)findViewById(R.id.about_back);
	   title = (TextView)findViewById(R.id.about_title);
	   title.setText("等待还款");
	   listview = (ListView) findViewById(R.id.listview);
	   adapter = new MyAdapter();
	   listview.setAdapter(adapter);
	   adapter.notifyDataSetChanged();
	   back.setOnClickListener(this);
	   listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		   @Override
		   public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								   long arg3) {
			   Intent intent = new Intent(RepaymentActivity.this, CountDetailActivity.class);
			   intent.putExtra("id", myCountBeans.get(position).getId());
			   startActivity(intent);

		   }
	   });
   }

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.about_back:
				finish();
				break;
		}

	}

	private void getMyCount() {
		// map is declared outside this class and shared, so it is cleared to drop parameters from
		// any earlier request before the timestamp, token and action are added; the token defaults
		// to an empty string when none is stored.
		map.clear();
		map.put("timestamp", requestManager.getTimeStamp(RepaymentActivity.this));
		map.put("token", sp.GetString("token", ""));
		map.put("action", "wait_return");
		requestManager.request(map, StartupUtil.getHost()+StartupUtil.getH_credits(),new RequestManager.RequestListener() {
			@Override
			public void onResponse(String json) {
				// Cleared before parsing, so a status other than the string "true" leaves the list
				// empty. A parse error partway through leaves only the items added before the
				// failing one. The adapter is notified in every path.
				myCountBeans.clear();
				try {
					JSONObject obj = new JSONObject(json);
					if (obj.getString("status").equals("true")) {
						JSONArray jsonArray = obj.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							MyCountBean myCountBean = new MyCountBean();
							myCountBean.setId(jsonArray.getJSONObject(i).getString("id"));
							myCountBean.setMoney(jsonArray.getJSONObject(i).getString("money"));
							myCountBean.setReturn_date(jsonArray.getJSONObject(i).getString("return_date"));
							myCountBean.setDay(jsonArray.getJSONObject(i).getString("day"));
							myCountBean.setStatus(jsonArray.getJSONObject(i).getString("status"));
							myCountBean.setAdd_date(jsonArray.getJSONObject(i).getString("add_date"));
							myCountBean.setGive_date(jsonArray.getJSONObject(i).getString("give_date"));
							myCountBean.setOver_return_fee(jsonArray.getJSONObject(i).getString("over_return_fee"));
							myCountBean.setC_status(jsonArray.getJSONObject(i).getString("c_status"));
							myCountBean.setUp_text(jsonArray.getJSONObject(i).getString("up_text"));
							myCountBean.setDown_text(jsonArray.getJSONObject(i).getString("down_text"));
							// right_text is read only for status 1 or 4; every other status gets
							// an empty string, and for those the key is never read.
							if (jsonArray.getJSONObject(i).getString("status").equals("1") ||jsonArray.getJSONObject(i).getString("status").equals("4")) {
								myCountBean.setRight_text(jsonArray.getJSONObject(i).getString("right_text"));
							}else {
								myCountBean.setRight_text("");
							}
							myCountBeans.add(myCountBean);
						}
					} else {
						ToastUtil.showShort(RepaymentActivity.this, obj.getString("msg"));
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
				}
			}

			// A network failure leaves the list as it was last shown.
			@Override
			public void onFailure(String error) {

			}
		});
	}



	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return myCountBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent) {
			// Holder's constructor stores itself as the view's tag, so both a freshly inflated row
			// and a recycled one reach it through getTag.
			if(convertView ==null){
				convertView = getLayoutInflater().inflate(R.layout.list_repayment_item,parent,false);
				new Holder(convertView);
			}
			Holder holder = (Holder) convertView.getTag();
			final MyCountBean bean = myCountBeans.get(position);
			// Keeps the first ten characters of add_date, so a value shorter than ten characters
			// throws StringIndexOutOfBoundsException.
			holder.list_time.setText(bean.getAdd_date().substring(0,10)+"日申请");
			holder.list_money.setText(bean.getMoney());
			holder.list_status.setText(bean.getC_status());
			holder.list_first.setText(bean.getUp_text());
			holder.list_last.setText(bean.getDown_text());
			holder.list_fangkuan_time.setText(bean.getGive_date());
			if(!TextUtils.isEmpty(bean.getRight_text())){
				holder.list_remain.setText(bean.getRight_text());
			}else{
				holder.list_remain.setText("");
			}
			// Status 1 shows the return date in the layout's original color; any other status
			// shows the overdue fee with 元 in orange. Both branches set the text color and
			// backgrounds because a recycled row keeps whatever the previous bean applied.
			if(bean.getStatus().equals("1")){
					holder.list_huankuan_time.setText(bean.getReturn_date());
					holder.list_huankuan_time.setTextColor(holder.huankuan_color);
					holder.list_status.setBackgroundResource(R.drawable.my_count_status2);
					holder.list_submit.setBackgroundResource(R.drawable.guarantee_status_normal);
			}else{
					holder.list_huankuan_time.setText(bean.getOver_return_fee()+"元");
					holder.list_huankuan_time.setTextColor(Color.parseColor("#ff6000"));
					holder.list_status.setBackgroundResource(R.drawable.my_count_status4);
					holder.list_submit.setBackgroundResource(R.drawable.guarantee_status_press);
			}
			// Listeners are replaced on every bind so that a recycled row acts on its current
			// bean, not the one it showed before.
			holder.list_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RepaymentActivity.this, CountDetailActivity.class);
					intent.putExtra("id", bean.getId());
					startActivity(intent);

				}
			});
			holder.btn_delay_time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                      Intent intent = new Intent(RepaymentActivity.this,WantDelayActivity.class);
					  intent.putExtra("borrow_id",bean.getId());
					  intent.putExtra("money",bean.getMoney());
                      startActivity(intent);
				}
			});
			return convertView;
		}
		class Holder{
			TextView list_time;
			TextView list_first;
			TextView list_money;
			TextView list_status;
			TextView list_last;
			TextView list_fangkuan_time;
			TextView list_huankuan_time;
			TextView list_remain;
			ColorStateList huankuan_color;
			Button list_submit;
			Button btn_delay_time;
			public Holder(View view){
				list_time = (TextView)view.findViewById(R.id.list_time);
				list_first = (TextView)view.findViewById(R.id.list_first);
				list_money = (TextView)view.findViewById(R.id.list_money);
				list_status = (TextView)view.findViewById(R.id.list_status);
				list_last = (TextView)view.findViewById(R.id.list_last);
				list_fangkuan_time = (TextView)view.findViewById(R.id.list_fangkuan_time);
				list_huankuan_time = (TextView)view.findViewById(R.id.list_huankuan_time);
				// Captured from the freshly inflated layout before any bind can turn it orange, so
				// status 1 rows can restore the default color.
				huankuan_color = list_huankuan_time.getTextColors();
				list_remain = (TextView)view.findViewById(R.id.list_remain);
					list_submit = (Button)view.findViewById(R.id.list_submit);
				btn_delay_time = (Button) view.findViewById(R.id.btn_delay_time);

				view.setTag(this);
			}
		}
	}
}
