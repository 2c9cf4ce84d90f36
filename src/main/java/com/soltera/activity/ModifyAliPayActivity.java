/*
 * Collects the old Alipay account, the new real name and the new Alipay account and submits them
 * as one change request. onClick passes the commit button through checkEmpty, which stops at the
 * first blank field, and only then calls uploadCommit. uploadCommit posts the three values with a
 * timestamp and token and closes the screen when the server reports success.
 */
package com.soltera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyAliPayActivity extends BaseActivity implements View.OnClickListener{
    ImageView back;
    EditText new_account;
    EditText old;
    EditText new_name;
    Button commit;
    /**
     * Built once when the activity object is created, from StartupUtil's host and path at that
     * moment.
     */
    String modifyUrl = StartupUtil.getHost()+ StartupUtil.getChangeAli();
    Map<String,String>modifyMap = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_ali_pay);
        initTotalBar();
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.modify_ali_back);
        old = (EditText) findViewById(R.id.modify_ali_old);
        new_name = (EditText) findViewById(R.id.modify_ali_new_name);
        new_account = (EditText) findViewById(R.id.modify_ali_new_account);
        commit = (Button) findViewById(R.id.modify_ali_commit);

        back.setOnClickListener(this);
        commit.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.modify_ali_back:
                finish();
                break;
            case R.id.modify_ali_commit:
                if (!checkEmpty()){
                    uploadCommit();
                }
                break;
        }
    }

    private void uploadCommit() {
        // Cleared first because the map is a field reused across submissions.
        modifyMap.clear();
        modifyMap.put("old_alipay_phone",old.getText().toString());
        modifyMap.put("new_real_name",new_name.getText().toString());
        modifyMap.put("new_alipay_phone",new_account.getText().toString());
        modifyMap.put("timestamp",requestManager.getTimeStamp(ModifyAliPayActivity.this));
        modifyMap.put("token",sp.GetString("token",""));
        // onResponse dismisses this dialog as its first step, so it closes even when the reply
        // cannot be parsed.
        progressDialogUtils.show(ModifyAliPayActivity.this,"正在提交更改申请，请稍候...");

        requestManager.request(modifyMap, modifyUrl, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String error) {
                checkLoginStatus(error);
            }

            @Override
            public void onResponse(String result) {
                try {
                    progressDialogUtils.dissmiss();
                    // status and msg are both read before anything is shown. If either key is
                    // missing, getString throws, the fallback toast appears instead and the screen
                    // stays open.
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(ModifyAliPayActivity.this,msg,Toast.LENGTH_SHORT).show();
                    if ("true".equals(status)){
                        ModifyAliPayActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ModifyAliPayActivity.this,"服务器返回数据异常，请稍后查看更改结果",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Checks the fields top to bottom and toasts only the first empty one; with all three empty,
     * only the old-account message shows. TextUtils.isEmpty treats only zero length as empty, so a
     * field of spaces passes. Returns true when any field is empty.
     */
    private boolean checkEmpty() {
        boolean isEmpty = false;
        if (TextUtils.isEmpty(old.getText())) {
            Toast.makeText(ModifyAliPayActivity.this,"请输入旧支付宝帐号",Toast.LENGTH_SHORT).show();
            isEmpty = true;
        } else if (TextUtils.isEmpty(new_name.getText())) {
            Toast.makeText(ModifyAliPayActivity.this,"请输入新支付宝姓名",Toast.LENGTH_SHORT).show();
            isEmpty = true;
        } else if (TextUtils.isEmpty(new_account.getText())) {
            Toast.makeText(ModifyAliPayActivity.this,"请输入新支付宝帐号",Toast.LENGTH_SHORT).show();
            isEmpty = true;
        }
        return isEmpty;
    }

}
