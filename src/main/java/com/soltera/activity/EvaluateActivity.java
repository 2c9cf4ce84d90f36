/*
 * Collects a rating for a mission (a star count, up to three tags chosen from a server-supplied
 * list, and a free-text comment) and posts it. onCreate reads mission_id from the intent, resets
 * the "star_tag" preference, starts the tag request and builds the grid. The request callback
 * refills tag_list, which the adapter shares by reference, and refreshes the grid. Tapping a tag
 * cell appends it to tag_name_list, which getTag joins with commas both for validation and for the
 * submit request. Submit validates the inputs and runs updateEvaluate on a new thread, and a
 * successful response closes the screen.
 */
package com.soltera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.LogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价页面
 */
public class EvaluateActivity extends BaseActivity implements View.OnClickListener{


    private ImageView evaluate_back;
    private RatingBar ratebar;
    private TextView evaluate_submit;
    private GridView grid_view;
    private EditText evaluate_say;

    /**
     * Tag names from the server; the adapter holds this same list object, so clearing and
     * refilling it in place is what lets notifyDataSetChanged show the new tags.
     */
    private List<String> tag_list = new ArrayList<String>();
    /**
     * Tags the user picked, in tap order; only the grid cells add to it, tapping a chosen tag
     * again does not remove it, and it is emptied only in the over-limit branch of onClick.
     */
    private List<String> tag_name_list = new ArrayList<String>();
    private MyAdapter adapter;
    RequestManager requestManager;
    Map<String,String> getTagMap = new HashMap<String,String>();
    String getTagUrl = StartupUtil.getHost() + StartupUtil.getTagUrl();
    Map<String,String> updateTagMap = new HashMap<String,String>();
    String getUpdateUrl = StartupUtil.getHost() + StartupUtil.getUpdateMissionCommentUrl();
    private String mission_id;
    private SharedPreferencesUtils sp;
    private boolean isChecked = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        initTotalBar();
        requestManager = RequestManager.getInstance(EvaluateActivity.this);
        mission_id = getIntent().getStringExtra("mission_id");
        sp = new SharedPreferencesUtils(this);

        // Stores "0" under "star_tag" on each creation; onPause does the same, and submit only
        // logs the value.
        sp.KeepString("star_tag","0");
        getData();
        initView();

        initViewClick();

    }

    private void initView() {
        evaluate_back = (ImageView) findViewById(R.id.evaluate_back);
        ratebar = (RatingBar) findViewById(R.id.rate_bar);
        evaluate_submit = (TextView) findViewById(R.id.evaluate_submit);
        grid_view = (GridView) findViewById(R.id.grid_view);
        evaluate_say = (EditText) findViewById(R.id.evaluate_say);

        // The adapter gets tag_list itself rather than a copy, so the grid starts empty and fills
        // when the tag request answers.
        adapter = new MyAdapter(tag_list);
        grid_view.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initViewClick() {
        evaluate_back.setOnClickListener(this);
        evaluate_submit.setOnClickListener(this);
        grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * Joins the selected names with commas: for ["fast","polite"] the loop builds "fast,polite,"
     * and deleteCharAt drops the final comma, giving "fast,polite". An empty selection returns "",
     * which onClick treats as no tags chosen.
     */
    private String getTag(){
        StringBuffer bf = new StringBuffer();
        //获取标签名称
        if(tag_name_list.size()>0)
        {
            for(int i=0;i<tag_name_list.size();i++)
            {
                bf.append(tag_name_list.get(i)+",");
            }
            int len = bf.length();
            if(len>0)
            {
                bf.deleteCharAt(len-1);
            }
        }
        return bf.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.evaluate_back:
                finish();
                break;
            case R.id.evaluate_submit:
                LogUtils.showLog("star_tag---------->>"+sp.GetString("star_tag",""));
                // The checks run in order and only the first failing one shows a toast: no tags,
                // then more than three tags (which also empties the selection), then an empty
                // comment. The comment check uses the untrimmed text, while the request sends it
                // trimmed.
                if(TextUtils.isEmpty(getTag()))
                {
                    ToastUtil.showShort(this,"标签不能为空");
                }else if(tag_name_list.size()>3){
                    ToastUtil.showShort(this,"最多只能选择三个标签");
                    tag_name_list.clear();
                }else if(TextUtils.isEmpty(evaluate_say.getText().toString())){
                    ToastUtil.showShort(this,"评论内容不能为空");
                }else {
                    // updateEvaluate runs on this new thread and reads the rating bar, the comment
                    // field and the selected tags from there when it builds the request.
                    new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            updateEvaluate();
                        }
                    }).start();
                }
                break;
        }
    }

    /**
     * Shows each tag string as a clickable cell and, on click, records that tag in the activity's
     * selection.
     */
    public class MyAdapter extends BaseAdapter{

        List<String> list;
        //布局填充器
        LayoutInflater inflater;
        public MyAdapter(List<String> list) {
            this.list = list;
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled cells keep their Holder in the view tag, so findViewById runs only when a
            // new cell is inflated.
            if(convertView == null)
            {
                convertView = inflater.inflate(R.layout.list_evaluate,parent,false);
                Holder holder = new Holder(convertView);
                convertView.setTag(holder);
            }
            Holder holder = (Holder) convertView.getTag();

            holder.tag.setText(list.get(position));
            final Holder finalHolder = holder;
            // A fresh listener is set on each bind and captures this position, so a recycled cell
            // selects the tag it currently shows.
            holder.tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The three-tag cap is enforced here: a tag already chosen is ignored, and a
                    // new one is added and its cell restyled only while fewer than three are
                    // chosen. For example, a fourth distinct tap shows a toast and leaves the list
                    // at three.
                    if(tag_name_list.contains(list.get(position)))
                    {
                        // already chosen; do not add it a second time
                    }else if(tag_name_list.size()<3)
                    {
                        finalHolder.tag.setBackgroundResource(R.drawable.tag_background_press);
                        finalHolder.tag.setTextColor(getResources().getColor(R.color.text_color));
                        tag_name_list.add(list.get(position));
                        isChecked = false;
                    }else {
                        ToastUtil.showShort(EvaluateActivity.this,"标签最多选择3个");
                    }
                    LogUtils.showLog(tag_name_list.toString());
                }
            });


            return convertView;
        }
    }
    class Holder{
        TextView tag;
        public Holder(View view)
        {
            tag = (TextView) view.findViewById(R.id.tag);
        }
    }

    /**
     * Sends the timestamp and the stored token. tag_list is cleared on every response, so a reply
     * whose status is not "true" still refreshes the grid, which is then empty; onFailure does
     * nothing.
     */
    private void getData() {
        getTagMap.clear();
        getTagMap.put("timestamp",requestManager.getTimeStamp(EvaluateActivity.this));
        getTagMap.put("token",sp.GetString("token",""));
        requestManager.request(getTagMap, getTagUrl, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                tag_list.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")){
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            String msg = data.getString(i);
                            tag_list.add(msg);
                        }
                    }
                        adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    private void updateEvaluate() {
        updateTagMap.clear();
        updateTagMap.put("timestamp",requestManager.getTimeStamp(EvaluateActivity.this));
        // The float rating is truncated to an int and sent as a string, so 3.5 stars becomes "3".
        updateTagMap.put("star", (int) ratebar.getRating()+"");
        LogUtils.showLog("ratebar.getNumStars()   "+ratebar.getNumStars());
        updateTagMap.put("comment", evaluate_say.getText().toString().trim());
        // The tags go as one comma-joined string, e.g. "fast,polite".
        updateTagMap.put("comment_tags", getTag());
        updateTagMap.put("mission_id", mission_id);
        // comment_id comes from the stored "id" preference and is empty if that was never saved.
        updateTagMap.put("comment_id",  sp.GetString("id",""));
        LogUtils.showLog("mission_id()         "+mission_id);
        updateTagMap.put("token", sp.GetString("token", ""));
        requestManager.request(updateTagMap, getUpdateUrl, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Both branches toast the server's "msg", but only a "true" status closes the
                    // screen; bad JSON or a missing key falls through to the generic failure
                    // toast.
                    if (jsonObject.getString("status").equals("true"))
                    {
                        ToastUtil.showShort(EvaluateActivity.this,jsonObject.getString("msg"));
                        finish();
                    }else {
                        ToastUtil.showShort(EvaluateActivity.this,jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort(EvaluateActivity.this,"评价提交失败");
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.showShort(EvaluateActivity.this,"评价提交失败");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        sp.KeepString("star_tag","0");
    }
}
