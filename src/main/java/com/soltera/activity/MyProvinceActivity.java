/*
 * Lets the user pick a province from a list fetched from the server and returns the choice to the
 * calling screen. onCreate builds the progress dialog, wires the views and then calls getData.
 * getData posts a timestamp and the stored token, parses the reply into provinceBeans and attaches
 * a fresh adapter. The adapter and the item click handler both read provinceBeans by position, so
 * the list must not change between display and tap. A tap returns pr_province and pr_id as
 * RESULT_OK extras and closes the screen.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.bean.ProvinceBean;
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
 * 省份选择列表，选中后把省份名和 id 作为结果返回
 */
public class MyProvinceActivity extends BaseActivity implements View.OnClickListener {
	ListView listView;
	private Dialog progressDialog;

	RequestManager requestManager;

	/**
	 * Backing list shared by the adapter and the click handler; rows and tap positions line up
	 * only because both read this same list.
	 */
	private List<ProvinceBean> provinceBeans = new ArrayList<ProvinceBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_province);
		requestManager = RequestManager.getInstance(this);

		progressDialog = new MyDialog(MyProvinceActivity.this, R.style.progress);

		initTotalBar();
		initView();
		getData();

	}

	private void initView() {
		ImageView shiming_back = (ImageView) this.findViewById(R.id.shiming_back);
		shiming_back.setOnClickListener(this);

		listView = (ListView) this.findViewById(R.id.search_listview);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The caller reads the choice from the "pr_province" and "pr_id" extras. The back
				// arrow instead finishes without setting a result, which Android reports as
				// RESULT_CANCELED.
				Intent in = new Intent();
				in.putExtra("pr_province", provinceBeans.get(position).getPr_province());
				in.putExtra("pr_id", provinceBeans.get(position).getPr_id());
				setResult(RESULT_OK, in);
				finish();
			}
		});
	}

	public void getData() {
		// Clearing first means a repeated call rebuilds the list from scratch instead of adding a
		// second copy of the provinces.
		provinceBeans.clear();
		Map<String, String> map = new HashMap<String, String>();
		map.put("timestamp", requestManager.getTimeStamp(this));
		// The token comes from the inherited sp preferences, and an empty string is sent when none
		// is stored.
		map.put("token", sp.GetString("token", ""));
		progressDialog.show();
		requestManager.request(map, StartupUtil.getHost() + StartupUtil.getPlace(), new RequestManager.RequestListener() {

			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					// Only a status of exactly "true" fills the list. Any other status, a missing
					// key or a malformed body still closes the progress dialog.
					if ("true".equals(status)) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							ProvinceBean provinceBean = new ProvinceBean();
							provinceBean.setPr_province(jsonArray.getJSONObject(i).getString("pr_province"));
							provinceBean.setPr_id(jsonArray.getJSONObject(i).getString("pr_id"));
							provinceBeans.add(provinceBean);
						}
						progressDialog.dismiss();
						// A new adapter is attached on each successful load, so the rows always
						// reflect the list just parsed.
						XueYuanAdapter adapter = new XueYuanAdapter();
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						progressDialog.dismiss();
					}
				} catch (JSONException e) {
					progressDialog.dismiss();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {
				progressDialog.dismiss();
				Toast.makeText(MyProvinceActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		});

	}

	class XueYuanAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return provinceBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return provinceBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so a row is identified only by its position, as in the click
			// handler.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			XUeYuanViewHolder xy;
			// Only a new view is inflated and gets its TextView cached in a holder tag. A recycled
			// view reuses that holder and skips another findViewById.
			if (convertView == null) {
				xy = new XUeYuanViewHolder();
				convertView = View.inflate(MyProvinceActivity.this, R.layout.list_province, null);
				xy.xueyuan = (TextView) convertView.findViewById(R.id.xueyuanId);
				convertView.setTag(xy);
			} else {
				xy = (XUeYuanViewHolder) convertView.getTag();
			}
			xy.xueyuan.setText(provinceBeans.get(position).getPr_province());

			return convertView;
		}
	}

	class XUeYuanViewHolder {
		TextView xueyuan;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shiming_back:
			finish();
			break;

		default:
			break;
		}
	}
}
