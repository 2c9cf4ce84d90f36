/*
 * Final step of both pay password flows, chosen by the position extra. Position 0 changes the
 * password using the old_password passed from BusinessModifyPswActivity; any other value resets it
 * using the phone and code from BusinessForgetPswActivity. Commit accepts only a six-character
 * entry from the GridPasswordView, then checkPosition sends the matching request. A status of
 * "true" sets RESULT_OK and finishes, and the calling screen passes that result back up its own
 * chain.
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessForgetPswModifyActivity extends BaseActivity implements View.OnClickListener {
    TextView title;
    ImageView back;
    GridPasswordView psw;
    Button commit;
    /**
     * Defaults to 1, the reset path, when the intent has no extras; if extras exist without the
     * key, Bundle.getInt returns 0, which selects the modify path.
     */
    int position = 1;

    /**
     * Only one group is filled per launch: old_password for position 0, or phone and identy_code
     * for position 1.
     */
    String old_password;
    String phone;
    String identy_code;

    String modifyUrl = StartupUtil.getHost() + StartupUtil.getModifyPayPsw();
    String forgetUrl = StartupUtil.getHost() + StartupUtil.getForgetPayPsw();

    Map<String,String> modifyMap = new HashMap<>();
    Map<String,String> forgetMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_forget_psw_modify);
        initTotalBar();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            position = bundle.getInt("position");
            old_password = bundle.getString("old_password");
            phone = bundle.getString("phone");
            identy_code = bundle.getString("identy_code");

        }

        initView();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.business_psw_forget_modify_title);
        back = (ImageView) findViewById(R.id.business_psw_forget_modify_back);
        psw = (GridPasswordView) findViewById(R.id.business_psw_forget_modify_psw);
        commit = (Button) findViewById(R.id.business_psw_forget_modify_commit);

        back.setOnClickListener(this);
        commit.setOnClickListener(this);

        // The layout's own title is kept for the reset path; only position 0 changes it.
        if(position == 0) {
            title.setText("修改密码");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.business_psw_forget_modify_back://返回
                finish();
                break;
            case R.id.business_psw_forget_modify_commit://提交
                // Empty input gets a generic prompt; a non-empty entry of any length other than 6,
                // for example 4 characters, gets the six-digit prompt.
                if(!TextUtils.isEmpty(psw.getPassWord())) {
                    if(psw.getPassWord().length() != 6) {
                        Toast.makeText(this,"请输入六位支付密码",Toast.LENGTH_SHORT).show();
                    } else {
                        checkPosition();
                    }
                } else {
                    Toast.makeText(this,"请正确输入密码",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void checkPosition() {
        if(position == 0) {
            modifyPsw();
        } else {
            forgetPsw();
        }
    }

    /**
     * Sends the old and new password with the token; the progress dialog is dismissed in
     * onResponse before parsing, so a malformed body still closes it.
     */
    private void modifyPsw() {
        modifyMap.clear();
        modifyMap.put("old_pay_password",old_password);
        modifyMap.put("new_pay_password",psw.getPassWord());
        modifyMap.put("token",sp.GetString("token",""));
        modifyMap.put("timestamp",requestManager.getTimeStamp(this));

        progressDialogUtils.show(this,"正在修改密码，请稍候...");

        requestManager.request(modifyMap, modifyUrl, new RequestManager.RequestListener() {

            @Override
            public void onFailure(String error) {
                checkLoginStatus(error);
            }

            @Override
            public void onResponse(String result) {
                try {
                    progressDialogUtils.dissmiss();
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(BusinessForgetPswModifyActivity.this,msg,Toast.LENGTH_SHORT).show();

                    if("true".equals(status)) {
                        // RESULT_OK makes BusinessModifyPswActivity finish as well, so the user
                        // returns past the check screen.
                        setResult(RESULT_OK);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the phone and code carried over from the previous screen; that code is verified only
     * by this server call.
     */
    private void forgetPsw() {
        forgetMap.clear();
        forgetMap.put("phone",phone);
        forgetMap.put("code",identy_code);
        forgetMap.put("pay_password",psw.getPassWord());
        forgetMap.put("token",sp.GetString("token",""));
        forgetMap.put("timestamp",requestManager.getTimeStamp(this));

        progressDialogUtils.show(this,"正在修改密码，请稍候...");

        requestManager.request(forgetMap, forgetUrl, new RequestManager.RequestListener() {

            @Override
            public void onFailure(String error) {
                checkLoginStatus(error);
            }

            @Override
            public void onResponse(String result) {
                try {
                    progressDialogUtils.dissmiss();
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(BusinessForgetPswModifyActivity.this,msg,Toast.LENGTH_SHORT).show();

                    if("true".equals(status)) {
                        // BusinessForgetPswActivity sees RESULT_OK in onActivityResult and
                        // finishes in turn.
                        setResult(RESULT_OK);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
