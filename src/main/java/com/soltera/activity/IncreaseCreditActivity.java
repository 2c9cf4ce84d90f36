/*
 * Lets the user raise a credit amount. The inc_credit extra prefills the field and is also the
 * upper bound that a text watcher enforces while typing. The edit icon toggles whether the field
 * can take focus. Submit checks that the amount is nonzero and a multiple of 100 before sending it
 * in one request. A reply with status "true" shows the server message and closes the screen, and
 * any other status only shows the message.
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

public class IncreaseCreditActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = IncreaseCreditActivity.class.getSimpleName();
    private Button mBtnSubmit;
    private ImageView mIvEditCredit;
    private EditText mEtMoney;
    private ImageView mIvBack;
    /**
     * Holds the inc_credit extra; when the extra is absent it stays null and the watcher applies
     * no cap.
     */
    private String mIncreaseMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_increase_credit);
        initView();
    }

    private void initView() {

        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mIvEditCredit = (ImageView) findViewById(R.id.iv_edit_credit);
        mEtMoney = (EditText) findViewById(R.id.et_money);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvEditCredit.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        //获取传入的最大调整额度
        Intent intent = getIntent();
        if (intent != null) {
            mIncreaseMoney = intent.getStringExtra("inc_credit");
            if (mIncreaseMoney != null) {
                mEtMoney.setText(mIncreaseMoney);
            }
        }
        // The focus listener and watcher are attached after the prefill, so the initial setText
        // does not run the cap check.
        setETListener(mEtMoney);
        mEtMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is skipped, so the user can clear the field without it snapping back
                // to the cap.
                if (TextUtils.isEmpty(mEtMoney.getText().toString())) {
                    return;
                }
                if (mIncreaseMoney == null) {
                    return;
                }
                // Texts that do not parse as numbers are left as they are. Input above the cap,
                // however long, is replaced by the cap, e.g.
                // cap 500, typed 800 gives 500. The setText here fires this watcher again, but the
                // equal value ends the recursion.
                try {
                    if (new BigDecimal(mEtMoney.getText().toString()).compareTo(new BigDecimal(mIncreaseMoney)) > 0) {
                        mEtMoney.setText(mIncreaseMoney);
                        // Moves the cursor to the end of the clamped value, so typing continues
                        // after its digits.
                        mEtMoney.setSelection(mEtMoney.getText().toString().length());
                        ToastUtil.showShort(IncreaseCreditActivity.this, "不能超过最大调整额度！");
                    }
                } catch (NumberFormatException e) {
                    // Text that BigDecimal cannot parse, such as a lone "-", is only logged and
                    // left in the field.
                    Log.d(TAG, "afterTextChanged not a number: " + e.getMessage());
                }
            }
        });




    }

    //获得焦点时将光标定位到末尾
    public void setETListener(final EditText text) {
        // Puts the cursor at the end whenever the field gains focus, so new digits are appended
        // rather than inserted.
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    text.setSelection(text.getText().toString().length());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Tracks the edit toggle: false before the first tap, which makes the field focusable, and
     * flipped on every tap.
     */
    private boolean flag = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_submit:
                checkInputMoneyValid();
                break;
            case R.id.iv_edit_credit:
                makeCreditEditableOrNot();
                break;
        }
    }

    /***
     * 检查输入的调整额度是否有效
     */
    private void checkInputMoneyValid() {
        // The text is parsed as an int several times. For example, "0" is rejected as empty, "250"
        // fails because 250 % 100 is 50, and "300" is sent as the typed string.
        String txt = mEtMoney.getText().toString();
        if (!txt.equals("")) {
            Log.d(TAG, "mEtMoney int" + (Integer.parseInt(txt)));
        }
        // The empty test comes first, so parseInt never sees an empty string here.
        if (txt.equals("") || Integer.parseInt(txt) == (0)) {
            Toast.makeText(IncreaseCreditActivity.this, "调整额度不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Integer.parseInt(txt) % 100 != 0) {
            Toast.makeText(IncreaseCreditActivity.this, "请调整数字以100为单位", Toast.LENGTH_SHORT).show();
        } else {
            submitIncreCredit(txt);
        }
    }

    /**
     * 提交信用额度的修改
     * @param incCredit
     */
    private void submitIncreCredit(String incCredit) {
        // The map is cleared so keys from an earlier request are not resent; check is always sent
        // as "false" from this screen.
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("check", "false");
        map.put("inc_credit", incCredit);

        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getIncCredit(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                Log.d(TAG, "getData result" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    // Both outcomes show the server's msg, but only status "true" closes the
                    // screen.
                    if (status.equals("true")) {
                        Toast.makeText(IncreaseCreditActivity.this, msg, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(IncreaseCreditActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks status or msg shows nothing to the user.
                    e.printStackTrace();
                }
            }

            // Failure is only logged; the screen stays open with the entered amount.
            @Override
            public void onFailure(String error) {
                Log.d(TAG, "getData error" + error);
            }
        });
    }

    /**
     * 切换信用额度输入框是否可编辑
     */
    private void makeCreditEditableOrNot() {

        // A true flag removes focusability. Otherwise the field becomes focusable, takes focus and
        // gets its cursor at the end, which the focus listener also does.
        if (flag) {
            mEtMoney.setFocusableInTouchMode(false);
            mEtMoney.setFocusable(false);
        } else {
            mEtMoney.setFocusableInTouchMode(true);
            mEtMoney.setFocusable(true);
            mEtMoney.requestFocus();
            //这里是将光标的初始位置放在最后一个字符的后面
            mEtMoney.setSelection(mEtMoney.getText().length());
        }
        flag = !flag;
    }


}
