/*
 * Shows the user's favourites in two tabs, favourite goods and favourite TaShuo posts, each in its
 * own pull-to-refresh list fed by paged server requests. Whether view1 is visible decides which
 * tab is active, and every click, refresh, load and select-all handler checks it. Each list has a
 * parallel list of Boolean check flags, rebuilt after each data change, which the adapters read
 * when binding rows. Edit mode shows row checkboxes and a bottom bar. Submitting gathers the
 * like_ids of checked rows, asks the server to delete them, and on success removes those rows
 * locally.
 */
package com.soltera.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.bean.CartBean;
import com.soltera.bean.TaShuoBean;
import com.soltera.utils.LogUtils;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.TimeUtils;
import com.soltera.widget.RoundedImageView;
import com.soltera.widget.pulltorefreshswipelistview.PullToRefreshSwipeMenuListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏界面
 */
public class CollectActivity extends BaseActivity implements View.OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener {
	//返回键
	private ImageView back;
	//空白页面
	private ImageView empty_collect;
	//编辑状态标志，true 时不显示勾选框
	private boolean is_edited = true;
	//编辑文字
	private TextView collect_edit;
	//全选按钮
	private CheckBox cb_collect;
	//清空底部布局
	private RelativeLayout rl_bottom;
	/**
	 * view1 and view2 are the tab indicators; view1 visible means the goods tab is active, and the
	 * rest of the class reads that visibility instead of keeping a separate tab field.
	 */
	private TextView bangshop, tashuo, collect_submit;
	private View view1, view2;
	//显示收藏商品的布局
	private PullToRefreshSwipeMenuListView listView;
	//显示收藏她说的布局
	private PullToRefreshSwipeMenuListView listView1;
	private MyAdapter adapter;
	private TaShuoAdapter taShuoAdapter;
	/**
	 * Row i of cartBeans pairs with flags index i, so initGood must run after every change to
	 * cartBeans, or the adapter's flags.get(position) would read past the end.
	 */
	private List<CartBean> cartBeans = new ArrayList<CartBean>();
	/**
	 * Holds the same bean objects that getId picked from cartBeans, so removeAll can drop them
	 * once the server confirms the delete.
	 */
	private List<CartBean> d_cartBeans = new ArrayList<CartBean>();
	List<TaShuoBean> herBeans = new ArrayList<TaShuoBean>();
	List<TaShuoBean> d_herbeans = new ArrayList<TaShuoBean>();
	/**
	 * Zero-based page indexes for the goods list and the TaShuo list; reset to 0 on refresh,
	 * raised before a load-more request and lowered again if it fails.
	 */
	private int page, page1;
	/**
	 * Runs the delayed refresh and load-more callbacks; onDestroy clears it.
	 */
	private Handler mHandler;
	private List<String> id_list = new ArrayList<String>();
	private List<String> like_id_list = new ArrayList<String>();
	private List<Integer> position_list = new ArrayList<Integer>();
	private List<Boolean> flags = new ArrayList<Boolean>();
	private List<Boolean> flags1 = new ArrayList<Boolean>();
	String qiniu_url = "http://images.example/";

	/**
	 * initView must run before initClick because the listeners attach to the views it finds; the
	 * handler exists before any pull gesture can post to it, and both lists load at start.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		initTotalBar();
		initView();
		initClick();
		mHandler = new Handler();
		getCollectGoodList();
		getCollectTaShuoList();
	}
	
	//初始化控件
	private void initView() {
		back = (ImageView) findViewById(R.id.collect_back);
		cb_collect = (CheckBox) findViewById(R.id.cb_collect);
		collect_edit = (TextView) findViewById(R.id.collect_edit);
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		bangshop = (TextView) findViewById(R.id.bangshop);
		tashuo = (TextView) findViewById(R.id.tashuo);
		collect_submit = (TextView) findViewById(R.id.collect_submit);
		empty_collect = (ImageView) findViewById(R.id.empty_collect);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listview);
		listView1 = (PullToRefreshSwipeMenuListView) findViewById(R.id.listview1);

		// The goods tab starts active.
		view1.setVisibility(View.VISIBLE);
		view2.setVisibility(View.INVISIBLE);
		if (adapter == null) {
			adapter = new MyAdapter();
		}
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a first page arrives; each response handler turns it on.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		// The adapter keeps a reference to herBeans itself, so the in-place clear and add calls
		// below become visible through notifyDataSetChanged.
		taShuoAdapter = new TaShuoAdapter(this, herBeans);
		listView1.setAdapter(taShuoAdapter);
		taShuoAdapter.notifyDataSetChanged();
		listView1.setPullRefreshEnable(true);
		listView1.setPullLoadEnable(false);
		listView1.setXListViewListener(this);
	}

	/**
	 * Rebuilds flags to one entry per goods row, all set to is_checked, which drops any earlier
	 * selection; with 3 rows and true it becomes [true, true, true].
	 */
	private void initGood(boolean is_checked) {
		flags.clear();
		for (int i = 0; i < cartBeans.size(); i++) {
			flags.add(is_checked);
		}
	}

	/**
	 * Same as initGood, for flags1 and herBeans.
	 */
	private void initTaShuo(boolean is_checked) {
		flags1.clear();
		for (int i = 0; i < herBeans.size(); i++) {
			flags1.add(is_checked);
		}
	}

	//初始化点击事件
	private void initClick(){
		back.setOnClickListener(this);
		collect_edit.setOnClickListener(this);
		collect_submit.setOnClickListener(this);
		bangshop.setOnClickListener(this);
		tashuo.setOnClickListener(this);
		// Select-all only affects the active tab's flags, then recolours the submit button: the
		// highlight colour when checked, the idle colour when not.
		cb_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cb_collect.isChecked()){
					if(view1.getVisibility()==View.VISIBLE){
						initGood(true);
						adapter.notifyDataSetChanged();
					}else{
						initTaShuo(true);
						taShuoAdapter.notifyDataSetChanged();
					}
					collect_submit.setBackgroundColor(Color.parseColor("#FFDD00"));
				}else{
					if(view1.getVisibility()==View.VISIBLE){
						initGood(false);
						adapter.notifyDataSetChanged();
					}else{
						initTaShuo(false);
						taShuoAdapter.notifyDataSetChanged();
					}
					collect_submit.setBackgroundColor(Color.parseColor("#d9d9d9"));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.collect_back){
			finish();
		}else if(v.getId()==R.id.collect_edit){
			// is_edited true means not editing (checkboxes hidden). Leaving edit mode also clears
			// select-all and the pending goods ids.
			is_edited = !is_edited;
			if(is_edited){
				rl_bottom.setVisibility(View.GONE);
				collect_edit.setText("编辑");
				adapter.notifyDataSetChanged();
				taShuoAdapter.notifyDataSetChanged();
				cb_collect.setChecked(false);
				id_list.clear();
			}else{
				rl_bottom.setVisibility(View.VISIBLE);
				collect_edit.setText("取消编辑");
				adapter.notifyDataSetChanged();
				taShuoAdapter.notifyDataSetChanged();
			}
		}else if(v.getId()==R.id.collect_submit){
			// Submit collects the checked like_ids for the active tab and only sends a delete
			// request if at least one is checked.
			if(view1.getVisibility()==View.VISIBLE){
				getId();
				if(id_list.size()>0){
					deleteGood();
				}
			}else{
				getLikeId();
				if(like_id_list.size()>0){
					deleteTaShuo();
				}
			}
		}else if(v.getId()==R.id.bangshop){
			// Switching to goods clears every TaShuo check mark, so a selection never carries over
			// into the hidden tab; the empty image follows the list now shown.
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			listView1.setVisibility(View.INVISIBLE);
			if(cartBeans.size()>0){
				empty_collect.setVisibility(View.INVISIBLE);
			}else{
				empty_collect.setVisibility(View.VISIBLE);
			}
			initTaShuo(false);
			taShuoAdapter.notifyDataSetChanged();
		}else if(v.getId()==R.id.tashuo){
			view1.setVisibility(View.INVISIBLE);
			view2.setVisibility(View.VISIBLE);
			listView1.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			if(herBeans.size()>0){
				empty_collect.setVisibility(View.INVISIBLE);
			}else{
				empty_collect.setVisibility(View.VISIBLE);
			}
			initGood(false);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending delayed refresh or load-more runnables so none of them runs after the
		// activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		id_list.clear();
	}

	/**
	 * Stops the spinners of the list on the tab active at call time, which may differ from the
	 * list whose request just finished.
	 */
	public void onLoadComplete() {
		if (view1.getVisibility() == View.VISIBLE) {
			listView.stopRefresh();
			listView.stopLoadMore();
		}else{
			listView1.stopRefresh();
			listView1.stopLoadMore();
		}
	}

	/**
	 * Both lists share this listener; after 1000 ms the active tab reloads from page 0.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (view1.getVisibility() == View.VISIBLE) {
					getCollectGoodList();
				}else{
					getCollectTaShuoList();
				}
			}
		}, 1000);
	}

	/**
	 * After 2000 ms, stops the spinners first, then fetches the next page only when the last
	 * visible row is the adapter's last row.
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoadComplete();
				if(view1.getVisibility()==View.VISIBLE){
					if (listView.getLastVisiblePosition() == (listView.getAdapter().getCount() - 1)) {
						getCollectGoodListMore();
					}
				}else{
					if (listView1.getLastVisiblePosition() == (listView1.getAdapter().getCount() - 1)) {
						getCollectTaShuoListMore();
					}
				}
			}
		}, 2000);
	}

	/**
	 * 当商品被选中时改变全选状态
	 */
	private void checkAll() {
		boolean is_allChecked = true;
		if (view1.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < flags.size(); i++) {
				if (flags.get(i)) {
					collect_submit.setBackgroundColor(Color.parseColor("#FFDD00"));
				}
				if (!(flags.get(i))) {
					is_allChecked = false;
					break;
				}
			}
			if (is_allChecked) {
				cb_collect.setChecked(true);
				collect_submit.setBackgroundColor(Color.parseColor("#FFDD00"));
			} else {
				cb_collect.setChecked(false);
				collect_submit.setBackgroundColor(Color.parseColor("#d9d9d9"));
				for (int i = 0; i < flags.size(); i++) {
					if (flags.get(i)) {
						collect_submit.setBackgroundColor(Color.parseColor("#FFDD00"));
					}
				}
			}
		} else {
			for (int i = 0; i < flags1.size(); i++) {
				if (flags1.get(i)) {
					collect_submit.setBackgroundColor(Color.parseColor("#FFDD00"));
				}
				if (!(flags1.get(i))) {
					is_allChecked = false;
					break;
				}
			}
			if (is_allChecked) {
				cb_collect.setChecked(true);
				collect_submit.setBackgroundColor(Color.parseColor("#FFDD00"));
			} else {
				cb_collect.setChecked(false);
				collect_submit.setBackgroundColor(Color.parseColor("#d9d9d9"));
				for (int i = 0; i < flags1.size(); i++) {
					if (flags1.get(i)) {
						collect_submit.setBackgroundColor(Color.parseColor("#FFDD00"));
					}
				}
			}
		}
	}

	//获取我的收藏商品列表
	private void getCollectGoodList() {
		// map is shared by every request here, so each one clears it and rebuilds its own
		// parameters.
		map.clear();
		page = 0;
		map.put("timestamp", requestManager.getTimeStamp(this));
		map.put("token", sp.GetString("token", ""));
		map.put("page", page + "");
		requestManager.request(map, StartupUtil.getHost() +StartupUtil.getMyFavorite(), new RequestManager.RequestListener() {
			@Override
			public void onResponse(String s) {
				// Cleared before parsing, so a false status or bad JSON leaves the goods list
				// empty.
				cartBeans.clear();
				try {
					JSONObject jsonObject = new JSONObject(s);
					if (jsonObject.getString("status").equals("true")) {
						JSONArray data = jsonObject.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							CartBean cartBean = new CartBean();
							cartBean.setGoods_id(data.getJSONObject(i).getString("goods_id"));
							cartBean.setIpriced(data.getJSONObject(i).getString("price"));
							cartBean.setGoods_describe(data.getJSONObject(i).getString("goods_describe"));
							cartBean.setLike_id(data.getJSONObject(i).getString("like_id"));
							cartBean.setPic(data.getJSONObject(i).getString("pic"));
							cartBeans.add(cartBean);
						}
					}
					// Runs whatever the status was, keeping flags the same length as cartBeans and
					// unchecking every row.
					initGood(false);
					// Only touches the empty image while the goods tab is shown, since both tabs
					// share it.
					if (view1.getVisibility() == View.VISIBLE) {
						if (cartBeans.size() > 0) {
							empty_collect.setVisibility(View.INVISIBLE);
						} else {
							empty_collect.setVisibility(View.VISIBLE);
						}
					}
					onLoadComplete();
					adapter.notifyDataSetChanged();
					// Load-more is turned on once the first page has answered.
					listView.setPullLoadEnable(true);
				} catch (JSONException e) {
					e.printStackTrace();
					onLoadComplete();
				}
			}

			@Override
			public void onFailure(String s) {
				onLoadComplete();
			}
		});
	}
	//加载更多收藏商品
	private void getCollectGoodListMore() {
		map.clear();
		// The page rises before sending; the failure and parse-error paths lower it again so the
		// next load-more asks for the same page.
		page += 1;
		map.put("timestamp", requestManager.getTimeStamp(this));
		map.put("token", sp.GetString("token", ""));
		map.put("page", page + "");
		requestManager.request(map, StartupUtil.getHost() + StartupUtil.getMyFavorite(), new RequestManager.RequestListener() {
			@Override
			public void onResponse(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					if(jsonObject.getString("status").equals("true")){
						JSONArray data = jsonObject.getJSONArray("data");
						for(int i=0;i<data.length();i++){
							CartBean cartBean= new CartBean();
							cartBean.setGoods_id(data.getJSONObject(i).getString("goods_id"));
							cartBean.setIpriced(data.getJSONObject(i).getString("price"));
							cartBean.setGoods_describe(data.getJSONObject(i).getString("goods_describe"));
							cartBean.setLike_id(data.getJSONObject(i).getString("like_id"));
							cartBean.setPic(data.getJSONObject(i).getString("pic"));
							cartBeans.add(cartBean);
						}
						// Adding rows resets every check mark, including those on earlier pages.
						initGood(false);
					}
					// If nothing at all is loaded, the list is hidden and edit mode is left so the
					// empty state shows no checkboxes or bottom bar.
					if(cartBeans.size()>0){
						empty_collect.setVisibility(View.INVISIBLE);
					}else{
						listView.setVisibility(View.INVISIBLE);
						empty_collect.setVisibility(View.VISIBLE);
						is_edited = true;
						rl_bottom.setVisibility(View.GONE);
						collect_edit.setText("编辑");
						adapter.notifyDataSetChanged();
						cb_collect.setChecked(false);
					}
					onLoadComplete();
					adapter.notifyDataSetChanged();
					listView.setPullLoadEnable(true);
				} catch (JSONException e) {
					e.printStackTrace();
					page -= 1;
				}
			}

			@Override
			public void onFailure(String s) {
				page -= 1;
			}
		});
	}

	//获取我的收藏她说列表
	private void getCollectTaShuoList() {
		map.clear();
		// Same flow as getCollectGoodList, but for TaShuo posts with page1, herBeans and flags1.
		page1 = 0;
		map.put("timestamp", requestManager.getTimeStamp(this));
		map.put("token", sp.GetString("token", ""));
		map.put("page", page1 + "");
		requestManager.request(map, StartupUtil.getHost() + StartupUtil.getLike_her_say_list(), new RequestManager.RequestListener() {
			@Override
			public void onResponse(String s) {
				herBeans.clear();
				try {
					JSONObject jsonObject = new JSONObject(s);
					if (jsonObject.getString("status").equals("true")) {
						JSONArray data = jsonObject.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							TaShuoBean goodBean = new TaShuoBean();
							goodBean.setLike_id(data.getJSONObject(i).getString("like_id"));
							goodBean.setHead(data.getJSONObject(i).getString("head"));
							goodBean.setPic(data.getJSONObject(i).getString("pic"));
							goodBean.setContent(data.getJSONObject(i).getString("content"));
							goodBean.setTime(data.getJSONObject(i).getString("add_date"));
							goodBean.setComment(data.getJSONObject(i).getString("comment_times"));
							goodBean.setCollect(data.getJSONObject(i).getString("like_times"));
							herBeans.add(goodBean);
						}
					}
					initTaShuo(false);
					// This path checks view2 rather than view1 to see whether the TaShuo tab is
					// showing.
					if (view2.getVisibility() == View.VISIBLE) {
						if (herBeans.size() > 0) {
							empty_collect.setVisibility(View.INVISIBLE);
						} else {
							empty_collect.setVisibility(View.VISIBLE);
						}
					}
					onLoadComplete();
					taShuoAdapter.notifyDataSetChanged();
					listView1.setPullLoadEnable(true);
				} catch (JSONException e) {
					e.printStackTrace();
					onLoadComplete();
				}
			}

			@Override
			public void onFailure(String s) {
				onLoadComplete();
			}
		});
	}
//加载更多收藏她说
	private void getCollectTaShuoListMore() {
		map.clear();
		// Mirrors getCollectGoodListMore for page1, except it has no empty-list branch.
		page1 += 1;
		map.put("timestamp", requestManager.getTimeStamp(this));
		map.put("token", sp.GetString("token", ""));
		map.put("page", page1 + "");
		requestManager.request(map, StartupUtil.getHost() + StartupUtil.getLike_her_say_list(), new RequestManager.RequestListener() {
			@Override
			public void onResponse(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					if (jsonObject.getString("status").equals("true")) {
						JSONArray data = jsonObject.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							TaShuoBean goodBean = new TaShuoBean();
							goodBean.setLike_id(data.getJSONObject(i).getString("like_id"));
							goodBean.setHead(data.getJSONObject(i).getString("head"));
							goodBean.setPic(data.getJSONObject(i).getString("pic"));
							goodBean.setContent(data.getJSONObject(i).getString("content"));
							goodBean.setTime(data.getJSONObject(i).getString("add_date"));
							goodBean.setComment(data.getJSONObject(i).getString("comment_times"));
							goodBean.setCollect(data.getJSONObject(i).getString("like_times"));
							herBeans.add(goodBean);
						}
						initTaShuo(false);
					}
					onLoadComplete();
					taShuoAdapter.notifyDataSetChanged();
					listView1.setPullLoadEnable(true);
				} catch (JSONException e) {
					e.printStackTrace();
					page1 -= 1;
				}
			}

			@Override
			public void onFailure(String s) {
				page1 -= 1;
			}
		});
	}

	/**
	 * Walks flags and takes each checked row's like_id, not its goods_id, along with the bean
	 * itself; this depends on flags being aligned with cartBeans.
	 */
	public void getId(){
		id_list.clear();
		d_cartBeans.clear();
		for (int i=0;i<flags.size();i++){
			if (flags.get(i)){
				CartBean bean = cartBeans.get(i);
				id_list.add(bean.getLike_id());
				d_cartBeans.add(bean);
			}
		}
	}

	/**
	 * Same as getId for flags1 and herBeans, filling like_id_list and d_herbeans.
	 */
	public void getLikeId(){
		like_id_list.clear();
		d_herbeans.clear();
		for (int i=0;i<flags1.size();i++){
			if (flags1.get(i)){
				TaShuoBean bean = herBeans.get(i);
				like_id_list.add(bean.getLike_id());
				d_herbeans.add(bean);
			}
		}
	}

	/**
	 * Joins ids with commas, ["5", "9"] giving "5,9"; submit only calls this on non-empty lists,
	 * so there is always a trailing comma to cut.
	 */
	private String getIdList(List<String> list) {
		StringBuffer bf = new StringBuffer();
		// 遍历list中的元素,加入到stringbuffer中
		for (int i = 0; i < list.size(); i++) {
			// 后面加入","标志
			bf.append(list.get(i) + ",");
		}

		// 如果 bf长度大于0,就需要删除最后一个","
		int len = bf.length();
		if (len > 0) {
			// 把最后一位字符删除掉
			bf.deleteCharAt(len - 1);
		}
		LogUtils.showLog("bf.toString() ", bf.toString());
		return bf.toString();
	}

	/**
	 * Sends the joined like_ids; only a true status changes the local list, and a failure leaves
	 * everything as it was.
	 */
	private void deleteGood() {
		map.clear();
		map.put("timestamp", requestManager.getTimeStamp(this));
		map.put("token", sp.GetString("token", ""));
		map.put("like_id", getIdList(id_list));
		requestManager.request(map, StartupUtil.getHost() + StartupUtil.getDeleteMyFavorite(), new RequestManager.RequestListener() {
			@Override
			public void onResponse(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					if (jsonObject.getString("status").equals("true")) {
						collect_submit.setBackgroundColor(Color.parseColor("#d9d9d9"));
						// After removal, initGood rebuilds flags to the new size and unchecks the
						// remaining rows.
						cartBeans.removeAll(d_cartBeans);
						initGood(false);
						adapter.notifyDataSetChanged();
						if (cartBeans.size() > 0) {
							empty_collect.setVisibility(View.INVISIBLE);
						} else {
							empty_collect.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String s) {
			}
		});
	}
	/**
	 * Same as deleteGood for TaShuo posts, using like_id_list and d_herbeans.
	 */
	private void deleteTaShuo() {
		map.clear();
		map.put("timestamp", requestManager.getTimeStamp(this));
		map.put("token", sp.GetString("token", ""));
		map.put("like_id", getIdList(like_id_list));
		requestManager.request(map, StartupUtil.getHost() + StartupUtil.getDelete_like_her_say(), new RequestManager.RequestListener() {
			@Override
			public void onResponse(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					if (jsonObject.getString("status").equals("true")) {
						collect_submit.setBackgroundColor(Color.parseColor("#d9d9d9"));
						herBeans.removeAll(d_herbeans);
						initTaShuo(false);
						taShuoAdapter.notifyDataSetChanged();
						if (herBeans.size() > 0) {
							empty_collect.setVisibility(View.INVISIBLE);
						} else {
							empty_collect.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String s) {
			}
		});
	}

	//收藏商品的适配器
	class MyAdapter extends BaseAdapter{
		/**
		 * Created from the activity's inflater when the adapter is built.
		 */
		LayoutInflater inflater = getLayoutInflater();
		@Override
		public int getCount() {
			return cartBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return cartBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// The Holder constructor stores itself as the view's tag, so the getTag below works
			// for new and recycled views alike.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.list_collect,parent,false);
				holder = new Holder(convertView);
			}
			holder = (Holder) convertView.getTag();
			CartBean cartBean = cartBeans.get(position);
			holder.good_descrip.setText(cartBean.getGoods_describe());
			holder.money1.setText("￥"+cartBean.getIpriced());
			// The image address is the fixed prefix followed by the bean's pic value.
			PictureUtils.setWebPicture2ImageView(qiniu_url+cartBean.getPic(), holder.good_pic);
			if (is_edited){
				holder.cb_cart.setVisibility(View.GONE);
			}else{
				holder.cb_cart.setVisibility(View.VISIBLE);
			}
			// Binds the check state from flags; a recycled view gets its state from this row, not
			// from the row it showed before.
			holder.cb_cart.setChecked(flags.get(position));
			// A new listener is set on every bind, so the captured position always matches the row
			// the recycled view now shows.
			holder.cb_cart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles this row's flag, then re-evaluates select-all and the button colour
					// for the active tab.
					flags.set(position, !flags.get(position));
					checkAll();
				}
			});
			return convertView;
		}
	}
	/**
	 * Row view lookups for the goods list; creating one attaches it to the view as its tag.
	 */
	class Holder{
		public CheckBox cb_cart;
		public TextView good_descrip,money1;
		public ImageView good_pic;

		public Holder(View view){
			cb_cart = (CheckBox) view.findViewById(R.id.cb_cart);
			good_descrip = (TextView) view.findViewById(R.id.good_descrip);
			money1 = (TextView) view.findViewById(R.id.money1);
			good_pic = (ImageView) view.findViewById(R.id.good_pic);
			view.setTag(this);
		}
	}


// 她说收藏适配器
	class TaShuoAdapter extends BaseAdapter{
		/**
		 * mList is the activity's herBeans list, so changes made there show after
		 * notifyDataSetChanged.
		 */
		private Context mContext;
		private List<TaShuoBean> mList;
		/**
		 * Reused across rows; only holds the age of the row being bound.
		 */
		private long minutes;
		String qiniu_url = "http://images.example/";
		/**
		 * Suffix placed after the pic value when building each post image address.
		 */
		String end_url = "?imageView2/1/w/220/h/220/interlace/1";
		public TaShuoAdapter(Context mContext, List<TaShuoBean> mList) {
			this.mContext = mContext;
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			if (convertView==null){
				holderView = new HolderView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_tashuo,parent,false);
				holderView.tashuo_tv = (TextView) convertView.findViewById(R.id.tashuo_tv);
				holderView.tashuo_content = (TextView) convertView.findViewById(R.id.tashuo_content);
				holderView.time = (TextView) convertView.findViewById(R.id.time);
				holderView.collect_count = (TextView) convertView.findViewById(R.id.collect_count);
				holderView.comment_count = (TextView) convertView.findViewById(R.id.comment_count);
				holderView.tashuo_pic = (RoundedImageView) convertView.findViewById(R.id.tashuo_pic);
				holderView.cb_cart = (CheckBox) convertView.findViewById(R.id.cb_cart);
				convertView.setTag(holderView);
			}else{
				holderView = (HolderView) convertView.getTag();
			}
			TaShuoBean bean = mList.get(position);
			holderView.tashuo_tv.setText(bean.getHead());
			try {
				// dateToStamp turns add_date into a millisecond stamp; the age in minutes is the
				// difference from now divided by 60000, so 90,000 ms ago gives 1. On
				// ParseException the time text is not set for this bind.
				long hTime = Long.parseLong(TimeUtils.dateToStamp(bean.getTime()));
				minutes = (System.currentTimeMillis()-hTime)/(1000*60);
				holderView.time.setText(TimeUtils.getCorrectTime(String.valueOf(minutes)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// An empty like_times is shown as a count of 0.
			if (TextUtils.isEmpty(bean.getCollect())){
				holderView.collect_count.setText("收藏0");
			}else{
				holderView.collect_count.setText("收藏"+bean.getCollect());
			}
			holderView.comment_count.setText("评论"+bean.getComment());
			holderView.tashuo_content.setText(bean.getContent());
			holderView.tashuo_pic.setCornerRadius(8.0f);
			PictureUtils.setWebPicture2ImageView(qiniu_url + bean.getPic() + end_url, holderView.tashuo_pic);

			if (is_edited){
				holderView.cb_cart.setVisibility(View.GONE);
			}else{
				holderView.cb_cart.setVisibility(View.VISIBLE);
			}
			// Uses flags1 the same way the goods adapter uses flags, so flags1 must match herBeans
			// in length.
			holderView.cb_cart.setChecked(flags1.get(position));
			holderView.cb_cart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					flags1.set(position, !flags1.get(position));
					checkAll();
				}
			});
			return convertView;
		}

		/**
		 * Row view lookups for the TaShuo list, filled once when a row view is first inflated.
		 */
		class HolderView{
			TextView tashuo_tv,time,tashuo_content,collect_count,comment_count;
			CheckBox cb_cart;
			RoundedImageView tashuo_pic;
		}
	}
}
