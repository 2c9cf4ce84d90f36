/*
 * Checks the current pay password before allowing a change. After local validation that six
 * characters were entered, getAndCheckPsw posts the password with the stored token. When the
 * server answers "true", the same password is passed as old_password with position 0 to
 * BusinessForgetPswModifyActivity for a result. A returning RESULT_OK is forwarded and this screen
 * finishes, so the whole modify flow closes together.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessModifyPswActivity extends BaseActivity implements View.OnClickListener  {
    ImageView back;
    GridPasswordView psw;
    Button next;

    String checkUrl = StartupUtil.getHost() + StartupUtil.getCheckPayPsw();

    Map<String,String> checkMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_modify_pws);
        initTotalBar();
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.business_psw_modify_back);
        psw = (GridPasswordView) findViewById(R.id.business_psw_modify_psw);
        next = (Button) findViewById(R.id.business_psw_modify_next);

        back.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.business_psw_modify_back://返回
                finish();
                break;
            case R.id.business_psw_modify_next://下一步
                // An empty entry and a wrong-length entry get different prompts; only exactly six
                // characters reach the server.
                if(TextUtils.isEmpty(psw.getPassWord())) {
                    Toast.makeText(this,"请输入密码",Toast.LENGTH_SHORT).show();
                }  else if(psw.getPassWord().length() != 6) {
                    Toast.makeText(this,"请输入六位支付密码",Toast.LENGTH_SHORT).show();
                } else {
                    getAndCheckPsw();
                }
                break;
        }
    }

    private void getAndCheckPsw() {
        checkMap.clear();
        checkMap.put("timestamp",requestManager.getTimeStamp(this));
        checkMap.put("pay_password",psw.getPassWord());
        checkMap.put("token",sp.GetString("token",""));

        requestManager.request(checkMap, checkUrl, new RequestManager.RequestListener() {

            @Override
            public void onFailure(String error) {
                checkLoginStatus(error);
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    // The server's msg is toasted whether or not the check passes.
                    Toast.makeText(BusinessModifyPswActivity.this,msg,Toast.LENGTH_SHORT).show();

                    if("true".equals(status)) {
                        Intent intent = new Intent(BusinessModifyPswActivity.this,BusinessForgetPswModifyActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putInt("position",0);
                        // The verified password becomes the old password for the modify request,
                        // so the user does not type it twice.
                        bundle.putString("old_password",psw.getPassWord());
                        intent.putExtras(bundle);

                        // Only the result code is examined in onActivityResult, so request code 1
                        // has no effect there.
                        startActivityForResult(intent,1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards success to this screen's caller and closes it; a cancelled modify screen leaves
        // this one open for another try.
        if(resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
