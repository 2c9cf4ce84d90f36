/*
 * Shows the cities of one province, fetched from the server, and hands the tapped city back to the
 * caller. onCreate reads the province id passed in as pr_id, wires the back button and the list,
 * then calls getData. getData posts timestamp, token and province_id, and on a "true" status fills
 * cityBeans and attaches a fresh adapter. A row tap returns ci_city and ci_id with RESULT_OK and
 * closes the screen, so the caller must start this activity for a result to read them.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.bean.CityBean;
import com.soltera.utils.MyDialog;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCityActivity extends BaseActivity implements View.OnClickListener {
    ListView listView;
    private Dialog progressDialog;
    RequestManager requestManager;
    /**
     * Backing list for both the adapter and the click handler; a row position indexes straight
     * into it, and the two stay aligned because the adapter draws from this same list.
     */
    private List<CityBean> cityBeans = new ArrayList<>();
    private String pr_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_city);
        requestManager = RequestManager.getInstance(this);
        progressDialog = new MyDialog(this, R.style.progress);
        initTotalBar();
        // Sent as province_id; if the extra is absent this is null, and that null is what getData
        // puts into the request map.
        pr_id = getIntent().getStringExtra("pr_id");
        initView();
        getData();
    }

    private void initView() {
        ImageView shiming_back = (ImageView) findViewById(R.id.shiming_back);
        shiming_back.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.search_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent();
                // The position maps directly to cityBeans, which matches the visible rows since
                // the adapter renders this list in order.
                in.putExtra("ci_city", cityBeans.get(position).getCi_city());
                in.putExtra("ci_id", cityBeans.get(position).getCi_id());
                setResult(RESULT_OK, in);
                finish();
            }
        });
    }
    public void getData() {
        // Emptied before the request so a repeated call does not append duplicates to cities
        // already loaded.
        cityBeans.clear();
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", requestManager.getTimeStamp(MyCityActivity.this));
        map.put("token", sp.GetString("token", ""));
        map.put("province_id", pr_id);
        progressDialog.show();
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getCity_place(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // Any status other than the string "true" leaves the list without an adapter
                    // and the dialog closed, with no message to the user.
                    if ("true".equals(status)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CityBean cityBean = new CityBean();
                            cityBean.setCi_city(jsonArray.getJSONObject(i).getString("ci_city"));
                            cityBean.setCi_id(jsonArray.getJSONObject(i).getString("ci_id"));
                            cityBeans.add(cityBean);
                        }
                        progressDialog.dismiss();
                        // The adapter is built only after data arrives; until then the ListView
                        // has no adapter at all.
                        XueYuanAdapter adapter = new XueYuanAdapter();
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key is only logged; cities parsed before the
                    // failure stay in cityBeans, but the adapter is never set, so none are shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                progressDialog.dismiss();
                // The error text from the request layer is shown to the user as it is received.
                Toast.makeText(MyCityActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shiming_back:
                finish();
                break;
        }
    }



    class XueYuanAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cityBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return cityBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler relies on position rather than this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            XUeYuanViewHolder xy;
            // A recycled row already carries its holder in its tag, so the layout is inflated and
            // searched only when a new row is created.
            if (convertView==null){
                xy = new XUeYuanViewHolder();
                convertView = View.inflate(MyCityActivity.this,R.layout.list_city,null);
                xy.xueyuan = (TextView)convertView.findViewById(R.id.xueyuanId);
                convertView.setTag(xy);
            }else {
                xy = (XUeYuanViewHolder)convertView.getTag();
            }
            xy.xueyuan.setText(cityBeans.get(position).getCi_city());
            return convertView;
        }
    }
    class XUeYuanViewHolder{
        TextView xueyuan;
    }

}
