/*
 * Shows the app name and its installed version name in one text view; the back button, the only
 * view given this listener, closes the screen.
 */
package com.soltera.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltera.R;

/**
 * 关于我们：应用名与版本号
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_about);
        ((TextView) findViewById(R.id.bar_title)).setText("关于我们");
        findViewById(R.id.bar_back).setOnClickListener(this);
        // Stays empty when the package lookup fails, so the text then ends with "版本 " and no
        // number.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + "\n版本 " + version);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
