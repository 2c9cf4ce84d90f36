/*
 * Shows one credit record. onCreate takes the record id from the launching intent, binds the
 * views, and posts a detail request. The response fills the text fields and picks which rows and
 * the repay button are visible from the record's status code. The click handler then reads back
 * the amounts the response wrote, strips the trailing 元 suffix, and forwards them with the id to
 * CountRepaymentActivity. The id field and the text views are the state shared between the
 * callback and the click handler, so the repay values only reflect the record after a successful
 * response.
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountDetailActivity extends BaseActivity implements View.OnClickListener {
    ImageView back;
    TextView can_use,tv_status,tv1,hand_fee,lixi,count_status,count_money,count_day,count_money1,count_time1,count_time2,count_time3,count_time4,count_yuqi_day,count_yuqi_lixi;
    Button bt_submit;
    RelativeLayout rl_1,rl_2,rl_3,rl_4,rl_5,rl_6;
    private Intent intent;
    /**
     * Record id from the "id" intent extra; sent as a request parameter and passed on to the
     * repayment screen.
     */
    private String id;
    private static final String TAG = CountDetailActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_detail);
        // Read before initView and the request, because getCreditsDetail puts this id into the
        // request map.
        id = getIntent().getStringExtra("id");
        // Views must be bound before the request starts, since the response callback writes to
        // them.
        initView();
        getCreditsDetail();
    }

    private void initView(){
        back = (ImageView) findViewById(R.id.about_back);
        can_use = (TextView) findViewById(R.id.can_use);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv1 = (TextView) findViewById(R.id.tv1);
        hand_fee = (TextView) findViewById(R.id.hand_fee);
        lixi = (TextView) findViewById(R.id.lixi);
        count_status = (TextView) findViewById(R.id.count_status);
        count_money = (TextView) findViewById(R.id.count_money);
        count_day = (TextView) findViewById(R.id.count_day);
        count_money1 = (TextView) findViewById(R.id.count_money1);
        count_time1 = (TextView) findViewById(R.id.count_time1);
        count_time2 = (TextView) findViewById(R.id.count_time2);
        count_time3 = (TextView) findViewById(R.id.count_time3);
        count_time4 = (TextView) findViewById(R.id.count_time4);
        count_yuqi_day = (TextView) findViewById(R.id.count_yuqi_day);
        count_yuqi_lixi = (TextView) findViewById(R.id.count_yuqi_lixi);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
        rl_2 = (RelativeLayout) findViewById(R.id.rl_2);
        rl_3 = (RelativeLayout) findViewById(R.id.rl_3);
        rl_4 = (RelativeLayout) findViewById(R.id.rl_4);
        rl_5 = (RelativeLayout) findViewById(R.id.rl_5);
        rl_6 = (RelativeLayout) findViewById(R.id.rl_6);

        // Only these four views get this listener, and onClick tells them apart by view id, so a
        // new clickable view needs both a registration here and a branch there.
        back.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
        hand_fee.setOnClickListener(this);
        lixi.setOnClickListener(this);
    }

    /**
     * Each branch returns after starting its screen, so at most one branch runs per click; a click
     * from any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.about_back){
            finish();
            return;
        }
        if (v.getId() == R.id.bt_submit){
            intent = new Intent(CountDetailActivity.this,CountRepaymentActivity.class);
            intent.putExtra("id",id);
            // The response appends 元 to the amount, and substring drops only the last character,
            // so "1500元" becomes "1500"; text without the suffix, such as layout text shown before
            // a response, is sent unchanged.
            if (count_money.getText().toString().contains("元")){
                intent.putExtra("money",count_money.getText().toString().substring(0,count_money.getText().length()-1));
            }else {
                intent.putExtra("money",count_money.getText().toString());
            }

            if (count_money1.getText().toString().contains("元")){
                intent.putExtra("fee",count_money1.getText().toString().substring(0,count_money1.getText().length()-1));
            }else {
                intent.putExtra("fee",count_money1.getText().toString());
            }
            // rl_6 is made visible only for status "4" and for a late return in the final status
            // branch, so its visibility decides whether the shown overdue fee or the fixed "0" is
            // sent.
            if (rl_6.getVisibility()==View.VISIBLE){
                if (count_yuqi_lixi.getText().toString().contains("元")){
                    intent.putExtra("over_fee",count_yuqi_lixi.getText().toString().substring(0,count_yuqi_lixi.getText().length()-1));
                }else {
                    intent.putExtra("over_fee",count_yuqi_lixi.getText().toString());
                }
            }else {
                intent.putExtra("over_fee","0");
            }

            startActivity(intent);
            return;
        }
        //手续费计算
        if (v.getId() == R.id.hand_fee){
            // Opens the fee page in a web screen, with the URL built from the host plus the fee
            // path and a title extra for that screen.
            intent = new Intent(CountDetailActivity.this,AuthroizeWebActivity.class);
            intent.putExtra("url", StartupUtil.getHost()+StartupUtil.gethandle_fee());
            intent.putExtra("title","手续费计算");
            startActivity(intent);
            return;
        }
        // The lixi text opens HandFeeActivity with no extras.
        if (v.getId() == R.id.lixi){
            intent = new Intent(CountDetailActivity.this,HandFeeActivity.class);
            startActivity(intent);
            return;
        }
    }

    /**
     * Posts timestamp, token and id to the credits-detail endpoint; the listener below handles the
     * result string.
     */
    private void getCreditsDetail() {
        // The request map is a shared field, so it is cleared first to drop parameters left by any
        // earlier request.
        map.clear();
        map.put("timestamp",requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("id",id);
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getCredits_detail(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                Log.d(TAG, "get credit detail result=" + result);
                // A missing key or a non-JSON body throws JSONException and stops the remaining
                // setText calls; views already set keep their new text, and the rest keep what
                // they had.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // status is compared as the string "true"; any other value leaves the screen
                    // unchanged.
                    if (jsonObject.getString("status").equals("true")){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Only the first element of data is read; an empty array throws and is
                        // caught below.
                        can_use.setText(jsonArray.getJSONObject(0).getString("sum_return_money"));
                        count_money.setText(jsonArray.getJSONObject(0).getString("money")+"元");
                        tv1.setText(jsonArray.getJSONObject(0).getString("top_text"));
                        count_day.setText(jsonArray.getJSONObject(0).getString("day")+"天");
                        count_money1.setText(jsonArray.getJSONObject(0).getString("hand_fee")+"元");
                        count_time1.setText(jsonArray.getJSONObject(0).getString("add_date"));
                        // Status "0" or "2" leaves only rl_1 and the fixed fields, with no repay
                        // button.
                        if (jsonArray.getJSONObject(0).getString("status").equals("0")||jsonArray.getJSONObject(0).getString("status").equals("2")){
                            count_status.setText(jsonArray.getJSONObject(0).getString("c_status"));
                            rl_2.setVisibility(View.GONE);
                            rl_3.setVisibility(View.GONE);
                            rl_4.setVisibility(View.GONE);
                            rl_5.setVisibility(View.GONE);
                            rl_6.setVisibility(View.GONE);
                            bt_submit.setVisibility(View.GONE);
                        }else if (jsonArray.getJSONObject(0).getString("status").equals("1")){
                            rl_2.setVisibility(View.VISIBLE);
                            rl_3.setVisibility(View.VISIBLE);
                            rl_4.setVisibility(View.GONE);
                            rl_5.setVisibility(View.GONE);
                            rl_6.setVisibility(View.GONE);
                            count_status.setText(jsonArray.getJSONObject(0).getString("c_status"));
                            bt_submit.setVisibility(View.VISIBLE);
                            count_time2.setText(jsonArray.getJSONObject(0).getString("give_date"));
                            count_time3.setText(jsonArray.getJSONObject(0).getString("return_date"));
                        }else if(jsonArray.getJSONObject(0).getString("status").equals("4")){
                            rl_2.setVisibility(View.VISIBLE);
                            rl_3.setVisibility(View.VISIBLE);
                            rl_4.setVisibility(View.GONE);
                            rl_5.setVisibility(View.VISIBLE);
                            rl_6.setVisibility(View.VISIBLE);
                            count_status.setText(jsonArray.getJSONObject(0).getString("c_status"));
                            bt_submit.setVisibility(View.VISIBLE);
                            count_time2.setText(jsonArray.getJSONObject(0).getString("give_date"));
                            count_time3.setText(jsonArray.getJSONObject(0).getString("return_date"));
                            count_yuqi_lixi.setText(jsonArray.getJSONObject(0).getString("over_return_fee")+"元");
                            count_yuqi_day.setText(jsonArray.getJSONObject(0).getString("over_time")+"天");
                        }else {
                            rl_2.setVisibility(View.VISIBLE);
                            rl_3.setVisibility(View.VISIBLE);
                            bt_submit.setVisibility(View.GONE);
                            tv_status.setText("信贷状态");
                            count_status.setText(jsonArray.getJSONObject(0).getString("c_status")+jsonArray.getJSONObject(0).getString("sum_return_money")+"元");
                            count_time2.setText(jsonArray.getJSONObject(0).getString("give_date"));
                            count_time3.setText(jsonArray.getJSONObject(0).getString("return_date"));
                            // is_return_late is a string compared with "true"; when it matches,
                            // the confirmed return date and the overdue rows are shown.
                            if (jsonArray.getJSONObject(0).getString("is_return_late").equals("true")){
                                rl_4.setVisibility(View.VISIBLE);
                                rl_5.setVisibility(View.VISIBLE);
                                rl_6.setVisibility(View.VISIBLE);
                                count_time4.setText(jsonArray.getJSONObject(0).getString("confirm_return_date"));
                                count_yuqi_lixi.setText(jsonArray.getJSONObject(0).getString("over_return_fee")+"元");
                                count_yuqi_day.setText(jsonArray.getJSONObject(0).getString("over_time")+"天");
                            }else {
                                rl_4.setVisibility(View.GONE);
                                rl_5.setVisibility(View.GONE);
                                rl_6.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Empty, so on failure nothing changes and the views keep their layout text.
            @Override
            public void onFailure(String error) {

            }
        });

    }
}
