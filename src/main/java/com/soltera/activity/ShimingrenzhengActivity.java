/*
 * Lets a user submit an identity check made of a name, a card number, an address, and photos of
 * the card's front and back, taken with the camera or picked from the gallery. On start it asks
 * the server for the current check status. Depending on the reply it either locks the form (passed
 * or pending) or leaves it open and starts a one-shot AMap location fix to fill the address. On
 * submit, the two photos are downsampled and uploaded one after the other to Qiniu storage, and
 * their returned keys are joined with a comma and posted together with the form fields. The fields
 * passed and is_pass, set from the status reply, decide whether submit goes ahead at all.
 */
package com.soltera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.soltera.R;
import com.soltera.bean.XueYuanBean;
import com.soltera.utils.FileUtils;
import com.soltera.utils.GetPathFromUri;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view and as the receiver of the location fix
 * started from getStatus.
 */
public class ShimingrenzhengActivity extends BaseActivity implements View.OnClickListener ,AMapLocationListener{

	ImageView back;
	ImageView cover;
	ImageView inner;
	TextView commit;

	RelativeLayout layout1;
	RelativeLayout layout2;
	TextView hint;
	TextView hint1;
	TextView hint2;

	UploadManager uploadManager;
	private static final int REQUEST__WODEXUYUAN = 0x05;


	String mCurrentPhotoPath0;//正面照片存储地址
	String mCurrentPhotoPath1;//背面照片存储地址
	String mPendingPhotoPath;//拍照临时存储地址
	/**
	 * True only while the front photo is uploading. It is set in onClick before the first upload
	 * and cleared by that upload's completion handler, so the shared handler can tell which side
	 * just finished.
	 */
	boolean uploadingFront;

	final int REQUEST_IMAGE_CAPTURE0 = 0;//（正面）拍照
	final int REQUEST_IMAGE_CAPTURE1 = 1;
	final int REQUEST_IMAGE_GALLERY0 = 2;//（正面）从图库选择
	final int REQUEST_IMAGE_GALLERY1 = 3;
	final int REQUEST__WODEZHUANYE = 4;
	String uploadUrl = StartupUtil.getHost() + StartupUtil.getShimingzhi();
	String getStatusUrl = StartupUtil.getHost() + StartupUtil.getShimingzhiStatus();
	/**
	 * Reused for every submit request; uploadData1 clears it first so fields from an earlier
	 * attempt don't linger.
	 */
	Map<String, String> uploadMap = new HashMap<>();

	Map<String, String> getStatusMap = new HashMap<>();//查看审核状态


	/**
	 * After a full submit run this holds "frontKey,backKey": the front upload sets it and the back
	 * upload appends a comma and its own key.
	 */
	String qiniuKey = "";
	String qiniuKey1 = "";
	private TextView tv_4;
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private ImageView shiming_outterr_iv;
	private ImageView shiming_inner_iv;
	private EditText shiming_location;
	private EditText shiming_cardnum;

	EditText name;
	private String school_name;
	private String id;
	private List<XueYuanBean> xueYuanBeans = new ArrayList<>();

	/**
	 * Previews are drawn with rounded corners of radius 15, decoded as RGB_565 (half the memory
	 * per pixel of ARGB_8888) and rotated according to their EXIF orientation.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(15))
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.build();

	String major_id;
	String department_id;
	private Context ctx = null;
	private boolean isValue = false;

	public  AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	private static final String TAG = ShimingrenzhengActivity.class.getSimpleName();
	/**
	 * Set from data.is_pass in the status reply; getStatus treats "0" as a pending review and "1"
	 * as a failed check.
	 */
	String is_pass;
	String real_name;
	/**
	 * True when the status reply's status field is "true". It blocks resubmission in checkStatus.
	 */
	boolean passed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shimingrenzheng);
		initTotalBar();
		// Kept so that async callbacks can test this activity's state through isValidContext.
		ctx = this;
		//初始化定位
		mLocationClient = new AMapLocationClient(getApplicationContext());
		//初始化AMapLocationClientOption对象
		mLocationOption = new AMapLocationClientOption();
		//设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//获取一次定位结果
		mLocationOption.setOnceLocation(true);
		// Address data is requested because onLocationChanged reads the province and city from the
		// fix.
		mLocationOption.setNeedAddress(true);
		//设置定位回调监听
		mLocationClient.setLocationListener(this);
		//给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		// Views must be bound before getStatus, because its reply writes into them.
		initView();
		getStatus();
	}

	@Override
	protected void onDestroy() {
		// Releases the location client, which may still be running the one-shot fix started from
		// getStatus.
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
		}
		super.onDestroy();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.shiming_back);
		cover = (ImageView) findViewById(R.id.shiming_cover);
		inner = (ImageView) findViewById(R.id.shiming_inner);
		shiming_outterr_iv = (ImageView) findViewById(R.id.shiming_outterr_iv);
		shiming_inner_iv = (ImageView) findViewById(R.id.shiming_inner_iv);
		name = (EditText) findViewById(R.id.shiming_name);
		shiming_cardnum = (EditText) findViewById(R.id.shiming_cardnum);
		shiming_location = (EditText) findViewById(R.id.shiming_location);
		commit = (TextView) findViewById(R.id.shiming_commit);
		layout1 = (RelativeLayout) findViewById(R.id.shiming_relativelayout1);
		layout2 = (RelativeLayout) findViewById(R.id.shiming_relativelayout2);
		hint = (TextView) findViewById(R.id.shiming_hint);
		hint1 = (TextView) findViewById(R.id.shiming_hint1);
		hint2 = (TextView) findViewById(R.id.shiming_hint2);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		tv_4 = (TextView) findViewById(R.id.tv_4);

		back.setOnClickListener(this);
		cover.setOnClickListener(this);
		inner.setOnClickListener(this);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.shiming_back:{
                finish();
				break;
			}
			case R.id.shiming_commit:{//提交审核
				// Status is checked first, so a locked form shows only the status toast and never
				// a missing-field toast.
				boolean result = checkStatus();
				//状态允许提交时再检查输入
				boolean result1=false;
				if(result){
					result1 = checkEmpty1();
				}

				if(result && result1){
					if(isValidContext(ctx)) {
						// Only shown while the activity is alive; it is dismissed when a photo
						// upload fails or in the uploadData1 response.
						progressDialogUtils.show(this,"正在上传身份证信息，请稍候...");
					}
					// Must be set before the first upload so that its completion handler treats
					// the result as the front photo and chains the back one.
					uploadingFront = true;
					uploadPhoto(mCurrentPhotoPath0);
				}
				break;
			}case R.id.shiming_cover:
			case R.id.shiming_relativelayout1:{//上传身份证正面
				showMyDialog(0);
				break;
			}case R.id.shiming_inner:
			case R.id.shiming_relativelayout2:{//上传身份证反面
				showMyDialog(1);
				break;
			}
			default:{
				break;
			}
		}
	}

	/**
	 * Returns false once the activity is finishing or destroyed. Callbacks use it so they never
	 * show or dismiss the progress dialog on a dead window. The argument is cast to Activity, so
	 * it must be one.
	 */
	public boolean isValidContext(Context c) {
		Activity a = (Activity) c;
		if (a.isDestroyed() || a.isFinishing()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Blocks resubmission when verified or when is_pass is "0". Any other value, including null
	 * before getStatus has answered, allows it.
	 */
	private boolean checkStatus() {
		boolean flag = false;
		if(passed){
			Toast.makeText(this, "您已通过验证，无需再次提交", Toast.LENGTH_SHORT).show();
		}else if("0".equals(is_pass)){
			Toast.makeText(this, "身份信息验证中，请耐心等待", Toast.LENGTH_SHORT).show();
		}else{
			flag = true;
		}
		return flag;
	}

	/**
	 * Checks the name, card number, front photo and back photo in that order and toasts only the
	 * first one missing. TextUtils.isEmpty treats a null path (a photo never chosen) as empty. The
	 * address field is not checked.
	 */
	private boolean checkEmpty1() {
		boolean flag = false;
		if(TextUtils.isEmpty(name.getText())) {//姓名为空
			Toast.makeText(this, "姓名为空，请填写", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(shiming_cardnum.getText())){//身份证号码为空
			Toast.makeText(this, "身份证号为空，请填写", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(mCurrentPhotoPath0)) {//正面照片
			Toast.makeText(this, "请选择身份证正面照片", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(mCurrentPhotoPath1)) {//背面照片
			Toast.makeText(this, "请选择身份证背面照片", Toast.LENGTH_SHORT).show();
		}else{
				flag = true;
			}
		return flag;
	}

	/**
	 * Requests an upload token through PictureUtils. Success needs no handling here, and a failure
	 * message is passed to checkLoginStatus.
	 */
	private void getQiNiuToken(){
		PictureUtils.getQiniuToken(this, new PictureUtils.GetQiniuTokenListener() {
			@Override
			public void getTokenSuccess() {

			}

			@Override
			public void getTokenFailed(String msg) {
				checkLoginStatus(msg);
			}
		});
	}
	//判断是否已经审核
	private void getStatus() {
		// The map is shared between calls, so it is cleared before being filled.
		getStatusMap.clear();
		getStatusMap.put("timestamp", requestManager.getTimeStamp(this));
		getStatusMap.put("token", sp.GetString("token", ""));
		requestManager.request(getStatusMap, getStatusUrl, new RequestManager.RequestListener() {
			@Override
			public void onFailure(String msg) {
			}

			@Override
			public void onResponse(String msg) {
				Log.d(TAG, "getstatus result="+msg);
				try {
					JSONObject jsonObject = new JSONObject(msg);
					// getString and getJSONObject throw when a field is missing. The catch then
					// skips everything after that point, including the view updates and
					// getQiNiuToken.
					String status = jsonObject.getString("status");
					passed = "true".equals(status);
					//data对应的json
					JSONObject data = jsonObject.getJSONObject("data");

					is_pass = data.getString("is_pass");
					//为真实姓名赋值
					real_name = data.getString("auth_real_name");

					// Example: status "true" with type "0" locks every field and blanks the card
					// number and address to a single space. Any other type fills them from cert_id
					// and addr and locks the form.
					if("true".equals(status)){
						String type = data.getString("type");

						if(type.equals("0")){
							layout1.setVisibility(View.VISIBLE);
							layout2.setVisibility(View.VISIBLE);
							hint.setTextColor(getResources().getColor(R.color.bangbang_yellow));
							shiming_inner_iv.setImageResource(R.drawable.icon_pass);
							shiming_outterr_iv.setImageResource(R.drawable.icon_pass);
							hint1.setText("恭喜你审核通过");
							hint2.setText("恭喜你审核通过");
							shiming_inner_iv.setVisibility(View.VISIBLE);
							hint.setVisibility(View.VISIBLE);
							hint1.setVisibility(View.VISIBLE);
							hint2.setVisibility(View.VISIBLE);
							tv_1.setVisibility(View.INVISIBLE);
							tv_2.setVisibility(View.INVISIBLE);
							tv_3.setVisibility(View.INVISIBLE);
							tv_4.setVisibility(View.INVISIBLE);
							name.setText(real_name);
							name.setEnabled(false);

							layout1.setEnabled(false);
							layout2.setEnabled(false);
							cover.setClickable(false);
							inner.setClickable(false);

							shiming_location.setText(" ");
							shiming_location.setEnabled(false);

							shiming_cardnum.setText(" ");
							shiming_cardnum.setEnabled(false);
						}else{
							//type不为0

							//身份证号码
							shiming_cardnum.setText(data.getString("cert_id"));
							//地址
							shiming_location.setText(data.getString("addr"));
							//真实姓名
							name.setText(real_name);

							layout1.setVisibility(View.VISIBLE);
							layout2.setVisibility(View.VISIBLE);
							hint.setTextColor(getResources().getColor(R.color.bangbang_yellow));
							shiming_inner_iv.setImageResource(R.drawable.icon_pass);
							shiming_outterr_iv.setImageResource(R.drawable.icon_pass);
							hint1.setText("恭喜你审核通过");
							hint2.setText("恭喜你审核通过");
							shiming_inner_iv.setVisibility(View.VISIBLE);
							hint.setVisibility(View.VISIBLE);
							hint1.setVisibility(View.VISIBLE);
							hint2.setVisibility(View.VISIBLE);
							tv_1.setVisibility(View.INVISIBLE);
							tv_2.setVisibility(View.INVISIBLE);
							tv_3.setVisibility(View.INVISIBLE);
							tv_4.setVisibility(View.INVISIBLE);

							layout1.setEnabled(false);
							layout2.setEnabled(false);
							cover.setClickable(false);
							inner.setClickable(false);
							name.setEnabled(false);
							shiming_location.setEnabled(false);
						}
					}else{//如果status为false

						/*审核中
						* 身份验证失败
						* 正常*/

						if("0".equals(is_pass)){//待审核

							layout1.setVisibility(View.VISIBLE);
							layout2.setVisibility(View.VISIBLE);
							hint.setTextColor(getResources().getColor(R.color.bangbang_gray));
							shiming_outterr_iv.setImageResource(R.drawable.icon_wait);
							shiming_inner_iv.setImageResource(R.drawable.icon_wait);
							hint1.setText("您的证件正在审核中,请耐心等待");
							hint2.setText("您的证件正在审核中,请耐心等待");
							shiming_outterr_iv.setVisibility(View.VISIBLE);
							hint.setVisibility(View.VISIBLE);
							hint1.setVisibility(View.VISIBLE);
							hint2.setVisibility(View.VISIBLE);
							tv_1.setVisibility(View.INVISIBLE);
							tv_2.setVisibility(View.INVISIBLE);
							tv_3.setVisibility(View.INVISIBLE);
							tv_4.setVisibility(View.INVISIBLE);
							name.setText(real_name);
							shiming_cardnum.setText(data.getString("cert_id"));

							layout1.setEnabled(false);
							layout2.setEnabled(false);
							name.setEnabled(false);
							shiming_location.setText(data.getString("addr"));
							shiming_cardnum.setEnabled(false);
							cover.setClickable(false);
							inner.setClickable(false);

							shiming_location.setEnabled(false);

						}else if("1".equals(is_pass)){//验证失败
							// A failed check leaves the photo prompts and the card and address
							// fields editable, prefills the earlier name, and refetches the
							// location so the user can resubmit.
							hint.setText("身份信息验证失败，请重新上传");
							hint.setTextColor(getResources().getColor(R.color.bangbang_gray));
							hint1.setText("验证失败");
							hint2.setText("验证失败");
							hint.setVisibility(View.VISIBLE);
							hint1.setVisibility(View.VISIBLE);
							hint2.setVisibility(View.VISIBLE);

							name.setText(real_name);
							mLocationClient.startLocation();
						}else if(TextUtils.isEmpty(real_name)){//第一次正常
							layout1.setVisibility(View.VISIBLE);
							layout2.setVisibility(View.VISIBLE);
							mLocationClient.startLocation();
						}
					}
					// Runs for every reply that parses, so a token request goes out once the page
					// state is known; uploadPhoto requests another one before each upload.
					getQiNiuToken();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Position 0 is the front side and 1 is the back. It selects the request code, so
	 * onActivityResult knows which slot to fill. Either choice dismisses the dialog after
	 * launching.
	 */
	private void showMyDialog(final int position) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_touxiang,null);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		TextView paizhao = (TextView) view.findViewById(R.id.paizhao_shangchuan );
		TextView bendi = (TextView) view.findViewById(R.id.bendi_shangchuan);
		//修改dialog标题文字
		TextView pic_title = (TextView) view.findViewById(R.id.pic_title);
		pic_title.setText("证件上传");

		paizhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TakePicture(position);
				dialog.dismiss();
			}
		});
		bendi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPicFromGallery(position);
				dialog.dismiss();
			}
		});

	}

	/**
	 * 从图库选择照片
	 */
	private void getPicFromGallery(int position) {
		// The gallery returns a content URI, which onActivityResult turns into a file path.
		Intent openAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		if(position == 0){
			startActivityForResult(openAlbum, REQUEST_IMAGE_GALLERY0);
		}else{
			startActivityForResult(openAlbum, REQUEST_IMAGE_GALLERY1);
		}
	}

	/**
	 * 拍照，跳转到系统的拍照界面
	 */
	private void TakePicture(int position) {
		// Nothing starts if no app can handle the capture intent or if the output file can't be
		// created.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = FileUtils.createImageFile();
			} catch (IOException ex) {
				// Error occurred while creating the File
				Toast.makeText(this, "无法创建照片文件！", Toast.LENGTH_SHORT).show();
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The camera writes the full image to this file, so the result intent carries no
				// data. The path is held in mPendingPhotoPath until the result arrives.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				if(position == 0){
					// Both sides use the same pending field; the request code decides which slot
					// receives it on return.
					mPendingPhotoPath = photoFile.getAbsolutePath();
					startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE0);
				}else{
					mPendingPhotoPath = photoFile.getAbsolutePath();
					startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE1);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result leaves both paths and both previews unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_IMAGE_CAPTURE0: {//如果是拍照获得的正面照片
					// The pending path is copied only on success, so a cancelled capture never
					// replaces an earlier photo.
					mCurrentPhotoPath0 = mPendingPhotoPath;
					cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Hides the prompt overlay and its hint so the chosen photo shows in full.
					layout1.setVisibility(View.INVISIBLE);
					hint1.setVisibility(View.INVISIBLE);
					ImageLoader.getInstance().displayImage("file://" + mCurrentPhotoPath0, cover, options);
					break;
				}
				case REQUEST_IMAGE_CAPTURE1: {//如果是拍照获得的背面照片
					mCurrentPhotoPath1 = mPendingPhotoPath;
					inner.setScaleType(ImageView.ScaleType.CENTER_CROP);
					layout2.setVisibility(View.INVISIBLE);
					hint2.setVisibility(View.INVISIBLE);
					ImageLoader.getInstance().displayImage("file://" + mCurrentPhotoPath1, inner, options);
					break;
				}
				case REQUEST_IMAGE_GALLERY0: {
					Uri selectedImageUri = data.getData();
					cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// GetPathFromUri resolves the picked URI to a file path. Both ImageLoader here
					// and BitmapFactory in uploadPhoto read that path as a plain file.
					mCurrentPhotoPath0 = GetPathFromUri.getPath(this, selectedImageUri);
					layout1.setVisibility(View.INVISIBLE);
					hint1.setVisibility(View.INVISIBLE);
					ImageLoader.getInstance().displayImage("file://" + mCurrentPhotoPath0, cover, options);
					break;
				}
				case REQUEST_IMAGE_GALLERY1: {
					Uri selectedImageUri = data.getData();
					inner.setScaleType(ImageView.ScaleType.CENTER_CROP);
					mCurrentPhotoPath1 = GetPathFromUri.getPath(this, selectedImageUri);
					layout2.setVisibility(View.INVISIBLE);
					hint2.setVisibility(View.INVISIBLE);
					ImageLoader.getInstance().displayImage("file://" + mCurrentPhotoPath1, inner, options);
					break;
				}
			}
		}
	}

	/**
	 * Uploads one photo. Its completion handler then either chains the back photo or posts the
	 * form, so one call from onClick drives the whole submit.
	 */
	private void uploadPhoto(final String mCurrentPhotoPath){

		getQiNiuToken();

		//进行压缩
		// Get the dimensions of the View
		int targetW = 216;
		int targetH = 384;

		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		// Decodes only the header to learn the width and height, without allocating pixels.
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = Math.min(photoW/targetW, photoH/targetH);

		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		// The scale is the smaller integer ratio against 216x384. Example: a 3000x4000 photo gives
		// min(13, 10) = 10, which the decoder rounds down to a power of two, 8, decoding at
		// 375x500. A photo smaller than the target gives 0, which the decoder treats as 1.
		bmOptions.inSampleSize = scaleFactor;

		final Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		// A null key leaves the naming to the server; the stored name is read back from the "key"
		// field of res.
		String key = null;
		uploadManager = new UploadManager(StartupUtil.getQiniuConfig());
		// Reads the upload token saved in preferences under uptoken.
		String token=sp.GetString("uptoken","");
		// Only HTTP 200 together with a non-empty key counts as success. Every other outcome
		// dismisses the progress dialog and shows a toast, which ends the chain.
		uploadManager.put(toJpegBytes(bitmap), key, token,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject res) {
						//res包含hash、key等信息，具体字段取决于上传策略的设置
						if(info.statusCode == 200){
							String picUrl = null;
							try {
								picUrl = res.getString("key");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if(!TextUtils.isEmpty(picUrl)){
								// The front photo is recognised by the uploadingFront flag set on
								// submit.
								if(uploadingFront){
									// The front upload is done: the flag is cleared before the
									// back upload starts, so the next completion is taken as the
									// back photo.
									uploadingFront = false;
									qiniuKey = picUrl;
									uploadPhoto(mCurrentPhotoPath1);
								}else{
									// The back upload is done: qiniuKey becomes "frontKey,backKey"
									// and is sent as auth_pic_url.
									qiniuKey = qiniuKey + "," +picUrl;
									uploadData1();
								}
							}else{
								if(isValidContext(ctx)) {
									progressDialogUtils.dissmiss();
								}
								Toast.makeText(ShimingrenzhengActivity.this,"上传失败，请检查网络!",Toast.LENGTH_SHORT).show();
							}
						}else{
							if(isValidContext(ctx)) {
								progressDialogUtils.dissmiss();
							}
							Toast.makeText(ShimingrenzhengActivity.this,"上传失败，请检查网络!",Toast.LENGTH_SHORT).show();
						}
					}
				}, null);
	}

	/**
	 * Encodes the bitmap as JPEG at quality 85 into memory; the upload sends these bytes rather
	 * than the original file.
	 */
	public byte[] toJpegBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 85, baos);
		return baos.toByteArray();
	}

	//上传数据
	private void uploadData1() {
		// Clears the shared map so a retry sends only these fields.
		uploadMap.clear();
		//七牛云返回的正面、背面照片key，用逗号隔开
		uploadMap.put("auth_pic_url",qiniuKey);
		//姓名
		uploadMap.put("auth_real_name",name.getText().toString());
		uploadMap.put("timestamp", requestManager.getTimeStamp(this));
		uploadMap.put("token", sp.GetString("token", ""));
		//地址
		uploadMap.put("addr",shiming_location.getText().toString());
		//证件号
		uploadMap.put("cert_id",shiming_cardnum.getText().toString());

		// On a reply, the server's msg is shown, and the activity closes only when status is
		// "true"; otherwise it stays open for another try.
		requestManager.request(uploadMap, StartupUtil.getHost() + StartupUtil.apply_real_auth(), new RequestManager.RequestListener() {
			@Override
			public void onFailure(String msg) {
				if(isValidContext(ctx)) {
					progressDialogUtils.dissmiss();
				}
				Toast.makeText(ShimingrenzhengActivity.this,"上传失败，请检查网络!",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String msg) {
				try {
					// Dismisses the dialog before parsing, so a malformed reply still clears it.
					if(isValidContext(ctx)) {
						progressDialogUtils.dissmiss();
					}
					JSONObject jsonObject = new JSONObject(msg);
					String status = jsonObject.getString("status");
					String msg1 = jsonObject.getString("msg");
					Toast.makeText(ShimingrenzhengActivity.this, msg1, Toast.LENGTH_SHORT).show();

					if("true".equals(status)){
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	//高德地图定位结果
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Error code 0 is a successful fix. The province and city are joined with no separator and
		// replace whatever the address field held. Failures are only logged and leave the field
		// unchanged.
		if (aMapLocation.getErrorCode() == 0) {
			shiming_location.setText(aMapLocation.getProvince() + aMapLocation.getCity());
			Log.d(TAG,"aMapLocation="+aMapLocation.getProvince()+aMapLocation.getCity());
		} else {
			//显示错误信息ErrCode是错误码，errInfo是错误信息
			Log.e("AmapError","location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:"
					+ aMapLocation.getErrorInfo());
		}
	}
}
