/*
 * Records a short front-camera video into a SurfaceView, lets the user replay it, and uploads the
 * file with the Qiniu UploadManager. The stored key goes back to the caller as the "video" result
 * extra. Recording starts from surfaceChanged or from the start/stop button through startPreView,
 * which opens the camera, configures MediaRecorder and starts a one-second timer. Stopping frees
 * the recorder and camera and calls uploadPhoto, which runs twice: first to request a token, then
 * again from the token callback to upload. The click handlers, surface callbacks and network
 * callbacks share state through mStartedFlg, mIsPlay, path and uploadTokenFetched.
 */
package com.soltera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.LogUtils;
import com.soltera.utils.MyDialog;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.StartupUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadVideoActivity extends BaseActivity implements SurfaceHolder.Callback {
    private ImageView about_back;

    private static final String TAG = "MainActivity";

    private SurfaceView mSurfaceview = null; // SurfaceView对象：(视图组件)视频显示
    private SurfaceHolder mSurfaceHolder = null; // SurfaceHolder对象：(抽象接口)SurfaceView支持类
    private ImageView mImageView; // 当前的停止和启动使用了同一个按钮，为了区分加上一个背景图(启动录制的时候设置背景颜色为GONE)
    private MediaRecorder mRecorder = null; // 录制视频的类
    private MediaPlayer mediaPlayer; // 播放视频的类
    private TextView textView, record_tv;  // 时间显示
    private Button mBtnStartStop; //开始停止按钮
    private Button mBtnPlay; //播放按钮
    private Button btnUpload; //上传按钮
    /**
     * Opened in startPreView and unlocked for the recorder; each place that releases it also sets
     * it to null, so later null checks skip it.
     */
    private Camera camera;
    private String path;// 记录当前录制文件路径
    private Dialog myDialog;
    private boolean mStartedFlg = false;// 记录是否正在录制
    private boolean mIsPlay = false;// 是否正在播放录制的视频
    /**
     * Seconds shown in textView; only the timer runnable increments it, so the count carries on
     * from an earlier recording in the same activity.
     */
    private int recordedSeconds = 0;
    String qiniuKey = ""; // 记录Activity调用时返回给调用的Activity的结果值
    private boolean uploadTokenFetched = false; // true once the token request for this upload has answered
    Context ctx = null;
    UploadManager uploadManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video);

        // Shown around each upload and dismissed in the upload callback once a response arrives.
        myDialog = new MyDialog(this, R.style.progress);

        // Passed to isValidContext, which casts it to Activity, so it must stay this activity.
        ctx = this;
        myDialog.setCancelable(false);
        myDialog.setCanceledOnTouchOutside(true);
        mSurfaceview = (SurfaceView) findViewById(R.id.surfaceview);
        mImageView = (ImageView) findViewById(R.id.imageview);
        about_back = (ImageView) findViewById(R.id.about_back);

        mBtnStartStop = (Button) findViewById(R.id.btnStartStop);
        mBtnPlay = (Button) findViewById(R.id.btnPlayVideo);
        btnUpload = (Button) findViewById(R.id.btnUpload);
        textView = (TextView) findViewById(R.id.text);
        record_tv = (TextView) findViewById(R.id.record_tv);

        LogUtils.showLog("getIntent().getStringExtra(\"record\")  "+getIntent().getStringExtra("record"));
        // The caller's "record" extra is shown as given; if the extra is missing, setText receives
        // null.
        record_tv.setText(getIntent().getStringExtra("record"));
        SurfaceHolder holder = mSurfaceview.getHolder(); // SurfaceHolder是SurfaceView的控制接口
        // Surface callbacks drive recording: surfaceCreated stores the holder, surfaceChanged
        // starts recording, and surfaceDestroyed frees everything.
        holder.addCallback(this); // 并且传入SurfaceHolder.Callback：监听器
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 这是设置Surface不维护自己的缓冲区，而是等待屏幕的渲染引擎将内容推送到用户面前
        about_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // qiniuKey is still "" until an upload succeeds, so going back early returns
                // RESULT_OK with an empty "video" value.
                bundle.putString("video", qiniuKey);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        mBtnStartStop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mStartedFlg)  //没有录制的情况下
                {
                    startPreView();
                } else {
                    if (mStartedFlg) {
                        try {
                            // Stopping the timer first freezes the seconds display at the recorded
                            // length.
                            handler.removeCallbacks(runnable);
                            // stop() throws if nothing valid was recorded yet; the catch then
                            // frees the recorder and camera and no upload happens.
                            mRecorder.stop();  //停止
                            mRecorder.reset();  //回复到未初始化的状态
                            mRecorder.release();  //释放mRecorder
                            mRecorder = null;

                            mBtnPlay.setClickable(true);
                            if (camera != null) {
                                // The camera is released only after the recorder that was using
                                // it.
                                camera.release();
                                camera = null;
                            }

                            if (isValidContext(ctx)){
                                myDialog.show();
                            }
                            // Starts the token-then-upload sequence; the outcome arrives later
                            // through callbacks.
                            uploadPhoto();

                        } catch (Exception e) {
                            e.printStackTrace();
                            releaseRecorderAndCamera();
                        }
                    }
                    // Cleared on success and on failure, so the next press starts a new recording.
                    mStartedFlg = false;
                }
            }
        });

        // 如果path变量不为空字符串那么就播放该视频否则不作任何操作
        mBtnPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                // mIsPlay tells startPreView to tear this player down before it records again.
                mIsPlay = true;
                mImageView.setVisibility(View.GONE);
                // Only one player is kept; any earlier one is released first.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                Uri uri = Uri.parse(path);
                // MediaPlayer.create returns null when the file cannot be opened, and playback is
                // then skipped.
                mediaPlayer = MediaPlayer.create(UploadVideoActivity.this, uri);
                if (mediaPlayer == null) {
                    return;
                }
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Video is drawn on the same surface as the camera preview.
                mediaPlayer.setDisplay(mSurfaceHolder);
                // Exceptions from prepare() are only logged, and start() is still tried below.
                try {
                    mediaPlayer.prepare(); //缓冲
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(path)) {
                    mediaPlayer.start();    //开始播放
                }
            }
        });

        btnUpload.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                mIsPlay = true;
                // Uploads only when a file path exists and the start/stop button's label is "开始".
                if (!TextUtils.isEmpty(path) && mBtnStartStop.getText().toString().equals("开始"))
                {
                    if (isValidContext(ctx)){
                        myDialog.show();
                    }
                    uploadPhoto();
                }
            }
        });
    }

    private void startPreView() {
        // A playing video is stopped and freed first, because playback and recording share one
        // surface.
        if (mIsPlay && mediaPlayer != null) {
            mIsPlay = false;
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Does nothing while a recording is running, so a repeated surfaceChanged does not open a
        // second camera.
        if (!mStartedFlg) {
            // The first tick comes after one second; the runnable then re-posts itself every
            // second until it is removed.
            handler.postDelayed(runnable, 1000); //开启时间线程

            mImageView.setVisibility(View.GONE);
            if (mRecorder == null) {
                mRecorder = new MediaRecorder(); // 创建mediarecorder对象
            }


            try {
                // If the camera cannot be opened, the exception is logged, camera stays null, and
                // the setup below runs without setCamera.
                camera = Camera.open(getFrontCameraId()); //使用前置摄像头
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                // On-screen preview rotation and the output file's orientation hint are set
                // separately: 90 degrees for the display, 270 written into the file.
                camera.setDisplayOrientation(90);
                camera.setParameters(parameters);
                mRecorder.setOrientationHint(270);
                // The camera must be unlocked before setCamera so that MediaRecorder can take it
                // over.
                camera.unlock();
                mRecorder.setCamera(camera);
            }

            try {
                // 这两项需要放在setOutputFormat之前  录音源为麦克风
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA); // 视频源
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT); // 设置输出格式
                // 这两项需要放在setOutputFormat之后
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
                // 640x480 at 30 frames per second; the bit rate is 3 * 1024 * 1024 = 3,145,728
                // bits per second.
                mRecorder.setVideoSize(640, 480);

                mRecorder.setVideoFrameRate(30);
                mRecorder.setVideoEncodingBitRate(3 * 1024 * 1024);
                mRecorder.setOrientationHint(270);
                // 30000 ms caps one recording at 30 seconds.
                mRecorder.setMaxDuration(30000);
                // If the surface does not exist yet, mSurfaceHolder is null and this throws; the
                // catch below leaves mStartedFlg false and the cleanup runs.
                mRecorder.setPreviewDisplay(mSurfaceHolder.getSurface()); // 预览
                path = getSDPath(); // 保存路径
                // path is null when external storage is not mounted, so recording never starts and
                // the cleanup below runs.
                if (path != null) {
                    File dir = new File(path + "/recordtest");// 创建录制视频保存的目录
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    // Produces <storage root>/recordtest/<getDate()>.mp4; dir is a File, and its
                    // string form is the full directory path.
                    path = dir + "/" + getDate() + ".mp4";// 视频文件命名
                    mRecorder.setOutputFile(path); // 设置输出文件路径
                    mRecorder.prepare(); // 准备好摄像头
                    mRecorder.start();   // 开始录制

                    // Set only after start() succeeds; any earlier exception leaves it false.
                    mStartedFlg = true;
                    mBtnPlay.setClickable(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure above leaves mStartedFlg false, so the timer and any partly built
            // recorder and camera are undone here.
            if (!mStartedFlg) {
                handler.removeCallbacks(runnable);
                releaseRecorderAndCamera();
            }
        }
    }

    /**
     * Releases the recorder before the camera it was handed, and forgets both.
     */
    private void releaseRecorderAndCamera() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Returns the index of the first front-facing camera, or 0 when there is none.
     */
    private int getFrontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void onResume() // 恢复到之前的信息
    {
        super.onResume();
        // The placeholder image comes back only when not recording, since during recording the
        // surface shows the preview.
        if (!mStartedFlg) {
            mImageView.setVisibility(View.VISIBLE); // 背景图恢复可见
        }
    }

    // 以当前的时间来作为视频名称
    public static String getDate() {
        // Fields are joined without padding or separators; MONTH is zero-based, so 1 is added, and
        // HOUR is the 12-hour field (0 to 11). For example, hour 9, minute 5, second 30 and
        // millisecond 7 give the tail "95307".
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR); // 年份
        int month = ca.get(Calendar.MONTH); // 月份
        int day = ca.get(Calendar.DATE); // 日
        int minute = ca.get(Calendar.MINUTE); // 分
        int hour = ca.get(Calendar.HOUR); // 小时
        int second = ca.get(Calendar.SECOND); // 秒
        int MI = ca.get(Calendar.MILLISECOND); // 毫秒

        String date = "" + year + (month + 1) + day + hour + minute + second
                + MI;
        Log.d(TAG, "date:" + date);

        return date;
    }

    // 获取系统存储路径
    public String getSDPath() {
        // Returns the external storage root only when its state is MEDIA_MOUNTED, otherwise null.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            return Environment.getExternalStorageDirectory().toString();
        } else {
            return null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.mSurfaceHolder = surfaceHolder;

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
                               int width, int height) {
        this.mSurfaceHolder = surfaceHolder;
        // Recording starts automatically whenever the surface gets its size, not only from the
        // button.
        startPreView();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // 释放资源
        this.mSurfaceview = null;
        this.mSurfaceHolder = null;
        // Everything tied to the surface is freed, and mStartedFlg is cleared so the next
        // surfaceChanged or button press records anew.
        handler.removeCallbacks(runnable);
        mStartedFlg = false;
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
            Log.d(TAG, "surfaceDestroyed release mRecorder");
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Created with the looper of the thread that builds the activity, so the runnable updates
     * textView on the UI thread.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // handler自带方法实现定时器
            recordedSeconds++;
            textView.setText(recordedSeconds + ""); //显示时间
            // Re-posting itself makes this a repeating one-second tick until removeCallbacks stops
            // it.
            handler.postDelayed(this, 1000);
        }
    };

    private void uploadPhoto() {
        // The upload waits for the token request's answer; getQiNiuToken comes back here with it.
        if (!uploadTokenFetched) {
            getQiNiuToken();
            return;
        }
        // Cleared before uploading, so the next call asks for a fresh token first.
        uploadTokenFetched = false;
        // The object key is the file path with every "/" removed; for example,
        // "/a/recordtest/123.mp4" becomes "arecordtest123.mp4".
        String key = path.replace("/", "");
        LogUtils.showLog("path  "+path.replace("/", ""));
        uploadManager = new UploadManager(StartupUtil.getQiniuConfig());
        // Uses the token just stored under "uptoken", or the one kept before (or "") if that
        // request failed.
        String token = sp.GetString("uptoken", "");
        uploadManager.put(path, key, token,
                    new UpCompletionHandler() {

                        @Override
                        public void complete(String fileKey,
                                             ResponseInfo info, JSONObject response) {

                            // Any non-200 status or empty key ends the attempt and closes the
                            // progress dialog.
                            if (info.statusCode == 200) {
                                // A missing "key" field is logged and leaves key null, which is
                                // handled the same as an empty key.
                                String key = null;
                                try {
                                    key = response.getString("key");
                                    LogUtils.showLog("key  "+key);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(key)) {
                                    // The key is kept in qiniuKey for the back button and saved
                                    // through sp under "video_key".
                                    qiniuKey = key;
                                    sp.KeepString("video_key", qiniuKey);
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("video", qiniuKey);
                                    intent.putExtras(bundle);
                                    // The result is set before finish() so the caller receives the
                                    // key, and the dialog is dismissed while the activity is still
                                    // valid.
                                    setResult(Activity.RESULT_OK, intent);
                                    if (isValidContext(ctx) && myDialog.isShowing()){
                                        myDialog.dismiss();
                                    }
                                    finish();
                                } else {
                                    if (isValidContext(ctx) && myDialog.isShowing()){
                                        myDialog.dismiss();
                                    }
                                }
                            } else {
                                if (isValidContext(ctx) && myDialog.isShowing()){
                                    myDialog.dismiss();
                                }
                            }
                        }
                    }, null);
    }

    /**
     * Compresses the bitmap to JPEG at quality 85 into memory and returns the bytes.
     */
    public byte[] toJpegBytes(Bitmap bm) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        return baos.toByteArray();

    }

    /**
     * 获取七牛token
     */
    private void getQiNiuToken() {
        // Both outcomes set uploadTokenFetched and call uploadPhoto again, so a failed token
        // request still continues to the upload step.
        PictureUtils.getQiniuToken(UploadVideoActivity.this, new PictureUtils.GetQiniuTokenListener() {
            @Override
            public void getTokenSuccess() {
                uploadTokenFetched = true;
                uploadPhoto();
            }

            @Override
            public void getTokenFailed(String error) {
                uploadTokenFetched = true;
                uploadPhoto();
            }

        });
    }
    /**
     *  验证当前页面是否已近销毁
     * @return true:可用，false:不可用
     */
    private boolean isValidContext(Context c) {
        // The cast requires c to be an Activity; any other Context throws ClassCastException.
        Activity a = (Activity) c;
        // Callers use this to skip dialog calls once the activity is finishing or destroyed.
        if(a.isDestroyed() || a.isFinishing()) {
            return false;
        } else {
            return true;
        }
    }

}
