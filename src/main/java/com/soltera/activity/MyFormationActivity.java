/*
 * Shows the signed-in user's profile. On create and on every resume it posts a timestamp and the
 * stored token to a profile endpoint, parses the JSON reply into parallel per-field lists and
 * fills the header views from the first record. initData also saves the nickname, avatar URL and
 * emotion code to shared preferences, then calls bindTag, which lays tag chips out in rows that
 * wrap by measured text width. initView must have bound the views before a reply reaches initData,
 * and taps open other profile screens.
 */
package com.soltera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.widget.CircleImageView;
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
 * Acts as the single click listener for the back, edit, name, image and level views and the two
 * list rows, and tells them apart by view id.
 */
public class MyFormationActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	/************** 控件 *********************************/
	private CircleImageView formation_touxiang;  //用户的头像
	private TextView formation_name;   //用户的名字
	private TextView formation_tv_sex;  //用户的性别
	private TextView formation_age;	  //用户的年龄
	private ImageView formation_iv_sex;  //用户性别的标志“男/女”
	private TextView formation_xinyong; //信用等级	
	private TextView formation_xingzuo;	//用户的星座
	
	private TextView formation_qianming;	//signature  签名
	private TextView formation_ganqing;
	private TextView formation_bianji;
	private TextView formation_xuanshang;  //我的悬赏
	private TextView formation_woneng;	 //我能
	private ImageView formation_back;	//退出
	private ImageView formation_image;
	private RelativeLayout rl_xuanshang;  //我的悬赏
	private RelativeLayout rl_woneng;    //我能
	private RelativeLayout rl_sex;
	/**
	 * Parent for the tag rows; bindTag adds one horizontal LinearLayout per row here.
	 */
	private ViewGroup container = null;
	/************** 工具 *********************************/
	StartupUtil su;
	SharedPreferencesUtils sp;
	RequestManager requestManager;
	ImageLoader imageLoader;
	
	/************** 数据保存 *********************************/

	private Intent intent;
	private String user_id;
	  String qiniu_url;
	  String small_endurl;
	  String middle_endurl;
	  String big_endurl;
	 /**
	  * These lists run in parallel: index i in each one holds a field of the i-th record in the
	  * reply's data array. initData reads only index 0, while bindTag walks tags_list and
	  * count_list together.
	  */
	 List<String> head_pic_list = new ArrayList<String>(); 
	    List<String> ican_list = new ArrayList<String>();
	    List<String> star_list = new ArrayList<String>();
	    List<String> emotion_list = new ArrayList<String>();
	    List<String> age_list = new ArrayList<String>();
	    List<String> sign_list = new ArrayList<String>();
	    List<String> tags_list = new ArrayList<String>();
	    List<String> count_list = new ArrayList<String>();
	    List<String> xuanshang_list = new ArrayList<String>();
	    List<String> nick_name_list = new ArrayList<String>();
	    List<String> lv_list = new ArrayList<String>();
	    List<String> sex_list = new ArrayList<String>();
	Map<String, String> map = new HashMap<String, String>();
	/**
	 * onCreate replaces this with a builder that also decodes as RGB_565.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisc(true)				
	.considerExifParams(true).build();

	/**
	 * Makes bindTag build the tag rows only once per activity instance, so later refreshes from
	 * onResume update the text views but do not re-add or refresh the chips.
	 */
	private boolean isFristTime = true;
	/**
	 * Chip backgrounds, cycled by index modulo 5; for example the sixth tag (i = 5) gets tag_bg1
	 * again.
	 */
	private int[] tags = new int[]{R.drawable.tag_bg1,R.drawable.tag_bg2,R.drawable.tag_bg3,R.drawable.tag_bg4,R.drawable.tag_bg5};
	/**
	 * A pixel value used both as each chip's right margin and as the amount taken from a row's
	 * remaining width after each chip.
	 */
	final int itemMargins = 40;
	/**
	 * Top margin for every row after the first.
	 */
	final int lineMargins = 40;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_formation);
		initTotalBar();
		su = new StartupUtil();
		sp = new SharedPreferencesUtils(this);
		requestManager = RequestManager.getInstance(this);
		imageLoader = ImageLoader.getInstance();
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving the memory for
		// cached avatar bitmaps.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		intent = getIntent();
		user_id = intent.getStringExtra("user_id");

		getData();
		initView();
		initViewClick();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		formation_touxiang = (CircleImageView) findViewById(R.id.formation_touxiang);
		formation_name = (TextView) findViewById(R.id.formation_name);
		formation_tv_sex = (TextView) findViewById(R.id.formation_tv_sex);
		formation_age = (TextView) findViewById(R.id.formation_age);
		formation_xuanshang = (TextView) findViewById(R.id.formation_xuanshang);
		formation_woneng = (TextView) findViewById(R.id.formation_woneng);
		formation_xingzuo = (TextView) findViewById(R.id.formation_xingzuo);
		formation_xinyong = (TextView) findViewById(R.id.formation_xinyong);
		formation_ganqing = (TextView) findViewById(R.id.formation_ganqing);
		formation_qianming = (TextView) findViewById(R.id.formation_qianming);
		formation_bianji = (TextView) findViewById(R.id.formation_bianji);     

		formation_iv_sex = (ImageView) findViewById(R.id.formation_iv_sex);
		formation_back = (ImageView) findViewById(R.id.formation_back);
		formation_image = (ImageView) findViewById(R.id.formation_image);

		rl_xuanshang = (RelativeLayout) findViewById(R.id.rl_xuanshang);
		rl_woneng = (RelativeLayout) findViewById(R.id.rl_woneng);
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		container = (ViewGroup)findViewById(R.id.container);
	}	

	/**
	 * 初始化点击事件
	 */
	private void initViewClick() {
		formation_back.setOnClickListener(this);
		formation_bianji.setOnClickListener(this);
		rl_xuanshang.setOnClickListener(this);
		rl_woneng.setOnClickListener(this);
		formation_xinyong.setOnClickListener(this);
		formation_image.setOnClickListener(this);
		formation_name.setOnClickListener(this);
	}

	private void getData() {
		// The map is shared across calls, so it is cleared to start each request with only these
		// two keys.
		map.clear();
		map.put("timestamp", requestManager.getTimeStamp(this));
		map.put("token", sp.GetString("token",""));
		requestManager.request(map, StartupUtil.getHost()  + StartupUtil.getHisrInfo(),
				new RequestManager.RequestListener() {

					@Override
					public void onResponse(String result) {
						// The lists are cleared before parsing so that a repeat call from onResume
						// puts fresh data at index 0 instead of appending after old records.
						head_pic_list.clear();
						ican_list.clear();
						star_list.clear();
						emotion_list.clear();
						age_list.clear();
						sign_list.clear();
						tags_list.clear();
						count_list.clear();
						xuanshang_list.clear();
						nick_name_list.clear();
						sex_list.clear();
						lv_list.clear();
						try {
							JSONObject jsonObject = new JSONObject(result);
							// The URL parts are read before the status check; a missing key throws
							// JSONException, which is caught below, and the views keep their old
							// values.
							qiniu_url = jsonObject.getString("qiniu_url");
							big_endurl = jsonObject.getString("big_endurl");
							middle_endurl = jsonObject.getString("middle_endurl");
							small_endurl = jsonObject.getString("small_endurl");
							if (jsonObject.getString("status").equals("true")) {
								JSONArray data = jsonObject.getJSONArray("data");
								// getString throws on any missing field, so one incomplete record
								// aborts the loop and initData is skipped.
								for (int i = 0; i < data.length(); i++) {
									JSONObject temp = data.getJSONObject(i);
									head_pic_list.add(temp.getString("head_pic"));
									ican_list.add(temp.getString("ican"));
									star_list.add(temp.getString("star"));
									emotion_list.add(temp.getString("emotions"));
									age_list.add(temp.getString("age"));
									sign_list.add(temp.getString("sign"));
									tags_list.add(temp.getString("tags"));
									count_list.add(temp.getString("count"));
									xuanshang_list.add(temp.getString("xuanshang"));
									nick_name_list.add(temp.getString("nickname"));
									sex_list.add(temp.getString("sex"));
									lv_list.add(temp.getString("lv"));
									}	
								initData();
							}
					} catch (JSONException e) {
					e.printStackTrace();
					}}

					@Override
					public void onFailure(String error) {
						
					}

				});
	}

	private void initData() {
		// Avatar URL is qiniu_url + head_pic + big_endurl, the same string saved under
		// touxiang_url below.
		ImageLoader.getInstance().displayImage(qiniu_url+head_pic_list.get(0)+big_endurl, formation_touxiang,options);
		formation_age.setText(age_list.get(0)+"岁");
		formation_name.setText(nick_name_list.get(0));
		formation_xinyong.setText("v"+lv_list.get(0));
		sp.KeepString("nickname", nick_name_list.get(0));
		sp.KeepString("touxiang_url", qiniu_url+head_pic_list.get(0)+big_endurl);
		// An empty signature shows placeholder text instead of a blank line.
		if(sign_list.get(0).equals("")){
			formation_qianming.setText("没签名，注孤生");
		}else{
		formation_qianming.setText(sign_list.get(0));
		}
		formation_xuanshang.setText("我的悬赏  ("+xuanshang_list.get(0)+")");
		formation_woneng.setText("我的分享"+"  ("+ican_list.get(0)+")");

		// Only the string "1" gives the boy icon; any other value, including empty, gives the girl
		// icon.
		if(sex_list.get(0).equals("1")){
			formation_iv_sex.setImageResource(R.drawable.boy);
		}else{
			formation_iv_sex.setImageResource(R.drawable.girl);
		}
		formation_xingzuo.setText(star_list.get(0));
		// Only "0" and "1" are matched exactly; any other value shows the third label and stores
		// "2", so the saved emotion code is always one of 0, 1 or 2.
		if(emotion_list.get(0).equals("0")){
			formation_ganqing.setText("你猜");
			sp.KeepString("emotion", "0");
		}else if(emotion_list.get(0).equals("1")){
			formation_ganqing.setText("单身");
			sp.KeepString("emotion", "1");
		}else{
			formation_ganqing.setText("热恋");
			sp.KeepString("emotion", "2");
		}
		// It passes true, so only isFristTime decides whether the tags are built.
		bindTag(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.formation_back:
			finish();
			break;
		case R.id.formation_name:
		// Name, image and level text all fall through to open the same screen.
		case R.id.formation_image:
		case R.id.formation_xinyong://跳转到个人信息界面
			Intent intent3 = new Intent(this,OthersInfoActivity.class);
			startActivity(intent3);
		break;
	case R.id.rl_xuanshang:
	//页面跳转到我的悬赏界面 0代表我的悬赏 1代表我能
			Intent intent = new Intent(this, MyXuanShangActivity.class);
			// The extra tells MyXuanShangActivity which list to show: "0" for the bounty list, "1"
			// for the ican list.
			intent.putExtra("wanted_or_can", "0");
			startActivity(intent);
		break;
	case R.id.rl_woneng:
			//我的分享界面
			//页面跳转到我能界面 0代表我的悬赏 1代表我能
			Intent intent1 = new Intent(this, MyXuanShangActivity.class);
			intent1.putExtra("wanted_or_can", "1");
			startActivity(intent1);
		break;
	case R.id.formation_bianji:
			Intent intent2 = new Intent(this,SetMyFormationActivity.class);
			startActivity(intent2);
		break;
	default:
		break;
		}
		}
	
	
	
	@Override
	protected void onResume() {		
		super.onResume();
		// Android calls onResume after onCreate, so the first display sends two requests; each
		// later return to this screen refetches.
		getData();

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Resets the isChange preference to an empty string every time the screen is paused.
		sp.KeepString("isChange", "");
	}
	
	public void bindTag(boolean hasFocus) {
		if (hasFocus && isFristTime) {
			isFristTime = false;
			int screenWidth = 0;
			int treeWidth = 0;
			LayoutInflater inflater = getLayoutInflater();
			Paint paint = new Paint();//画笔,测量容器中字体宽度
			// Usable row width is the measured width minus horizontal padding. If the container
			// has not been measured yet, this is 0, no chip fits, and every tag goes on its own
			// row.
			screenWidth = container.getMeasuredWidth()-container.getPaddingRight()-container.getPaddingLeft();
			LinearLayout linearLayout = null;//创建行容器对象
			int textViewPaddingWidth = 0;//容器TextView左右Padding的宽度总和
			// A throwaway chip, inflated from the same layout as the real chips, is used only to
			// read the padding and text size, so the width estimates match them.
			TextView textView1 = (TextView) inflater.inflate(R.layout.item_textview,null);
			textViewPaddingWidth = textView1.getCompoundPaddingLeft() 
					+ textView1.getCompoundPaddingRight();//获取TextView常量的左右内边距
			LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);//TextView参数
			tvLayoutParams.setMargins(0, 0,itemMargins,0);//右边距
			paint.setTextSize(textView1.getTextSize());//测量字体宽度需要
			linearLayout = new LinearLayout(this);//new容器
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));//容器参数
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);//水平容器
			// The first row is added with no top margin; later rows use parmsLayout and get
			// lineMargins above them.
			container.addView(linearLayout);//添加行
			LinearLayout.LayoutParams parmsLayout = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			parmsLayout.setMargins(0, lineMargins,0,0);//设置行间距
			treeWidth = screenWidth;//初始化容器行剩余宽度
			String tagName;
			float textViewWidth;
			for (int i = 0; i < tags_list.size(); i++) {
				// A label is the tag plus its count; for example tag "music" with count 3 becomes
				// "music +3".
				tagName = tags_list.get(i)+" +"+count_list.get(i);
				textViewWidth = paint.measureText(tagName) + textViewPaddingWidth;//获取测量字体的宽度
				// The chip fits only if the remaining width is strictly greater than its text
				// width plus padding; otherwise the current row is closed and the chip starts a
				// new one.
				if (treeWidth > textViewWidth) {
					addItemView(inflater, linearLayout, tvLayoutParams, tagName,i);
				} else {
					// The closing row's last chip is given margin-free params so its trailing
					// itemMargins does not pad the row end.
					resetTextViewMarginsRight(linearLayout);
					linearLayout = new LinearLayout(this);//再new一个
					linearLayout.setLayoutParams(parmsLayout);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					addItemView(inflater, linearLayout, tvLayoutParams, tagName,i);
					container.addView(linearLayout);
					treeWidth = screenWidth;
				}
				// Rounds to the nearest pixel, then takes off the margin; for example 1000
				// remaining and a 180.4 wide chip give (int)(820.1) = 820, minus 40 = 780.
				treeWidth = (int) (treeWidth - textViewWidth + 0.5f) - itemMargins;//扣除当前标签宽度和间距
			}
			// The trailing margin on the last row's final chip is removed only when there is more
			// than one tag.
			if(tags_list.size() > 1){
				resetTextViewMarginsRight(linearLayout);}
		}
	}

	private void resetTextViewMarginsRight(ViewGroup viewGroup){
		// For an empty row the index is -1, and getChildAt returns null, which the check below
		// handles.
		TextView tempTextView = (TextView) viewGroup.getChildAt(viewGroup.getChildCount() - 1);
		// 行内可能还没有标签
		if (tempTextView == null) {
			return;
		}
		tempTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void addItemView(LayoutInflater inflater, ViewGroup viewGroup, LinearLayout.LayoutParams params, String text,int i) {
		// If the first tag is empty, no chip is added for any index, even though rows are still
		// created and widths still counted.
		if(!tags_list.get(0).equals("")){
			TextView textView = (TextView) inflater.inflate(R.layout.item_textview, null);
			textView.setText(text);
			// Index i is passed in only to pick the background, cycling through the five
			// drawables.
			textView.setBackgroundResource(tags[i%5]);
			viewGroup.addView(textView, params);}
	}
}
