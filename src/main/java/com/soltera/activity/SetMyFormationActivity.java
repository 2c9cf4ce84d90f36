/*
 * Loads the signed-in user's profile from the server into labels, lets the user edit nickname,
 * signature, birthday and relationship status, and posts the labels back in one save request. The
 * TextViews are the store for edited values: onActivityResult, the birthday dialog and the status
 * dialog write into them, and changeMyInfo reads them back and turns labels into server codes. A
 * new avatar takes its own path: the camera or gallery sets mCurrentPhotoPath, uploadTouxiang
 * downscales and uploads the image to Qiniu, and uploadData sends the returned key to the same
 * change-info endpoint. Each request carries the token kept in SharedPreferences and a fresh
 * timestamp.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.bean.UserInfo;
import com.soltera.utils.ActionSheetDialog;
import com.soltera.utils.ActionSheetDialog.OnSheetItemClickListener;
import com.soltera.utils.ActionSheetDialog.SheetItemColor;
import com.soltera.utils.ConstellationUtil;
import com.soltera.utils.FileUtils;
import com.soltera.utils.GetPathFromUri;
import com.soltera.utils.LogUtils;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.PictureUtils.GetQiniuTokenListener;
import com.soltera.utils.ProgressDialogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.RequestManager.RequestListener;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;
import com.soltera.view.BirthDateDialog;
import com.soltera.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.widget.OnWheelChangedListener;
import com.widget.WheelView;
import com.widget.adapters.ArrayWheelAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the rows and buttons registered in initViewClick, and
 * OnWheelChangedListener so onChanged receives changes from all four wheels.
 */
public class SetMyFormationActivity extends BaseActivity implements
		OnClickListener,OnWheelChangedListener {
	private ImageView set_back;
	private TextView set_submit;
	private CircleImageView set_touxiang;
	private RelativeLayout rl_touxiang, rl_nickname, rl_name, rl_sex,
			rl_birthday, rl_emotions, rl_sign, rl_school, rl_xingzuo,rl_address;
	private TextView set_nickname, set_name, set_sex, set_birthday,
			set_emotions, set_sign, set_xingzuo, set_school;
	private Intent intent;
	StartupUtil su;
	ProgressDialogUtils progressDialogUtils;
	RequestManager requestManager;
	/**
	 * Request codes are distinct so onActivityResult can tell the camera, gallery, nickname and
	 * signature results apart.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 0;// 拍照获取图片的请求码
	static final int REQUEST_IMAGE_GALLERY = 1;// 从相册中选择图片的请求码
	static final int REQUEST_NICK_NAME = 2;
	static final int REQUEST_SIGN = 3;
	static final int REQUEST_ADDRESS=4;
	SharedPreferencesUtils sp;
	String qiniuUrl, endUrl;
	private Button bt_submit;
	PopupWindow popupWindow;
	/**
	 * Path of the image to show and upload; set by TakePicture before the camera starts or from
	 * the gallery Uri in onActivityResult, then read by uploadTouxiang.
	 */
	String mCurrentPhotoPath;
	private String mEmotion;
	/**
	 * Wheel order of the status labels. The wheel index is not the server code: changeMyInfo maps
	 * each label to "0", "1" or "2" by its text, so index 0 "单身" is sent as "1".
	 */
	String[] emotions = { "单身", "热恋", "你猜" };
	int getPhotoMethod = 0;
	Uri photoUri = null;
	/**
	 * Key returned by the upload; set in the completion handler just before uploadData reads it.
	 */
	String qiniuKey = "";
	/**
	 * The three date wheels and bt_submit live in the detached pop_birthday view, and
	 * emotion_status in dialog_emotion; both views are inflated once in onCreate and reused.
	 */
	private WheelView year, month, day, emotion_status;
	private View view, view1;
	UploadManager uploadManager;
	private String emotion_type;
	/**
	 * Each request map is cleared before it is filled, so keys from an earlier call are not
	 * resent.
	 */
	Map<String, String> commitMap = new HashMap<String, String>();
	Map<String, String> changeInfoMap = new HashMap<String, String>();
	Map<String, String> oldInfoMap = new HashMap<String, String>();
	/**
	 * Both endpoint URLs are built once, when the activity object is constructed, from
	 * StartupUtil's host and paths.
	 */
	String changeInfoUrl = StartupUtil.getHost() + StartupUtil.getChangeInfoUrl();
	String oldInfoUrl = StartupUtil.getHost()+StartupUtil.getOldInfoUrl();
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.considerExifParams(true)
	.build();
	
	/**
	 * The avatar address is this prefix, then the head_pic key from the profile, then the
	 * big_endurl query suffix.
	 */
	private String qiniu_url="http://images.example/";
	private String big_endurl="?imageView2/1/w/86/h/86/interlace/1";
	/**
	 * Collects every entry of the profile response; initData renders them in order, so later
	 * entries overwrite the labels set by earlier ones.
	 */
	ArrayList<UserInfo> userInfos =new ArrayList<UserInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_my_formation);
		initTotalBar();
		sp = new SharedPreferencesUtils(SetMyFormationActivity.this);
		su = new StartupUtil();
		progressDialogUtils = new ProgressDialogUtils();
		requestManager = RequestManager.getInstance(SetMyFormationActivity.this);
		qiniuUrl = sp.GetString("qiniu_url", "");
		endUrl = sp.GetString("end_url", "");
		// The two popup layouts are inflated with no parent so their wheels and button can be
		// found and wired here, before any dialog shows them.
		LayoutInflater inflater = LayoutInflater.from(this);
		LayoutInflater inflater1 = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
		view1 = inflater1.inflate(R.layout.dialog_emotion, null);
		view = inflater.inflate(R.layout.pop_birthday, null);
		year = (WheelView) view.findViewById(R.id.yera);
		month = (WheelView) view.findViewById(R.id.month);
		day = (WheelView) view.findViewById(R.id.day);
		bt_submit = (Button) view.findViewById(R.id.bt_submit);
		emotion_status = (WheelView) view1.findViewById(R.id.emotion_status);
		// initView must run before initViewClick, which sets listeners on the views it finds;
		// setUpdateEmotion then fills the status wheel.
		initView();
		initViewClick();
		initData();
		setUpdateEmotion();
	}

	private void initView() {
		set_back = (ImageView) findViewById(R.id.set_back);
		set_submit = (TextView) findViewById(R.id.set_submit);
		set_nickname = (TextView) findViewById(R.id.set_nickname);
		set_name = (TextView) findViewById(R.id.set_name);
		set_sex = (TextView) findViewById(R.id.set_sex);
		set_birthday = (TextView) findViewById(R.id.set_birthday);
		set_emotions = (TextView) findViewById(R.id.set_emotions);
		set_sign = (TextView) findViewById(R.id.set_sign);
		set_school = (TextView) findViewById(R.id.set_school);
		set_xingzuo = (TextView) findViewById(R.id.set_xingzuo);
		set_touxiang = (CircleImageView) findViewById(R.id.set_touxiang);
		rl_touxiang = (RelativeLayout) findViewById(R.id.rl_touxiang);
		rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
		rl_emotions = (RelativeLayout) findViewById(R.id.rl_emotions);
		rl_sign = (RelativeLayout) findViewById(R.id.rl_sign);
		rl_school = (RelativeLayout) findViewById(R.id.rl_school);
		rl_xingzuo = (RelativeLayout) findViewById(R.id.rl_xingzuo);
	}

	/**
	 * Routes clicks from the toolbar, the rows and the birthday button to onClick, and wheel
	 * changes to onChanged; a view not found by initView would make its setOnClickListener call
	 * throw NullPointerException.
	 */
	private void initViewClick() {
		set_back.setOnClickListener(this);
		set_submit.setOnClickListener(this);
		rl_touxiang.setOnClickListener(this);
		rl_nickname.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rl_sex.setOnClickListener(this);
		rl_birthday.setOnClickListener(this);
		rl_emotions.setOnClickListener(this);
		rl_sign.setOnClickListener(this);
		rl_school.setOnClickListener(this);
		rl_xingzuo.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
		year.addChangingListener(this);
		month.addChangingListener(this);
		day.addChangingListener(this);
		emotion_status.addChangingListener(this);
	}

	/**
	 * Fetches the current profile with the stored token and a fresh timestamp; the callback parses
	 * the reply and writes each field into its label.
	 */
	private void initData() {
		oldInfoMap.clear();
		oldInfoMap.put("token", sp.GetString("token", ""));
		oldInfoMap.put("timestamp", requestManager.getTimeStamp(SetMyFormationActivity.this));
		requestManager.request(oldInfoMap, oldInfoUrl, new RequestListener() {

			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject=new JSONObject(result);
					// Only a "status" of "true" is rendered; any other status leaves the labels as
					// the layout set them, with no message.
					if("true".equals(jsonObject.getString("status"))){
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						for(int i=0;i<jsonArray.length();i++){
							UserInfo userInfo=new UserInfo();
							// getString throws JSONException when a key is missing, which skips
							// the rest and shows the load-failure toast; entries already added
							// stay in userInfos.
							userInfo.emotions=jsonArray.getJSONObject(i).getString("emotions");
							userInfo.sex=jsonArray.getJSONObject(i).getString("sex");
							userInfo.head_pic=jsonArray.getJSONObject(i).getString("head_pic");
							userInfo.nickname=jsonArray.getJSONObject(i).getString("nickname");
							userInfo.age=jsonArray.getJSONObject(i).getString("age");
							userInfo.birthday=jsonArray.getJSONObject(i).getString("birthday");
							userInfo.sh_shool=jsonArray.getJSONObject(i).getString("sh_school");
							userInfo.sign=jsonArray.getJSONObject(i).getString("sign");
							userInfo.star=jsonArray.getJSONObject(i).getString("star");
							userInfo.auth_real_name=jsonArray.getJSONObject(i).getString("auth_real_name");
							userInfos.add(userInfo);
						}
						for (int i = 0; i < userInfos.size(); i++) {						
						//设置头像	
							PictureUtils.setWebPicture2ImageView(qiniu_url+userInfos.get(i).head_pic+big_endurl, set_touxiang);
						//设置昵称
							set_nickname.setText(userInfos.get(i).nickname);
						//设置性别
							if(userInfos.get(i).sex.equals("0")){
								set_sex.setText("女");
							}else{
								set_sex.setText("男");
							}
						//设置生日
							set_birthday.setText(userInfos.get(i).birthday);
							if(userInfos.get(i).sign.equals("")){
								set_sign.setText("没签名,注孤生");
							}else
							{
								set_sign.setText(userInfos.get(i).sign);
							}
							// Codes "0", "1" and anything else map to three labels, and
							// changeMyInfo maps those same labels back to "0", "1" and "2"; an
							// empty code leaves the label untouched.
							if(!userInfos.get(i).emotions.equals("")){
								if (userInfos.get(i).emotions.equals("0")) {
									set_emotions.setText("你猜");
								} else if (userInfos.get(i).emotions.equals("1")) {
									set_emotions.setText("单身");
								} else {
									set_emotions.setText("热恋");
								}
							}
							set_name.setText(userInfos.get(i).auth_real_name);
							if(userInfos.get(i).star==null){
								set_xingzuo.setText("人马座");
							}
							set_xingzuo.setText(userInfos.get(i).star);
							set_school.setText(userInfos.get(i).sh_shool);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(SetMyFormationActivity.this, "加载失败");
				}
			}

			@Override
			public void onFailure(String error) {
				// A network or server failure gives the same toast as a parse error, and the
				// labels stay unchanged.
				ToastUtil.showShort(SetMyFormationActivity.this, "加载失败");
				
			}
		});
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onClick(View v) {
		// The nickname and signature editors get the current label text and return the edited
		// value to onActivityResult under the same extra key; the real-name row opens its screen
		// without expecting a result.
		switch (v.getId()) {
		case R.id.rl_name:
			intent=new  Intent(this,ShimingrenzhengActivity.class);
			startActivity(intent);
			break;
		case R.id.set_back:
			finish();
			break;
		case R.id.set_submit:
			changeMyInfo();
			break;
		case R.id.rl_touxiang:
			// Each sheet item starts one image source, and both return through onActivityResult.
			new ActionSheetDialog(SetMyFormationActivity.this).builder()
					.setCancelable(false).setBottomTextColor(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("拍一张", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							TakePicture();
						}
					}).addSheetItem("从本地选", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							getPicFromGallery();
						}
					}).show();
			break;
		case R.id.rl_nickname:
			intent=new  Intent(this,EditNickNameActivity.class);
			intent.putExtra("nick_name", set_nickname.getText().toString());
			startActivityForResult(intent, REQUEST_NICK_NAME);
			break;
		case R.id.rl_emotions:
			showEmotionDialog();
			break;
		case R.id.rl_birthday:
			getDate();
			break;
		case R.id.rl_sign:
			intent=new  Intent(this,EditSignActivity.class);
			intent.putExtra("sign", set_sign.getText().toString());
			startActivityForResult(intent, REQUEST_SIGN);
			break;
		default:
			break;
		}
	}
	/**
	 * Opens the birthday picker at the date in the label, sized to the screen and anchored at the
	 * bottom. For the label "1995-8-3" the wheels start at 1995, 8 and 3; an empty label passes
	 * zeros.
	 */
	private void getDate() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int [] date=getYMDArray(set_birthday.getText().toString(),"-");
		BirthDateDialog birthDiolog = new BirthDateDialog(
				SetMyFormationActivity.this, new BirthDateDialog.PriorityListener() {

					@Override
					public void refreshPriorityUI(String year, String month,
							String day) {
						set_birthday.setText(year+"-"+month+"-"+day);
						LogUtils.showLog(year + "年" + month + "月" + day + "日");
						// The constellation is recomputed from the chosen date, so star stays in
						// step with birthday when both are sent. ConstellationUtil.parseDate is given
						// the 年月日 form, not the y-m-d form shown.
						set_xingzuo.setText(ConstellationUtil.calculateConstellation(ConstellationUtil
								.parseDate(year + "年" + month + "月" + day + "日")));
					}
				},date[0],date[1],date[2], width, height,null);
		Window window = birthDiolog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		birthDiolog.setCancelable(true);
		birthDiolog.show();
	}
	/***
	 * 将传来的字符串解析成数字
	 */
	public static int[] getYMDArray(String datetime, String separator) {
		// The result has five slots, and getDate reads the first three. Null or empty input gives
		// all zeros. "1995-8-3" split on "-" gives {1995, 8, 3, 0, 0}. separator is a regular
		// expression. A non-numeric part or more than five parts throws.
		int [] date={0,0,0,0,0};
		if (datetime != null && datetime.length() > 0) {
			String[] dates = datetime.split(separator);
			int position = 0;
			for (String temp : dates) {
				date[position] = Integer.valueOf(temp);
				position++;
			}
		}
		return date;
	}
	private void setUpdateEmotion() {
		if (emotions == null) {
			emotions = new String[] { "" };
		}
		// Shows one row at a time and starts on index 1 of emotions. mEmotion is assigned only in
		// onChanged callbacks, so confirm writes whatever the wheel last reported.
		emotion_status.setVisibleItems(1);
		emotion_status
				.setViewAdapter(new ArrayWheelAdapter<String>(this, emotions));
		emotion_status.setCurrentItem(1);
	}

	private void showEmotionDialog() {
		// view1 is reused across dialogs, and Android throws IllegalStateException when a view
		// that already has a parent is set as content, so it is detached first.
		ViewGroup parent = (ViewGroup) view1.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}
		TextView cancel = (TextView) view1.findViewById(R.id.dialog_confirm_cancel);
		TextView confirm = (TextView) view1.findViewById(R.id.dialog_confirm_confirm);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view1);

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing alone leaves view1 attached; removing it frees it for the next call's
				// setContentView.
				dialog.dismiss();
				((ViewGroup) view1.getParent()).removeView(view1);
			}
		});

		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is sent here; the chosen status reaches the server only when set_submit
				// runs changeMyInfo.
				dialog.dismiss();
				set_emotions.setText(mEmotion);
				((ViewGroup) view1.getParent()).removeView(view1);
			}
		});
		// Every call adds one more changing listener; each sets mEmotion the same way onChanged
		// does.
		emotion_status.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (wheel == emotion_status) {
					mEmotion = emotions[newValue];
				}
			}
		});
		dialog.show();

	}

	
	/**
	 * 从相册获取
	 */
	private void getPicFromGallery() {
		// The picked image's content Uri comes back as data.getData() and is turned into a file
		// path in onActivityResult.
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
	}
	/**
	 * 开启系统相机拍照
	 */

	private void TakePicture() {
		// 拍照
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;

			try {
				// If the file cannot be created, photoFile stays null and the camera is not
				// started; the user is told with a short message.
				photoFile = FileUtils.createImageFile();
			} catch (IOException ex) {
				ToastUtil.showShort(this, "无法创建照片文件！");
			}

			// Continue only if the File was successfully created
			if (photoFile != null) {
				// With EXTRA_OUTPUT the camera writes into this file, so onActivityResult reads
				// mCurrentPhotoPath rather than the returned Intent.
				mCurrentPhotoPath = photoFile.getAbsolutePath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent,
						REQUEST_IMAGE_CAPTURE);
			}
		}
	}

	/**
	 * Builds the save request from the labels as they stand, so values from the dialogs and
	 * editors reach the server only through this method.
	 */
	private void changeMyInfo() {
		changeInfoMap.clear();
		changeInfoMap.put("timestamp", requestManager.getTimeStamp(SetMyFormationActivity.this));
		changeInfoMap.put("sign", set_sign.getText().toString());
		changeInfoMap.put("nickname", set_nickname.getText().toString());
		String birthdayStr=set_birthday.getText().toString();
		Calendar cal= Calendar.getInstance();
		// The age is the current year minus the first four characters of the birthday label. For
		// "1995-8-3" that is this year minus 1995. A label shorter than four characters sends no
		// age; otherwise it must start with a four-digit year, or parsing throws.
		if (birthdayStr.length() >= 4) {
			changeInfoMap.put("age", (cal.get(Calendar.YEAR) - Integer.parseInt(birthdayStr
					.substring(0, 4)))+"");
		}
		// Turns 年, 月 and 日 into "-": "1995年8月3日" becomes "1995-8-3-", while a y-m-d label such as
		// "1995-8-3" passes through unchanged.
		String new_date=birthdayStr.replaceAll("年", "-").replaceAll("月", "-").replaceAll("日", "-");
		// Any label other than "你猜" or "单身" is sent as "2".
		if (set_emotions.getText().toString().equals("你猜")) {
			changeInfoMap.put("emotions", "0");
		} else if (set_emotions.getText().toString().equals("单身")) {
			changeInfoMap.put("emotions", "1");
		} else {
			changeInfoMap.put("emotions", "2");
		}
		changeInfoMap.put("birthday", new_date);
		changeInfoMap.put("star", set_xingzuo.getText().toString());
		changeInfoMap.put("token", sp.GetString("token", ""));
		requestManager.request(changeInfoMap, changeInfoUrl, new RequestListener() {
			
			@Override
			public void onResponse(String result) {		
				try {
					JSONObject jsonObject=new JSONObject(result);
					// On success the "isChange" flag is kept as "true" in preferences and the
					// screen closes; another status shows a failure toast, and a malformed reply
					// is only logged.
					if("true".equals(jsonObject.getString("status"))){
						ToastUtil.showShort(SetMyFormationActivity.this, jsonObject
								.getString("msg"));
						sp.KeepString("isChange", "true");
						finish();
					}else
					{
						ToastUtil.showShort(SetMyFormationActivity.this,  "保存失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}			
			@Override
			public void onFailure(String error) {
				ToastUtil.showShort(SetMyFormationActivity.this,  "保存失败");
			}
		});
	}

	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A cancelled or failed result changes nothing.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_IMAGE_CAPTURE:
			   
				// Shows the local file at once, then starts the upload; both read
				// mCurrentPhotoPath.
				ImageLoader.getInstance().displayImage("file://" + mCurrentPhotoPath, set_touxiang, options); //显示图片
				uploadTouxiang();
			
			

				break;
			case REQUEST_IMAGE_GALLERY:
				/* 选取图片的返回值 */
						 Uri uri = data.getData();
						    if (uri != null) {
						    	// GetPathFromUri turns the content Uri into a file path, so the
						    	// same file-based display and decode steps serve both sources.
						    	mCurrentPhotoPath=GetPathFromUri.getPath(this, uri);
						    	ImageLoader.getInstance().displayImage("file://" + mCurrentPhotoPath, set_touxiang, options); //显示图片
						    	uploadTouxiang();
							}
				break;
			case REQUEST_NICK_NAME:
				// Only the label changes; the nickname reaches the server when changeMyInfo runs.
				set_nickname.setText(data.getStringExtra("nick_name"));
				break;

			case REQUEST_SIGN:
				set_sign.setText(data.getStringExtra("sign"));
				// The signature is also kept in preferences under "sign" right away.
				sp.KeepString("sign", data.getStringExtra("sign"));
				break;
			default:
				break;
			}
			
		}

	}
	
	
	/**
	 * Downscales the chosen image, applies the rotation PictureUtils reports for the file, uploads
	 * it as JPEG, and on success hands the key to uploadData. getQiNiuToken starts a token
	 * request, while the upload uses the token read from "uptoken" a few lines later.
	 */
	private void uploadTouxiang() {

		sp.GetString("uptoken_timestamp", "");
		requestManager.getTimer();
		getQiNiuToken();

		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;

		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
		// no pixels.
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		// photoW takes the height and photoH the width, so the height is divided by 128 and the
		// width by 72. An image 4000 high and 3000 wide gives min(31, 41) = 31.
		int photoW = bmOptions.outHeight;
		int photoH = bmOptions.outWidth;

		// Determine how much to scale down the image
		int scaleFactor = Math.min(photoW / 128, photoH / 72);

		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		// The second decode uses this sample size; BitmapFactory treats any value of 1 or less as
		// 1, so a small image is decoded at full size.
		bmOptions.inSampleSize = scaleFactor;

		Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		bitmap = PictureUtils.rotateBitmap(PictureUtils.readPictureDegree(mCurrentPhotoPath), bitmap);

		// 七牛上的key
		String key = null;

		// 初始化七牛
		uploadManager = new UploadManager(StartupUtil.getQiniuConfig());

		String token = sp.GetString("uptoken", "");

		// The bitmap is sent as JPEG bytes from toJpegBytes(). The upload token is the one already kept
		// under "uptoken".
		uploadManager.put(toJpegBytes(bitmap), key, token, new UpCompletionHandler() {

			@Override
			public void complete(String fileKey, ResponseInfo info,
					JSONObject response) {

				// Only status 200 with a non-empty key goes on to update the profile. Any other
				// status reports the failure to the user.
				if (info.statusCode == 200) {
					// response is the JSON returned by the upload; its "key" becomes the head_pic
					// value.
					String key = null;
					try {
						key = response.getString("key");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// A missing or empty key ends here without a message.
					if (!TextUtils.isEmpty(key)) {
						qiniuKey = key;
						uploadData();
					}
				} else {
					ToastUtil.showShort(SetMyFormationActivity.this, "上传失败");
				}

			}
		}, null);
	}
	/**
	 * Asks PictureUtils for an upload token; success needs no action here, and a failure message
	 * goes to checkLoginStatus.
	 */
	private void getQiNiuToken() {

		PictureUtils.getQiniuToken(this, new GetQiniuTokenListener() {

			@Override
			public void getTokenSuccess() {

			}

			@Override
			public void getTokenFailed(String msg) {

				checkLoginStatus(msg);
			}
		});
	}
	/**
	 * Compresses at quality 85 into memory, so the whole JPEG is held as one byte array for the
	 * upload.
	 */
	public byte[] toJpegBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 85, baos);
		return baos.toByteArray();
	}
	/**
	 * Saves the new avatar in its own request to the change-info endpoint, carrying only head_pic,
	 * token and timestamp, so it does not wait for set_submit.
	 */
	private void uploadData() {
		commitMap.clear();
		commitMap.put("head_pic", qiniuKey);
		commitMap.put("token", sp.GetString("token", ""));
		commitMap.put("timestamp", requestManager.getTimeStamp(this));

		requestManager.request(commitMap, changeInfoUrl, new RequestListener() {
			
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject=new JSONObject(result);
					if(jsonObject.getString("status").equals("true")){
						// On success the key is also kept under "head_pic" in preferences.
						sp.KeepString("head_pic", qiniuKey);
						ToastUtil.showShort(SetMyFormationActivity.this, jsonObject.getString("msg"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String error) {
				
				// Failures go to checkLoginStatus with the error text rather than a toast.
				checkLoginStatus(error);
			}
		});
	}

	/**
	 * Shared by all four wheels; date wheel changes are ignored here, and only the status wheel
	 * updates mEmotion, indexing emotions in wheel order.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == emotion_status) {
			mEmotion = emotions[newValue];
		}
	}
}
