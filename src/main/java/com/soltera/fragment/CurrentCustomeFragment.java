/*
 * Shows a paged list of players of the game whose id is read from the host PlayTogtherActivity.
 * Each row shows nickname, sign, age, a sex icon and the play time converted from minutes into
 * days, hours and minutes. Tapping an avatar opens HisFormationActivity for that player. Each
 * reply is parsed into seven parallel lists that getView reads at the same position. Paging state
 * is held in pageIndex and driven by lazyLoad, onRefresh, onLoadMore and the failure rollback.
 */
package com.soltera.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.activity.HisFormationActivity;
import com.soltera.activity.PlayTogtherActivity;
import com.soltera.utils.LogUtils;
import com.soltera.utils.MyDialog;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;
import com.soltera.widget.CircleImageView;
import com.soltera.widget.pulltorefreshswipelistview.PullToRefreshSwipeMenuListView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the pull-to-refresh listener, so the list view registered in initAdapter calls
 * onRefresh and onLoadMore below.
 */
public class CurrentCustomeFragment extends LazyLoadFragment implements PullToRefreshSwipeMenuListView.IXListViewListener{
	private StartupUtil su;
	private SharedPreferencesUtils sp;
	private PullToRefreshSwipeMenuListView listView;
	private ImageView blank;
	private Dialog progressDialog;
	private boolean isPrepared = false;
	private MyAdapter adapter;
	/**
	 * Reused by every getMissionData call and cleared at its start, so it only holds the latest
	 * request's parameters.
	 */
	Map<String, String> getMissionMap = new HashMap<>();
	String pai_hang_bang_Url=StartupUtil.getHost()+StartupUtil.getPaiHangBangUrl();
	String playId;
	LayoutInflater inflater;
	/**
	 * Parallel lists indexed by row. Each parsed row appends one value to each list in the same
	 * loop pass, and all seven are cleared together for page 0. getCount uses id_list for the row
	 * count.
	 */
	List<String> id_list=new ArrayList<>();
	List<String> nickname_list=new ArrayList<>();
	List<String> head_pic_list=new ArrayList<>();
	List<String> sex_list=new ArrayList<>();
	List<String> age_list=new ArrayList<>();
	List<String> sign_list=new ArrayList<>();
	/**
	 * Holds each player's "time" field, the play time in minutes that getView parses and formats.
	 */
	List<String> mission_count_list=new ArrayList<>();
	RequestManager requestManager;
	private String type;
	private Handler mHandler = new Handler();
	/**
	 * Page most recently requested. Refresh and lazyLoad set it to 0, load-more adds one, and a
	 * failed load-more takes that step back.
	 */
	int pageIndex=0;
	String qiniu_url,big_endurl,small_endurl,middle_endurl;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
			tintManager.setStatusBarTintColor(getResources().getColor(R.color.title_yellow));
			tintManager.setStatusBarTintEnabled(true);
		}
		su = new StartupUtil();
		sp = new SharedPreferencesUtils(getActivity());
		inflater = LayoutInflater.from(getActivity());
		progressDialog = new MyDialog(getActivity(), R.style.progress);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(true);
		// All requests use this instance, so onCreate must run before getMissionData.
		requestManager=RequestManager.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.qiangdan_fragment, container, false);
		blank=(ImageView) view.findViewById(R.id.blank);

		listView=(PullToRefreshSwipeMenuListView) view.findViewById(R.id.listview);
		initAdapter();
		return view;
	}
	private void initAdapter() {
		if (adapter == null) {
			adapter = new MyAdapter();
		}
		// Load-more starts disabled and is turned on only after a reply leaves rows in id_list.
		listView.setAdapter(adapter);
		// 设置可刷新
		listView.setPullRefreshEnable(true);
		// 不能加载更多
		listView.setPullLoadEnable(false);
		// 设置刷新加载监听事件
		listView.setXListViewListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// isPrepared is set here so that lazyLoad fetches only once the view exists. Each resume
		// while visible reloads page 0.
		isPrepared = true;
		lazyLoad();
	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}
		pageIndex=0;
		getMissionData("0");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A refresh or load-more still waiting would run after the host screen is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	// 刷新加载消失
	public void onLoadComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// The indicator is hidden when the delayed task runs, before the request goes out. The
		// task reads pageIndex when it runs, one second after the reset.
		pageIndex=0;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoadComplete();
				getMissionData(pageIndex + "");
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// pageIndex is advanced and the fetch happens only if the last row is still the
				// last visible one after two seconds. Otherwise the indicator is just stopped.
				if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) {
					onLoadComplete();
					pageIndex++;
					getMissionData(pageIndex + "");
				} else {
					onLoadComplete();
				}
			}
		}, 2000);
	}
	private void getMissionData(final String page) {
		// The URL is built for each call from the configured host and path.
		String url=StartupUtil.getHost()+StartupUtil.getCurrentCustomUrl();
		getMissionMap.clear();
		getMissionMap.put("timestamp", requestManager.getTimeStamp(getActivity()));
		getMissionMap.put("token", sp.GetString("token", ""));
		getMissionMap.put("page", page);
		getMissionMap.put("game_id", ((PlayTogtherActivity)getActivity()).playId);
		requestManager.request(getMissionMap, url, new RequestManager.RequestListener() {
			@Override
			public void onResponse(String result) {
				LogUtils.showLog("fjsakdfjlsa;" + result);
				// Clearing happens only when the reply arrives, so the old rows stay visible until
				// then. All seven lists are cleared together so positions keep matching.
				if ("0".equals(page)) {
					id_list.clear();
					mission_count_list.clear();
					sign_list.clear();
					age_list.clear();
					sex_list.clear();
					nickname_list.clear();
					head_pic_list.clear();
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					// These keys are read before status. If one is missing, getString throws and
					// no rows from this reply are added.
					qiniu_url=jsonObject.getString("qiniu_url");
					big_endurl=jsonObject.getString("big_endurl");
					small_endurl=jsonObject.getString("small_endurl");
					// A status other than "true" adds nothing, but the empty-view and load-more
					// settings below are still applied.
					if ("true".equals(jsonObject.getString("status"))) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject one = jsonArray.getJSONObject(i);
							id_list.add(one.getString("id"));
							sex_list.add(one.getString("sex"));
							sign_list.add(one.getString("sign"));
							mission_count_list.add(one.getString("time"));
							age_list.add(one.getString("age"));
							nickname_list.add(one.getString("nickname"));
							head_pic_list.add(one.getString("head_pic"));
						}
					}
					LogUtils.showLog("zzz"+id_list.size());
					onLoadComplete();
					adapter.notifyDataSetChanged();
					// For example, if page 0 returns an empty data array, the blank image shows
					// and load-more is switched off.
					if (id_list.size() == 0) {
						blank.setVisibility(View.VISIBLE);
						listView.setPullLoadEnable(false);
					} else {
						blank.setVisibility(View.GONE);
						listView.setPullLoadEnable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onLoadComplete();
					adapter.notifyDataSetChanged();
				}
				
			}
			@Override
			public void onFailure(String error) {
				onLoadComplete();
				// Undoes the increment made in onLoadMore, so the next load-more asks for the same
				// page again. A failed page 0 is left at 0.
				if (!"0".equals(page)) pageIndex--;
				if (getActivity() != null) ToastUtil.showShort(getActivity(), error);
			}
		});
	}
	/**
	 * Caches a row's child views so that recycled rows skip the findViewById lookups.
	 */
	class Holder {
		TextView list_name;
		TextView list_sign;
		TextView list_count;
		TextView list_age;
		ImageView list_sex;
		CircleImageView list_touxiang;
		RelativeLayout sex_bg;
		public Holder(View view) {
			list_name=(TextView) view.findViewById(R.id.list_name);
			list_sign=(TextView) view.findViewById(R.id.list_sign);
			list_age=(TextView) view.findViewById(R.id.list_age);
			list_count=(TextView) view.findViewById(R.id.list_count);
			list_sex = (ImageView) view.findViewById(R.id.list_sex);
			list_touxiang = (CircleImageView) view.findViewById(R.id.list_touxiang);
			sex_bg=(RelativeLayout) view.findViewById(R.id.sex_bg);
		}
	}
	public class MyAdapter extends BaseAdapter{
		/**
		 * Taken from the activity when the adapter is constructed, which happens in initAdapter
		 * after the fragment is attached.
		 */
		LayoutInflater inflater = getActivity().getLayoutInflater();
		@Override
		public int getCount() {
			LogUtils.showLog("zzz"+id_list.size());
			// id_list stands for the row count of all seven lists.
			return id_list.size();
		}

		@Override
		public Object getItem(int i) {
			return id_list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			Holder holder;
			if(view == null){
				view=inflater.inflate(R.layout.list_pai_hang_bang, viewGroup,
						false);
				holder=new Holder(view);
				view.setTag(holder);
			}
			holder=(Holder) view.getTag();
			holder.list_name.setText(nickname_list.get(position));
			holder.list_sign.setText(sign_list.get(position));
			// The age string is shown with a suffix appended and is not parsed.
			holder.list_age.setText(age_list.get(position)+"岁");
			// play time is given in minutes
			int timeParse=Integer.parseInt(mission_count_list.get(position));
			// Integer.parseInt throws NumberFormatException on a non-integer value. Example: 1530
			// gives 1 day with remainder 90, shown as 1天1小时30分钟. A remainder below 60 takes
			// the else branch and is shown as minutes alone, so 1450 gives 1天10分钟.
			if(timeParse>=1440){
				int day=timeParse/1440;
				if(timeParse%1440>=60){
					int h=(timeParse%1440)/60;
					int f=(timeParse%1440)%60;
					holder.list_count.setText("游戏时长"+day+"天"+h+"小时"+f+"分钟");
				}else{
					int f=timeParse%1440;
					holder.list_count.setText("游戏时长"+day+"天"+f+"分钟");
				}
			}
			// The three range checks do not overlap, so exactly one of them sets the text. For
			// example, 75 gives 1 hour 15 minutes and 45 gives 45 minutes. A negative value also
			// falls into the last branch.
			if(timeParse<1440&&timeParse>=60){
				int h=timeParse/60;
				int f=timeParse%60;
				holder.list_count.setText("游戏时长"+h+"小时"+f+"分钟");
			}
			if(timeParse<60){
				holder.list_count.setText("游戏时长"+timeParse+"分钟");
			}
			PictureUtils.setWebPicture2ImageView(qiniu_url+head_pic_list.get(position)+big_endurl, holder.list_touxiang);
			// Only "1" selects the boy icon and background; any other value selects the girl ones.
			if (sex_list.get(position).equals("1")){
				holder.list_sex.setImageResource(R.drawable.icon_boy);
				holder.sex_bg.setBackgroundResource(R.drawable.listview_sex_boy);
			}else {
				holder.list_sex.setImageResource(R.drawable.icon_girl);
				holder.sex_bg.setBackgroundResource(R.drawable.listview_sex_gril);
			}
			// A new listener is set on every bind and captures this call's position, so a recycled
			// row opens the player it currently shows.
			holder.list_touxiang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				    Intent intent=new Intent(getActivity(), HisFormationActivity.class);
                    // The target activity receives the player's id under the "user_id" key.
                    intent.putExtra("user_id", id_list.get(position));
                    startActivity(intent);
				}
			});
			return view;
		}
	}

}
