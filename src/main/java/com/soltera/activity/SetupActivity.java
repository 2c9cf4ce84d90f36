/*
 * Settings screen that links to security, about and feedback screens, checks for app updates
 * through PgyUpdateManager, shows and clears the size of an app folder on external storage, and
 * logs the user out. onCreate computes the folder size before initView writes it into set_huancun.
 * It also reads the push-notification flag from preferences and asks the server only when no value
 * is stored. Clearing the cache first asks for confirmation in a dialog, and logging out returns
 * to LogActivity whether or not the server call succeeds. StartupUtil.ifSetupActivity is true from
 * onCreate until onDestroy.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.utils.FileUtils;
import com.soltera.utils.ProgressDialogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupActivity extends BaseActivity implements View.OnClickListener {
    ImageView back, set_image;
    TextView update_ver, feedback, about, login_out, clean_cache, setup_scu, setup_give_good, set_huancun;
    /**
     * Holds the new-message push setting in memory, true meaning on. It is set from the stored
     * "if_status" preference or by getIfSendMsg.
     */
    boolean if_status = false;
    Drawable set_open, set_close;
    SharedPreferencesUtils sp;
    ProgressDialogUtils progressDialogUtils;
    StartupUtil su;
    private RelativeLayout rl_clean;
    private File storageDir;
    private String size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        initTotalBar();
        StartupUtil.ifSetupActivity = true;
        sp = new SharedPreferencesUtils(this);
        su = new StartupUtil();
        progressDialogUtils = new ProgressDialogUtils();
        // The folder whose size is shown and which cleanCache empties; the same File is used for
        // both.
        storageDir = new File(Environment.getExternalStorageDirectory() + "/zhihuilongji");
        try {
            // size must be computed before initView, which writes it into set_huancun. Both share
            // one try, so an exception here would also skip binding the views and their click
            // listeners.
            size = getCacheSize(storageDir);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty stored value triggers a server lookup. Otherwise "0" means off and any other
        // stored value means on.
        if (TextUtils.isEmpty(sp.GetString("if_status", ""))) {
            getIfSendMsg();
        } else {
            if ("0".equals(sp.GetString("if_status", ""))) {
                if_status = false;
            } else {
                if_status = true;
            }
        }
    }

    private void initView() {
        set_close = getResources().getDrawable(R.drawable.set_slide_button_gray);
        set_open = getResources().getDrawable(R.drawable.set_slide_button_yellow);
        back = (ImageView) findViewById(R.id.setup_back);
        update_ver = (TextView) findViewById(R.id.setup_update_version);
        feedback = (TextView) findViewById(R.id.setup_feed_back);
        setup_scu = (TextView) findViewById(R.id.setup_scu);
        about = (TextView) findViewById(R.id.setup_about);
        clean_cache = (TextView) findViewById(R.id.setup_clean_cache);
        login_out = (TextView) findViewById(R.id.setup_login_out);
        set_huancun = findViewById(R.id.set_huancun);
        rl_clean = findViewById(R.id.rl_clean);
        back.setOnClickListener(this);
        setup_scu.setOnClickListener(this);
        update_ver.setOnClickListener(this);
        feedback.setOnClickListener(this);
        about.setOnClickListener(this);
        rl_clean.setOnClickListener(this);
        login_out.setOnClickListener(this);
        set_huancun.setText(size);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setup_back:
                // 返回键
                finish();
                break;
            case R.id.setup_scu:
                Intent intent = new Intent(this, ScuAcitivity.class);
                startActivity(intent);
                break;
            case R.id.setup_about:
                // 关于
                Intent intent1 = new Intent(this, AboutActivity.class);
                startActivity(intent1);
                break;
            case R.id.setup_feed_back:
                // 意见反馈
                Intent intent2 = new Intent(this, FeedBackActivity1.class);
                startActivity(intent2);
                break;
            case R.id.setup_update_version:
                // 检查更新
                PgyUpdateManager.register(this, new UpdateManagerListener() {
                    @Override
                    public void onNoUpdateAvailable() {
                        ToastUtil.showShort(SetupActivity.this, "当前已是最新版本");
                    }

                    @Override
                    public void onUpdateAvailable(String s) {
                        PgyUpdateManager.unregister();
                        PgyUpdateManager.register(SetupActivity.this, null);
                    }
                });
                break;
            case R.id.rl_clean:
                //显示dialog
                showConfirmDialog();
                break;
            case R.id.setup_login_out:
                // 退出
                doLoginOut();
                break;
        }
    }

    private void showConfirmDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_clear, null);
        TextView cancel = view.findViewById(R.id.dialog_confirm_cancel);
        TextView confirm = view.findViewById(R.id.dialog_confirm_confirm);

        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The cache is deleted only from the confirm button; cancel just closes the dialog.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanCache();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*
     * 开启关闭新消息推送
     * */
    private void setIfSendMsg(boolean status) {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", requestManager.getTimeStamp(this));
        // The boolean is sent as "1" for on and "0" for off, the same encoding the stored
        // preference and getIfSendMsg use.
        if (status) {
            map.put("status", "1");
        } else {
            map.put("status", "0");
        }
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getSetIfSendMsg(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if ("true".equals(status)) {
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

    /*
     * 获取当前新消息推送状态
     * */
    private void getIfSendMsg() {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getGetIfSendMsg(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if ("true".equals(status)) {
                        String data = jsonObject.getString("data");
                        // A data value of "0" or "1" sets the flag; any other value, or a status
                        // other than "true", leaves if_status as it was. The result is kept in
                        // memory and not written to preferences.
                        if ("0".equals(data)) {
                            if_status = false;
                        } else if ("1".equals(data)) {
                            if_status = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                checkLoginStatus(error);
            }
        });
    }

    private void setIfImage(Boolean status) {

    }

    /*
     * 退出登录
     * */
    private void doLoginOut() {
        String url = StartupUtil.getHost() + StartupUtil.getLoginOut();
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        progressDialogUtils.show(this, "正在登出，请稍候...");
        // Both callbacks run the same local logout and show the same success toast. A failed
        // request therefore still clears every preference, sets isApplicationAlive to false, opens
        // LogActivity and finishes this screen.
        requestManager.request(map, url, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String error) {
                progressDialogUtils.dissmiss();
                Toast.makeText(SetupActivity.this, "登出成功", Toast.LENGTH_SHORT).show();
                sp.clear();
                StartupUtil.isApplicationAlive = false;
                Intent intent = new Intent(SetupActivity.this, LogActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onResponse(String result) {
                progressDialogUtils.dissmiss();
                Toast.makeText(SetupActivity.this, "登出成功", Toast.LENGTH_SHORT).show();
                sp.clear();
                StartupUtil.isApplicationAlive = false;
                Intent intent = new Intent(SetupActivity.this, LogActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    private void cleanCache() {
        // The toast and the size label depend on the boolean from FileUtils.deleteAllFile; on
        // failure the shown size is left unchanged.
        if (FileUtils.deleteAllFile(storageDir)) {
            Toast.makeText(this, "缓存清除成功", Toast.LENGTH_SHORT).show();
            // An emptied folder holds 0 bytes, shown as "0.0MB".
            set_huancun.setText("0.0MB");
        } else {
            Toast.makeText(this, "缓存清除失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the flag set in onCreate and unregisters any update listener left from a check.
        StartupUtil.ifSetupActivity = false;
        PgyUpdateManager.unregister();
    }

    // 递归计算文件夹大小（字节）
    public static long getFolderSize(File file) throws Exception {
        // Sums file lengths in bytes and recurses into each subdirectory. If listFiles returns
        // null, as it does for a path that is not a readable directory, the resulting exception is
        // caught and logged and 0 is returned. An exception part-way through a level returns the
        // bytes summed up to that point.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 将字节数格式化为带单位的字符串
     *
     * @return 格式化后的大小
     */
    public static String getFormatSize(double size) {
        // Each unit is 1024 of the previous one, and the first step whose value falls below 1
        // picks the unit above it. For example, 1536 bytes gives 1.5 KB and about 0.0015 MB, so
        // "1.50KB", and 5242880 bytes gives "5.00MB". Below 1024 bytes the raw double is printed,
        // so 500 gives "500.0B".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "B";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Building the BigDecimal from Double.toString uses the short decimal form of the
            // double, so HALF_UP rounding to two places acts on those digits rather than the full
            // binary expansion.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    public static String getCacheSize(File file) throws Exception {
        // The long byte count from getFolderSize widens to double for getFormatSize.
        return getFormatSize(getFolderSize(file));
    }


}
