/*
 * Confirms the user's name and certificate number before an authorization request. The screen is
 * filled from the launching Intent's "name" and "cert" extras. The submit button checks the fields
 * and the agreement box, then getAuthorize posts them through the inherited request manager. On
 * success the returned URL opens in AuthroizeWebActivity, and the underlined tv2 text opens the
 * same activity on a fixed agreement page. The name and cert fields keep the extras, so the
 * unmasked certificate can be sent while the screen shows only a masked copy.
 */
package com.soltera.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationConfirmActivity extends BaseActivity implements View.OnClickListener {
    ImageView back;
    EditText et_name,et_cert;
    TextView tv2;
    Button bt_submit;
    /**
     * Extras from the launching Intent. Either may be null, and only when both are non-empty do
     * the inputs become read-only.
     */
    String name,cert;
    CheckBox cb_box;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_confirm);
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        cert = intent.getStringExtra("cert");
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.about_back);
        et_name = (EditText) findViewById(R.id.et_name);
        et_cert = (EditText) findViewById(R.id.et_cert);
        tv2 = (TextView) findViewById(R.id.tv2);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        cb_box = (CheckBox) findViewById(R.id.cb_box);
        // The agreement box starts checked, so submit passes the agreement check unless the user
        // unticks it.
        cb_box.setChecked(true);
        tv2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv2.getPaint().setAntiAlias(true);//抗锯齿

        back.setOnClickListener(this);
        tv2.setOnClickListener(this);
        bt_submit.setOnClickListener(this);

        if(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(cert)){
            et_name.setText(name);
            // Masks the middle of cert by keeping the first six and last two characters around ten
            // asterisks, so 123456789012345678 becomes 123456**********78. It needs at least eight
            // characters, or substring throws.
            String str = cert.substring(0,6)+"**********"+cert.substring((cert.length()-2),cert.length());
            et_cert.setText(str);
            et_name.setEnabled(false);
            et_cert.setEnabled(false);
        }


        // The box's state is read directly in onClick when submit is pressed, not tracked here.
        cb_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.about_back){
            finish();
        }else if (v.getId()==R.id.tv2){
            Intent intent = new Intent(InformationConfirmActivity.this,AuthroizeWebActivity.class);
            intent.putExtra("url",StartupUtil.ASSURE_HOST + "index.php/v3/index/agree_assure");
            intent.putExtra("title","信贷协议");
            startActivity(intent);
        }else if(v.getId()==R.id.bt_submit){
            // The checks run in order: name, certificate, agreement. The first failure shows a
            // toast and stops, so getAuthorize runs only when all three pass.
            if (TextUtils.isEmpty(et_name.getText().toString())){
                ToastUtil.showShort(InformationConfirmActivity.this,"姓名不能为空");
            }else if(TextUtils.isEmpty(et_cert.getText().toString())){
                ToastUtil.showShort(InformationConfirmActivity.this,"身份证号不能为空");
            }else if(!cb_box.isChecked()){
                ToastUtil.showShort(InformationConfirmActivity.this,"是否同意协议");
            }else{


                getAuthorize();
            }
        }
    }

    private void getAuthorize(){
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("user_id", sp.GetString("id", ""));
        map.put("name", et_name.getText().toString());
        // When cert came from the Intent, the field holds only the masked copy, so the stored
        // original is sent instead. Otherwise the typed value is used.
        if (TextUtils.isEmpty(cert)){
            map.put("cert", et_cert.getText().toString());
        }else {
            map.put("cert", cert);
        }


        requestManager.request(map, StartupUtil.getHost()+StartupUtil.getShouquan(), new RequestManager.RequestListener() {
            @Override
            public void onFailure(String error) {
                checkLoginStatus(error);
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // status is compared as the string "true". On success, data is the URL to load
                    // with an empty title; any other value shows the server's msg. A missing key
                    // raises JSONException, which is only printed, so the user sees nothing.
                    if(jsonObject.getString("status").equals("true")){
                        Intent intent = new Intent(InformationConfirmActivity.this,AuthroizeWebActivity.class);

                    intent.putExtra("url",jsonObject.getString("data"));
                    intent.putExtra("title","");
                    startActivity(intent);
                    }else{
                        ToastUtil.showShort(InformationConfirmActivity.this,jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
