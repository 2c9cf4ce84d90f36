/*
 * Shows one comment thread for an article. The top comment fills a list header and its replies
 * fill the rows; both come from one server response and are parsed into two lists that the header
 * code and the adapter read. Start-up reads the thread identifiers from the launching intent,
 * loads the thread and, when an article id is present, the article's collect state, and may then
 * open the reply box at once. Reply, like, collect and uncollect requests each clear and refill
 * the shared request map, and a successful reply reloads both the thread and the collect state.
 * Sharing goes to WeChat or QQ; a WeChat success opens a confirm dialog whose button reports the
 * share to the server.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.bean.CommentBean;
import com.soltera.utils.ActionSheetDialog;
import com.soltera.utils.BaseUIListener;
import com.soltera.utils.LogUtils;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.TimeUtils;
import com.soltera.utils.ToastUtil;
import com.soltera.utils.Utils;
import com.soltera.widget.CircleImageView;
import com.soltera.widget.MyGridView;
import com.soltera.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click handler for the back arrow, header avatar, share icon and the read-only input bar; the
 * other views get their own listeners.
 */
public class TaShuoReplyDetailActivity extends BaseActivity implements View.OnClickListener {
	ImageView back;
	Intent intent;
	private ListView listView;
	private View headView;
	private CircleImageView head;
	private TextView name1;
	private TextView content;
	private TextView time;
	private TextView dian;
	private TextView msg;
	private RelativeLayout rl_layout;
	private TextView tv_all;
	private TextView like_count;
	private MyAdapter adapter;
	/**
	 * Id of the comment thread; sent as comment_id when loading and as father_comment_id of every
	 * new reply.
	 */
	private String id;
	private EditText ed_content;
	private EditText edittext;
	private Dialog dialog;
	private Button submit;
	private ImageView close;
	private ImageView like;
	private String name;
	String url;
	String text;
	private ImageView more;
	private ImageView tashuo_collect;
	private ImageView tashuo_share;
	private String artical_id;
	/**
	 * Starts from the intent extra and is overwritten with the author of whichever reply row is
	 * tapped; sent only with replies to a row.
	 */
	private String at_user_id;
	private Tencent mTencent;
	private IWXAPI api;
	String wechat_url;
	String wechat_describe;
	/**
	 * Every top-level entry of the response lands here, but only index 0 is displayed, in the
	 * header.
	 */
	List<CommentBean> commentBeans = new ArrayList<>();
	/**
	 * Replies of every top-level entry, flattened in response order; the adapter's only row
	 * source.
	 */
	List<CommentBean> childBeans = new ArrayList<>();
	/**
	 * Prefix joined directly to each head_pic value to form the avatar address.
	 */
	String qiniu_url = "http://images.example/";
	/**
	 * Collect state of the article, not the comment like; set on tap before the server answers and
	 * overwritten from the server by getMsgCount.
	 */
	private boolean isLiked = false;
	/**
	 * Read from the intent and only logged when a reply is sent.
	 */
	private String father_comment_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tashuo_relpy_detail);
		//微信分享，获取对应的api
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		//讲APP注册到微信

		api.registerApp("YOUR_WECHAT_APP_ID");
		initTotalBar();
		intent = getIntent();
		// Extras are optional; with no bundle every string stays null, so the collect-state
		// request and the opening reply box are skipped and comment_id is put as null.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			url = bundle.getString("url");
			text = bundle.getString("text");
			id = bundle.getString("id");
			artical_id = bundle.getString("artical_id");
			name = bundle.getString("name");
			at_user_id = bundle.getString("at_user_id");
			father_comment_id = bundle.getString("father_comment_id");
		}
		// Share fields copy url and text; the QQ summary reads text directly.
		wechat_url = url;
		wechat_describe = text;
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", TaShuoReplyDetailActivity.this);
		initView();
		initClick();
		getHerSayComment();
		// Collect state is requested only when an article id was passed.
		if (!TextUtils.isEmpty(artical_id)){
			getMsgCount();
		}
		// A non-empty name extra opens the reply box straight away, targeting that name with a
		// plain comment.
		if (!TextUtils.isEmpty(name)) {
			showContentPop(name,"","");
		}
	}

	private void initClick() {
		back.setOnClickListener(this);
		head.setOnClickListener(this);
		tashuo_share.setOnClickListener(this);
		ed_content.setOnClickListener(this);
		// The toggle flips isLiked and the icon before the request; neither response handler
		// reverts them, so the icon shows the new state whatever the server answers.
		tashuo_collect.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				if (!Utils.isFastClick()){
					if (isLiked){
						isLiked = false;
					}else{
						isLiked = true;
					}
					if (isLiked){
						tashuo_collect.setImageResource(R.drawable.tashuo_collect_selected);
						collectComment();
					}else{
						tashuo_collect.setImageResource(R.drawable.tashuo_collect_normal);
						deleteTaShuo();
					}

				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header is added as not selectable, so taps land on reply rows and position
				// minus the header count indexes childBeans: with one header, position 1 maps to
				// index 0.
				at_user_id = childBeans.get(position - listView.getHeaderViewsCount()).getUser_id();
				showContentPop(childBeans.get(position - listView.getHeaderViewsCount()).getNickname(),":" + childBeans.get(position - listView.getHeaderViewsCount()).getComment(),"1");
			}
		});
	}

	private void setLikeClick(){
		// Runs after each thread load. Only when the top comment is not yet liked does the heart
		// get a one-shot listener: it shows the liked icon, shows like_times plus one (e.g. "7"
		// becomes 8), sends the like and removes itself. like_times must parse as an integer, and
		// the bean is not updated, so the next load shows the server's count.
		if (!commentBeans.get(0).isLiked()){
			like.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					if (!Utils.isFastClick()){
						like.setImageResource(R.drawable.icon_zan_p);
						like_count.setText(Integer.parseInt(commentBeans.get(0).getLike_times()) + 1 + "");
						likeComment(commentBeans.get(0).getId());
						like.setOnClickListener(null);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head:
				// commentBeans stays empty until the first successful load, so an early tap on the
				// avatar does nothing.
				if (commentBeans.isEmpty()){
					break;
				}
				Intent intent = new Intent(this,HisFormationActivity.class);
				intent.putExtra("user_id",commentBeans.get(0).getUser_id());
				startActivity(intent);
				break;
			case R.id.web_view_back:
				finish();
				break;
			case R.id.ed_content:
				// The bar is not touch-focusable, so a tap arrives here as a click and opens the
				// reply box for the name extra as a plain comment.
				showContentPop(name,"","");
				break;
			case R.id.tashuo_share:
				// Sheet order maps to targets: WeChat chat (position 0), QQ, then WeChat timeline
				// (position 1).
				new ActionSheetDialog(this)
						.builder()
						.setCancelable(false)
						.setBottomTextColor(true)
						.setCanceledOnTouchOutside(true)
						.addSheetItem("微信好友", ActionSheetDialog.SheetItemColor.Black,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										shareToWechat(0);
									}
								})
						.addSheetItem("QQ好友", ActionSheetDialog.SheetItemColor.Black,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										onClickShare();
									}
								})
						.addSheetItem("微信朋友圈", ActionSheetDialog.SheetItemColor.Black,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										shareToWechat(1);
									}
								})
						.show();
				break;
			default:
				break;
		}
	}

	private void initView() {
		// The header reuses the reply row layout; a throwaway ListView parent lets its layout
		// params resolve without attaching it.
		headView = getLayoutInflater().inflate(R.layout.listview_tashuo_normal,new ListView(this),false);
		head = (CircleImageView) headView.findViewById(R.id.head);
		name1 = (TextView) headView.findViewById(R.id.name);
		content = (TextView) headView.findViewById(R.id.content);
		time = (TextView) headView.findViewById(R.id.time);
		dian = (TextView) headView.findViewById(R.id.dian);
		msg = (TextView) headView.findViewById(R.id.msg);
		rl_layout = (RelativeLayout) headView.findViewById(R.id.rl_layout);
		tv_all = (TextView) headView.findViewById(R.id.tv_all);
		like_count = (TextView) headView.findViewById(R.id.like_count);
		like = (ImageView) headView.findViewById(R.id.like);
		rl_layout.setBackgroundColor(getResources().getColor(R.color.white));
		// INVISIBLE hides the dot and reply views in the header while keeping their space in the
		// layout.
		dian.setVisibility(View.INVISIBLE);
		msg.setVisibility(View.INVISIBLE);
		more = (ImageView) findViewById(R.id.more);
		back = (ImageView) findViewById(R.id.web_view_back);
		ed_content = (EditText) findViewById(R.id.ed_content);
		tashuo_collect = (ImageView) findViewById(R.id.tashuo_collect);
		tashuo_share = (ImageView) findViewById(R.id.tashuo_share);
		// Keeps the keyboard from opening on the page bar; typing happens only in the dialog.
		ed_content.setFocusableInTouchMode(false);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyAdapter();
		// The header is added before setAdapter, which older Android versions require; false makes
		// it non-selectable so item clicks reach only reply rows.
		listView.addHeaderView(headView,null,false);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 弹出评论输入框
	 */
	private void showContentPop(String content,String content1,String msg) {
		// A new dialog is built on every call and stored in the dialog field, which comment()
		// dismisses on success, so only the latest dialog is closed there.
		dialog = new Dialog(this, R.style.BottomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View contentview = View.inflate(this, R.layout.pop_tashuo_web, null);
		dialog.setContentView(contentview);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		edittext = (EditText) contentview.findViewById(R.id.edittext);
		submit = (Button) contentview.findViewById(R.id.submit);
		close = (ImageView) contentview.findViewById(R.id.close);
		MyGridView gridview = (MyGridView) contentview.findViewById(R.id.gridview);
		gridview.setVisibility(View.GONE);
		// content is the reply target's name; with an empty one the layout's default hint stays.
		if (!TextUtils.isEmpty(content)){
			edittext.setHint("回复 " + content + ":");
		}
		edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button background follows the trimmed text, so input of spaces only counts
				// as empty.
				if (TextUtils.isEmpty(edittext.getText().toString().trim())){
					submit.setBackgroundResource(R.drawable.tashuo_pop_button_normal);
				}else{
					submit.setBackgroundResource(R.drawable.tashuo_pop_button_selected);
				}
			}
		});
		edittext.setFocusable(true);
		edittext.setFocusableInTouchMode(true);
		edittext.requestFocus();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				hideSoftkeyboard();
			}
		});
		submit.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				if (TextUtils.isEmpty(edittext.getText().toString().trim())){
					ToastUtil.showShort(TaShuoReplyDetailActivity.this,"评论内容不能为空");
				}else{
					if (!Utils.isFastClick()){
						// content + content1 forms the target handed to comment(): name "Tom" and
						// ":hi" give "Tom:hi"; in the plain case content1 is empty and msg is
						// empty.
						comment(content + content1,msg);
					}
				}
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// A dialog holds one dismiss listener, so this replaces the one set above; the keyboard is
		// hidden only when some view has focus.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = getCurrentFocus();
				if (focus != null){
					imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		dialog.show();
	}

	public void hideSoftkeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() returns null when nothing has focus; the resulting
			// NullPointerException is caught and ignored.
			imm.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (NullPointerException e) {

		}
	}

	/**
	 * QQ share bundle; imageUrl is a local file path and is null if the logo file could not be
	 * opened for writing.
	 */
	private void onClickShare() {
		Bundle params = new Bundle();
		params.putString("title", "帮帮");
		params.putString("summary", text);
		params.putString("targetUrl", wechat_url);
		params.putString("imageUrl", copyImage2Data());
		params.putString("appName", "帮帮");
		mTencent.shareToQQ(this, params, new BaseUIListener(this));
	}

	public String copyImage2Data() {
		// Decodes the logo resource on each call and writes it under the fixed name app_logo1.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
		return saveMyBitmap("app_logo1", bmp);
	}

	public String saveMyBitmap(String bitName, Bitmap mBitmap) {
		// Writes to a fixed path, replacing any earlier file of that name, and returns that path.
		// A failed createNewFile is ignored because opening the stream creates the file anyway;
		// only a failure to open the stream returns null.
		File f = new File("/sdcard/" + bitName + ".png");
		try {
			f.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fOut == null) {
			return null;
		}
		// PNG is lossless, so the quality value 100 has no effect here.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "/sdcard/" + bitName + ".png";
	}

	private void showShareDialog(){
		View view = LayoutInflater.from(TaShuoReplyDetailActivity.this).inflate(R.layout.share_dialog, null);
		final Dialog dialog = new Dialog(TaShuoReplyDetailActivity.this,R.style.dialog);
		TextView ok = (TextView) view.findViewById(R.id.ok);
		dialog.setContentView(view);
		// Only the OK button closes this dialog, and the share is reported only through that
		// button.
		dialog.setCanceledOnTouchOutside(false);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				shareSuccess();
			}
		});
		dialog.show();
	}

	public void shareSuccess(){
		// A local map is used here, so the shared request map is left untouched. Both result
		// callbacks are empty.
		Map<String, String> map = new HashMap<>();
		map.clear();
		map.put("timestamp", requestManager.getTimeStamp(this));
		// The shared text goes in the activity field.
		map.put("activity", text);
		map.put("token", sp.GetString("token", ""));
		requestManager.request(map, StartupUtil.getHost() + StartupUtil.getShareSuccess(), new RequestManager.RequestListener() {
			@Override
			public void onResponse(String result) {
			}

			@Override
			public void onFailure(String error) {
			}
		});
	}

	/**
	 * 分享到微信
	 */
	private void shareToWechat(final int position) {
		// Checked first so a device without WeChat gets a toast instead of a request.
		if (api.isWXAppInstalled()) {
			// The callback is set on WXEntryActivity before sending; only the status "success"
			// opens the confirm dialog.
			WXEntryActivity.setShareReturn(new WXEntryActivity.ShareReturn() {
				@Override
				public void shareReturn(String status) {
					if ("success".equals(status)) {
						showShareDialog();
					}
				}
			});
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = wechat_url;
			//用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// Title and description both take the text extra.
			msg.title = wechat_describe;
			msg.description = wechat_describe;
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share);
			msg.setThumbImage(thumb);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction tag is "webpage" plus the current millis, so requests sent in
			// different milliseconds get different tags.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// 0 picks a chat; any other value picks the timeline.
			req.scene = position == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		} else {
			Toast.makeText(TaShuoReplyDetailActivity.this, "您并未安装微信，请下载微信后重试", Toast.LENGTH_SHORT).show();
		}
	}

	private String buildTransaction(final String type) {
		// A null type gives the bare millis string.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	//获取TA说的跟帖
	private void getHerSayComment(){
		// Clears the shared map first so keys from an earlier request don't carry over; comment_id
		// is the thread id.
		map.clear();
		map.put("timestamp", requestManager.getTimeStamp(this));
		map.put("token", sp.GetString("token", ""));
		map.put("comment_id",id);
		requestManager.request(map, StartupUtil.getHost() + StartupUtil.getHerSayComment(), new RequestManager.RequestListener() {
			@Override
			public void onResponse(String result) {
				// Both lists are emptied before parsing, so a non-true status leaves them empty
				// and a JSONException partway leaves only the entries parsed so far.
				commentBeans.clear();
				childBeans.clear();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// status is compared as the string "true"; any other value skips parsing but
					// still refreshes the adapter below.
					if(jsonObject.getString("status").equals("true")){
						JSONArray data = jsonObject.getJSONArray("data");
						for (int i = 0; i < data.length(); i ++){
							CommentBean goodBean = new CommentBean();
							goodBean.setId(data.getJSONObject(i).getString("id"));
							goodBean.setFather_comment_id(data.getJSONObject(i).getString("father_comment_id"));
							goodBean.setComment_time(data.getJSONObject(i).getString("comment_time"));
							goodBean.setComment(data.getJSONObject(i).getString("comment"));
							goodBean.setLike_times(data.getJSONObject(i).getString("like_times"));
							goodBean.setNickname(data.getJSONObject(i).getString("nickname"));
							goodBean.setHead_pic(data.getJSONObject(i).getString("head_pic"));
							goodBean.setUser_id(data.getJSONObject(i).getString("user_id"));
							// is_like "0" means not liked; any other string counts as liked.
							if (data.getJSONObject(i).getString("is_like").equals("0")){
								goodBean.setIsLiked(false);
							}else{
								goodBean.setIsLiked(true);
							}
							commentBeans.add(goodBean);

							// child is optional, but getString throws JSONException for any other
							// missing field, ending the parse.
							if (data.getJSONObject(i).has("child")){
								JSONArray child = data.getJSONObject(i).getJSONArray("child");
								for (int j = 0; j < child.length(); j ++){
									CommentBean commentBean = new CommentBean();
									commentBean.setId(child.getJSONObject(j).getString("id"));
									commentBean.setFather_comment_id(child.getJSONObject(j).getString("father_comment_id"));
									commentBean.setComment_time(child.getJSONObject(j).getString("comment_time"));
									commentBean.setComment(child.getJSONObject(j).getString("comment"));
									commentBean.setLike_times(child.getJSONObject(j).getString("like_times"));
									commentBean.setNickname(child.getJSONObject(j).getString("nickname"));
									commentBean.setHead_pic(child.getJSONObject(j).getString("head_pic"));
									commentBean.setUser_id(child.getJSONObject(j).getString("user_id"));
									if (child.getJSONObject(j).getString("is_like").equals("0")){
										commentBean.setIsLiked(false);
									}else{
										commentBean.setIsLiked(true);
									}
									childBeans.add(commentBean);
								}

							}
						}
						// Index 0 of data fills the header; an empty data array leaves it as it was.
						// Children of every entry are merged into childBeans in response order.
						if (!commentBeans.isEmpty()){
							name1.setText(commentBeans.get(0).getNickname());
							content.setText(commentBeans.get(0).getComment());
							time.setText(commentBeans.get(0).getComment_time());
							like_count.setText(commentBeans.get(0).getLike_times());
							if (commentBeans.get(0).isLiked()){
								like.setImageResource(R.drawable.icon_zan_p);
							}else{
								like.setImageResource(R.drawable.icon_zan_n);
							}
							PictureUtils.setWebPicture2ImageView(qiniu_url + commentBeans.get(0).getHead_pic(),head);
						}
						if (page){

						}
						// The "all" label shows only when at least one reply was parsed.
						if (childBeans.size() > 0){
							tv_all.setVisibility(View.VISIBLE);
						}else{
							tv_all.setVisibility(View.GONE);
						}
					}
					// setLikeClick reads index 0, so it runs only when a top comment exists.
					if (!commentBeans.isEmpty()){
						setLikeClick();
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					// A failed parse still refreshes the list, showing whatever replies were added
					// before the error.
					adapter.notifyDataSetChanged();
				}
			}

			// Network failures leave the lists and views as they were.
			@Override
			public void onFailure(String error) {

			}
		});
	}

	//点赞
	private void likeComment(String comment_id){
		// Callers update the UI before this call; the response is parsed but nothing acts on it.
		map.clear();
		map.put("timestamp", requestManager.getTimeStamp(this));
		map.put("token", sp.GetString("token", ""));
		map.put("comment_id",comment_id);
		requestManager.request(map, StartupUtil.getHost() + StartupUtil.getLikeHerSayComment(), new RequestManager.RequestListener() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.getString("status").equals("true")){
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

	//评论
	private void comment(String content,String msg){
		// Form fields go in the FormBody, while timestamp and token go in the shared map;
		// requestPost gets both.
		FormBody.Builder builder = new FormBody.Builder();
		map.clear();
		map.put("timestamp", requestManager.getTimeStamp(this));
		map.put("token", sp.GetString("token", ""));
		// artical_id is sent only when the intent provided one.
		if (artical_id != null){
			builder.add("artical_id",artical_id);
		}
		// An empty msg sends the typed text alone. msg "1" appends "@" and the target plus
		// at_user_id, e.g. typed "ok" to "Tom:hi" gives "ok@Tom:hi". at_user_id is the author of
		// the tapped reply.
		if (TextUtils.isEmpty(msg)){
			builder.add("comment",edittext.getText().toString().trim());
		}else{
			builder.add("comment",edittext.getText().toString().trim() + "@" + content);
			builder.add("at_user_id",at_user_id);
		}
		// The parent sent is always the thread id, whichever row was replied to; the
		// father_comment_id extra is only logged.
		builder.add("father_comment_id",id);
		LogUtils.showLog(father_comment_id + "   father_comment_id");
		requestManager.requestPost(builder,map, StartupUtil.getHost() + StartupUtil.getSendComment(), new RequestManager.RequestListener() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// On success the server msg is toasted, the latest reply dialog closes, page
					// is cleared, and both the thread and the collect state reload.
					if(jsonObject.getString("status").equals("true")){
						ToastUtil.showShort(TaShuoReplyDetailActivity.this,jsonObject.getString("msg"));
						dialog.dismiss();
						page = false;
						getHerSayComment();
						getMsgCount();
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
	 * Starts true and is set false after a successful reply.
	 */
	private boolean page = true;
	/**
	 * Reads data.is_like for the article and syncs both the collect icon and isLiked with it; "0"
	 * means not collected.
	 */
	private void getMsgCount() {
		map.clear();
		map.put("timestamp", requestManager.getTimeStamp(this));
		map.put("token", sp.GetString("token", ""));
		map.put("artical_id", artical_id);
		requestManager.request(map, StartupUtil.getHost() + StartupUtil.getHer_say_comment_and_like(), new RequestManager.RequestListener() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("status").equals("true")) {
						if (jsonObject.getJSONObject("data").getString("is_like").equals("0")){
							tashuo_collect.setImageResource(R.drawable.tashuo_collect_normal);
							isLiked = false;
						}else{
							tashuo_collect.setImageResource(R.drawable.tashuo_collect_selected);
							isLiked = true;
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
	 * Sent after the icon and isLiked already show the collected state; success only toasts the
	 * server msg.
	 */
	private void collectComment(){
		map.clear();
		map.put("timestamp", requestManager.getTimeStamp(this));
		map.put("token", sp.GetString("token", ""));
		map.put("artical_id", artical_id);
		requestManager.request(map, StartupUtil.getHost() + StartupUtil.getLike_her_say(), new RequestManager.RequestListener() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("status").equals("true")) {
						ToastUtil.showShort(TaShuoReplyDetailActivity.this,jsonObject.getString("msg"));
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
	 * Counterpart of collectComment for removal, sent to the delete endpoint with the same fields.
	 */
	private void deleteTaShuo(){
		map.clear();
		map.put("timestamp", requestManager.getTimeStamp(this));
		map.put("token", sp.GetString("token", ""));
		map.put("artical_id", artical_id);
		requestManager.request(map, StartupUtil.getHost() + StartupUtil.getDelete_like_her_say(), new RequestManager.RequestListener() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("status").equals("true")) {
						ToastUtil.showShort(TaShuoReplyDetailActivity.this,jsonObject.getString("msg"));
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
	 * Rows come only from childBeans; the ListView adds the header itself, so it is not counted
	 * here. Every item id is 0.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return childBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return childBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Recycled rows carry their Holder as the view tag, so each inflated row looks up its
			// views once.
			if (convertView == null) {
				convertView = LayoutInflater.from(TaShuoReplyDetailActivity.this).inflate(R.layout.listview_tashuo_normal, parent, false);
				holder = new Holder(convertView);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final CommentBean bean = childBeans.get(position);
			holder.name.setText(bean.getNickname());
			holder.content.setText(bean.getComment());
			holder.like_count.setText(bean.getLike_times());
			PictureUtils.setWebPicture2ImageView(qiniu_url + bean.getHead_pic(),holder.head);
			try {
				// dateToStamp turns comment_time into a millisecond string; integer division
				// truncates to whole minutes, e.g. a reply 90 seconds old gives 1. On
				// ParseException the time view keeps its previous text.
				long hTime = Long.parseLong(TimeUtils.dateToStamp(bean.getComment_time()));
				long minutes = (System.currentTimeMillis() - hTime) / (60 * 1000);
				holder.time.setText(TimeUtils.getCorrectTime(String.valueOf(minutes)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A liked row clears any listener, because a recycled view may still hold the one set
			// for an unliked row.
			if (bean.isLiked()){
				holder.like.setImageResource(R.drawable.icon_zan_p);
				holder.like.setOnClickListener(null);
			}else{
				holder.like.setImageResource(R.drawable.icon_zan_n);
				final Holder finalHolder = holder;
				// Only unliked rows get a like listener. The tap adds one to the bean's like_times,
				// marks it liked and sends the like, once.
				holder.like.setOnClickListener(new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						if (!Utils.isFastClick()){
							finalHolder.like.setImageResource(R.drawable.icon_zan_p);
							// like_times must hold an integer string, or parseInt throws.
							bean.setLike_times(Integer.parseInt(bean.getLike_times()) + 1 + "");
							bean.setIsLiked(true);
							finalHolder.like.setOnClickListener(null);
							finalHolder.like_count.setText(bean.getLike_times());
							likeComment(bean.getId());
						}
					}
				});
			}
			// Replying to a row sets at_user_id to its author and passes "1", so the sent reply
			// carries the @ target.
			holder.msg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					at_user_id = bean.getUser_id();
					showContentPop(bean.getNickname(),":" + bean.getComment(),"1");
				}
			});
			// The avatar opens that author's profile, as the header avatar does.
			holder.head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TaShuoReplyDetailActivity.this,HisFormationActivity.class);
					intent.putExtra("user_id",bean.getUser_id());
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Binds every row view once and stores itself as the view's tag in the constructor;
		 * getView relies on that tag for recycled rows.
		 */
		class Holder {
			CircleImageView head;
			ImageView like;
			TextView name;
			TextView content;
			TextView time;
			TextView msg;
			TextView delete;
			TextView like_count;
			TextView comment_count;
			LinearLayout linearlayout;

			public Holder(View view) {
				head = (CircleImageView) view.findViewById(R.id.head);
				like = (ImageView) view.findViewById(R.id.like);
				name = (TextView) view.findViewById(R.id.name);
				content = (TextView) view.findViewById(R.id.content);
				time = (TextView) view.findViewById(R.id.time);
				msg = (TextView) view.findViewById(R.id.msg);
				delete = (TextView) view.findViewById(R.id.delete);
				like_count = (TextView) view.findViewById(R.id.like_count);
				comment_count = (TextView) view.findViewById(R.id.comment_count);
				linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);
				view.setTag(this);
			}
		}
	}

	/**
	 * Drops clicks within 500 ms of the last accepted one. lastClickTime is per instance and
	 * starts at 0, so the first click always passes, and dropped clicks don't move it.
	 */
	public abstract class NoDoubleClickListener implements View.OnClickListener {
		public static final int MIN_CLICK_DELAY_TIME = 500;
		private long lastClickTime = 0;
		@Override
		public void onClick(View v) {
			long currentTime = Calendar.getInstance().getTimeInMillis();
			// The test is strictly greater: after a click accepted at 1000 ms, one at 1400 or 1500
			// is dropped and one at 1501 passes.
			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
				lastClickTime = currentTime;
				onNoDoubleClick(v);
			}
		}

		protected abstract void onNoDoubleClick(View v);
	}
}
