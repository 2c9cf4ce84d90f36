/*
 * Lists the user's loan records and routes to detail, delay and repayment screens. Because
 * onResume calls getMyCount, the list is refetched every time the screen comes back to the
 * foreground, such as after a detail or delay screen closes. getMyCount clears myCountBeans,
 * parses the server's data array into MyCountBean objects and notifies the single adapter created
 * in initView. That adapter draws each row straight from the list. Row taps and the pay button
 * both open CountDetailActivity with the loan id, while the delay button opens WantDelayActivity
 * with the id and amount.
 */
package com.soltera.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.bean.MyCountBean;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的借款记录
 */
public class MyCountActivity extends BaseActivity implements View.OnClickListener {

    ImageView back;
    /**
     * Shared by the adapter, the row click handler and getMyCount; it is only cleared and
     * refilled, never reassigned, so the adapter always sees the current contents.
     */
    List<MyCountBean> myCountBeans = new ArrayList<>();
    private ListView listview;
    private MyAdapter adapter;
    /**
     * Log tag used when printing the raw server response.
     */
    private String  TAG = MyCountActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_count);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate reloads statuses that may have changed on a
        // screen opened from this list.
        getMyCount();
    }

    private void initView() {
        back = ((ImageView) findViewById(R.id.about_back));
        listview = ((ListView) findViewById(R.id.listview));
        adapter = new MyAdapter();
        // The adapter is attached while the list is still empty; getMyCount later fills
        // myCountBeans and calls notifyDataSetChanged on this same instance.
        listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        back.setOnClickListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(MyCountActivity.this, CountDetailActivity.class);
                // The position indexes myCountBeans directly, matching the adapter, which renders
                // rows in list order.
                intent.putExtra("id", myCountBeans.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_back:
                finish();
                break;
        }
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return myCountBeans.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every row; nothing here reads items through the adapter, and all
            // code uses myCountBeans by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_my_count_item, parent, false);
                // The Holder constructor stores itself as the view's tag, so the getTag call below
                // works for new and recycled rows alike.
                holder = new Holder(convertView);
            }
            holder = (Holder)convertView.getTag();
            // Reset to defaults first, because a recycled row may still show the buttons, grey
            // text or orange fee from its previous status; only statuses 1 and 4 turn the buttons
            // back on.
            holder.llyt_button.setVisibility(View.GONE);
            holder.list_money.setTextColor(holder.moneyColors);
            holder.text.setTextColor(holder.textColors);
            holder.list_huankuan_time.setTextColor(holder.huankuanColors);
            final MyCountBean bean = myCountBeans.get(position);
            // Keeps the first ten characters of add_date, so a value shaped yyyy-MM-dd HH:mm:ss
            // becomes yyyy-MM-dd before the suffix is added; a string shorter than ten characters
            // makes substring throw.
            holder.list_time.setText(bean.getAdd_date().substring(0,10) + "日申请");
            holder.list_money.setText(bean.getMoney());
            holder.list_status.setText(bean.getC_status());
            holder.list_first.setText(bean.getUp_text());
            holder.list_last.setText(bean.getDown_text());
            holder.list_fangkuan_time.setText(bean.getGive_date());
            if (!TextUtils.isEmpty(bean.getRight_text())) {
                holder.list_day.setText(bean.getRight_text());
            } else {
                holder.list_day.setText("");
            }
            // Statuses "0" to "4" each pick a badge drawable; 0, 1, 2 and 3 show the return date,
            // 2 also greys the amount and its label, and 4 shows the overdue fee in orange instead
            // of a date, so a fee of 30 is shown as "30元".
            if (bean.getStatus().equals("0")) {
                holder.list_status.setBackgroundResource(R.drawable.my_count_status1);
                holder.list_huankuan_time.setText(bean.getReturn_date());
            } else if (bean.getStatus().equals("1")) {
                holder.llyt_button.setVisibility(View.VISIBLE);
                holder.list_status.setBackgroundResource(R.drawable.my_count_status2);
                holder.list_huankuan_time.setText(bean.getReturn_date());
            } else if (bean.getStatus().equals("2")) {
                holder.list_status.setBackgroundResource(R.drawable.my_count_status5);
                holder.list_money.setTextColor(Color.parseColor("#999999"));
                holder.text.setTextColor(Color.parseColor("#999999"));
                holder.list_huankuan_time.setText(bean.getReturn_date());
            } else if (bean.getStatus().equals("3")) {
                holder.list_status.setBackgroundResource(R.drawable.my_count_status3);
                holder.list_huankuan_time.setText(bean.getReturn_date());
            } else if (bean.getStatus().equals("4")) {
                holder.llyt_button.setVisibility(View.VISIBLE);
                holder.list_status.setBackgroundResource(R.drawable.my_count_status4);
                holder.list_huankuan_time.setText(bean.getOver_return_fee() + "元");
                holder.list_huankuan_time.setTextColor(Color.parseColor("#ff6000"));
            }
            
            // Listeners are set on every bind and capture this row's bean, so a recycled row acts
            // on the loan it now displays rather than the one it was created for.
            holder.delayTimeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyCountActivity.this, WantDelayActivity.class);
                    intent.putExtra("borrow_id", bean.getId());
                    intent.putExtra("money", bean.getMoney());
                    startActivity(intent);
                }
            });
            
            holder.payMoneyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pay button opens the same detail screen, with the same id extra, as
                    // tapping the row.
                    Intent intent = new Intent(MyCountActivity.this, CountDetailActivity.class);
                    intent.putExtra("id", bean.getId());
                    startActivity(intent);
                }
            });
            
            return convertView;
        }

        class Holder {
            public Holder(View view) {
                list_time = ((TextView) view.findViewById(R.id.list_time));
                list_first = ((TextView) view.findViewById(R.id.list_first));
                list_money = ((TextView) view.findViewById(R.id.list_money));
                list_status = ((TextView) view.findViewById(R.id.list_status));
                list_last = ((TextView) view.findViewById(R.id.list_last));
                list_day = ((TextView) view.findViewById(R.id.list_day));
                list_fangkuan_time = ((TextView) view.findViewById(R.id.list_fangkuan_time));
                list_huankuan_time = ((TextView) view.findViewById(R.id.list_huankuan_time));
                llyt_button = ((LinearLayout) view.findViewById(R.id.llyt_button));
                text = ((TextView) view.findViewById(R.id.text));
                delayTimeBtn = (Button) view.findViewById(R.id.btn_delay_time);
                payMoneyBtn = (Button) view.findViewById(R.id.btn_pay_money);
                // Colours are read once from the freshly inflated layout, so they hold the layout
                // defaults that getView restores before applying status colours.
                moneyColors = list_money.getTextColors();
                textColors = text.getTextColors();
                huankuanColors = list_huankuan_time.getTextColors();
                view.setTag(this);
            }
            TextView list_time;
            TextView list_first;
            TextView list_money;
            TextView list_status;
            TextView list_last;
            TextView list_day;
            TextView list_fangkuan_time;
            TextView list_huankuan_time;
            LinearLayout llyt_button;
            TextView text;
            Button delayTimeBtn;
            Button payMoneyBtn;
            ColorStateList moneyColors;
            ColorStateList textColors;
            ColorStateList huankuanColors;
        }
    }

    private void getMyCount() {
        // The map is a field rather than a local, so it is cleared before the timestamp and token
        // are added.
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getCredits(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                Log.d(TAG, "getMyCount result"+ result);
                // Cleared on response rather than before the request, so the old rows stay visible
                // while the request is in flight.
                myCountBeans.clear();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            MyCountBean bean = new MyCountBean();
                            bean.setId(data.getJSONObject(i).getString("id"));
                            bean.setMoney(data.getJSONObject(i).getString("money"));
                            bean.setReturn_date(data.getJSONObject(i).getString("return_date"));
                            bean.setDay(data.getJSONObject(i).getString("day"));
                            bean.setStatus(data.getJSONObject(i).getString("status"));
                            bean.setAdd_date(data.getJSONObject(i).getString("add_date"));
                            bean.setGive_date(data.getJSONObject(i).getString("give_date"));
                            bean.setOver_return_fee(data.getJSONObject(i).getString("over_return_fee"));
                            bean.setC_status(data.getJSONObject(i).getString("c_status"));
                            bean.setUp_text(data.getJSONObject(i).getString("up_text"));
                            bean.setDown_text(data.getJSONObject(i).getString("down_text"));
                            // right_text is read only for status 1 or 4; other statuses get an
                            // empty string, so the key does not need to be present for them.
                            if (data.getJSONObject(i).getString("status").equals("1") || data.getJSONObject(i).getString("status").equals("4")) {
                                bean.setRight_text(data.getJSONObject(i).getString("right_text"));
                            } else {
                                bean.setRight_text("");
                            }
                            myCountBeans.add(bean);
                        }
                    } else {
                        // A status other than "true" shows the server's msg; the list has already
                        // been cleared, so the notify below shows an empty screen.
                        ToastUtil.showShort(MyCountActivity.this, jsonObject.getString("msg"));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // On a missing key or bad JSON, loans parsed before the failing entry stay in
                    // myCountBeans and are still shown by the notify below.
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(String error) {

            }
        });
    }
}
