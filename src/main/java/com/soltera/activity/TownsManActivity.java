/*
 * Shows a header built from the response's nickname, address, count and avatar, above a paged
 * pull-to-refresh list of users, all loaded from one endpoint. getData requests page 0, clears the
 * list, then fills the header and the rows. getDataMore increments page and appends rows, stepping
 * page back when the request, the status check or parsing fails. Pull gestures arrive through
 * onRefresh and onLoadMore, which wait one second on the Handler before requesting. The image URL
 * prefix and suffixes stored by getData are shared with the adapter, which binds each row from
 * townsManBeans.
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.bean.TownsManBean;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.TimeUtils;
import com.soltera.widget.CircleImageView;
import com.soltera.widget.pulltorefreshswipelistview.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TownsManActivity extends BaseActivity implements View.OnClickListener,PullToRefreshSwipeMenuListView.IXListViewListener{
	ImageView back;
	
	private TextView townsman_name;
	private TextView townsman_address;
	private TextView townsman_count;
	
	private CircleImageView townsman_head;
	
	private ImageView nothing_image;
	private TextView nothing_text;
	
	private PullToRefreshSwipeMenuListView listView;
	private MyAdapter adapter;
	private Handler mHandler;
	
	private Map<String, String> map;
	private RequestManager requestManager;
	
	/**
	 * Built once, when the activity instance is created, from the host and path that StartupUtil
	 * returns.
	 */
	private String home_land_url = StartupUtil.getHost()+StartupUtil.getHome_land_user();
	
	
	/**
	 * Index of the last page requested: getData resets it to 0 and getDataMore moves it forward
	 * one page at a time.
	 */
	int page = 0;
	
	/**
	 * Backing list for MyAdapter; getCount and getView read it directly, so each change is
	 * followed by notifyDataSetChanged.
	 */
	List<TownsManBean> townsManBeans = new ArrayList<TownsManBean>();
	
	/**
	 * These three start null and are set only by a page-0 response whose status is "true";
	 * getDataMore never updates them.
	 */
	private String qiniu_url;
	private String small_endurl;
	private String user_endurl;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_townsman);
		// requestManager must exist before getData, and initView must run before it too, because
		// the response writes into the views and the adapter.
		requestManager = RequestManager.getInstance(this);
		initTotalBar();
		initView();
		getData();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.townsman_back);
		townsman_head  = (CircleImageView) findViewById(R.id.townsman_head);
		townsman_name = (TextView) findViewById(R.id.townsman_name);
		townsman_address = (TextView) findViewById(R.id.townsman_address);
		townsman_count = (TextView) findViewById(R.id.townsman_count);
		nothing_image = (ImageView) findViewById(R.id.message_private_nothing_image);
		nothing_text = (TextView) findViewById(R.id.message_private_nothing_text);
		
		
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.townsman_listview);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);

		back.setOnClickListener(this);
		mHandler = new Handler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.townsman_back:
			this.finish();
			break;
		}
	}
	/**
	 * Reloads from page 0 and replaces all rows; onRefresh calls it.
	 */
	private void getData() {
		map = new HashMap<String, String>();
		map.clear();
		page = 0;
		map.put("timestamp", requestManager.getTimeStamp(this));
		map.put("token", sp.GetString("token", ""));
		map.put("page", page + "");
		requestManager.request(map, home_land_url, new RequestManager.RequestListener() {
			@Override
			public void onResponse(String result) {
				// The list is emptied before parsing, so a reply whose status is not "true", or a
				// malformed body, leaves the list empty.
				townsManBeans.clear();
				adapter.notifyDataSetChanged();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("true".equals(jsonObject.getString("status"))) {
						
						qiniu_url = jsonObject.getString("qiniu_url");
						small_endurl = jsonObject.getString("small_endurl");
						user_endurl = jsonObject.getString("user_endurl");
						
						
						townsman_name.setText(jsonObject.getString("nickname"));
						townsman_address.setText(jsonObject.getString("address"));
						// The count is wrapped in a fixed label around homeland_count.
						townsman_count.setText("共"+jsonObject.getString("homeland_count")+"个老乡");
						
						
						
						// The avatar URL is prefix + head_pic + user_endurl; with "p/", "a.jpg"
						// and "?s", it becomes "p/a.jpg?s".
						PictureUtils.setWebPicture2ImageView(
								qiniu_url
								+ jsonObject.getString("head_pic") + user_endurl,
									townsman_head);
						
						JSONArray data = jsonObject.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							TownsManBean townsManBean = new TownsManBean();
							townsManBean.setId(data.getJSONObject(i).getString("id"));
							townsManBean.setNickname(data.getJSONObject(i).getString("nickname"));
							townsManBean.setLast_time(data.getJSONObject(i).getString("last_time"));
							townsManBean.setHead_pic(data.getJSONObject(i).getString("head_pic"));
							townsManBean.setSign(data.getJSONObject(i).getString("sign"));
							townsManBean.setSex(data.getJSONObject(i).getString("sex"));
							townsManBean.setAge(data.getJSONObject(i).getString("age"));
							townsManBeans.add(townsManBean);

							// This runs once per row; when data is empty it is skipped, and only
							// the onLoadComplete call made before the request has stopped the
							// indicators.
							onLoadComplete();
							adapter.notifyDataSetChanged();
							listView.setPullLoadEnable(true);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {
				checkLoginStatus(error);
			}
		});
	}
	
	/**
	 * Fetches the next page and appends it to the rows already shown; onLoadMore calls it.
	 */
	private void getDataMore() {
		map = new HashMap<String, String>();
		map.clear();
		// page is raised before the request so that it sends the next index: after page 0 has
		// loaded, this request sends "1".
		page++;
		map.put("timestamp", requestManager.getTimeStamp(this));
		map.put("token", sp.GetString("token", ""));
		map.put("page", page + "");
		requestManager.request(map, home_land_url, new RequestManager.RequestListener() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("true".equals(jsonObject.getString("status"))) {
						JSONArray data = jsonObject.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							TownsManBean townsManBean = new TownsManBean();
							townsManBean.setId(data.getJSONObject(i).getString("id"));
							townsManBean.setNickname(data.getJSONObject(i).getString("nickname"));
							townsManBean.setLast_time(data.getJSONObject(i).getString("last_time"));
							townsManBean.setHead_pic(data.getJSONObject(i).getString("head_pic"));
							townsManBean.setSign(data.getJSONObject(i).getString("sign"));
							townsManBean.setSex(data.getJSONObject(i).getString("sex"));
							townsManBean.setAge(data.getJSONObject(i).getString("age"));
							townsManBeans.add(townsManBean);

							onLoadComplete();
							adapter.notifyDataSetChanged();
							listView.setPullLoadEnable(true);
						}

					} else {
						// Stepping back means the next load-more asks for the same page again
						// instead of skipping it.
						page--;
					}

				} catch (JSONException e) {
					// A parse error rolls back the page in the same way, although rows parsed
					// before the error stay in the list.
					page--;
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {
				page--;
				checkLoginStatus(error);
			}
		});
	}
	
	/**
	 * Both indicators are stopped whichever gesture is active.
	 */
	private void onLoadComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	@Override
	public void onRefresh() {
		// After one second the indicators are stopped first, then page 0 is requested.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoadComplete();
				getData();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Same delay and order as onRefresh, but it requests the next page.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoadComplete();
				getDataMore();
			}
		}, 1000);
	}
	
	
	//ListView的Item布局的组件类
	class Holder {

		public TextView nickname;
		public TextView age;
		public TextView last_time;
		public ImageView sex;
		RelativeLayout sex_bg;

		public CircleImageView head_pic;

		/**
		 * The holder stores itself as the row view's tag, which is why getView can discard the new
		 * instance and read it back with getTag.
		 */
		public Holder(View view) {
			nickname = (TextView) view.findViewById(R.id.list_name);
			age = (TextView) view.findViewById(R.id.list_age);
			last_time = (TextView) view.findViewById(R.id.list_time);
			sex = (ImageView) view.findViewById(R.id.list_sex);
			head_pic = (CircleImageView) view.findViewById(R.id.list_touxiang);
			sex_bg = (RelativeLayout) view.findViewById(R.id.sex_bg);
			
			view.setTag(this);
		}
	}
	
	
//Listview的适配器
class MyAdapter extends BaseAdapter{

	@Override
	public int getCount() {
		return townsManBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return townsManBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row view already carries its Holder, so only a new view is inflated and given
		// one.
		if (convertView == null) {
			convertView = View.inflate(TownsManActivity.this,
					R.layout.list_towns_man, null);
			new Holder(convertView);
		}
		Holder holder = (Holder) convertView.getTag();
		final TownsManBean townsManBean = townsManBeans.get(position);
		// 为一些信息赋值
		holder.nickname.setText(townsManBean.getNickname());
		holder.age.setText(townsManBean.getAge()+"岁");
		// The sex value "1" picks the boy drawables; any other value, including an empty one,
		// picks the girl drawables.
		if (townsManBean.getSex().equals("1")) {
			holder.sex.setImageResource(R.drawable.icon_boy);
			holder.sex_bg.setBackgroundResource(R.drawable.listview_sex_boy);
		} else {
			holder.sex.setImageResource(R.drawable.icon_girl);
			holder.sex_bg.setBackgroundResource(R.drawable.listview_sex_gril);
		}
		holder.last_time.setText(TimeUtils.getCorrectTime(townsManBean.getLast_time())+"活跃");
		
		// The row avatar uses small_endurl rather than user_endurl, but the same prefix as the
		// header.
		PictureUtils.setWebPicture2ImageView(
				qiniu_url+ townsManBean.getHead_pic()+small_endurl, 
				holder.head_pic);
		
		// The listener is set again on each bind so that a recycled view opens the user of its
		// current row, not the user it first showed.
		holder.head_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens HisFormationActivity for this row, passing the row's id as the "user_id"
				// extra.
				Intent intent = new Intent(TownsManActivity.this, HisFormationActivity.class);
				intent.putExtra("user_id", townsManBean.getId());
				startActivity(intent);
			}
		});

		return convertView;
	}
	
}
}
