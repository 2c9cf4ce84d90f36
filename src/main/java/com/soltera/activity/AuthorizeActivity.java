/*
 * Shows the user's credit-authorization dashboard and opens the related screens. Each onResume
 * sends two requests through the shared requestManager and map. One checks real-name authorization
 * and fills the score gauge, name and cert. The other fills the summary figures and
 * service_user_id, which the message and limit screens receive. The isChecked flag set by the
 * first response decides whether tapping now_authorize only reveals the gauge or opens
 * InformationConfirmActivity with the stored name and cert. A receiver registered in onCreate and
 * released in onDestroy swaps the header background when an update_authorize broadcast arrives.
 */
package com.soltera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.widget.DashboardView3;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizeActivity extends BaseActivity implements View.OnClickListener {
    ImageView back;
    private String name;
    private String cert;
    /**
     * Reused by every navigation branch in onClick except the message case, which builds its own
     * local Intent.
     */
    private Intent intent;
    private String score;
    private String open_id;
    private  String can_borrow_money;
    /**
     * Starts false, so until getAuthorize succeeds, tapping now_authorize opens the confirmation
     * screen. It stays true only after a successful check whose score is 0 or less.
     */
    private boolean isChecked = false;
    private static final String TAG = AuthorizeActivity.class.getSimpleName();
    /**
     * Set only from getData's response. Before that arrives, the message and limit screens receive
     * a null user_id extra.
     */
    private String  service_user_id;
    /**
     * Several of these texts are written by both requests; use_money in particular is set by
     * getAuthorize and again by getData.
     */
    private TextView use_money,xindai_count,daihuan_money,remain,time,tv_text,tv_t,total_inc_credit,now_authorize;
    private LinearLayout my_guarantee,my_limit,my_count,repayment;
    private DashboardView3 dash;
    private ImageView message;
    private RelativeLayout rl_layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize);
        // initView must run before initClickView, because the listeners are attached to the views
        // it looks up.
        initView();
        initClickView();
        // Pairs with unregisterReceiver in onDestroy, so broadcasts are handled for the whole life
        // of the activity, including while another screen covers it.
        registerReciver();

    }



    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every resume, so changes made on a child screen appear when the
        // user comes back. Each request clears the shared map before filling it.
        getAuthorize();
        getData();
    }
    private void initClickView() {
        back.setOnClickListener(this);
        dash.setOnClickListener(this);
        my_guarantee.setOnClickListener(this);
        my_limit.setOnClickListener(this);
        my_count.setOnClickListener(this);
        repayment.setOnClickListener(this);
        now_authorize.setOnClickListener(this);
        message.setOnClickListener(this);
    }
    private void initView() {
        back = (ImageView) findViewById(R.id.about_back);
        back.setVisibility(View.VISIBLE);
        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
        tv_text = (TextView) findViewById(R.id.tv_text);
        tv_t = (TextView) findViewById(R.id.tv_t);
        now_authorize = (TextView) findViewById(R.id.now_authorize);
        total_inc_credit = (TextView) findViewById(R.id.total_inc_credit);
        use_money = (TextView) findViewById(R.id.use_money);
        xindai_count = (TextView) findViewById(R.id.xindai_count);
        daihuan_money = (TextView) findViewById(R.id.daihuan_money);
        remain = (TextView) findViewById(R.id.remain);
        time = (TextView) findViewById(R.id.time);
        my_guarantee = (LinearLayout) findViewById(R.id.my_guarantee);
        my_limit = (LinearLayout) findViewById(R.id.my_limit);
        my_count = (LinearLayout) findViewById(R.id.my_count);
        repayment = (LinearLayout) findViewById(R.id.repayment);
        dash = (DashboardView3) findViewById(R.id.dash);
        message = (ImageView) findViewById(R.id.message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.about_back:
                finish();
                break;
            case R.id.message: {
                // Uses a local Intent, so the intent field keeps whatever the last other branch
                // stored.
                Intent intent = new Intent(AuthorizeActivity.this, MessageChatActivity.class);
                intent.putExtra("user_id", service_user_id);
                intent.putExtra("nickname", "帮帮客服");
                startActivity(intent);
                break;
            }
            case R.id.now_authorize:
                // true here means the check succeeded with a score of 0 or less. In that case only
                // the gauge is revealed and no screen opens.
                if (isChecked) {
                    //已经授权
                    dash.setVisibility(View.VISIBLE);
                }else{
                    //没有授权
                    intent = new Intent(AuthorizeActivity.this, InformationConfirmActivity.class);
                    // name and cert are null until a successful getAuthorize response, so an early
                    // tap passes null extras.
                    intent.putExtra("name",name);
                    intent.putExtra("cert",cert);
                    startActivity(intent);
                }
                break;
            case R.id.my_guarantee:
                intent = new Intent(AuthorizeActivity.this, IncreaseCreditActivity.class);
                // Passes the displayed CharSequence, so the extra holds whatever getData last
                // wrote, or the layout's initial text if getData has not answered yet.
                intent.putExtra("inc_credit",total_inc_credit.getText());
                startActivity(intent);
                break;
            case R.id.my_limit:
                intent = new Intent(AuthorizeActivity.this, MyLimitActivity.class);
                // Same service_user_id as the message screen; it is null until getData succeeds.
                intent.putExtra("user_id",service_user_id);
                startActivity(intent);
                break;
            case R.id.my_count:
                intent = new Intent(AuthorizeActivity.this, MyCountActivity.class);
                startActivity(intent);
                break;
            case R.id.repayment:
                intent = new Intent(AuthorizeActivity.this, RepaymentActivity.class);
                startActivity(intent);
                break;
        }
    }
    private void registerReciver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // Only this action is filtered, so onReceive sees only update_authorize intents; it still
        // checks the action before reading the extra.
        myIntentFilter.addAction("update_authorize");
        registerReceiver(BroadcastReceiver, myIntentFilter);
    }
    private BroadcastReceiver BroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("update_authorize")) {
                // The authorize extra picks one of five header backgrounds. A value matching no
                // case leaves the current background unchanged.
                switch (intent.getStringExtra("authorize")){

                    case "very_good":
                        rl_layout.setBackgroundResource(R.drawable.jihao_bg);
                        break;
                    case "good":
                        rl_layout.setBackgroundResource(R.drawable.youxiu_bg);

                        break;
                    case "lianghao":
                        rl_layout.setBackgroundResource(R.drawable.lianghao_bg);
                        break;
                    case "jiaohao":
                        rl_layout.setBackgroundResource(R.drawable.zhongdeng_bg);
                        break;
                    case "jiaocha":
                        rl_layout.setBackgroundResource(R.drawable.jiaocha_bg);
                        break;
                }
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(BroadcastReceiver);
    }
    private void getAuthorize() {
        // Drops keys left in the shared map by the previous request, for example this request's
        // user_id, which getData does not send.
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("user_id", sp.GetString("id", ""));

        // Sends the session token and the stored user id; the response decides between the score
        // view and the not-authorized hint.
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getCheck_is_have_real_name(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // status is compared as the string "true". Any other value takes the
                    // not-authorized branch, which hides the gauge and shows the two hint texts.
                    if(jsonObject.getString("status").equals("true")){
                        JSONObject data = jsonObject.getJSONObject("data");
                        tv_text.setVisibility(View.INVISIBLE);
                        tv_t.setVisibility(View.INVISIBLE);
                        dash.setVisibility(View.VISIBLE);
                        // Provisionally true; reset below when a positive score shows a rating
                        // already exists.
                        isChecked = true;
                        name = data.getString("name");
                        cert = data.getString("cert");
                        score = data.getString("score");
                        open_id = data.getString("zhima_open_id");
                        can_borrow_money = data.getString("can_borrow_money");
                        // getData writes use_money too, from can_borrow, so whichever response is
                        // handled last decides the amount shown.
                        use_money.setText(data.getString("can_borrow_money"));
                        dash.setCreditValue(Integer.parseInt(score));
                        // Example: a score of 650 sets the gauge to 650, relabels the button and
                        // resets isChecked to false, so the next tap reopens
                        // InformationConfirmActivity. A score of 0 leaves isChecked true, and the
                        // tap only shows the gauge.
                        if(Integer.parseInt(score) > 0){
                            //已经授权，即已经获得评分
                            now_authorize.setText("重新授权");
                            isChecked = false;
                        }
                    }else{
                        //没有授权
                        dash.setVisibility(View.INVISIBLE);
                        tv_text.setVisibility(View.VISIBLE);
                        tv_t.setVisibility(View.VISIBLE);

                    }

                } catch (JSONException e) {
                    // A missing key or malformed body only prints the stack trace; views and
                    // fields keep what earlier steps of this handler already set.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String error) {

            }
        });
    }
    private void getData() {
        // Removes getAuthorize's user_id, so this request sends only timestamp and token.
        map.clear();
        Log.d(TAG, "timestamp" + requestManager.getTimeStamp(this));
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));

        Log.d(TAG, "timestamp" + requestManager.getTimeStamp(this));



        // Fills the summary figures and service_user_id. The status check mirrors getAuthorize,
        // but a non-true status changes nothing here.
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getIndex_data(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                Log.d(TAG, "getData result" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getString("status").equals("true")){
                        JSONObject data = jsonObject.getJSONObject("data");
                        total_inc_credit.setText(data.getString("total_inc_credit"));
                        use_money.setText(data.getString("can_borrow"));
                        // The count is shown with a unit character appended, e.g. 3 becomes 3
                        // followed by that character.
                        xindai_count.setText(data.getString("creadit_count") + "笔");
                        service_user_id = data.getString("service_user_id");
                        daihuan_money.setText(data.getString("wait_return_money"));
                        remain.setText(data.getString("text"));
                        time.setText(data.getString("down_text"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Log.d(TAG, "getData error" + error);
            }
        });
    }
}
