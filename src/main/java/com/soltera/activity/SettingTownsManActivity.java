/*
 * Lets the user pick a home province and city and submit them to the home-land endpoint. Tapping
 * the province or city row opens MyProvinceActivity or MyCityActivity for a result, and
 * onActivityResult stores the returned ids and names. The city picker needs a province first
 * because it receives pr_id as an extra. Submit requires both ids and posts them with the stored
 * token. On a "true" status it opens TownsManActivity and closes this screen.
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 设置老乡圈activity
* */
public class SettingTownsManActivity extends BaseActivity implements View.OnClickListener {
    ImageView back;
    /**
     * These two values are request codes passed to startActivityForResult, not result codes.
     * onActivityResult switches on them to tell which picker returned.
     */
    final int RESULT_PROVINCE=0;
    final int RESULT_CITY=1;
    /**
     * The ids are what the server receives; the province and city names are only shown in the two
     * TextViews.
     */
    private String pr_id,pr_province;
    private String ci_id,ci_city;
    /**
     * The URL is built once, when the activity instance is created.
     */
    private String home_land_url = StartupUtil.getHost()+StartupUtil.getSet_home_land();
    private TextView townsman_province,townsman_city,townsman_submit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_townsman);
        initTotalBar();
        initView();
    }

    private void initView() {
        back = findViewById(R.id.about_back);
        townsman_province = findViewById(R.id.townsman_province);
        townsman_city = findViewById(R.id.townsman_city);
        townsman_submit = findViewById(R.id.townsman_submit);
        back.setOnClickListener(this);
        townsman_province.setOnClickListener(this);
        townsman_city.setOnClickListener(this);
        townsman_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.about_back){
            //返回
            finish();
        }else if (v.getId() == R.id.townsman_province){
            //选择省份
            Intent intent = new Intent(this, MyProvinceActivity.class);
            startActivityForResult(intent,RESULT_PROVINCE);
        }else if (v.getId() == R.id.townsman_city){
            //选择城市
            if (TextUtils.isEmpty(pr_id)){
                ToastUtil.showShort(this,"请选择省份");
            }else {
                Intent intent = new Intent(this, MyCityActivity.class);
                intent.putExtra("pr_id",pr_id);
                startActivityForResult(intent,RESULT_CITY);
            }
        }else if (v.getId() == R.id.townsman_submit){
            //提交
            if (TextUtils.isEmpty(pr_id)){
                ToastUtil.showShort(this,"请选择省份");
            }else if (TextUtils.isEmpty(ci_id)){
                ToastUtil.showShort(this,"请选择市");
            }else {
                submitData();
            }
        }
    }

    /*
    * 提交数据
    * */
    private void submitData() {
        Map<String, String> map = new HashMap<>();
        map.clear();
        map.put("timestamp",requestManager.getTimeStamp(this));
        // The token is read from preferences and defaults to an empty string when none is stored.
        map.put("token",sp.GetString("token",""));
        map.put("province_id",pr_id);
        map.put("city_id",ci_id);
        requestManager.request(map, home_land_url, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("status"))){
                        ToastUtil.showShort(SettingTownsManActivity.this ,jsonObject.getString("msg"));
                        Intent intent = new Intent(SettingTownsManActivity.this , TownsManActivity.class);
                        startActivity(intent);
                        // Finishing here removes this screen from the back stack, so going back
                        // from TownsManActivity does not return to the pickers.
                        finish();
                    }else {
                        ToastUtil.showShort(SettingTownsManActivity.this ,jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // Request failures go to checkLoginStatus instead of a direct toast.
                checkLoginStatus(error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of a picker, leaves the current
        // selection as it was.
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case RESULT_PROVINCE:
                    String new_pr_id = data.getStringExtra("pr_id");
                    // A change of province invalidates the chosen city. For example, with province
                    // A and one of A's cities selected, picking province B clears ci_id, ci_city
                    // and the city text, so submit will ask for a city again. Picking A again
                    // keeps the city.
                    if (!TextUtils.equals(new_pr_id, pr_id)){
                        ci_id = null;
                        ci_city = null;
                        townsman_city.setText("");
                    }
                    pr_id = new_pr_id;
                    pr_province=data.getStringExtra("pr_province");
                    townsman_province.setText(pr_province);
                    break;
                case RESULT_CITY:
                    ci_id=data.getStringExtra("ci_id");
                    ci_city=data.getStringExtra("ci_city");
                    townsman_city.setText(ci_city);
                    break;
            }
        }
    }
}
