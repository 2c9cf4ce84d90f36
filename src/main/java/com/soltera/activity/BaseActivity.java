/*
 * Common base for the app's screens. On create it starts analytics, registers the activity with
 * the application, opens the local database and builds preference and request helpers for
 * subclasses. On destroy it closes the database and unregisters the activity. Resume and pause are
 * forwarded to the analytics agent, and every setContentView also tints the status bar.
 */
package com.soltera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.soltera.DbUtils.SqliteHelper;
import com.soltera.R;
import com.soltera.application.MyApplication;
import com.soltera.utils.LogUtils;
import com.soltera.utils.ProgressDialogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.StatusBarUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends AppCompatActivity {
	protected Context mContext;
	protected SqliteHelper sqliteHelper;
	protected SharedPreferencesUtils sp;
	protected StartupUtil su;
	protected ProgressDialogUtils progressDialogUtils;
	protected RequestManager requestManager;
	protected Map<String, String> map;
	private SystemBarTintManager tintManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化统计
		TCAgent.init(this);
		MyApplication application = (MyApplication) getApplication();
		application.addActivity(this);
		sqliteHelper = new SqliteHelper(this, "daxuebangbang.db");
		// Opening a writable database here creates the file, or upgrades it, before any subclass
		// uses sqliteHelper.
		sqliteHelper.getWritableDatabase();
		sp = new SharedPreferencesUtils(this);
		su = new StartupUtil();
		progressDialogUtils = new ProgressDialogUtils();
		requestManager = RequestManager.getInstance(this);
		map = new HashMap<>();
		mContext = this;
	}
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Closed before super.onDestroy; a subclass that overrides onDestroy must call super or
		// the database and activity registration stay open.
		sqliteHelper.close();
		((MyApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}

	protected void checkLoginStatus(String error){

		// Only the exact text "login invalid" resets the StartupUtil refresh and session flags,
		// opens LogActivity and finishes this screen; any other error is shown as a toast.
		if("login invalid".equals(error)) {
			Toast.makeText(mContext, "登录信息过期，请重新登录", Toast.LENGTH_SHORT).show();
			//1，数据取消
			StartupUtil.ifRefreshDataDynamic = true;
			StartupUtil.ifRefreshDataBang = true;
			StartupUtil.ifRefreshDataMy = true;
			StartupUtil.isApplicationAlive = false;
			StartupUtil.ifWechatLogined = false;
			//2，跳转登录
			Intent loginIntent = new Intent(mContext,LogActivity.class);
			LogUtils.showLog("baseactivity jump to login");
			startActivity(loginIntent);
			finish();
		}else {
			Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// The status bar is colored after the layout is set, since the tint is applied to the
		// window that now holds it.
		super.setContentView(layoutResID);
		setStatusBar();
	}

	/**
	 * 设置系统颜色成主题黄
	 */
	protected void setStatusBar() {
		StatusBarUtil.setColor(this,getResources().getColor(R.color.title_yellow),0);
	}
	public void initTotalBar() {
	}
}
