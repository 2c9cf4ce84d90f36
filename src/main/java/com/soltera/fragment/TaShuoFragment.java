/*
 * Shows a feed screen in a fragment. The feed is a list whose header holds a paged grid of
 * category tiles with indicator dots, and the data comes from three endpoints that share one
 * parameter map and answer through listener callbacks. onCreateView inflates the layout and
 * header, and initView wires the list and requests the categories at once. onResume marks the
 * fragment prepared, and lazyLoad then requests the banner data and the first feed page.
 * Pull-to-refresh reloads page 0 and pull-up loads the next page, each after a one-second delay on
 * the main handler. herBeans backs both the adapter and the row click handler.
 */
package com.soltera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.soltera.R;
import com.soltera.activity.TaShuoWebViewActivity;
import com.soltera.adapter.MyGridViewAdapter;
import com.soltera.adapter.MyViewPagerAdapter;
import com.soltera.adapter.TaShuoAdapter;
import com.soltera.bean.ProductListBean;
import com.soltera.bean.TaShuoBean;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.widget.pulltorefreshswipelistview.PullToRefreshSwipeMenuListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for the list's refresh and load-more callbacks and for page changes
 * of the category pager in the header.
 */
public class TaShuoFragment extends LazyLoadFragment implements PullToRefreshSwipeMenuListView.IXListViewListener, ViewPager.OnPageChangeListener{
	private PullToRefreshSwipeMenuListView listview;
	private View view,headView;
	private Handler mHandler;
	private LayoutInflater inflater;
	private TaShuoAdapter adapter;
	private SharedPreferencesUtils sp;
	private RequestManager requestManager;
	ImageLoader imageLoader;

	Activity mActivity;
	private ScrollView scrollView;
	int index = 0;
	int currentPosition = 0;
	int oldPosition = 0;
	/**
	 * Feed page last requested. getHerSay resets it to 0 and getHerSayMore increments it before
	 * requesting; it is stepped back when the status is not "true" or the request fails, so the
	 * next load-more asks for the same page.
	 */
	private int page = 0; // 页码
	List<View> dotList_effect = new ArrayList<View>();
	List<String> pic_url_list = new ArrayList<String>();// 图片地址的集合
	List<ImageView> mImageList = new ArrayList<ImageView>();// 图片集合
	/**
	 * Backing list shared with TaShuoAdapter; the row click handler indexes into it after
	 * subtracting the header count, so it must match what the adapter shows.
	 */
	List<TaShuoBean> herBeans = new ArrayList<TaShuoBean>();
	/**
	 * One parameter map reused by every request method; each one clears and refills it right
	 * before calling requestManager.request.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.banner)
			.showStubImage(R.drawable.banner).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();
	private ImageView[] ivPoints; // 放置圆圈点点的集合
	private ViewPager viewPager1; // 标签栏
	private ImageView tashuo_back;
	private ViewGroup points;// 小圆点的容器
	List<String> link_url_list = new ArrayList<String>();// 详情地址的集合
	List<String> id_list = new ArrayList<String>();// id的集合
	List<String> head_list = new ArrayList<String>();// 标题的集合
	ScheduledExecutorService sch;
	/**
	 * Prefix joined to each banner item's pic value in getData to build the pic_url_list entries.
	 */
	String qiniu_url = "http://7xpixv.com2.z0.glb.qiniucdn.com/";
	String end_url = "?imageView2/1/w/220/h/220/interlace/1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sp = new SharedPreferencesUtils(getActivity());
		inflater = LayoutInflater.from(getActivity());
		requestManager = RequestManager.getInstance(getActivity());
		imageLoader = ImageLoader.getInstance();
		// Replaces the field's initial options, so later image loads that use options get RGB_565
		// with memory and disk caching but no banner placeholder.
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).build();
		mActivity = getActivity();
		if (isAdded()) {
			getActivity().getResources();
		}
		mActivity.getResources();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_tashuo, container, false);
		// Inflating against a throwaway ListView parent without attaching gives the header root
		// list-compatible layout params, so its own width and height attributes apply.
		headView = inflater.inflate(R.layout.list_header, new ListView(getActivity()), false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		tashuo_back = (ImageView) view.findViewById(R.id.tashuo_back); // 返回图标
		listview = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.listview); // 下拉加载列表

		/**标签栏的布局*/
		viewPager1 = (ViewPager) headView.findViewById(R.id.viewPager); // 标签栏
		points = (ViewGroup) headView.findViewById(R.id.points); // 小圆圈点点

		// Categories are requested each time the view is created; the response builds the header
		// pager pages and dots later, after this method has returned.
		getHerSayType();
		viewPager1.addOnPageChangeListener(this); //viewPager的监听事件
		// The adapter is created once; each new list view gets the header before the adapter.
		if(adapter == null){
			adapter = new TaShuoAdapter(getActivity(),herBeans);
		}
		listview.addHeaderView(headView, null, false);
		listview.setAdapter(adapter);

		listview.setSmoothScrollbarEnabled(false);
		listview.setPullRefreshEnable(true); // 允许下拉刷新
		listview.setPullLoadEnable(true); // 允许加载
		// Both pull gestures report to this fragment's onRefresh and onLoadMore.
		listview.setXListViewListener(this);
		mHandler = new Handler();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(getActivity(),TaShuoWebViewActivity.class);
				Bundle bundle = new Bundle();
				// position counts header rows, so with the one header added in initView, position
				// 1 maps to herBeans index 0.
				bundle.putString("url",herBeans.get(position - listview.getHeaderViewsCount()).getLink_url());
				bundle.putString("text",herBeans.get(position - listview.getHeaderViewsCount()).getHead());
				bundle.putString("id",herBeans.get(position - listview.getHeaderViewsCount()).getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/** 标签栏翻页监听 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Recolours the dots to mark the new page; currentPage only records the index.
		setImageBackground(position);
		currentPage = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	// 实现圆点效果
	private void setImageBackground(int selectItems) {
		// Walks every dot: the selected index gets the selected drawable and all others get the
		// normal one. With a single page the lone dot is hidden, matching how getHerSayType builds
		// the dots.
		for (int i = 0; i < ivPoints.length; i++) {
			if (i == selectItems) {
				ivPoints[i]
						.setBackgroundResource(R.drawable.page__selected_indicator);
				if (ivPoints.length == 1) {
					ivPoints[i].setVisibility(View.GONE);
				}
			} else {
				ivPoints[i]
						.setBackgroundResource(R.drawable.page__normal_indicator);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Preparation is flagged here rather than in onCreateView, so loading waits until the
		// fragment resumes; lazyLoad still also needs the inherited isVisible flag.
		isPrepared = true;
		lazyLoad();
	}

	boolean isPrepared = false;
	private boolean ifRefreshData = true;

	@Override
	protected void lazyLoad() {
		// Loads only once prepared, while visible and ifRefreshData is still true;
		// ifRefreshData turns false only after a banner response with status "true", so until then
		// every onResume refetches both requests.
		if (!isPrepared || !isVisible || (!ifRefreshData)) {
			return;
		}
		// The banner and feed requests are independent and may answer in either order.
		getData();//获得图片地址集
		getHerSay();//获得信息
	}

	private int currentPage;

	private void onLoadComplete() {
		// Closes both the refresh header and the load-more footer indicators, whichever gesture
		// started.
		listview.stopRefresh();
		listview.stopLoadMore();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// The one-second delay runs on the main-thread handler created in initView. Indicators are
		// stopped before the reload starts, so the list does not wait for the response.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoadComplete();
				getHerSay();
			}
		}, 1000);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Fetches the next page only when the last visible position is the final adapter
				// position, meaning the user really reached the bottom; otherwise it only
				// dismisses the footer indicator.
				if (listview.getLastVisiblePosition() == listview.getAdapter().getCount() - 1) {
					onLoadComplete();
					getHerSayMore();
				} else {
					onLoadComplete();
				}
			}
		}, 1000);
	}


	/**
	 * 获取轮播图片
	 */

	private void getData() {
		// Parameters are a timestamp and the stored token, which is an empty string when none is
		// saved.
		map.clear();
		map.put("timestamp", requestManager.getTimeStamp(getActivity()));
		map.put("token", sp.GetString("token", ""));
		requestManager.request(map, StartupUtil.getHost()
				+ StartupUtil.getHerSayHead(), new RequestManager.RequestListener() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("status").equals("true")) {
						JSONArray data = jsonObject.getJSONArray("data");
						// Appends each banner item's id, link, title and full image URL to four
						// parallel lists at the same index. The lists are not cleared, so they
						// grow with each successful response.
						for (int i = 0; i < data.length(); i++) {
							id_list.add(data.getJSONObject(i).getString("id"));
							link_url_list.add(data.getJSONObject(i).getString("link_url"));
							head_list.add(data.getJSONObject(i).getString("head"));
							pic_url_list.add(qiniu_url + data.getJSONObject(i).getString("pic"));
						}
						ifRefreshData = false;
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged; ifRefreshData stays true, so the next resume
					// retries.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {

			}
		});
	}

	/**
	 * 标签
	 */
	private int totalPage; // 总的页数
	/**
	 * Tiles per grid page; it sets the page count in getHerSayType and is passed to each
	 * MyGridViewAdapter.
	 */
	private int mPageSize = 6; // 每页显示的大小
	private MyGridViewAdapter gridViewAdapter;
	private List<View> viewPagerList;
	private List<ProductListBean> listDatas = new ArrayList<ProductListBean>();

	private void getHerSayType() {
		map.clear();
		map.put("timestamp", requestManager.getTimeStamp(getActivity()));
		map.put("token", sp.GetString("token", ""));
		requestManager.request(map, StartupUtil.getHost()
				+ StartupUtil.getHerSayType(), new RequestManager.RequestListener() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("status").equals("true")) {
						JSONArray data = jsonObject.getJSONArray("data");
						// The category list is cleared only after a successful status, so a failed
						// response keeps the previous entries.
						listDatas.clear();
						for (int i = 0; i < data.length(); i++) {
							listDatas.add(new ProductListBean(data.getJSONObject(i).getString("type_name"), data.getJSONObject(i).getString("pic_v2"), data.getJSONObject(i).getString("id")));
						}

						// The callback can arrive after the fragment has detached. With no
						// activity there is nothing to inflate with, so page building is skipped
						// while listDatas keeps the parsed items.
						if (getActivity() == null) {
							return;
						}
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						// Rounds up so a partial last page still gets its own grid: 13 categories
						// with mPageSize 6 give ceil(2.17) = 3 pages.
						totalPage = (int) Math.ceil(listDatas.size()* 1.0 / mPageSize);

						viewPagerList = new ArrayList<View>();
						GridView gridView;
						for (int i = 0; i < totalPage; i++) {
							gridView = (GridView) inflater.inflate( R.layout.gridview_layout,viewPager1, false);
							// Each grid receives the full listDatas together with its page index i
							// and mPageSize.
							gridViewAdapter = new MyGridViewAdapter(getActivity(), listDatas, i, mPageSize);
							gridView.setVerticalSpacing(40);
							gridView.setAdapter(gridViewAdapter);
							viewPagerList.add(gridView);
						}

						// 设置ViewPager适配器
						viewPager1.setAdapter(new MyViewPagerAdapter(viewPagerList));
						// One dot per page. The first dot starts selected, and a lone dot is
						// hidden because there is nothing to switch between.
						ivPoints = new ImageView[totalPage];
						for (int i = 0; i < ivPoints.length; i++) {
							ImageView imageView = new ImageView(getActivity());
							imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
							if (i == 0) {
								if (ivPoints.length == 1) {
									imageView.setVisibility(View.GONE);
								}
								imageView.setBackgroundResource(R.drawable.page__selected_indicator);
							} else {
								imageView.setBackgroundResource(R.drawable.page__normal_indicator);
							}
							ivPoints[i] = imageView;
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							// Dots are appended to the points container with 20-pixel side
							// margins. The container is not emptied first, so each successful
							// response adds another set.
							layoutParams.leftMargin = 20;
							layoutParams.rightMargin = 20;
							points.addView(imageView, layoutParams);
						}
						// 没有标签时不会创建适配器
						if (gridViewAdapter != null) {
							gridViewAdapter.notifyDataSetChanged();
						}
					}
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
	 * 获取首页信息
	 */
	private void getHerSay() {
		map.clear();
		// A refresh always restarts from page 0.
		page = 0;
		map.put("timestamp", requestManager.getTimeStamp(getActivity()));
		map.put("token", sp.GetString("token", ""));
		map.put("page", page+"");
		requestManager.request(map, StartupUtil.getHost()
				+ StartupUtil.getHerSay(), new RequestManager.RequestListener() {
			@Override
			public void onResponse(String result) {
				// The list is emptied before the status check, so a response whose status is not
				// "true" leaves an empty feed.
				herBeans.clear();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.getString("status").equals("true")){
						JSONArray data = jsonObject.getJSONArray("data");
						for(int i =0;i<data.length();i++){
							TaShuoBean goodBean = new TaShuoBean();
							goodBean.setId(data.getJSONObject(i).getString("id"));
							goodBean.setHead(data.getJSONObject(i).getString("head"));
							goodBean.setPic(data.getJSONObject(i).getString("pic"));
							goodBean.setContent(data.getJSONObject(i).getString("content"));
							goodBean.setLink_url(data.getJSONObject(i).getString("link_url"));
							goodBean.setType_id(data.getJSONObject(i).getString("type_id"));
							goodBean.setType(data.getJSONObject(i).getString("type"));
							goodBean.setTime(data.getJSONObject(i).getString("add_date"));
							goodBean.setComment(data.getJSONObject(i).getString("comment_times"));
							goodBean.setCollect(data.getJSONObject(i).getString("like_times"));
							herBeans.add(goodBean);
						}
					}
					// Set again here; initView adds the header before its own setAdapter.
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					onLoadComplete();
					// Re-enables pull-up loading after every parsed refresh response.
					listview.setPullLoadEnable(true);
				} catch (JSONException e) {
					e.printStackTrace();
					// On malformed JSON the list is already cleared, so this shows it empty.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String error) {
			}
		});
	}
	/**
	 * 加载更多 获取首页信息
	 */
	private void getHerSayMore() {
		map.clear();
		// Incremented before the request so the page sent is the next one; after a refresh at page
		// 0, the first load-more asks for page 1.
		page++;
		map.put("timestamp", requestManager.getTimeStamp(getActivity()));
		map.put("token", sp.GetString("token", ""));
		map.put("page", page+"");
		requestManager.request(map, StartupUtil.getHost()
				+ StartupUtil.getHerSay(), new RequestManager.RequestListener() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.getString("status").equals("true")){
						JSONArray data = jsonObject.getJSONArray("data");
						for(int i =0;i<data.length();i++){
							TaShuoBean goodBean = new TaShuoBean();
							goodBean.setId(data.getJSONObject(i).getString("id"));
							goodBean.setHead(data.getJSONObject(i).getString("head"));
							goodBean.setPic(data.getJSONObject(i).getString("pic"));
							goodBean.setContent(data.getJSONObject(i).getString("content"));
							goodBean.setLink_url(data.getJSONObject(i).getString("link_url"));
							goodBean.setType_id(data.getJSONObject(i).getString("type_id"));
							goodBean.setType(data.getJSONObject(i).getString("type"));
							goodBean.setTime(data.getJSONObject(i).getString("add_date"));
							goodBean.setComment(data.getJSONObject(i).getString("comment_times"));
							goodBean.setCollect(data.getJSONObject(i).getString("like_times"));
							// New items are appended after the existing rows, so earlier positions
							// stay valid for the click handler.
							herBeans.add(goodBean);
						}
					} else {
						// Undoes the increment so the next load-more asks for the same page again.
						page--;
					}
					onLoadComplete();
					adapter.notifyDataSetChanged();
					listview.setPullLoadEnable(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {
				// A failed request also undoes the increment, so the page is retried on the next
				// pull-up.
				page--;
			}
		});
	}

}
