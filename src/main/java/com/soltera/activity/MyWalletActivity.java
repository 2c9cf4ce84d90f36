/*
 * Shows the user's cash balance and coin count and routes to the wallet features. onCreate fetches
 * the balance through getData. Taps open the recharge, exchange, password and record screens
 * directly, run a sign-in request, or check real-name status before withdrawal. balance_value,
 * filled by the balance reply, is what the withdrawal screen receives. Network failures from all
 * three requests go to the inherited checkLoginStatus.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.utils.MyDialog;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包界面
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {
	ImageView back;
	TextView wallet_left, wallet_zuanshi, recharge, psw, record, wallet_qiandao, wallet_duihuan;
	TextView withdraw_cash;
	private Dialog progressDialog;
	/**
	 * Both endpoint URLs are built once, when the instance is created, from StartupUtil's host and
	 * paths.
	 */
	String getBalanceCoinUrl = StartupUtil.getHost() + StartupUtil.getBalanceCoin();
	String getShimingzhiUrl = StartupUtil.getHost() + StartupUtil.getShimingzhiStatus();

	private TextView qiandao_success;
	private TextView zuanshi_count;

	private TextView qiandao_false;

	Map<String, String> getBalanceCoinMap = new HashMap<String, String>();
	Map<String, String> getShimingzhiMap = new HashMap<String, String>();
	/**
	 * Holds the "money" string from the last successful balance reply. It is set before the coin
	 * text, so a JSON error on "coin" still leaves it filled.
	 */
	String balance_value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		initTotalBar();
		progressDialog = new MyDialog(MyWalletActivity.this, R.style.progress);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(true);
		// The sign-in callbacks test ctx with Utils.isValidContext before building a dialog, so it
		// must be set here before any request can reply.
		ctx = this;
		initView();
		getData();
	}

	private void initView() {
		back = (ImageView) this.findViewById(R.id.wallet_back);
		wallet_left = (TextView) this.findViewById(R.id.wallet_left);
		wallet_zuanshi = (TextView) this.findViewById(R.id.wallet_zuanshi);
		recharge = (TextView) this.findViewById(R.id.wallet_recharge);
		withdraw_cash = (TextView) this.findViewById(R.id.wallet_withdraw_cash);
		psw = (TextView) this.findViewById(R.id.wallet_withdraw_psw);
		record = (TextView) this.findViewById(R.id.wallet_record);
		wallet_qiandao = (TextView) this.findViewById(R.id.wallet_qiandao);
		wallet_duihuan = (TextView) this.findViewById(R.id.wallet_duihuan);
		back.setOnClickListener(this);
		recharge.setOnClickListener(this);
		withdraw_cash.setOnClickListener(this);
		psw.setOnClickListener(this);
		record.setOnClickListener(this);
		wallet_qiandao.setOnClickListener(this);
		wallet_duihuan.setOnClickListener(this);
	}

	private void getData() {
		getBalanceCoinMap.clear();
		getBalanceCoinMap.put("timestamp", requestManager.getTimeStamp(this));
		getBalanceCoinMap.put("token", sp.GetString("token", ""));
		progressDialog.show();

		requestManager.request(getBalanceCoinMap, getBalanceCoinUrl, new RequestManager.RequestListener() {

			@Override
			public void onResponse(String result) {
				// Dismissed before parsing, so the dialog closes even when the body is not valid
				// JSON or the status is not "true".
				progressDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					if ("true".equals(status)) {
						JSONObject data = jsonObject.getJSONObject("data");
						wallet_left.setText(data.getString("money"));
						balance_value = data.getString("money");
						// The 枚 suffix is appended to the coin value, so "12" is shown as "12枚".
						wallet_zuanshi.setText(data.getString("coin") + "枚");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String result) {
				progressDialog.dismiss();
				// Failure text goes to the inherited checkLoginStatus rather than to a toast.
				checkLoginStatus(result);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wallet_back:
			finish();
			break;
		case R.id.wallet_recharge:
			Intent intent = new Intent(this, RechargeActivity.class);
			startActivity(intent);
			break;
		case R.id.wallet_withdraw_cash:
			checkShimingzhi();
			break;
		case R.id.wallet_qiandao:
			getSignIn();
			break;
		case R.id.wallet_duihuan:
			intent = new Intent(this, DuiHuanActivity.class);
			startActivity(intent);
			break;
		case R.id.wallet_withdraw_psw:
			intent = new Intent(this, BusinessPswActivity.class);
			startActivity(intent);
			break;
		case R.id.wallet_record:
			intent = new Intent(this, BusinessRecordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Request map reused by getSignIn; it is cleared on each call so no earlier keys linger.
	 */
	Map<String, String> map = new HashMap<String, String>();

	private Context ctx = null;

	/**
	 * Runs without the progress dialog. A "true" status shows the success dialog, with "data" in
	 * zuanshi_count and "msg" as its text. Any other status shows the failure dialog with "msg".
	 * Either dialog appears only when Utils.isValidContext accepts ctx.
	 */
	private void getSignIn() {
		map.clear();
		map.put("timestamp", requestManager.getTimeStamp(this));
		map.put("token", sp.GetString("token", ""));
		requestManager.request(map, StartupUtil.getHost() + StartupUtil.getSignIn(), new RequestManager.RequestListener() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					if ("true".equals(status)) {
						if (Utils.isValidContext(ctx)) {
							showQianDaoSuccessDialog(jsonObject.getString("data"), jsonObject.getString("msg"));
						}
					} else {
						if (Utils.isValidContext(ctx)) {
							showQianDaoFalseDialog(jsonObject.getString("msg"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String result) {
				checkLoginStatus(result);
			}
		});
	}

	private void showQianDaoSuccessDialog(String data, String content) {
		View view = LayoutInflater.from(this).inflate(R.layout.qiandao_success_dialog, null);
		// These fields are reassigned for each dialog, so they point only at the views of the most
		// recently built one.
		qiandao_success = (TextView) view.findViewById(R.id.qiandao_success);
		zuanshi_count = (TextView) view.findViewById(R.id.zuanshi_count);
		TextView msg = (TextView) view.findViewById(R.id.msg);
		msg.setText(content);
		zuanshi_count.setText(data);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		// Tapping the confirm text closes the dialog, and so does a touch outside it.
		qiandao_success.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showQianDaoFalseDialog(String content) {
		View view = LayoutInflater.from(this).inflate(R.layout.qiandao_false_dialog, null);
		qiandao_false = (TextView) view.findViewById(R.id.qiandao_false);
		TextView msg = (TextView) view.findViewById(R.id.msg);
		msg.setText(content);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);

		qiandao_false.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 检查实名认证状态，通过则进入提现，否则进入实名认证
	 */
	private void checkShimingzhi() {
		// "msg" is read before branching, so a reply without it throws and no screen opens. The
		// withdrawal screen gets balance_value under the "balance" key, which is null if getData
		// has not yet succeeded.
		getShimingzhiMap.clear();
		getShimingzhiMap.put("timestamp", requestManager.getTimeStamp(this));
		getShimingzhiMap.put("token", sp.GetString("token", ""));
		requestManager.request(getShimingzhiMap, getShimingzhiUrl, new RequestManager.RequestListener() {

			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					String msg = jsonObject.getString("msg");
					if ("true".equals(status)) {
						Intent intent = new Intent(MyWalletActivity.this, WithDrawCashActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("balance", balance_value);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Toast.makeText(MyWalletActivity.this, msg, 0).show();
						Intent intent = new Intent(MyWalletActivity.this, ShimingrenzhengActivity.class);
						startActivity(intent);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String result) {
				checkLoginStatus(result);
			}
		});
	}
}
