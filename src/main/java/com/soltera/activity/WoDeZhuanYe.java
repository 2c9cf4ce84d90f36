/*
 * Lets the user choose a major of their school from a letter-grouped list with a side bar, or by
 * typing a search term, and returns the choice to the caller. getZhuanYeData posts timestamp,
 * token and school_id to the get_major endpoint, gives each major an upper-case pinyin initial or
 * "#", sorts zhuanYeBeanList with PinyinComparator and shows it through SortAdapter.
 * afterTextChanged filters that same list into zhuanYeBeanList1 for the search list. A tap returns
 * the major and its id under "wodezhuanye" and "wodezhuanyeId" with RESULT_OK. initViews must run
 * before the request, because the response handler uses the parser, comparator and views it
 * assigns.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.adapter.SortAdapter;
import com.soltera.bean.ZhuanYeBean;
import com.soltera.handle.CharacterParser;
import com.soltera.handle.PinyinComparator;
import com.soltera.handle.SideBar;
import com.soltera.utils.LogUtils;
import com.soltera.utils.MyDialog;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WoDeZhuanYe extends BaseActivity implements View.OnClickListener, TextWatcher {

    private Context context = this;
    private SortAdapter adapter;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SystemBarTintManager tintManager;
    private ImageView shiming_back;
    private TextView wodezhaunyeTitle;
    private RelativeLayout wodezhuanyesearch;
    Button cancle;
    private List<ZhuanYeBean> SourceDateList;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    AutoCompleteTextView keyword;
    ListView search_listview1;
    SearchAdapter adapter1;
    private Dialog progressDialog;
    RequestManager requestManager;
    /**
     * zhuanYeBeanList holds every loaded major. zhuanYeBeanList1 holds the current search matches
     * and backs the search list's SearchAdapter.
     */
    List<ZhuanYeBean> zhuanYeBeanList = new ArrayList<>();
    List<ZhuanYeBean> zhuanYeBeanList1 = new ArrayList<>();
    private RelativeLayout noSearchlistview;
    private RelativeLayout Searchlistview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wo_de_zhuan_ye);
        requestManager = RequestManager.getInstance(this);
        initTotalBar();
        progressDialog = new MyDialog(this, R.style.progress);
        initViews();
        // Called after initViews: the callback dereferences characterParser, pinyinComparator,
        // sortListView, sideBar and search_listview1, which are only assigned there.
        getZhuanYeData();
    }

    //加载数据
    private void getZhuanYeData() {
        // Cleared so a repeated load does not duplicate majors in the list and in search results.
        zhuanYeBeanList.clear();
        Map<String, String> map = new HashMap<String, String>();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        progressDialog.show();
        map.put("school_id", sp.GetString("school_id", ""));
        requestManager.request(map, StartupUtil.JOB_HOST + "index.php/v3/my/get_major", new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ZhuanYeBean zhuanYeBean = new ZhuanYeBean();
                            zhuanYeBean.setMajor(jsonArray.getJSONObject(i).getString("major"));
                            zhuanYeBean.setId(jsonArray.getJSONObject(i).getString("id"));
                            // The first pinyin character picks the index group: a major whose
                            // pinyin starts with "ji" gets "J", while any first character that is
                            // not A–Z after upper-casing is grouped under "#".
                            String pinyin = characterParser.getPinyin(jsonArray.getJSONObject(i).getString("major"));
                            String sortString = pinyin.substring(0, 1).toUpperCase();
                            if (sortString.matches("[A-Z]")) {
                                zhuanYeBean.setSortLetters(sortString.toUpperCase());
                            } else {
                                zhuanYeBean.setSortLetters("#");
                            }
                            zhuanYeBeanList.add(zhuanYeBean);
                        }
                        // On success the dialog closes only after every row is parsed; the catch
                        // block covers the error path.
                        progressDialog.dismiss();
                        // Sorted in place before the adapter and the click listener use it, so a
                        // clicked position in sortListView indexes the same sorted order the user
                        // sees.
                        Collections.sort(zhuanYeBeanList, pinyinComparator);
                        adapter = new SortAdapter(context, zhuanYeBeanList);
                        sortListView.setAdapter(adapter);
                        // Attached only after a successful load, since SortAdapter maps a letter
                        // to the first row of its section; -1 means no major starts with that
                        // letter and the list does not move.
                        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                            @Override
                            public void onTouchingLetterChanged(String s) {
                                //该字母首次出现的位置
                                int position = adapter.getPositionForSection(s.charAt(0));
                                if (position != -1) {
                                    sortListView.setSelection(position);
                                }
                            }
                        });
                        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent in = new Intent();
                                in.putExtra("wodezhuanye", zhuanYeBeanList.get(position).getMajor());
                                in.putExtra("wodezhuanyeId", zhuanYeBeanList.get(position).getId());
                                setResult(-1, in);
                                finish();
                            }
                        });
                        // Reads zhuanYeBeanList1, which afterTextChanged rebuilds on each edit
                        // together with a new adapter, so the position matches the search rows on
                        // screen.
                        search_listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent in = new Intent();
                                in.putExtra("wodezhuanye", zhuanYeBeanList1.get(position).getMajor());
                                in.putExtra("wodezhuanyeId", zhuanYeBeanList1.get(position).getId());
                                setResult(-1, in);
                                finish();
                            }
                        });
                    } else {
                        progressDialog.dismiss();
                        // Any status other than "true" puts one placeholder row "无" with id "0"
                        // into its own list. That row is shown in the main list through
                        // SearchAdapter.
                        ZhuanYeBean zhuanYeBean = new ZhuanYeBean();
                        zhuanYeBean.setMajor("无");
                        zhuanYeBean.setId("0");
                        List<ZhuanYeBean> placeholderList = new ArrayList<>();
                        placeholderList.add(zhuanYeBean);
                        sortListView.setAdapter(new SearchAdapter(placeholderList));
                        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Read back through the adapter because zhuanYeBeanList stays
                                // empty on this path, having been cleared at the start of the
                                // load.
                                ZhuanYeBean item = (ZhuanYeBean) parent.getItemAtPosition(position);
                                Intent in = new Intent();
                                in.putExtra("wodezhuanye", item.getMajor());
                                in.putExtra("wodezhuanyeId", item.getId());
                                setResult(-1, in);
                                finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Rows parsed before the error remain in zhuanYeBeanList, but this response
                    // attaches no adapter, so the sorted list stays empty on screen while search
                    // can still match those rows.
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String error) {
                progressDialog.dismiss();
            }
        });
    }


    /**
     * Sets up the pinyin parser, comparator and every view the load and search steps use; it
     * registers the activity as click listener and as text watcher on the keyword field.
     */
    private void initViews() {
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.wodezhuanye_head);
        rl.setOnClickListener(this);

        shiming_back = (ImageView) findViewById(R.id.shiming_back);
        wodezhaunyeTitle = (TextView) findViewById(R.id.shiming_title);

        wodezhuanyesearch = (RelativeLayout) findViewById(R.id.wodezhuanyesearch);

        pinyinComparator = new PinyinComparator();

        sortListView = (ListView) findViewById(R.id.search_listview);
        sideBar = (SideBar) findViewById(R.id.sidrbar);

        cancle = (Button) findViewById(R.id.adds);
        cancle.setOnClickListener(this);

        shiming_back.setOnClickListener(this);
        keyword = (AutoCompleteTextView) findViewById(R.id.keyWord);
        keyword.addTextChangedListener(this);

        search_listview1 = (ListView) findViewById(R.id.search_listview1);

        noSearchlistview = (RelativeLayout) findViewById(R.id.noSearchlistview);
        Searchlistview = (RelativeLayout) findViewById(R.id.Searchlistview);
    }

    @Override
    public void initTotalBar() {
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
            // The header swaps the title for the search bar and the button with id adds swaps them
            // back; neither clears the typed text or the current results.
            case R.id.wodezhuanye_head:
                wodezhaunyeTitle.setVisibility(View.GONE);
                wodezhuanyesearch.setVisibility(View.VISIBLE);
                break;
            case R.id.adds:
                wodezhaunyeTitle.setVisibility(View.VISIBLE);
                wodezhuanyesearch.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        LogUtils.showLog("fjskldhfdslak;hgkjsbeforeTextChanged");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LogUtils.showLog("fjskldhfdslak;hgkjsonTextChanged");
    }

    @Override
    public void afterTextChanged(Editable s) {
        LogUtils.showLog("fjskldhfdslak;hgkjsonafterTextChanged");
        // Trimmed text decides which container is visible: any non-empty term shows the search
        // results, an empty one shows the full sorted list.
        String newText = s.toString().trim();
        if (!TextUtils.isEmpty(newText)) {
            noSearchlistview.setVisibility(View.GONE);
            Searchlistview.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(newText)) {
            Searchlistview.setVisibility(View.GONE);
            noSearchlistview.setVisibility(View.VISIBLE);
        }
        // Matching is a case-sensitive substring test on the major name; typing "工程" keeps every
        // major whose name contains it. An empty term matches every major, and before the load
        // finishes there is nothing to match.
        zhuanYeBeanList1.clear();
        for (int i = 0; i < zhuanYeBeanList.size(); i++) {
            if (zhuanYeBeanList.get(i).getMajor().contains(newText)) {
                zhuanYeBeanList1.add(zhuanYeBeanList.get(i));
            }
        }
        LogUtils.showLog("fklhdsagkjfhkhsljty" + "reiiiiiiiiiy" + zhuanYeBeanList1.size());
        // The no-argument constructor binds to zhuanYeBeanList1, the same list the search click
        // listener reads, so the two cannot disagree about positions.
        adapter1 = new SearchAdapter();
        search_listview1.setAdapter(adapter1);
        adapter1.notifyDataSetChanged();
    }

    /**
     * 专业搜索
     */
    class SearchAdapter extends BaseAdapter {

        /**
         * Kept as a reference, not copied, so later changes to the passed list appear on the next
         * redraw.
         */
        private final List<ZhuanYeBean> items;

        SearchAdapter() {
            this(zhuanYeBeanList1);
        }

        SearchAdapter(List<ZhuanYeBean> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; clicks here are resolved by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchViewHolder searchViewHolder;
            // Recycled rows reuse the holder in their tag, so inflating and findViewById happen
            // once per new row.
            if (convertView == null) {
                searchViewHolder = new SearchViewHolder();
                convertView = View.inflate(WoDeZhuanYe.this, R.layout.wodezhuanye_search_item, null);
                searchViewHolder.zhuanye = (TextView) convertView.findViewById(R.id.search_wodezhuanye);
                convertView.setTag(searchViewHolder);
            } else {
                searchViewHolder = (SearchViewHolder) convertView.getTag();
            }

            searchViewHolder.zhuanye.setText(items.get(position).getMajor());
            return convertView;
        }
    }

    class SearchViewHolder {
        TextView zhuanye;
    }


}
