/*
 * Fetches trade records from the server and shows them in a list. onCreate shows a progress
 * dialog, binds the back button, then calls getData. getData posts a timestamp and the stored
 * token to the trade-record URL through the inherited requestManager. On success the callback
 * parses the JSON data array into the shared list and installs a new MyListViewAdapter, which
 * reads that list for its count and rows. On failure the dialog is dismissed and the error text
 * goes to checkLoginStatus.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.soltera.R;
import com.soltera.bean.BusinessRecordBean;
import com.soltera.utils.MyDialog;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商家消费记录
 */
public class BusinessRecordActivity extends BaseActivity implements View.OnClickListener{
    ImageView back;
    ListView list_view;
    private Dialog progressDialog;
    /**
     * Stays null until a response with status "true" and a data array arrives; the adapter treats
     * null as an empty list.
     */
    List<BusinessRecordBean> list;
    /**
     * Built once when the activity object is created, from the host and trade-record path that
     * StartupUtil supplies.
     */
    String recordUrl = StartupUtil.getHost() + StartupUtil.getTradeRecord();
    /**
     * Reused for each request; getData clears it first so no key from an earlier call is sent
     * again.
     */
    Map<String, String> recordMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_record);
        initTotalBar();
        progressDialog = new MyDialog(BusinessRecordActivity.this, R.style.progress);
        // Shown before the request starts; both callbacks dismiss it.
        progressDialog.show();
        progressDialog.setCancelable(false);// 设置点不消失
        progressDialog.setCanceledOnTouchOutside(true);
        initView();
        getData();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.business_record_back);
        list_view = (ListView) findViewById(R.id.business_record_listview);
        back.setOnClickListener(this);
    }

    private void getData() {
        recordMap.clear();
        // If no token is stored, an empty string is sent.
        recordMap.put("timestamp", requestManager.getTimeStamp(this));
        recordMap.put("token", sp.GetString("token", ""));
        requestManager.request(recordMap, recordUrl, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                JSONObject object = JSON.parseObject(result);
                // Only a status of the string "true" together with a data key replaces list; any
                // other response leaves list as it was, which is null on first load.
                if (object.containsKey("status") && "true".equals(object.getString("status"))) {
                    if (object.containsKey("data")) {
                        JSONArray datas = object.getJSONArray("data");
                        // Re-serializes the array so fastjson can map each element to a
                        // BusinessRecordBean.
                        list = JSON.parseArray(datas.toJSONString(), BusinessRecordBean.class);
                    }
                }
                // The adapter is set even when parsing found no data, so the list then shows zero
                // rows.
                list_view.setAdapter(new MyListViewAdapter(BusinessRecordActivity.this));
            }

            @Override
            public void onFailure(String error) {
                progressDialog.dismiss();
                // The error text is passed to the inherited checkLoginStatus.
                checkLoginStatus(error);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.business_record_back://返回
            finish();
                break;
            default:
                break;
        }
    }
    /**
     * Keeps the four text views of one row; getView creates a fresh one on each call and does not
     * store it on the view.
     */
    class Holder {
        TextView recharge;
        TextView method;
        TextView money;
        TextView date;
    }

    class MyListViewAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;

        public MyListViewAdapter(Context mContext) {
            context = mContext;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Null-safe because the adapter can be installed before list was ever assigned.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder h = new Holder();
            // Inflates a new row on every call and does not reuse the view passed in.
            view = inflater.inflate(R.layout.listview_item_business_record, viewGroup, false);
            h.recharge = (TextView) view.findViewById(R.id.business_record_listview_recharge);
            h.method = (TextView) view.findViewById(R.id.business_record_listview_method);
            h.money = (TextView) view.findViewById(R.id.business_record_listview_money);
            h.date = (TextView) view.findViewById(R.id.business_record_listview_date);
            // Each row shows the bean's trade type, body, creation time and pay amount as text.
            h.recharge.setText(list.get(i).getTrade_type());
            h.method.setText(list.get(i).getBody());
            h.date.setText(list.get(i).getCreat_time());
            h.money.setText(list.get(i).getPay_money());
            return view;
        }
    }
}
