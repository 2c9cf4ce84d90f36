/*
 * Fetches the departments of a school from the server and returns the one the user taps to the
 * calling activity. onCreate reads an optional "id" extra, then getData posts timestamp, token and
 * school_id to the get_department endpoint. The response callback fills xueYuanBeans and attaches
 * a new XueYuanAdapter that draws from that same list. A tap puts the department name and id into
 * the result under "wodexueyuan" and "wodexueyuanId" and finishes. When the server status is not
 * "true", one "无" row with id "0" is listed instead.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.bean.XueYuanBean;
import com.soltera.utils.MyDialog;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WoDeXueYuan extends BaseActivity implements View.OnClickListener {

    ListView listView;
    /**
     * Shared by getData, which fills it, the adapter, which draws it, and the click listener,
     * which treats a row position as an index here; the adapter must therefore show this list in
     * its own order.
     */
    private List<XueYuanBean> xueYuanBeans = new ArrayList<>();
    private SystemBarTintManager tintManager;
    private Dialog progressDialog;
    RequestManager requestManager;
    /**
     * School id given by the caller under "id"; when null or empty, getData falls back to the
     * school_id kept in preferences.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wo_de_xue_yuan);
        requestManager = RequestManager.getInstance(this);
        progressDialog = new MyDialog(this, R.style.progress);
        id = getIntent().getStringExtra("id");
        initTotalBar();
        initView();
        getData();
    }

    private void initView() {
        ImageView shiming_back = (ImageView) findViewById(R.id.shiming_back);
        shiming_back.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.search_listview);
        // The row position indexes xueYuanBeans directly, which holds because XueYuanAdapter
        // returns items in list order and the list has no header rows.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent();
                in.putExtra("wodexueyuan", xueYuanBeans.get(position).getDepartment());
                in.putExtra("wodexueyuanId", xueYuanBeans.get(position).getId());
                // -1 is the value of Activity.RESULT_OK, so the caller's onActivityResult receives
                // the chosen department name and id.
                setResult(-1, in);
                finish();
            }
        });
    }

    public void getData() {
        // Cleared first so that calling getData again does not append a second copy of the
        // departments.
        xueYuanBeans.clear();
        Map<String, String> map = new HashMap<String, String>();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        progressDialog.show();
        // A missing or empty extra selects the user's own school from preferences; otherwise the
        // caller's id is sent, e.g. id "12" gives school_id=12.
        if (TextUtils.isEmpty(id)) {
            map.put("school_id", sp.GetString("school_id", ""));
        } else {
            map.put("school_id", id);
        }
        requestManager.request(map, StartupUtil.JOB_HOST + "index.php/v3/my/get_department", new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                // Dismissed before parsing so the dialog closes even when the JSON below throws.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("status"))) {

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            XueYuanBean xueYuanBean = new XueYuanBean();
                            xueYuanBean.setDepartment(jsonArray.getJSONObject(i).getString("department"));
                            xueYuanBean.setId(jsonArray.getJSONObject(i).getString("id"));
                            xueYuanBeans.add(xueYuanBean);
                        }
                    } else {
                        // Any other status still leaves one selectable row, so a tap returns "无"
                        // with id "0" rather than nothing.
                        XueYuanBean xueYuanBean = new XueYuanBean();
                        xueYuanBean.setDepartment("无");
                        xueYuanBean.setId("0");
                        xueYuanBeans.add(xueYuanBean);
                    }
                    // The adapter reads xueYuanBeans live, so the rows shown are whatever the list
                    // holds when this response is handled.
                    XueYuanAdapter adapter = new XueYuanAdapter();
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void initTotalBar() {
        // FLAG_TRANSLUCENT_STATUS exists from API 19; below that the status bar is left as is and
        // tintManager stays null.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.title_yellow));
            tintManager.setStatusBarTintEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shiming_back:
                finish();
                break;
        }
    }

    /**
     * 学院
     */
    class XueYuanAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return xueYuanBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return xueYuanBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used here; the click listener works from positions only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            XUeYuanViewHolder xy;
            // A recycled row already carries its holder in the tag, so the layout is inflated and
            // searched only for new rows.
            if (convertView == null) {
                xy = new XUeYuanViewHolder();
                convertView = View.inflate(WoDeXueYuan.this, R.layout.xueyuan_item, null);
                xy.xueyuan = (TextView) convertView.findViewById(R.id.xueyuanId);
                convertView.setTag(xy);
            } else {
                xy = (XUeYuanViewHolder) convertView.getTag();
            }
            xy.xueyuan.setText(xueYuanBeans.get(position).getDepartment());
            return convertView;
        }
    }

    class XUeYuanViewHolder {
        TextView xueyuan;
    }
}
