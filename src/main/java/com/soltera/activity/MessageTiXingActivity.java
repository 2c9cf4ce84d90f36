/*
 * Shows two checkboxes that read and store the "vibrate" and "ringtone" booleans through
 * SharedPreferencesUtils, plus a close button. onCreate tints the status bar, creates the
 * preference helper and then binds the controls; each checkbox change is saved at once.
 */
package com.soltera.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.soltera.R;
import com.soltera.utils.SharedPreferencesUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class MessageTiXingActivity extends Activity {
    SharedPreferencesUtils sp;
    private SystemBarTintManager tintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setup_message);
        initTotalBar();
        // sp must exist before showSetupDialog, which reads and writes both keys.
        sp = new SharedPreferencesUtils(MessageTiXingActivity.this);
        showSetupDialog();
    }

    private void showSetupDialog() {

        CheckBox vibrate = (CheckBox) findViewById(R.id.message_setup_vibrate);
        CheckBox ringtone = (CheckBox) findViewById(R.id.message_setup_ringtone);
        ImageView quit = (ImageView) findViewById(R.id.message_setup_quit);

        // A missing key counts as true, so both boxes start checked the first time. A stored false
        // leaves the box in its layout's initial state.
        if (sp.GetBoolean("vibrate", true)) {
            vibrate.setChecked(true);
        }

        if (sp.GetBoolean("ringtone", true)) {
            ringtone.setChecked(true);
        }

        // The listeners are attached after the initial setChecked calls, so restoring the saved
        // state does not write it back. There is no separate save step: every toggle is stored
        // immediately.
        vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sp.KeepBoolean("vibrate", true);
                } else {
                    sp.KeepBoolean("vibrate", false);
                }
            }
        });

        ringtone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sp.KeepBoolean("ringtone", true);
                } else {
                    sp.KeepBoolean("ringtone", false);
                }
            }
        });


        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * From API 19 on, content is laid out under a translucent status bar, and SystemBarTintManager
     * paints a view behind it in title_yellow. Older versions keep the default bar.
     */
    public void initTotalBar() {// 浸透模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//表示让应用的主题内容占用系统状态栏的空间
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.title_yellow));//通知栏所需的颜色
            tintManager.setStatusBarTintEnabled(true);//开启系统状态栏管理
        }
    }
}
