/*
 * Shows photos in ImageViews, downloads a startup image and fetches an upload token. The three
 * set*Pic methods share one two-pass decode. A bounds-only decode reads the photo size, and a
 * sample size is derived from the view's size or from a density-based fallback. A second decode
 * then goes through decodeUri or a file path, and on the uri path readPictureDegree and
 * rotateBitmap correct the rotation. saveStartupPic and getQiniuToken make asynchronous requests
 * through RequestManager and keep their results in shared preferences; getQiniuToken reuses the
 * static sp, qiniuUrl and qiniuMap across calls.
 */
package com.soltera.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.soltera.activity.EditEvaluateActivity;
import com.soltera.activity.PublishTaskActivity;
import com.soltera.activity.TaShuoContentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to contain static functions for various methods.
 */
public class PictureUtils {

    /**
     * Created on the first getQiniuToken call and bound to the Context given then; saveStartupPic
     * uses its own local instance instead.
     */
    static SharedPreferencesUtils sp;
	static StartupUtil su;
	
    /**
     * Built once when the class is initialised, so the host and path read at that moment are used
     * for every token request.
     */
    static String qiniuUrl = StartupUtil.getHost()
			+StartupUtil.getQiNiu();
	
	/**
	 * One map shared by all getQiniuToken calls; each call clears and refills it before passing it
	 * to request.
	 */
	static Map<String, String> qiniuMap = new HashMap<String, String>();
	
    
	
/**
 * Decodes from uri when it is non-null, otherwise from mCurrentPhotoPath, scaled to roughly the
 * view's size. If decoding fails the view is given a null bitmap.
 */
public static void setPic(ImageView imageView, Uri uri, Context context, String mCurrentPhotoPath ) {
		// Get the dimensions of the bitmap根据父控件参数适当缩放图片用来解码优化内存使用
		final ImageView mImageView;
		Bitmap bitMap = null;
		

		mImageView = imageView;
		int targetW = mImageView.getWidth();
		int targetH = mImageView.getHeight();
		ContentResolver cr = context.getContentResolver();

		/*
		 * Get the size of the image
		 */
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// In bounds-only mode the decode returns no pixels and only fills outWidth and outHeight,
		// so bitMap is not the image yet.
		bmOptions.inJustDecodeBounds = true;

		if (uri != null) {
			try {
				bitMap = decodeUri(cr, uri, bmOptions);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			bitMap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		}

		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		/* Figure out which way needs to be reduced less */
		int scaleFactor = 1;

		// Width or height 0 means the view has no usable size yet, so the size from px2dp(210) is
		// used for both sides instead.
		if (mImageView.getWidth() ==0 || targetH == 0) {
			scaleFactor = Math
					.max(photoW / px2dp(210, context), photoH / px2dp(210, context));
		} else {
			// Integer division and the larger ratio pick the side that must shrink most. For
			// example, a 4000x3000 photo in a 400x200 view gives max(10, 15) = 15, and a photo
			// smaller than the view gives 0.
			scaleFactor = Math.max(photoW / targetW, photoH / targetH);
		}

		/* Set bitmap options to scale the image decode target */
		bmOptions.inJustDecodeBounds = false;
		// The decoder treats a sample size of 0 or 1 alike and decodes at full size, so small
		// photos are never enlarged.
		bmOptions.inSampleSize = scaleFactor;

		/* Decode the JPEG file into a Bitmap */
		if (uri != null) {
			try {
				bitMap = decodeUri(cr, uri, bmOptions);
				// The angle is read from the file path resolved for the uri, and the already
				// downscaled bitmap is rotated by it.
				int degree = readPictureDegree(GetPathFromUri.getPath(context,
						uri));
				bitMap = rotateBitmap(degree, bitMap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			// Photos decoded from mCurrentPhotoPath are shown without rotation correction.
			bitMap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		}
		/* Associate the Bitmap to the ImageView */
		mImageView.setImageBitmap(bitMap);

	}
	
 /**
  * The int division runs before the multiply, so 210 becomes 70 and is then scaled by
  * EditEvaluateActivity.density. With density 3 the fallback edge is 210, so a 2100-pixel-wide
  * photo samples by 10.
  */
 private static int px2dp(int px, Context context) {
	 
			return (int) (px/3*EditEvaluateActivity.density);
	 
 } 
 
 
 
 /**
  * Same decode as setPic; only the fallback size differs, coming from px2dp1 and
  * PublishTaskActivity.density.
  */
 public static void setPublishPic(ImageView imageView, Uri uri, Context context, String mCurrentPhotoPath) {
		// Get the dimensions of the bitmap根据父控件参数适当缩放图片用来解码优化内存使用
		final ImageView mImageView;
		Bitmap bitMap = null;
		

		mImageView = imageView;
		int targetW = mImageView.getWidth();
		int targetH = mImageView.getHeight();
		ContentResolver cr = context.getContentResolver();

		/*
		 * Get the size of the image
		 */
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;

		if (uri != null) {
			try {
				bitMap = decodeUri(cr, uri, bmOptions);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			bitMap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		}

		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		/* Figure out which way needs to be reduced less */
		int scaleFactor = 1;

		// As in setPic, a view with no measured width or height falls back to one density-based
		// size for both sides.
		if (mImageView.getWidth() ==0 || targetH == 0) {
			scaleFactor = Math
					.max(photoW / px2dp1(210, context), photoH / px2dp1(210, context));
		} else {
			scaleFactor = Math.max(photoW / targetW, photoH / targetH);
		}

		/* Set bitmap options to scale the image decode target */
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;

		/* Decode the JPEG file into a Bitmap */
		if (uri != null) {
			try {
				bitMap = decodeUri(cr, uri, bmOptions);
				int degree = readPictureDegree(GetPathFromUri.getPath(context,
						uri));
				bitMap = rotateBitmap(degree, bitMap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			bitMap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		}
		/* Associate the Bitmap to the ImageView */
		mImageView.setImageBitmap(bitMap);

	}
	
 /**
  * 210/3 = 70 in int arithmetic, then multiplied by PublishTaskActivity.density and truncated; a
  * density of 2.5 gives 175.
  */
 private static int px2dp1(int px, Context context) {
	 
			return (int) (px/3*PublishTaskActivity.density);
	 
 } 
 
 
 
 
 
 /**
  * Same decode as setPic, with the fallback size taken from px and TaShuoContentActivity.density.
  */
 public static void setTopicPic(ImageView imageView, Uri uri, Context context, String mCurrentPhotoPath) {
		// Get the dimensions of the bitmap根据父控件参数适当缩放图片用来解码优化内存使用
		final ImageView mImageView;
		Bitmap bitMap = null;
		

		mImageView = imageView;
		int targetW = mImageView.getWidth();
		int targetH = mImageView.getHeight();
		ContentResolver cr = context.getContentResolver();

		/*
		 * Get the size of the image
		 */
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;

		if (uri != null) {
			try {
				bitMap = decodeUri(cr, uri, bmOptions);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			bitMap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		}

		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		/* Figure out which way needs to be reduced less */
		int scaleFactor = 1;

		if (mImageView.getWidth() ==0 || targetH == 0) {
			scaleFactor = Math
					.max(photoW / px(210, context), photoH / px(210, context));
		} else {
			scaleFactor = Math.max(photoW / targetW, photoH / targetH);
		}

		/* Set bitmap options to scale the image decode target */
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;

		/* Decode the JPEG file into a Bitmap */
		if (uri != null) {
			try {
				bitMap = decodeUri(cr, uri, bmOptions);
				int degree = readPictureDegree(GetPathFromUri.getPath(context,
						uri));
				 bitMap = rotateBitmap(degree, bitMap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			bitMap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		}
		/* Associate the Bitmap to the ImageView */
		mImageView.setImageBitmap(bitMap);

	}
	
 /**
  * Same formula as px2dp, scaled by TaShuoContentActivity.density instead.
  */
 private static int px (int px, Context context) {
	 
			return (int) (px/3*TaShuoContentActivity.density);
	 
 } 
 
    /**
     * 读取照片exif信息中的旋转角度
     * 
     * @param path
     *            照片路径
     * @return角度
     */
    public static int readPictureDegree(String path) {
        // Stays 0 when the file has no orientation tag, a normal or mirrored orientation, or
        // cannot be read.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotation values map to an angle; the flip, transpose and
            // transverse orientations leave it at 0.
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            }
        } catch (IOException e) {
            // A failed read is only logged, and 0 is still returned, so the caller shows the image
            // unrotated.
            e.printStackTrace();
        }
        return degree;
    } 
    
    
	/**
	 * 将照片转正
	 * 
	 * @param angle
	 *            照片exif中的旋转角度
	 * @param bitmap
	 *            照片数据
	 * @return转正后的照片数据
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		// 旋转图片动作
		Matrix matrix = new Matrix();
		// The matrix is built before the null check and is simply discarded when bitmap is null.
		matrix.postRotate(angle);
		LogUtils.showLog("angle2=" + angle);
		// 创建新的图片
		if (bitmap == null) {
			return null;
		}
		// Rotating by 90 or 270 swaps width and height in the result, and an angle of 0 still goes
		// through createBitmap.
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * Returns whatever decodeStream gives for these options, so nothing in bounds-only mode. A
	 * FileNotFoundException from opening the uri reaches the caller.
	 */
	public static Bitmap decodeUri(ContentResolver cr, Uri uri,
			BitmapFactory.Options options) throws FileNotFoundException {
		InputStream in = cr.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			if (in != null) {
				try {
					// A close error is ignored so it cannot replace the decode result.
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	
	/**
	 * Starts an asynchronous GET for url. The body is written to a new image file only when no
	 * file exists at the path stored under "startup_path".
	 */
	public static void saveStartupPic(String url, final String name, final Context context) {
		final SharedPreferencesUtils sp = new SharedPreferencesUtils(context);
		RequestManager.getInstance(context).get(url, new Callback() {

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				File file;
				InputStream is = null;
				byte[] buf = new byte[2048];
				int len = 0;
				FileOutputStream fos = null;
				try {
					is = response.body().byteStream();
					String path = sp.GetString("startup_path", "");
					File iconFile = new File(path);
					// When the earlier file still exists, the body is left unread and only closed
					// in finally.
					if (iconFile.exists()) {
					} else {
						// FileUtils.createImageFile decides where the file called name is placed.
						file = FileUtils.createImageFile(name);
						fos = new FileOutputStream(file);
						// Copies the body in 2048-byte chunks until read returns -1 at the end of
						// the stream.
						while ((len = is.read(buf)) != -1) {
							fos.write(buf, 0, len);
						}

						fos.flush();
						// The path is stored under both keys only after the whole copy and flush.
						// An IOException midway therefore leaves the preferences unchanged, though
						// a partial file may stay on disk.
						sp.KeepString("startup_path", file.getAbsolutePath());
						sp.KeepString("startup", file.getAbsolutePath());
					}
				} catch (IOException e) {
				} finally {
					try {
						if (is != null)
							is.close();
					} catch (IOException e) {
					}
					try {
						if (fos != null)
							fos.close();
					} catch (IOException e) {
					}
				}

			}

			// Network failures are dropped, with no retry and no report to the caller.
			@Override
			public void onFailure(Call call, IOException e) {
			}
		});
	}
	
	
	
	/**
	 * getQiniuToken calls getTokenSuccess after saving the token, and getTokenFailed with the
	 * request's failure text or the JSON parse message.
	 */
	public interface GetQiniuTokenListener {
		void getTokenSuccess();
		void getTokenFailed(String string);
	}
	
	/**
	 * Posts the stored "token", if any, and a timestamp to qiniuUrl. The reply's "uptoken" and
	 * "timestamp" are saved under "uptoken" and "uptoken_timestamp" before the listener is told.
	 * listener must not be null.
	 */
	public static void getQiniuToken(Context context, final GetQiniuTokenListener listener) {
		// Set up only once, so later calls reuse sp even when a different context is passed.
		if (sp==null) {
			sp = new SharedPreferencesUtils(context);
			su = new StartupUtil();
		}
		RequestManager requestManager = RequestManager.getInstance(context);
		
			// Clearing first keeps a "token" entry from an earlier call out of the request once
			// the stored token is empty.
			qiniuMap.clear();
			if (!TextUtils.isEmpty(sp.GetString("token", ""))) {
				qiniuMap.put("token", sp.GetString("token", ""));
			}
			qiniuMap.put("timestamp", requestManager.getTimeStamp(context));
			requestManager.request(qiniuMap, qiniuUrl, new RequestManager.RequestListener() {
				
				@Override
				public void onFailure(String result) {
					listener.getTokenFailed(result);
					LogUtils.showLog("get qiniu token failed");
				}
				
				@Override
				public void onResponse(String response) {

					try {
						JSONObject jsonObject = new JSONObject(response);
						// Both values are read before anything is saved, so a reply missing either
						// key throws JSONException and leaves the earlier preferences in place.
						String token = jsonObject.getString("uptoken");
						String timestamp = jsonObject
								.getString("timestamp");
						sp.KeepString("uptoken", token);
						sp.KeepString("uptoken_timestamp",
								timestamp);
						
						listener.getTokenSuccess();
						LogUtils.showLog("get qiniu token success");
					} catch (JSONException e) {
						e.printStackTrace();
						listener.getTokenFailed(e.getMessage());
					}

				}
			});
	}	
	 
   /**
    * Shows url in imageview through the shared ImageLoader, with memory and disk caching, RGB_565
    * pixels and EXIF orientation applied. The load runs asynchronously. The ImageLoader has to be
    * initialised with a configuration before this is called.
    */
   public static void setWebPicture2ImageView(String url, ImageView imageview){
	   ImageLoader imageLoader = ImageLoader.getInstance();
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.bitmapConfig(Bitmap.Config.RGB_565) // 可以用RGB_565状态替换ARGB_8888状态来比较节省内存
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.build();
		imageLoader.displayImage(url, imageview, options);
   }
	 	
}
