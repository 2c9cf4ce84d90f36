/*
 * Lets the user photograph or pick the front and back of an identity card, reads each side with an
 * OCR request on a worker thread, and fills the form from the result. A click records the side in
 * mCurPosition and opens a camera/album sheet. onActivityResult stores the chosen path for that
 * side and starts recognition. The worker posts codes 17 to 22 to handler, which updates the views
 * and clears the side's path on failure. Submit validates the form, asks for confirmation, then
 * uploads front and back one after the other and returns their storage keys with the address.
 */
package com.soltera.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.utils.ActionSheetDialog;
import com.soltera.utils.FileUtils;
import com.soltera.utils.GetPathFromUri;
import com.soltera.utils.IdCardOcrUtils;
import com.soltera.utils.ImageUtil;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;
import com.soltera.widget.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardIdentifyActivity1 extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell a camera result from an album result.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 0;
	private static final int REQUEST_IMAGE_GALLERY = 1;
	private ImageView mIvBack;
	private RelativeLayout mRlytFront;
	private RelativeLayout mRlytFrontImage;
	private RelativeLayout mRlytBackImage;
	private RelativeLayout mRlytBack;
	private Button mBtnSubmit;
	private ImageView mIvEditInfo;
	private ImageView mFrontImage;
	private ImageView mBackImage;
	private EditText mEtName;
	private EditText mEtCardNum;
	private EditText mEtHandleAddress;
	private EditText mEtValidDay;
	private static final String TAG = CardIdentifyActivity1.class.getSimpleName();
	/**
	 * Editable state of the four info fields as toggled by makeInfoEditableOrNot; false means the
	 * next toggle makes them editable.
	 */
	private boolean flag = false;
	/**
	 * Preview display options: cache in memory and on disc, and apply EXIF orientation so the
	 * preview shows the right way up.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
	/**
	 * An empty path means the side has no accepted photo. checkInfoValid and the recognition
	 * methods test for this, and the handler's failure cases set it back to empty.
	 */
	private String mFrontPhotoPath = "";
	private String mBackPhotoPath = "";
	private String mPendingPhotoPath = "";
	/**
	 * Created in onCreate with equal source and target density, so decodeFile applies no density
	 * scaling before the image goes to OCR.
	 */
	private android.graphics.BitmapFactory.Options opts = null;
	private UploadManager uploadManager;
	/**
	 * Storage keys reported by uploadPhoto; they are only filled during submit and go back to the
	 * caller as result extras.
	 */
	private String mQiniuFrontUrl = "";
	private String mQiniuBackUrl = ""; 
	/**
	 * Address from the front OCR. It is shown in no field and is only passed back in the result
	 * intent.
	 */
	private String mAddress = "";	
	/**
	 * 处理身份证正反面的识别结果
	 */
	private Handler handler = new Handler() {

		// Runs on the main thread, because the Handler is built with the activity's main looper
		// when the activity is created. Codes 17/18/19 are front success, failure and low
		// confidence; 20/21/22 are the same for the back. Only the success codes carry a Bundle;
		// the others use an empty one.
		public void handleMessage(Message msg) {
			{
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				switch (msg.what) {
				case 17: // 上传正面成功
					mRlytFrontImage.setVisibility(View.VISIBLE);
					mRlytFront.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage("file://" + mFrontPhotoPath, mFrontImage, options);
					progressDialogUtils.dissmiss();
					mEtName.setText(bundle.getString("name"));
					mEtCardNum.setText(bundle.getString("id"));
					// Kept for the result intent instead of being put into a view.
					mAddress = bundle.getString("address");
					break;
				case 18: // 上传正面失败
					// Clearing the path makes checkInfoValid reject submit until a new front photo
					// is recognized.
					mFrontPhotoPath = ""; // 识别失败，要重新传图片
					progressDialogUtils.dissmiss();
					mRlytFrontImage.setVisibility(View.GONE);
					mRlytFront.setVisibility(View.VISIBLE);
					mEtName.setText("");
					mEtCardNum.setText("");
					ToastUtil.showShort(CardIdentifyActivity1.this, "身份证正面识别失败！");
					break;
				case 19: // 上传失败-置信度不足
					mFrontPhotoPath = ""; // 识别失败，要重新传图片
					progressDialogUtils.dissmiss();
					mEtName.setText("");
					mEtCardNum.setText("");
					mRlytFrontImage.setVisibility(View.GONE);
					mRlytFront.setVisibility(View.VISIBLE);
					ToastUtil.showShort(CardIdentifyActivity1.this, "请上传清晰照片！");
					break;
				case 20: // 上传反面成功
					// Swaps the back placeholder for the preview and fills issuing authority and
					// valid date from the bundle sent with code 20.
					mRlytBackImage.setVisibility(View.VISIBLE);
					mRlytBack.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage("file://" + mBackPhotoPath, mBackImage, options);
					progressDialogUtils.dissmiss();
					mEtHandleAddress.setText(bundle.getString("authority"));
					mEtValidDay.setText(bundle.getString("valid_date"));
					break;
				case 21: // 上传反面失败
					// Clearing the path makes checkInfoValid reject submit until a new back photo
					// is recognized.
					mBackPhotoPath = ""; // 识别失败，要重新传图片
					progressDialogUtils.dissmiss();
					mEtValidDay.setText("");
					mEtHandleAddress.setText("");
					mRlytBackImage.setVisibility(View.GONE);
					mRlytBack.setVisibility(View.VISIBLE);
					ToastUtil.showShort(CardIdentifyActivity1.this, "身份证反面识别失败！");
					break;
				case 22: // 反面上传失败-置信度不足
					mBackPhotoPath = ""; // 识别失败，要重新传图片
					progressDialogUtils.dissmiss();
					mEtValidDay.setText("");
					mEtHandleAddress.setText("");
					mRlytBackImage.setVisibility(View.GONE);
					mRlytBack.setVisibility(View.VISIBLE);
					ToastUtil.showShort(CardIdentifyActivity1.this, "请上传清晰照片！");
					break;
				default:
					break;
				}
			}
		};
	};
	/**
	 * Side the next photo belongs to: 1 for the front, any other value for the back. It is set
	 * before the sheet opens and read when the photo result comes back.
	 */
	private int mCurPosition = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_identify1);
		initView();
		opts = new android.graphics.BitmapFactory.Options();
		// Same value for inDensity and inTargetDensity, so a decoded bitmap keeps the file's pixel
		// size.
		opts.inDensity = getResources().getDisplayMetrics().densityDpi;
		opts.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
	}

	private void initView() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mRlytFront = (RelativeLayout) findViewById(R.id.rlyt_front);
		mRlytFrontImage = (RelativeLayout) findViewById(R.id.rl_iv1);
		mRlytBackImage = (RelativeLayout) findViewById(R.id.rl_iv2);
		mRlytBack = (RelativeLayout) findViewById(R.id.rlyt_back);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mIvEditInfo = (ImageView) findViewById(R.id.iv_edit_info);
		mFrontImage = (ImageView) findViewById(R.id.iv_1);
		mBackImage = (ImageView) findViewById(R.id.iv_2);
		mEtName = (EditText) findViewById(R.id.et_name);
		mEtCardNum = (EditText) findViewById(R.id.et_card_num);
		mEtHandleAddress = (EditText) findViewById(R.id.et_handle_address);
		mEtValidDay = (EditText) findViewById(R.id.et_valid_day);
		mIvBack.setOnClickListener(this);
		mRlytFront.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		mRlytBack.setOnClickListener(this);
		mRlytFrontImage.setOnClickListener(this);
		mRlytBackImage.setOnClickListener(this);
		mIvEditInfo.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The placeholder and the preview of a side share one case, so tapping an already
		// recognized image replaces that side's photo.
		switch (v.getId()) {
		case R.id.iv_back: 
			finish();
			break;
		case R.id.iv_edit_info: 
			makeInfoEditableOrNot();
			break;
		case R.id.btn_submit: // 提交
			if (checkInfoValid()) {
				showCustomDialog();
			}
			break;
		case R.id.rl_iv1:
		case R.id.rlyt_front: // 点击上传正面
			mCurPosition = 1;
			getImageByLocalOrCamera();
			break;
		case R.id.rl_iv2:
		case R.id.rlyt_back: // 点击上传反面
			mCurPosition = 2;
			getImageByLocalOrCamera();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks in a fixed order and toasts only the first missing item. Returns true only when both
	 * photo paths and all four text fields are non-empty; whitespace counts as filled.
	 */
	private boolean checkInfoValid() {
		if ("".equals(mFrontPhotoPath)) {
			Toast.makeText(this, "请上传身份证正面！", Toast.LENGTH_SHORT).show();
		} else if ("".equals(mBackPhotoPath)) {
			Toast.makeText(this, "请上传身份证反面！", Toast.LENGTH_SHORT).show();
		} else if ("".equals(mEtName.getText().toString())) {
			Toast.makeText(this, "请填写姓名！", Toast.LENGTH_SHORT).show();
		} else if ("".equals(mEtCardNum.getText().toString())) {
			Toast.makeText(this, "请填写身份证号码！", Toast.LENGTH_SHORT).show();
		} else if ("".equals(mEtHandleAddress.getText().toString())) {
			Toast.makeText(this, "请填写发证机关！", Toast.LENGTH_SHORT).show();
		} else if ("".equals(mEtValidDay.getText().toString())) {
			Toast.makeText(this, "请填写有效期！", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}


	/**
	 * 选择拍照或从相册获取图片
	 */
	private void getImageByLocalOrCamera() {
		// The first sheet item has no listener and only acts as a heading. Taking a picture and
		// choosing from the album both finish in onActivityResult.
		new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(true).addSheetItem("请选择", ActionSheetDialog.SheetItemColor.Grey, null).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
			                                         @Override
			                                         public void onClick(int which) {
				                                         TakePicture();
			                                         }
		                                         }).addSheetItem("相册", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {

			@Override
			public void onClick(int which) {
				getPicFromGallery();
			}
		}).show();
	}

	/**
	 * 从相册中选择照片
	 *
	 */
	private void getPicFromGallery() {
		// ACTION_PICK on external images returns the chosen image's content URI in the result
		// intent's data.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // 到相册去选照片
		startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
	}

	/**
	 * 调用系统相机
	 */
	private void TakePicture() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 调用系统照相机
		// If no camera app can handle the intent, nothing starts and the user gets no message.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			File photoFile = null;
			try {
				// On IOException the toast is shown and photoFile stays null, so the camera is not
				// started.
				photoFile = FileUtils.createImageFile(); // 产生一张空白照片
			} catch (IOException ex) {
				ToastUtil.showShort(this, "无法创建照片文件！");
			}
			if (photoFile != null) {
				// 把拍摄到的照片放到创建好的空白照片中去
				// The path is kept aside before the camera starts because, with EXTRA_OUTPUT set,
				// the camera writes into this file. onActivityResult gives it to the chosen side
				// only when a photo was taken, instead of reading it from the returned intent.
				mPendingPhotoPath = photoFile.getAbsolutePath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
			}
		}
	}

	/**
	 * 获取拍摄的照片和从相册中选择的照片，分别处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result leaves both paths and the form unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_IMAGE_CAPTURE: // 拍摄的照片
				// The camera writes into the file given as EXTRA_OUTPUT, so the path stored in
				// TakePicture is used here and the result intent is not read.
				if (mCurPosition == 1) {
					mFrontPhotoPath = mPendingPhotoPath;
					getFrontIdentifyResult();
				}else{
					mBackPhotoPath = mPendingPhotoPath;
					getBackIdentifyResult();
				}
				break;
			case REQUEST_IMAGE_GALLERY:
				// The album result carries a content URI. GetPathFromUri turns it into a file
				// path, because recognition and upload decode from a path.
				Uri uri = data.getData(); // 从相册中选择的照片获取的URI
				if (uri != null) {
					if (mCurPosition == 1) {
						// A null or empty path is caught by the TextUtils.isEmpty check in
						// getFrontIdentifyResult, which shows a toast.
						mFrontPhotoPath = GetPathFromUri.getPath(this, uri);
						getFrontIdentifyResult();
					}else {
						mBackPhotoPath = GetPathFromUri.getPath(this, uri);
						getBackIdentifyResult();
					}
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 弹出自定义对话框
	 */
	private void showCustomDialog() {
		// Uploading only starts from the positive button; the negative button just closes the
		// dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("确定信息填写正确吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				upLoadIdCard();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 依次上传身份证正反面到七牛，成功后返回结果
	 */
	private void upLoadIdCard() {
		// The back upload starts only inside the front's onSuccess, so a front failure never
		// uploads the back. A back failure leaves the activity open with mQiniuFrontUrl set, and a
		// new submit uploads both again.
		progressDialogUtils.show(this, "正在上传身份证");
		uploadPhoto(mFrontPhotoPath, new CallBack() {

			@Override
			public void onSuccess(String url) {
				mQiniuFrontUrl = url;
				Log.d(TAG, "upload mFrontPhotoPath onsuccess" + mQiniuFrontUrl);
				uploadPhoto(mBackPhotoPath, new CallBack() {

					@Override
					public void onSuccess(String url) {
						mQiniuBackUrl = url;
						Log.d(TAG, "upload mBackPhotoPath onsuccess" + mQiniuBackUrl);
						progressDialogUtils.dissmiss();
						Log.d(TAG, "upload finish");
						Log.d(TAG, "upload finish mQiniuFrontUrl" + mQiniuFrontUrl);
						Log.d(TAG, "upload finish mQiniuBackUrl" + mQiniuBackUrl);
						Intent intent = new Intent();
						intent.putExtra("pic_front", mQiniuFrontUrl);
						intent.putExtra("pic_back", mQiniuBackUrl);
						intent.putExtra("address", mAddress);
						// The result is set before finish so the caller gets both keys and the
						// address with RESULT_OK.
						setResult(RESULT_OK,intent);
						finish();
					}

					@Override
					public void onFailed() {
						progressDialogUtils.dissmiss();
						Toast.makeText(CardIdentifyActivity1.this, "上传身份证反面失败！", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onFailed() {
				progressDialogUtils.dissmiss();
				Toast.makeText(CardIdentifyActivity1.this, "上传身份证正面失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 拍照或从相册获取照片后，再次识别身份证
	 */
	private void getFrontIdentifyResult() {
		// TextUtils.isEmpty also covers a null path from GetPathFromUri.
		if (TextUtils.isEmpty(mFrontPhotoPath)) {
			Toast.makeText(this, "没有选择照片", Toast.LENGTH_SHORT).show();
		} else {
			progressDialogUtils.show(this, "正在识别身份信息");
			new Thread(new Runnable() {
				public void run() {
					// Decoding, the network call and JSON parsing run off the main thread. Results
					// reach the UI only through handler messages.
					Bitmap bitmap_ = BitmapFactory.decodeFile(mFrontPhotoPath, opts);
					// ImageUtil.ratio receives 500 and 376 for the image sent to OCR; its result
					// is encoded, not the original bitmap.
					Bitmap bitmap = ImageUtil.ratio(bitmap_, 500, 376);
					// 格式转换
					String image_base64 = null;
					try {
						image_base64 = IdCardOcrUtils.bitmapToBase64(bitmap);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					JSONObject json_param = new JSONObject();// 封装参数
					try {
						json_param.put("image", image_base64);// 其中image对应BASE64格式的图片
						// card_type 0 asks for the front; getBackIdentifyResult sends 1 for the
						// back.
						json_param.put("card_type", 0);// 0表示身份证正面
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						JSONObject json_id = IdCardOcrUtils.SendHttpRequest(json_param, "ocrapi/idcardocr");// 发送请求
						Log.d("AsyncHttpClient", "=====================================");
						Log.d("AsyncHttpClient", "idcardocr");
						// Only the status message of json_id is logged, not the recognized identity fields.
						Log.d("AsyncHttpClient", json_id.optString("errormsg"));
						// getString throws JSONException when errormsg or a field is missing. The
						// catch below then sends 18, just as a non-OK message does.
						if (json_id.getString("errormsg").equals("OK")) {
							int weakCharCount = 0;
							Bundle bd = new Bundle();
							bd.putString("name", json_id.getString("name"));
							bd.putString("address", json_id.getString("address"));
							bd.putString("id", json_id.getString("id"));
							bd.putString("frontimage", json_id.getString("frontimage"));
							JSONArray name_confidence_all = json_id.getJSONArray("name_confidence_all");
							JSONArray address_confidence_all = json_id.getJSONArray("address_confidence_all");
							JSONArray id_confidence_all = json_id.getJSONArray("id_confidence_all");
							for (int i = 0; i < name_confidence_all.length(); i++) {
								// Counts every character confidence below 90 across name, address
								// and id. For example, 2 weak name characters plus 2 weak id
								// characters gives weakCharCount = 4, so the front is rejected with code 19.
								// Exactly 3 weak characters is still accepted.
								if ((int) name_confidence_all.get(i) < 90) {
									weakCharCount++;
								}
							}
							for (int i = 0; i < address_confidence_all.length(); i++) {
								if ((int) address_confidence_all.get(i) < 90) {
									weakCharCount++;
								}
							}
							for (int i = 0; i < id_confidence_all.length(); i++) {
								if ((int) id_confidence_all.get(i) < 90) {
									weakCharCount++;
								}
							}
							Log.d("AsyncHttpClient", "num" + weakCharCount);
							// More than three weak characters rejects the photo without a bundle,
							// so the handler clears the fields.
							if (weakCharCount > 3) {
								Message msg = new Message();
								msg.what = 19;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 17;
								msg.setData(bd);
								handler.sendMessage(msg);
							}
						} else {
							handler.sendEmptyMessage(18);
						}
						// Only the first decoded bitmap is recycled here, after the request has
						// used the scaled copy.
						if (bitmap_ != null) {
							bitmap_.recycle();
						}
					} catch (IOException e) {
						handler.sendEmptyMessage(18);
						e.printStackTrace();
					} catch (JSONException e) {
						handler.sendEmptyMessage(18);
						e.printStackTrace();
					} catch (KeyManagementException e) {
						handler.sendEmptyMessage(18);
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						handler.sendEmptyMessage(18);
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Reads the back the same way as the front, with card_type 1 and codes 20/21/22. It counts
	 * weak characters only in valid date and authority. For example, 2 weak date characters plus 2
	 * weak authority characters give 4, which is above 3, so code 22 rejects the photo.
	 */
	private void getBackIdentifyResult() {
		if (TextUtils.isEmpty(mBackPhotoPath)) {
			Toast.makeText(this, "没有选择照片", Toast.LENGTH_SHORT).show();
		} else {
			progressDialogUtils.show(this, "正在识别身份信息");
			new Thread(new Runnable() {
				public void run() {
					Bitmap bitmap_ = BitmapFactory.decodeFile(mBackPhotoPath, opts);
					Bitmap bitmap = ImageUtil.ratio(bitmap_, 500, 376);
					// 格式转换
					String image_base64 = null;
					try {
						image_base64 = IdCardOcrUtils.bitmapToBase64(bitmap);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					JSONObject json_param = new JSONObject();// 封装参数
					try {
						json_param.put("image", image_base64);// 其中image对应BASE64格式的图片
						json_param.put("card_type", 1);// 1表示身份证反面
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						JSONObject json_id = IdCardOcrUtils.SendHttpRequest(json_param, "ocrapi/idcardocr");// 发送请求
						Log.d("AsyncHttpClient", "=====================================");
						Log.d("AsyncHttpClient", "idcardocr");
						Log.d("AsyncHttpClient", json_id.optString("errormsg"));
						if (json_id.getString("errormsg").equals("OK")) {
							int weakCharCount = 0;
							Bundle bd = new Bundle();
							bd.putString("valid_date", json_id.getString("valid_date"));
							bd.putString("authority", json_id.getString("authority"));
							JSONArray valid_date_confidence_all = json_id.getJSONArray("valid_date_confidence_all");
							JSONArray authority_confidence_all = json_id.getJSONArray("authority_confidence_all");
							for (int i = 0; i < valid_date_confidence_all.length(); i++) {
								if ((int) valid_date_confidence_all.get(i) < 90) {
									weakCharCount++;
								}
							}
							for (int i = 0; i < authority_confidence_all.length(); i++) {
								if ((int) authority_confidence_all.get(i) < 90) {
									weakCharCount++;
								}
							}
							Log.d("AsyncHttpClient", "num" + weakCharCount);
							if (weakCharCount > 3) {
								Message msg = new Message();
								msg.what = 22;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 20;
								msg.setData(bd);
								handler.sendMessage(msg);
							}
						} else {
							handler.sendEmptyMessage(21);
						}
						if (bitmap_ != null) {
							bitmap_.recycle();
						}
					} catch (IOException e) {
						handler.sendEmptyMessage(21);
						e.printStackTrace();
					} catch (JSONException e) {
						handler.sendEmptyMessage(21);
						e.printStackTrace();
					} catch (KeyManagementException e) {
						handler.sendEmptyMessage(21);
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						handler.sendEmptyMessage(21);
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * 切换身份信息输入框是否可编辑
	 */
	private void makeInfoEditableOrNot() {
		// Both focusable flags are set together: setFocusableInTouchMode controls whether a tap
		// can focus the field, and setFocusable controls focus in general. When making fields
		// editable, the name field gets focus with the cursor at the end of its text.
		if (flag) {
			mEtName.setFocusableInTouchMode(false);
			mEtName.setFocusable(false);
			mEtCardNum.setFocusableInTouchMode(false);
			mEtCardNum.setFocusable(false);
			mEtHandleAddress.setFocusableInTouchMode(false);
			mEtHandleAddress.setFocusable(false);
			mEtValidDay.setFocusableInTouchMode(false);
			mEtValidDay.setFocusable(false);
		} else {
			mEtName.setFocusableInTouchMode(true);
			mEtName.setFocusable(true);
			mEtName.requestFocus();
			// 将光标移至文字最末尾
			int cursorPos = mEtName.getText().length();
			mEtName.setSelection(cursorPos);
			mEtCardNum.setFocusableInTouchMode(true);
			mEtCardNum.setFocusable(true);
			mEtHandleAddress.setFocusableInTouchMode(true);
			mEtHandleAddress.setFocusable(true);
			mEtValidDay.setFocusableInTouchMode(true);
			mEtValidDay.setFocusable(true);
		}
		// Flips the state so the next tap on the edit icon reverses what this call did.
		flag = flag ? false : true;
	}
	
	/**
	 * Completion callback for uploadPhoto; onSuccess receives the storage key from the upload
	 * response.
	 */
	interface CallBack {
		void onSuccess(String url);
		void onFailed();
	}

	/**
	 * 七牛云上传图片
	 *
	 */
	private void uploadPhoto(String path , final CallBack callBack) {
		// With a null callback nothing is uploaded, because there would be nothing to report to.
		if (callBack == null) {
			return;
		}
		if (TextUtils.isEmpty(path)) {
			Toast.makeText(this, "请上传身份证", Toast.LENGTH_SHORT).show();
		} else {
			// Asks PictureUtils for an upload token; its failure message goes to checkLoginStatus.
			getQiNiuToken();
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// A bounds-only decode reads the size without allocating pixels; the real decode below
			// uses inSampleSize. Example: outHeight 3000 and outWidth 4000 give photoW 3000 and
			// photoH 4000, so min(3000/640, 4000/360) = min(4, 11) = 4.
			bmOptions.inJustDecodeBounds = true; // Get the dimensions of the
													// bitmap
			BitmapFactory.decodeFile(path, bmOptions);
			int photoW = bmOptions.outHeight;
			int photoH = bmOptions.outWidth;
			// Determine how much to scale down the image
			// Scale the dimensions of the image
			int scaleFactor = Math.min(photoW / 640, photoH / 360);
			// Set bitmap options to scale the image decode target
			bmOptions.inJustDecodeBounds = false;
			bmOptions.inSampleSize = scaleFactor;
			Bitmap bitmap = BitmapFactory.decodeFile(path, bmOptions);
			// 检测拍摄图片是否需要旋转，并将图片旋转
			int degree = PictureUtils.readPictureDegree(path);
			bitmap = PictureUtils.rotateBitmap(degree, bitmap);
			// No key is passed with the upload; the key reported to the callback is read from the
			// response JSON.
			String key = null;
			uploadManager = new UploadManager(StartupUtil.getQiniuConfig());
			// The upload token is read from shared preferences under uptoken, with an empty
			// default.
			String token = sp.GetString("uptoken", "");
			uploadManager.put(toJpegBytes(bitmap), key, token, new UpCompletionHandler() {
				@Override
				public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
					// Success needs HTTP 200 and a non-empty key in the response; any other
					// outcome calls onFailed.
					if (responseInfo.statusCode == 200) {
						String key = null;
						try {
							key = jsonObject.getString("key");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (!TextUtils.isEmpty(key)) {
							callBack.onSuccess(key);
						} else {
							callBack.onFailed();
						}
					} else {
						callBack.onFailed();
					}
				}
			}, null);

		}
		
		
		
	}

	/**
	 * Token success needs no action here; a failure message goes to checkLoginStatus.
	 */
	private void getQiNiuToken() {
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

	/**
	 * Compresses the whole bitmap into an in-memory byte array, which is then passed to
	 * uploadManager.put as the upload body.
	 */
	public byte[] toJpegBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 85, baos);// 85为压缩质量
		return baos.toByteArray();
	}
}
