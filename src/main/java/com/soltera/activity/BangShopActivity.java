/*
 * Shows a two-pane category browser with top-level categories in the left list and the chosen
 * one's subcategories on the right. On each resume, getIndexSort fills left_data, restores the
 * index last saved in preferences and calls getIndex2Sort. getIndex2Sort splits the response into
 * an optional banner and grid cells, then binds a fresh one-row RightAdapter. A left-row tap goes
 * through the handler to getIndex2Sort, and pos is the highlighted index shared by that listener
 * and MyAdapter. Banner or grid taps open BangGouActivity with both ids, and the cart badge
 * refreshes on every resume.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltera.DbUtils.SHlper;
import com.soltera.R;
import com.soltera.bean.BangGouBean;
import com.soltera.bean.LeftSortBean;
import com.soltera.bean.RightSoftBean;
import com.soltera.utils.MyDialog;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.ProgressDialogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.widget.MGridView;
import com.soltera.widget.pulltorefreshswipelistview.PullToRefreshSwipeMenuListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BangShopActivity extends BaseActivity implements View.OnClickListener{
	private View footView;
	ImageLoader imageLoader;
	LayoutInflater inflater;
	private RequestManager requestManager;
	private Handler mHandler;
	private boolean isPrepared = false;
	/**
	 * Request parameters shared by the three request methods; each clears and refills it before
	 * calling requestManager.request. This field, like sp, su, requestManager and
	 * progressDialogUtils, hides the BaseActivity field of the same name, so code here only sees
	 * the instances set up in this class.
	 */
	Map<String, String> map = new HashMap<String, String>();
	MyAdapter adapter;
	private int page = 0;
	/**
	 * Overwritten in onCreate by a builder that also decodes bitmaps as RGB_565.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.build();
	private PullToRefreshSwipeMenuListView listView;
	private List<BangGouBean> bangGouBeans = new ArrayList<BangGouBean>();
	private List<String> type_list = new ArrayList<String>();
	private List<String> area_list = new ArrayList<String>();
	String qiniu_url = "http://images.example/";
	private LayoutInflater layoutInflater;
	/**
	 * isSearch becomes true once a search result comes back through onActivityResult; from then on
	 * onResume stops reloading the categories.
	 */
	private boolean isSearch = false,isMored = false;
	private List<String> history_list = new ArrayList<String>();
	private List<String> historyid_list = new ArrayList<String>();
    private List<String> recordid_list = new ArrayList<String>();   
	List<LeftSortBean> left_data = new ArrayList<LeftSortBean>();
	List<RightSoftBean> right_data = new ArrayList<RightSoftBean>();
	List<RightSoftBean> banner = new ArrayList<RightSoftBean>();
	private EditText et_search;
	private TextView tv_select;
	private ListView left_listview,right_listview;
	private ImageView banggou_home;
	private TextView number1;
	private String number;
	RightAdapter right_adapter;
	private GridViewAdapter gridViewAdapter;
	/**
	 * Palette that getRandomColor draws from for subcategory tag backgrounds; each entry must be
	 * parseable by Color.parseColor, or GridViewAdapter.getView throws.
	 */
	String [] colorArr = {"#b973e7","#bbdf7f","#fe8977","#75efd6","#f24d5d","#8ed2f7","#cfbde7","#f364a4","#5aab5f","#99ccff","#aea3f7","#85e7da","#ff7ba6","#f5a196","#66c4b2","#cedc7b","#eb95d2","#54ddff","#ffc86b"};
    private StartupUtil su;
    private ProgressDialogUtils progressDialogUtils;
    private MyDialog myDialog;
    private Context ctx;
    private SHlper sHlper;
    private SharedPreferencesUtils sp;
    private TextView empty_more;
    /**
     * Request code matched in onActivityResult.
     */
    static final int SEARCH_WORD = 1;
    private String keyword;
    /**
     * Index of the highlighted left category, with -1 meaning none yet. It is written only through
     * MyAdapter.setSelection and read by the click listener, so tapping the current category again
     * sends no request.
     */
    int pos = -1;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_bangshop);
		progressDialogUtils = new ProgressDialogUtils();
		su = new StartupUtil();
		sp = new SharedPreferencesUtils(this);
		inflater = LayoutInflater.from(this);
		requestManager = RequestManager.getInstance(this);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		myDialog = new MyDialog(this, R.style.progress);
		ctx = this;
		myDialog.setCancelable(false);
		myDialog.setCanceledOnTouchOutside(true);
		// Resets the stored "order" preference to "0"; onResume does the same on every return to
		// this screen.
		sp.KeepString("order", "0");
		layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHandler = new Handler();
    	banggou_home = (ImageView)findViewById(R.id.banggou_home);
		number1 = (TextView)findViewById(R.id.number);
    	et_search = (EditText) findViewById(R.id.et_search);
		left_listview = (ListView)findViewById(R.id.left_listview);
		right_listview = (ListView)findViewById(R.id.right_listview);
		// The left adapter is bound while left_data is still empty; getIndexSort fills the list
		// later and triggers the refresh.
		adapter = new MyAdapter();
		left_listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Without touch focus, a tap fires the click listener that opens SearchGoodActivity
		// instead of raising the keyboard here.
		et_search.setFocusableInTouchMode(false);
		// Registered here and unregistered in onDestroy; the two calls must stay paired, since
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		registerReciver();
		initClick();
	}
	/**
	 * Casts to Activity, so c must be one; callers check it before showing or dismissing myDialog
	 * so no dialog is touched on a finishing or destroyed screen.
	 */
	private boolean isValidContext(Context c) {

	    final Activity a = (Activity) c;

	    return !a.isDestroyed() && !a.isFinishing();

	}
    private void registerReciver() {

        //implement observer
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("loading");
        registerReceiver(BroadcastReceiver, myIntentFilter);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(BroadcastReceiver);
    }
    private BroadcastReceiver BroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
			String action = intent.getAction();
			if(action.equals("loading")){
			}

        }
    };
	private void initClick() {
			banggou_home.setOnClickListener(this);

            left_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// On a new row: show the loading dialog, save the index so the next onResume
					// restores it, repaint the highlight, then post the position to the handler
					// that fetches subcategories. The dialog is dismissed when that request
					// answers.
					if(pos != position){
						if(isValidContext(ctx)) {
							myDialog.show();
						}
						sp.KeepString("bangshop_position", position+"");
						adapter.setSelection(position);
						adapter.notifyDataSetChanged();
						// obj holds the boxed Integer position; the handler unboxes it to look up
						// the category id in left_data.
						Message msg = new Message();
						msg.obj = position;
						handler.sendMessage(msg);
					}
                }
            });
			et_search.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the search screen with empty ids and keyword, so it starts unfiltered.
					Intent intent = new Intent(BangShopActivity.this, SearchGoodActivity.class);
					intent.putExtra("first_id","");
					intent.putExtra("second_id","");
					intent.putExtra("keyword","");
					startActivity(intent);
				}
			});
		}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; a cancelled or other result leaves the keyword and isSearch
		// untouched.
		if (resultCode != -1) {
			return;
		}
		switch (requestCode) {
		case SEARCH_WORD:
			// From here on onResume skips getIndexSort but still refreshes the cart count.
			isSearch = true;
			sp.KeepString("keyword",data.getStringExtra("search_word"));
			keyword = data.getStringExtra("search_word");
			et_search.setText(keyword);
			break;
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		sp.KeepString("order", "0");
		if(!isSearch){

			getIndexSort();
		}
		getCartNumber();


	}
	/**
	 * Built as a field on the main thread, so messages run on the main looper. The position must
	 * still be inside left_data, which getIndexSort may have refilled in between.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			int position = (Integer) msg.obj;
			getIndex2Sort(left_data.get(position).getId());
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.banggou_home:
				Intent cart = new Intent(BangShopActivity.this,CartActivity.class);
				startActivity(cart);
				break;
		}
	}
	/**
	 * A new Random per call, so every reload assigns fresh colors; tags do not keep a color across
	 * requests.
	 */
	private String getRandomColor(){
		Random random = new Random();
		return colorArr[random.nextInt(colorArr.length)];

	}
	/**
	 * Sends timestamp and token; when status is "true", data holds the count as a string. "0"
	 * hides the badge with INVISIBLE, keeping its layout space, and any other value is shown.
	 * Failures and JSON errors leave the badge as it was.
	 */
	private void getCartNumber(){
		map.clear();
		map.put("timestamp", requestManager.getTimeStamp(this));
		map.put("token",sp.GetString("token", ""));
		requestManager.request(map, StartupUtil.getHost() + StartupUtil.getCartCount(), new RequestManager.RequestListener()  {
			@Override
			public void onResponse(String result) {

				try {
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.getString("status").equals("true")) {
						number = jsonObject.getString("data");
						if(number.equals("0")){
							number1.setVisibility(View.INVISIBLE);
						}else{
							number1.setVisibility(View.VISIBLE);
							number1.setText(number);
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
	 * Fetches the top-level categories; left_data is cleared before status is checked, so a
	 * non-"true" status leaves it empty.
	 */
	private void getIndexSort(){
		map.clear();

		map.put("timestamp", requestManager.getTimeStamp(this));
		map.put("token",sp.GetString("token", ""));
		requestManager.request(map, StartupUtil.getHost() + StartupUtil.getIndexSort(), new RequestManager.RequestListener() {

			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					left_data.clear();
					if(jsonObject.getString("status").equals("true")){
						JSONArray data = jsonObject.getJSONArray("data");

						for (int i = 0;i<data.length();i++){
							LeftSortBean sortBean = new LeftSortBean();
							sortBean.setId(data.getJSONObject(i).getString("id"));
							sortBean.setFirst(data.getJSONObject(i).getString("first"));
							sortBean.setAssort(data.getJSONObject(i).getString("assort"));
							left_data.add(sortBean);
						}

					}
					// Restores the saved index, which defaults to "0". For example, "3" with 5
					// categories highlights row 3 and loads its subcategories, while "3" with only
					// 2 categories fails the bound check and nothing is selected or fetched.
					if(!TextUtils.isEmpty(sp.GetString("bangshop_position","0"))
							&& Integer.parseInt(sp.GetString("bangshop_position","0")) < left_data.size()){
						adapter.setSelection(Integer.parseInt(sp.GetString("bangshop_position","0")));
						adapter.notifyDataSetChanged();
						getIndex2Sort(left_data.get(Integer.parseInt(sp.GetString("bangshop_position","0"))).getId());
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
	 * Uses the same endpoint as getIndexSort, but adds first_id to get that category's children.
	 * The loading dialog is dismissed here only when status is "true".
	 */
	private void getIndex2Sort(String first_id){
		map.clear();
		
		map.put("timestamp", requestManager.getTimeStamp(this));
		map.put("token",sp.GetString("token", ""));
		map.put("first_id",first_id);
		requestManager.request(map, StartupUtil.getHost() + StartupUtil.getIndexSort(), new RequestManager.RequestListener() {

			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					right_data.clear();
					banner.clear();
					if(jsonObject.getString("status").equals("true")){
						if(isValidContext(ctx)) {
							if(myDialog.isShowing()){
								myDialog.dismiss();
							}
						}
						JSONArray data = jsonObject.getJSONArray("data");
						// If the first entry has type "1" it becomes the banner and the rest fill
						// the grid. For example, 4 entries whose first is type "1" give 1 banner
						// and 3 cells; otherwise all 4 become cells. An empty array takes the else
						// branch and leaves both lists empty.
						if(data.length() > 0 && data.getJSONObject(0).getString("type").equals("1")){
							RightSoftBean sortBean = new RightSoftBean();
							sortBean.setId(data.getJSONObject(0).getString("id"));
							sortBean.setFirst(data.getJSONObject(0).getString("first"));
							sortBean.setSecond(data.getJSONObject(0).getString("second"));
							sortBean.setPic(data.getJSONObject(0).getString("pic"));
							sortBean.setTag(data.getJSONObject(0).getString("tag"));
							sortBean.setAssort(data.getJSONObject(0).getString("assort"));
							sortBean.setTag_color(getRandomColor());
							banner.add(sortBean);
							for (int i = 1;i<data.length();i++){
								RightSoftBean sortBean1 = new RightSoftBean();
								sortBean1.setId(data.getJSONObject(i).getString("id"));
								sortBean1.setFirst(data.getJSONObject(i).getString("first"));
								sortBean1.setSecond(data.getJSONObject(i).getString("second"));
								sortBean1.setPic(data.getJSONObject(i).getString("pic"));
								sortBean1.setTag(data.getJSONObject(i).getString("tag"));
								sortBean1.setAssort(data.getJSONObject(i).getString("assort"));
								sortBean1.setTag_color(getRandomColor());
								right_data.add(sortBean1);
								
							}
						}else {
							for (int i = 0;i<data.length();i++){
								RightSoftBean sortBean = new RightSoftBean();
								sortBean.setId(data.getJSONObject(i).getString("id"));
								sortBean.setFirst(data.getJSONObject(i).getString("first"));
								sortBean.setSecond(data.getJSONObject(i).getString("second"));
								sortBean.setPic(data.getJSONObject(i).getString("pic"));
								sortBean.setTag(data.getJSONObject(i).getString("tag"));
								sortBean.setAssort(data.getJSONObject(i).getString("assort"));
								sortBean.setTag_color(getRandomColor());
								right_data.add(sortBean);

							}
						}
						
					}
					// A new adapter per response captures first_id, so right-pane clicks send the
					// category that produced this data. It runs even when status is not "true",
					// showing an empty pane.
					right_adapter = new RightAdapter(first_id);
					right_listview.setAdapter(right_adapter);
					right_adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(String error) {
				// On failure, both lists are emptied and an empty right pane is bound, so the
				// previous category's content is not left on screen.
				if(isValidContext(ctx) && myDialog.isShowing()){
					myDialog.dismiss();
				}
				right_data.clear();
				banner.clear();
				right_adapter = new RightAdapter(first_id);
				right_listview.setAdapter(right_adapter);
			}
		});

	}
	/**
	 * Caches the right row's banner, grid and view1 and stores itself as the row tag so
	 * RightAdapter.getView can reuse it.
	 */
	class Holder1{
		public ImageView head;
		public MGridView gridview;
		public View view1;
		public Holder1(View view){
			head = (ImageView)view.findViewById(R.id.head);
			gridview = (MGridView)view.findViewById(R.id.gridview);
			view1 = view.findViewById(R.id.view1);
			view.setTag(this);
		}
	}
	class RightAdapter extends BaseAdapter{
			LayoutInflater inflater;
			String first_id;

			public RightAdapter(String id) {
				first_id = id;
				inflater = getLayoutInflater();

			}
		@Override
		public int getCount() {
			// Always a single row, which holds the banner and the whole grid together.
			return 1;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder1 holder;
			if(convertView==null){
				convertView = inflater.inflate(R.layout.listview_right_item, parent,false);
				holder = new Holder1(convertView);
			}else{
				holder = (Holder1)convertView.getTag();
			}

			// With no banner, both the header image and view1 are hidden.
			if(banner.size()>0){
				PictureUtils.setWebPicture2ImageView(qiniu_url+banner.get(0).getPic(),holder.head);
			}else {
				holder.head.setVisibility(View.GONE);
				holder.view1.setVisibility(View.GONE);
			}
			// A new grid adapter is created on every getView and reads right_data directly; an
			// empty grid gets zero padding instead.
			if(right_data.size()>0){
				GridViewAdapter gridViewAdapter = new GridViewAdapter();
				holder.gridview.setAdapter(gridViewAdapter);
			}else {
				holder.gridview.setPadding(0,0,0,0);
			}
			

			holder.head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BangShopActivity.this, BangGouActivity.class);
							intent.putExtra("first_id", first_id);
							// Reads banner.get(0) at click time, not at bind time.
							intent.putExtra("second_id", banner.get(0).getId());
							intent.putExtra("search_word", "");

							startActivity(intent);
				}
			});
			holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(BangShopActivity.this, BangGouActivity.class);
							intent.putExtra("first_id", first_id);
							// position indexes right_data directly because GridViewAdapter is
							// backed by that list in the same order.
							intent.putExtra("second_id", right_data.get(position).getId());
							intent.putExtra("search_word", "");
						startActivity(intent);
				}
			});
			return convertView;
		}

	}
	/**
	 * pic, name and tag are reassigned in every getView, so between calls they only refer to the
	 * views of the last cell bound.
	 */
	class GridViewAdapter extends BaseAdapter{
		private ImageView  pic;
		private TextView name,tag;
		public GridViewAdapter() {
		}
		@Override
		public int getCount() {
			return right_data.size();
		}

		@Override
		public Object getItem(int position) {
			return right_data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.bangshop_gridview_item, parent,false);
				// The tag is the adapter itself, not a holder, so the three child views are looked
				// up again on every call.
				convertView.setTag(this);
			}
			pic = (ImageView)convertView.findViewById(R.id.pic);
			name = (TextView)convertView.findViewById(R.id.name);
			tag = (TextView)convertView.findViewById(R.id.tag);
			RightSoftBean rightSoftBean = right_data.get(position);
			PictureUtils.setWebPicture2ImageView(qiniu_url+rightSoftBean.getPic(),pic);
			name.setText(rightSoftBean.getSecond());
			// An empty tag uses INVISIBLE rather than GONE, so cells with and without tags keep
			// the same height.
			if(!TextUtils.isEmpty(rightSoftBean.getTag())){
				tag.setText(rightSoftBean.getTag());
				tag.setVisibility(View.VISIBLE);
				tag.setBackgroundColor(Color.parseColor(rightSoftBean.getTag_color()));
			}else {
				tag.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}
	class Holder{
		public TextView left_name;
		public Holder(View view){
			left_name = (TextView)view.findViewById(R.id.left_name);
			view.setTag(this);
		}
	}
	class MyAdapter extends BaseAdapter{
		LayoutInflater inflater;

		public MyAdapter() {
			inflater = getLayoutInflater();

		}

		@Override
		public int getCount() {
			return left_data.size();
		}

		@Override
		public Object getItem(int position) {
			return left_data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView==null){
				convertView = inflater.inflate(R.layout.listview_left_item, parent,false);
				holder = new Holder(convertView);
			}else{
				holder = (Holder)convertView.getTag();
			}
			LeftSortBean left_soft = left_data.get(position);
			holder.left_name.setText(left_soft.getFirst());
			// The selected row is drawn with highlight colors and made non-clickable; other rows
			// get the default colors.
			if(pos == position){
				holder.left_name.setTextColor(Color.parseColor("#e41a3b"));
				holder.left_name.setBackgroundColor(Color.parseColor("#f0f0f0"));
				holder.left_name.setClickable(false);
			}else{
				holder.left_name.setTextColor(Color.parseColor("#222222"));
				holder.left_name.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			
			return convertView;
		}
		/**
		 * Writes the activity's pos and returns it; the caller must call notifyDataSetChanged for
		 * the highlight to repaint.
		 */
		public int setSelection(int position) {
            return pos = position;
        }
	}

}
