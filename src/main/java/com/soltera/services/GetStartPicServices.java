/*
 * Runs as an unbound started service that asks the server for the current startup picture each
 * time it is started, and downloads the picture when its name differs from the one saved in
 * preferences. On its first start it also registers a permission-guarded receiver for the
 * "push_result" broadcast that PushReceiver sends and for "bd_id". While the app is marked alive,
 * a push addressed to the stored user id makes the device vibrate, plays a notification sound and
 * opens PushResultActivity; otherwise the raw payload is saved for later. Both paths share the
 * preferences wrapper sp, which onStartCommand creates, so the receiver depends on that method
 * having run.
 */
package com.soltera.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.soltera.activity.LogActivity;
import com.soltera.activity.PushResultActivity;
import com.soltera.utils.FileUtils;
import com.soltera.utils.LogUtils;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStartPicServices extends Service {
    /**
     * Built once for each service instance from the host and path that StartupUtil returns.
     */
    String getPicUrl = StartupUtil.getHost() + StartupUtil.getStartupPic();
    SharedPreferencesUtils sp;
    StartupUtil su;
    RequestManager requestManager;
    Map<String, String> getPicMap = new HashMap<>();
    PushResultReceiver pushResultReceiver;
    /** Held by senders of the push and id broadcasts; the manifest gives it to this app alone. */
    public static final String PUSH_RESULT_PERMISSION = "com.soltera.permission.PUSH_RESULT";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service and can never bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requestManager = RequestManager.getInstance(GetStartPicServices.this);

        //注册推送接收广播
        if (pushResultReceiver == null){
            // Registered only on the first start of this instance; later starts reuse it, so
            // broadcasts are not handled twice.
            pushResultReceiver = new PushResultReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("push_result");
            intentFilter.addAction("bd_id");
            // The permission argument makes the system drop broadcasts from senders that do not
            // hold PUSH_RESULT_PERMISSION; the null handler means onReceive runs on the main
            // thread.
            registerReceiver(pushResultReceiver, intentFilter, PUSH_RESULT_PERMISSION, null);



        }

        // Created after registration but in the same main-thread call, so sp is set before any
        // broadcast can reach onReceive.
        sp = new SharedPreferencesUtils(GetStartPicServices.this);
        su = new StartupUtil();

        // The map is a field reused across starts; clearing it first keeps entries from an earlier
        // start out of this request.
        getPicMap.clear();
        getPicMap.put("token", sp.GetString("token", ""));
        getPicMap.put("timestamp", requestManager.getTimeStamp(GetStartPicServices.this));

        // Runs on every start, so each start re-checks the saved picture against the server.
        requestManager.request(getPicMap, getPicUrl, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String error) {
                // A "login invalid" error resets the static refresh flags, clears
                // isApplicationAlive and ifWechatLogined, and opens LogActivity; NEW_TASK is
                // required because a service has no activity task to join.
                if ("login invalid".equals(error)) {
                    Toast.makeText(GetStartPicServices.this, "登录信息过期，请重新登录", Toast.LENGTH_SHORT).show();
                    StartupUtil.ifRefreshDataDynamic = true;
                    StartupUtil.ifRefreshDataBang = true;
                    StartupUtil.ifRefreshDataMy = true;
                    StartupUtil.isApplicationAlive = false;
                    StartupUtil.ifWechatLogined = false;
                    Intent intent = new Intent(GetStartPicServices.this, LogActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(GetStartPicServices.this, error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getString also turns a JSON boolean into text, so a status of true or "true"
                    // both match; any other status is ignored.
                    String status = jsonObject.getString("status");
                    if ("true".equals(status)) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String pic_name = data.getString("name");
                        String pic_url = data.getString("pic_url");
                        String saved_pic_name = sp.GetString("startup_pic", "");
                        String saved_pic_path = sp.GetString("startup_path", "");
                        // There are three cases: with nothing saved, the picture is downloaded;
                        // with a new name, the old file is deleted and the new one downloaded;
                        // with the same name, nothing happens. For example, saved "a" and server
                        // "b" deletes the file at startup_path, stores "b" and fetches pic_url.
                        if (TextUtils.isEmpty(saved_pic_name)) {
                            // The name is stored before the download is started, so the next start
                            // treats this picture as present even if saving it did not succeed.
                            sp.KeepString("startup_pic", pic_name);
                            PictureUtils.saveStartupPic(StartupUtil.getQiniuUrl() + pic_url, pic_url, GetStartPicServices.this);
                            LogUtils.showLog("pic为空");
                        } else if (!saved_pic_name.equals(pic_name)) {
                            FileUtils.deleteFile(saved_pic_path);
                            sp.KeepString("startup_pic", pic_name);
                            LogUtils.showLog("pic不相同");
                            PictureUtils.saveStartupPic(StartupUtil.getQiniuUrl() + pic_url, pic_url, GetStartPicServices.this);
                        } else {
                            LogUtils.showLog("pic相同");
                        }

                    }
                } catch (JSONException e) {
                    // All parsing happens before any preference is written, so a malformed reply
                    // is only logged and the saved name and file stay as they were.
                    e.printStackTrace();
                }
            }
        });

        // Returns the default start mode that Service provides.
        return super.onStartCommand(intent, flags, startId);

    }


    /**
     * A non-static inner receiver, so it can use the service's sp and startActivity; it checks the
     * two actions independently.
     */
    public class PushResultReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.showLog("receive broadcast action = " + intent.getAction());
            if (intent.getAction().equals("push_result")){
                String pushResult = intent.getStringExtra("result");
                // isApplicationAlive is cleared on login failure; while it is false, the push is
                // stored instead of shown.
                if (StartupUtil.isApplicationAlive){
                    // Only pushes whose user_id equals the stored "id" are acted on; others are
                    // dropped without notice.
                    String user_id = sp.GetString("id", "");
                    try {
                        JSONObject jsonObject2 = new JSONObject(pushResult);
                        //获取信息中的user_id
                        String pushUserId = jsonObject2.getString("user_id");
                        //判断是否为自己的推送
                        if (pushUserId.equals(user_id)) {
                            //1.发出声音
                            try {
                                //震动
                                Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                                // Vibrates for 1000 ms unless the "vibrate" preference is false; a
                                // missing preference counts as on.
                                if (sp.GetBoolean("vibrate", true)) vibrator.vibrate(1000);

                                //添加铃声
                                Uri nofitication = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                // Plays the default notification sound once on the notification
                                // stream; the player releases itself when playback completes, or
                                // right away when the "ringtone" preference is false.
                                MediaPlayer mMediaPlayer = new MediaPlayer();
                                mMediaPlayer.setDataSource(GetStartPicServices.this, nofitication);
                                final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                                mMediaPlayer.setLooping(false);
                                mMediaPlayer.prepare(); //装载流媒体资源
                                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.release();
                                    }
                                });
                                if (sp.GetBoolean("ringtone", true)) mMediaPlayer.start();   //开始播放
                                else mMediaPlayer.release();

                            } catch (IOException e) {
                                // An IOException from setDataSource or prepare only skips the
                                // sound; the result screen below still opens.
                                e.printStackTrace();
                            }

                            //2.展示回执界面
                            Intent mIntent = new Intent(GetStartPicServices.this, PushResultActivity.class);
                            // Hands the raw JSON payload to PushResultActivity under "result";
                            // NEW_TASK is needed to start an activity from a service context.
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Bundle bundle = new Bundle();
                            LogUtils.showLog("receiver s = " + pushResult);
                            bundle.putString("result", pushResult);
                            mIntent.putExtras(bundle);
                            startActivity(mIntent);
                        }

                    } catch (JSONException e) {
                        // A payload that is not JSON or that lacks user_id is logged, and nothing
                        // is shown.
                        e.printStackTrace();
                    }
                }else {
                    //存储信息，等app启动成功后进行处理
                    LogUtils.showLog("save push_result");
                    // Overwrites any payload stored earlier, so only the latest push waits for the
                    // app to start.
                    sp.KeepString("push_result", pushResult);
                }
            }

            // This is not an else branch, because each action is checked on its own; bd_id stores
            // the same preference keys that PushReceiver.onBind writes.
            if (intent.getAction().equals("bd_id")){
                sp.KeepString("bd_user_id", intent.getStringExtra("bd_user_id"));
                sp.KeepString("bd_channel_id", intent.getStringExtra("bd_channel_id"));
            }

        }
    }
}
