/*
 * Shows a discovery screen: a banner carousel with dot markers, a horizontal strip of category
 * tags, and a pull-to-refresh list of articles for the chosen tag, with an optional keyword
 * search. onCreate asks for the categories, and selecting tag 0 makes HorizontalAdapter.getView
 * set pos and call refresh, which loads page 0 of that category through getHerSay. onResume calls
 * lazyLoad, which fetches the banner through getData until one banner reply succeeds. Pull-down
 * and load-more reuse pos, page and keyword, and every request refills the one shared map. Replies
 * touch views and adapters built in onCreateView, so onCreateView must run before any reply
 * arrives.
 */
package com.soltera.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.activity.TaShuoContentActivity;
import com.soltera.activity.TaShuoWebViewActivity;
import com.soltera.adapter.ContentAdapter;
import com.soltera.bean.ProductListBean;
import com.soltera.bean.TaShuoBean;
import com.soltera.utils.LogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;
import com.soltera.widget.HorizontalListView;
import com.soltera.widget.ViewPagerBanner1;
import com.soltera.widget.pulltorefreshswipelistview.PullToRefreshSwipeMenuListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：发现界面
 * 
 */
public class FindFragment extends LazyLoadFragment implements View.OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener{
    /**
     * Its text is read by getHerSay as the search keyword and is cleared as soon as that request's
     * reply arrives.
     */
    private EditText et_search;
    private View headView;
	private PullToRefreshSwipeMenuListView listview; // 她说内容
	private ViewPagerBanner1 viewPager;
	private RelativeLayout rl_search, rl_layout,ll_layout,rl_rt_search;
	private ContentAdapter adapter;
	private Intent intent;
	/**
	 * Shared request parameters: each request method clears and refills this map just before it
	 * sends its request.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private HorizontalListView horizontal_listview;
	RequestManager requestManager;
	ImageLoader imageLoader;
	/**
	 * onCreate replaces this with options that have no placeholder images, so this value holds
	 * only until then.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.banner) // 默认图片
			.showStubImage(R.drawable.banner).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
	LayoutInflater inflater;
    private ViewGroup points;
    private Handler mHandler;
	SharedPreferencesUtils sp;
	/**
	 * Article page number: getHerSay resets it to 0 and getHerSayMore increments it before asking,
	 * so the first load-more asks for page 1.
	 */
	int page = 0;
	/**
	 * Banner position that the handler below jumps to.
	 */
	int index=0;
	private ImageView clear;
    /**
     * Set in onResume; lazyLoad returns early until it is true.
     */
    boolean isPrepared=false;
	/**
	 * The same list object backs HorizontalAdapter, so categories appended here appear after
	 * notifyDataSetChanged; pos indexes into it.
	 */
	private List<ProductListBean> listDatas = new ArrayList<ProductListBean>();//获取的所有分类数据
    /**
     * These four lists are parallel: index i of each describes the same banner entry, and getData
     * appends to all four together.
     */
    List<String> pic_url_list = new ArrayList<String>();
	List<String> link_url_list = new ArrayList<String>();
	List<String> id_list = new ArrayList<String>();
	List<String> head_list = new ArrayList<String>();
	/**
	 * Prefix from the banner reply, prepended to each picture name to form pic_url_list entries.
	 */
	String qiniu_url;
	String end_url;
	Activity mActivity;

	// 通过Handler切换图片
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(index);
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = new SharedPreferencesUtils(getActivity());
		inflater = LayoutInflater.from(getActivity());
		requestManager = RequestManager.getInstance(getActivity());
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

        mActivity=getActivity();
        if(isAdded()){
            getActivity().getResources();
        }
        mActivity.getResources();

        // Categories are requested before any view exists; the reply calls horizontalAdapter,
        // which onCreateView creates.
        getHerSayType();
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.find_fragment, container, false);
		// A throwaway ListView is passed as parent only so the header gets list-style layout
		// params; with attachToRoot false it is not attached there.
		headView = inflater.inflate(R.layout.list_tashuo_header, new ListView(getActivity()) , false);
        viewPager = (ViewPagerBanner1) headView.findViewById(R.id.find_viewpager);

		// 得到各个控件的对象
		listview = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.listview);
		ll_layout = (RelativeLayout) view.findViewById(R.id.ll_layout);
		rl_layout = (RelativeLayout) view.findViewById(R.id.rl_layout);
		rl_search = (RelativeLayout) headView.findViewById(R.id.rl_search);
		clear = (ImageView) view.findViewById(R.id.clear);
		horizontal_listview = (HorizontalListView) headView.findViewById(R.id.horizontal_listview);
		rl_rt_search = (RelativeLayout) view.findViewById(R.id.rl_rt_search);
		et_search = (EditText) view.findViewById(R.id.et_search);
        points= (ViewGroup) headView.findViewById(R.id.points);

		// Adapter and header are created together; the adapter wraps herBeans itself, so later
		// changes to that list show after notifyDataSetChanged.
		if (adapter == null) {
			adapter = new ContentAdapter(getActivity(), herBeans);
			listview.addHeaderView(headView, null, false);
		}

        horizontalAdapter = new HorizontalAdapter(listDatas);
        horizontal_listview.setAdapter(horizontalAdapter);
        horizontalAdapter.notifyDataSetChanged();

		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listview.setSmoothScrollbarEnabled(false);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		mHandler = new Handler();
        initViewClick();

		// Banner slide transitions take 1500 ms.
		viewPager.setSliderTransformDuration(1500);
		return view;
	}
	
	/**
	 * 获取绑定监听
	 */
	private void initViewClick() {
		rl_search.setOnClickListener(this);
		rl_layout.setOnClickListener(this);
		clear.setOnClickListener(this);

		// 图片切换事件
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The pager position is reduced modulo the picture count to pick a dot, e.g.
				// position 7 with 3 pictures marks dot 1.
				int current = position % pic_url_list.size();
				setImageBackground(current);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Positions include header rows, so the header count is subtracted: with one
				// header, row 1 is herBeans[0]. Type "2" opens the content screen and any other
				// type opens the web view, both given id, link url and head.
				if(herBeans.get(position - listview.getHeaderViewsCount()).getType().equals("2")){
					intent = new Intent(getActivity(), TaShuoContentActivity.class);
				}else{
					intent = new Intent(getActivity(), TaShuoWebViewActivity.class);
				}
				intent.putExtra("id", herBeans.get(position - listview.getHeaderViewsCount()).getId());
				intent.putExtra("url", herBeans.get(position - listview.getHeaderViewsCount()).getLink_url());
				intent.putExtra("text", herBeans.get(position - listview.getHeaderViewsCount()).getHead());
				startActivity(intent);
			}
		});
		
		horizontal_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // pos holds the tag last bound as selected, so tapping it again does nothing; a
              // different tap clears the search, marks the new tag, and the redraw makes getView
              // call refresh.
              if(position != pos){
                et_search.setText("");
                horizontalAdapter.setSelectIndex(position);
                horizontalAdapter.notifyDataSetChanged();
              }
            }
          });
		
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is visible only while the box holds text.
				if (s.length() > 0) {
					clear.setVisibility(View.VISIBLE);
				} else {
					clear.setVisibility(View.INVISIBLE);
				}
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search key hides the keyboard; empty text only shows a toast, otherwise
				// refresh reloads the current category with the typed keyword.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					((InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
									getActivity().getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					if(TextUtils.isEmpty(et_search.getText().toString())){
						ToastUtil.showShort(getActivity(), "请输入搜索内容");
					}else{
						refresh();
					}
					return true;
				}
				return false;
			}
		});
		
		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus shows the rl_layout overlay; losing focus hides it and the pinned top
				// search bar.
				if(hasFocus){
					rl_layout.setVisibility(View.VISIBLE);
				}else{
					rl_layout.setVisibility(View.INVISIBLE);
					rl_rt_search.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
		      @Override
		      public void onScrollStateChanged(AbsListView view, int scrollState){
		      }

		      @Override
		      public void onScroll(AbsListView view, int firstVisibleItem,
		      int visibleItemCount, int totalItemCount) {
		      // Every scroll callback broadcasts "update_statebar". Past half the first child's
		      // height, unless isScrolled, the pinned bar replaces the inline search. The second
		      // check runs on its own: at the top with no search active, status becomes "false"
		      // and the inline bar returns; in every other case status is "true".
		      Intent intent = new Intent("update_statebar");
		          if(!isScrolled && getScrollY() > listview.getChildAt(0).getMeasuredHeight()/2){
		        	  rl_rt_search.setVisibility(View.VISIBLE);
		        	  rl_search.setVisibility(View.INVISIBLE);
		              intent.putExtra("status", "true") ;
		          }if(!isSearched && getScrollY() <= 0){
		          intent.putExtra("status", "false") ;
		          rl_rt_search.setVisibility(View.INVISIBLE);
		          rl_search.setVisibility(View.VISIBLE);
		          }else{
		                  intent.putExtra("status", "true") ;
		          }
		          getActivity().sendBroadcast(intent);
		      }
		  });
		
		horizontal_listview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both points are fresh on each event. On a move event their
				// vertical-to-horizontal distance ratio is taken; below 1, e.g. 10 over 40 giving
				// 0.25, counts as a sideways drag, and the parent is asked not to intercept.
				// Returning false lets the list still handle the touch.
				PointF downP = new PointF();
				PointF curP = new PointF();
				int act = event.getAction();
				if (act == MotionEvent.ACTION_DOWN) {
					downP.y = event.getY();
					downP.x = event.getX();
				}
				if (act == MotionEvent.ACTION_MOVE) {
					curP.y = event.getY();
					curP.x = event.getX();
				}
				if(!(0==curP.x&&0==curP.y)){
					double tan=Math.abs(curP.y - downP.y)/Math.abs(curP.x - downP.x);  
					if(tan<1){  
						((HorizontalListView)v).requestDisallowInterceptTouchEvent(true);  
					}
				}
				return false;
			}
		});
		
	}

	/**
	 * Estimates the scroll offset by treating every row as tall as the first visible child, e.g.
	 * first visible position 2, height 300, top -50 gives 50 + 600 = 650. Returns 0 when the list
	 * has no children.
	 */
	public int getScrollY() {
        int scrollY = 0;
        View c = listview.getChildAt(0);
        if (c != null) {
            int firstVisiblePosition = listview.getFirstVisiblePosition();
            int top = c.getTop();
            scrollY = -top + firstVisiblePosition * c.getHeight() ;
        }
        return scrollY;
  }

	/**
	 * Ends both the pull-down and the load-more animations.
	 */
	private void onLoadComplete() {
		listview.stopRefresh();
		listview.stopLoadMore();
	}

	/**
	 * listview 刷新事件
	 */
	@Override
	public void onRefresh() {
		// After 1000 ms reloads page 0 of the selected category; onLoadComplete is called as soon
		// as getHerSay returns, and the reply handlers call it again.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getHerSay(listDatas.get(pos).getId());
				onLoadComplete();
			}
		}, 1000);
	}

	/**
	 * listview 加载更多事件
	 */
	@Override
	public void onLoadMore() {
		// After 1000 ms asks for the next page only when the last visible row is the adapter's
		// last row; otherwise it just stops the animations.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(listview.getLastVisiblePosition() == listview.getAdapter().getCount()-1){
					getHerSayMore(listDatas.get(pos).getId());
					onLoadComplete();
				}else{
					onLoadComplete();
				}
			}
		}, 1000);
	}

	/**
	 * 创建viewpager上的小圆点
	 */
	public void creatImage(){
		// Adds one dot per banner picture to points, marking the first pressed and the rest
		// normal, and hides the dot when there is only one picture. Dots are appended to any
		// existing children, so indices match pictures only if points starts empty.
		for(int i=0;i<pic_url_list.size();i++){
            points.addView(getActivity().getLayoutInflater().inflate(R.layout.viewpager_view, null));
            if(i==0){
              	if(pic_url_list.size()==1){
            		points.getChildAt(0).findViewById(R.id.v_dot).setVisibility(View.GONE);
            	}else{
            		points.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.find_dot_pressed);
            	}
            	
            }else{
            	points.getChildAt(i).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.find_dot_normal);
            }
        }
	}
	
	/**
	 * Marks the dot at selectItems pressed and all others normal; points needs at least as many
	 * children as there are pictures.
	 */
	private void setImageBackground(int selectItems){
      for(int i=0;i<pic_url_list.size();i++){
        if(i==selectItems){
        	points.getChildAt(selectItems).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.find_dot_pressed);
        	if(pic_url_list.size()==1){
        		points.getChildAt(selectItems).findViewById(R.id.v_dot).setVisibility(View.GONE);
        	}
        }else{
        	points.getChildAt(i).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.find_dot_normal);
        }
      }
    }

  	@Override
    public void onResume() {
        super.onResume();
        
        // Every resume retries lazyLoad; after one successful banner reply ifRefreshData is false
        // and no further banner requests are made.
        isPrepared=true;
        lazyLoad();
    }

  	@Override
    protected void lazyLoad() {
        // All three gates must pass; isVisible is inherited from LazyLoadFragment.
        if (!isPrepared || !isVisible || !ifRefreshData) {
            return;
        }else{
            getData();
        }
    }
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Tapping the overlay leaves search mode: it hides the pinned bar, the keyboard and
			// the overlay. Because the bar was just hidden, the check below always sets isScrolled
			// back to false, so the scroll listener can show the bar again.
			case R.id.rl_layout:
				rl_rt_search.setVisibility(View.INVISIBLE);
				isScrolled= true;
				isSearched= false;
				((InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						getActivity().getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				rl_layout.setVisibility(View.INVISIBLE);
				if(rl_rt_search.getVisibility() == View.INVISIBLE){
				isScrolled= false;
				}
				break;
			case R.id.clear:
				et_search.setText("");
				break;
			// Enters search mode: isSearched stops the scroll listener from restoring the inline
			// bar at the top; the box gets focus and the keyboard is toggled.
			case R.id.rl_search:
				isSearched= true;
				rl_rt_search.setVisibility(View.VISIBLE);
				et_search.setFocusable(true);
				et_search.setFocusableInTouchMode(true);
				et_search.requestFocus();
				rl_layout.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;

			default:
				break;
			}
		}
		
		/**
		 * Starts the list's refresh animation, then after 1000 ms loads page 0 of listDatas[pos]
		 * using the current search text.
		 */
		public void refresh(){
			listview.startAnimaltion();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getHerSay(listDatas.get(pos).getId());
				}
			}, 1000);
		}

	// 得到滑动listview数据
	List<TaShuoBean> herBeans = new ArrayList<TaShuoBean>();
	/**
	 * Index of the selected category in listDatas, set when HorizontalAdapter.getView binds the
	 * selected tag.
	 */
	private int pos=0;
	/**
	 * Search text captured by getHerSay and reused by getHerSayMore, so later pages keep the same
	 * filter after the box is cleared.
	 */
	private String keyword = "";
	/**
	 * Set by tapping the inline search and cleared by tapping the overlay; while true the scroll
	 * listener keeps status "true".
	 */
	private boolean isSearched = false;
	/**
	 * While true the scroll listener does not switch to the pinned search bar.
	 */
	private boolean isScrolled = false;
    private HorizontalAdapter horizontalAdapter;
    /**
     * Turned false by the first successful banner reply so lazyLoad stops refetching the banner.
     */
    private boolean ifRefreshData = true;


     /**
      * Sends timestamp and token; a "true" reply appends one category (type_name, pic_v2, id) per
      * item and selects tag 0, whose redraw starts the first article load. Failures and other
      * statuses change nothing.
      */
     private void getHerSayType(){
         map.clear();
         map.put("timestamp", requestManager.getTimeStamp(getActivity()));
         map.put("token", sp.GetString("token", ""));
         requestManager.request(map, StartupUtil.getHost() + StartupUtil.getHerSayType(), new RequestManager.RequestListener() {

             @Override
             public void onResponse(String result) {
                 try {
                     JSONObject jsonObject = new JSONObject(result);
                     if (jsonObject.getString("status").equals("true")) {

                         JSONArray data = jsonObject.getJSONArray("data");
                         for (int i = 0; i < data.length(); i++) {
                             listDatas.add(new ProductListBean(data.getJSONObject(i).getString("type_name"),data.getJSONObject(i).getString("pic_v2"), data.getJSONObject(i).getString("id")));
                         }
                         horizontalAdapter.setSelectIndex(0);
                         horizontalAdapter.notifyDataSetChanged();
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
     * 获取轮播置顶信息
     */
    private void getData(){
        // Sends timestamp and token; a "true" reply fills the four banner lists, clears
        // ifRefreshData, gives the lists to the banner and builds the dots. Failures and other
        // statuses leave ifRefreshData true, so the next lazyLoad tries again.
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(getActivity()));
        map.put("token", sp.GetString("token", ""));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getHerSayHead(), new RequestManager.RequestListener() {

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")) {
                        qiniu_url = jsonObject.getString("qiniu_url");
                        JSONArray data = jsonObject.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            id_list.add(data.getJSONObject(i).getString("id"));
                            link_url_list.add(data.getJSONObject(i).getString("link_url"));
                            head_list.add(data.getJSONObject(i).getString("head"));
                            pic_url_list.add(qiniu_url + data.getJSONObject(i).getString("pic"));
                        }

                        ifRefreshData = false;
                        viewPager.init(getActivity(), viewPager, pic_url_list, link_url_list, head_list,id_list);
                        viewPager.addPic();
                        creatImage();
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
	 * Starts a fresh list: page goes back to 0 and the trimmed search text is saved in keyword,
	 * sent only when non-empty. Each reply item becomes a TaShuoBean, with add_date stored as
	 * time, comment_times as comment and like_times as collect.
	 */
	private void getHerSay(String type_id) {
		map.clear();
		page = 0;
		map.put("timestamp", requestManager.getTimeStamp(getActivity()));
		map.put("token", sp.GetString("token", ""));
		map.put("page", page + "");
		map.put("type_id", type_id);
		keyword = et_search.getText().toString().trim();
		if(!TextUtils.isEmpty(et_search.getText().toString().trim())){
			map.put("keyword", et_search.getText().toString().trim());
		}
		requestManager.request(map, StartupUtil.getHost() + StartupUtil.getHerSay(), new RequestManager.RequestListener() {

					@Override
					public void onResponse(String result) {
						// The list is emptied before the body is parsed, so a malformed or
						// non-"true" reply leaves it empty. Clearing the search text also means a
						// keyword applies only to this fetch and the pages loaded after it, and the next
						// refresh lists the whole category.
						herBeans.clear();
						et_search.setText("");
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getString("status").equals("true")) {

								JSONArray data = jsonObject.getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									TaShuoBean goodBean = new TaShuoBean();
									goodBean.setId(data.getJSONObject(i).getString("id"));
									goodBean.setType_id(data.getJSONObject(i).getString("type_id"));
									goodBean.setMedia_type(data.getJSONObject(i).getString("media_type"));
									goodBean.setHead(data.getJSONObject(i).getString("head"));
									goodBean.setPic(data.getJSONObject(i).getString("pic"));
									goodBean.setContent(data.getJSONObject(i).getString("content"));
									goodBean.setTag(data.getJSONObject(i).getString("tag"));
									goodBean.setSort(data.getJSONObject(i).getString("sort"));
									goodBean.setLink_url(data.getJSONObject(i).getString("link_url"));
									goodBean.setType(data.getJSONObject(i).getString("type"));
									goodBean.setRead_times(data.getJSONObject(i).getString("read_times"));
									goodBean.setTime(data.getJSONObject(i).getString("add_date"));
									goodBean.setComment(data.getJSONObject(i).getString("comment_times"));
									goodBean.setCollect(data.getJSONObject(i).getString("like_times"));
									goodBean.setTopic_enable(data.getJSONObject(i).getString("topic_enable"));
									
									herBeans.add(goodBean);
								}
								// After parsing, the list is redrawn, the animations stop, and
								// load-more is enabled again.
								adapter.notifyDataSetChanged();
								onLoadComplete();
								listview.setPullLoadEnable(true);

							}
						} catch (JSONException e) {
							// On a parse error herBeans was already cleared, so the list is
							// redrawn empty.
							e.printStackTrace();
							adapter.notifyDataSetChanged();
							onLoadComplete();
						}
					}

					@Override
					public void onFailure(String error) {
						// A failed request leaves herBeans as it was and only stops the
						// animations.
						onLoadComplete();
					}
				});
	}

	/**
	 * Appends the next page: page is incremented before sending, so the first call asks for page
	 * 1, and keyword is sent only when non-empty. Replies add items to the end of herBeans;
	 * failures are ignored and page stays incremented.
	 */
	private void getHerSayMore(String type_id) {
		map.clear();
		page++;
		map.put("timestamp", requestManager.getTimeStamp(getActivity()));
		map.put("token", sp.GetString("token", ""));
		map.put("page", page + "");
		map.put("type_id", type_id);
		if(!TextUtils.isEmpty(keyword)){
			map.put("keyword", keyword);
		}
		requestManager.request(map, StartupUtil.getHost() + StartupUtil.getHerSay(), new RequestManager.RequestListener() {

					@Override
					public void onResponse(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getString("status").equals("true")) {

								JSONArray data = jsonObject.getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									TaShuoBean goodBean = new TaShuoBean();
									goodBean.setId(data.getJSONObject(i).getString("id"));
									goodBean.setType_id(data.getJSONObject(i).getString("type_id"));
									goodBean.setMedia_type(data.getJSONObject(i).getString("media_type"));
									goodBean.setHead(data.getJSONObject(i).getString("head"));
									goodBean.setPic(data.getJSONObject(i).getString("pic"));
									goodBean.setContent(data.getJSONObject(i).getString("content"));
									goodBean.setTag(data.getJSONObject(i).getString("tag"));
									goodBean.setSort(data.getJSONObject(i).getString("sort"));
									goodBean.setLink_url(data.getJSONObject(i).getString("link_url"));
									goodBean.setType(data.getJSONObject(i).getString("type"));
									goodBean.setRead_times(data.getJSONObject(i).getString("read_times"));
									goodBean.setTime(data.getJSONObject(i).getString("add_date"));
									goodBean.setComment(data.getJSONObject(i).getString("comment_times"));
									goodBean.setCollect(data.getJSONObject(i).getString("like_times"));
									goodBean.setTopic_enable(data.getJSONObject(i).getString("topic_enable"));
									herBeans.add(goodBean);
									
									// These three calls run once for each appended item.
									onLoadComplete();
									adapter.notifyDataSetChanged();
									listview.setPullLoadEnable(true);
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
	 * Adapter for the category strip; selectIndex -1 means nothing is selected, and loadedIndex
	 * records which position last started a refresh.
	 */
	class HorizontalAdapter extends BaseAdapter{
        private List<ProductListBean> mList; // 分类列表
        private int selectIndex = -1;
        private int loadedIndex = -1;

        public HorizontalAdapter(List<ProductListBean> list) {
          mList = list;
        }
        
        public int getCount() {
          return mList.size();
        }

        @Override
        public Object getItem(int position) {
          return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
          // Item ids are always 0; the click handler works by position instead.
          return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
          
          View viewHolder = convertView;
          // A new row view gets a HolderView in its tag; recycled views reuse it.
          if (viewHolder == null) {
              HolderView holderView = new HolderView();
              viewHolder = LayoutInflater.from(getActivity()).inflate(R.layout.list_tag, parent, false);
              holderView.tag = (TextView) viewHolder.findViewById(R.id.tag);
              viewHolder.setTag(holderView);
          }
          
          HolderView holderView = (HolderView) viewHolder.getTag();
          
          holderView.tag.setText(mList.get(position).getProName());
          // Binding the selected tag is what loads its content. The first time the view at
          // selectIndex is drawn after a new selection, pos takes that position and refresh()
          // fetches the list for that category. Later redraws of the same selection do not refetch.
          if (position == selectIndex) {
        	  pos = position;
        	  if (loadedIndex != position) {
        	      loadedIndex = position;
        	      refresh();
        	  }
        	  LogUtils.showLog("111111111");
        	  TextPaint tp =holderView.tag.getPaint();
              holderView.tag.setBackgroundResource(R.drawable.underline);
              tp.setFakeBoldText(true);
              holderView.tag.getPaint().setAntiAlias(true);//抗锯齿 
          } else {
              TextPaint tp =holderView.tag.getPaint();
          
              tp.setFakeBoldText(false);
              holderView.tag.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
          }
          return viewHolder;
        }


        class HolderView {
        	 TextView tag;
        }

        /**
         * Only records the choice; the caller must call notifyDataSetChanged so getView runs and
         * starts the load.
         */
        public void setSelectIndex(int i) {
          selectIndex = i;
        }
      
      }

    }
