/*
 * Builds a goods search screen that offers three ways to pick a search word: a grid of hot
 * keywords loaded page by page from the server, a list of past searches read from the local SQLite
 * table "history", and live suggestions fetched while the user types. Every pick, whether an item
 * tap or the Enter key, starts BangGouActivity with a "search_word" extra plus the first_id and
 * second_id it received, then finishes this screen. The grid, history and suggestion adapters read
 * straight from the activity's lists, so every refresh clears and refills those lists in place and
 * then notifies the adapter. onCreate must wire views before listeners, and must create sHlper
 * before queryAllHistory, which uses it.
 */
package com.soltera.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.DbUtils.SHlper;
import com.soltera.R;
import com.soltera.database.DbHelper;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description：搜索商品Activity
 */
public class SearchGoodActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_search;
    private TextView search_quit;
    private ImageView clear;
    private TextView search_change;
    private TextView search_cut;
    /**
     * list_view shows server suggestions through adapter1, while listview shows local history
     * through MyAdapter.
     */
    private ListView list_view;
    private ListView listview;
    private GridView grid_view;

    /**
     * Hot keywords backing the grid; id_list is filled in step with it from each item's
     * "count(id)" field.
     */
    private List<String> keyword_list = new ArrayList<>();
    private List<String> id_list = new ArrayList<>();
    /**
     * Suggestion texts for list_view; adapter1 holds this same list object, so it is cleared and
     * refilled in place rather than reassigned.
     */
    private List<String> word_list = new ArrayList<>();

    /**
     * Initial text from the launching intent; it may be null, which initView handles with
     * TextUtils.isEmpty.
     */
    private String keyword;
    private MyAdapter adapter;
    private GridAdapter gridAdapter;
    private RelativeLayout rl_remen;
    private RelativeLayout rl_history;
    private View view1;

    private ArrayAdapter adapter1 = null;

    /**
     * Three parallel lists filled row by row in queryAllHistory, so index i in each refers to the
     * same table row: history_list gives the shown text, historyid_list the row id used for
     * deletion, and recordid_list the record_id searched by isHistoryed.
     */
    private List<String> history_list = new ArrayList<>();
    private List<String> historyid_list = new ArrayList<>();
    private List<String> recordid_list = new ArrayList<>();

    private SHlper sHlper;
    /**
     * first_id and second_id are never read here; they are only forwarded unchanged on every
     * launch of BangGouActivity.
     */
    private String first_id;
    private String second_id;
    /**
     * Set only by the clear button and never reset, it decides what an Enter on blank input sends.
     */
    private boolean isCleared=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTotalBar();
        setContentView(R.layout.activity_search_good);
        keyword = getIntent().getStringExtra("keyword");
        first_id = getIntent().getStringExtra("first_id");
        second_id = getIntent().getStringExtra("second_id");
        initView();
        initClick();
        // The hot-search request is asynchronous, so the grid stays empty until its response
        // arrives.
        getHotSearch();
        // sHlper has to exist before queryAllHistory runs, because that method opens the database
        // through it.
        sHlper=new SHlper(this,"history.db");
        queryAllHistory();
    }


    private void initView() {
        et_search = (EditText) findViewById(R.id.et_search);
        search_quit = (TextView) findViewById(R.id.search_quit);
        clear = (ImageView) findViewById(R.id.clear);
        search_change = (TextView) findViewById(R.id.search_change);
        search_cut = (TextView) findViewById(R.id.search_cut);
        rl_remen = (RelativeLayout) findViewById(R.id.rl_remen);
        rl_history = (RelativeLayout) findViewById(R.id.rl_history);
        view1 = findViewById(R.id.view1);

        list_view = (ListView) findViewById(R.id.list_view);
        listview = (ListView) findViewById(R.id.listview);
        grid_view = (GridView) findViewById(R.id.grid_view);
        grid_view.setVisibility(View.VISIBLE);
        gridAdapter = new GridAdapter();
        grid_view.setAdapter(gridAdapter);

        // initView runs only from onCreate, so adapter1 is still null here and is always created.
        if (adapter1 == null) {
            adapter1 = new ArrayAdapter(this, R.layout.listview_item_wanshanziliao, word_list);
        }
        adapter = new MyAdapter();
        list_view.setAdapter(adapter1);
        listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        // The text watcher is added later in initClick, so prefilling the field here does not
        // trigger a suggestion request.
        if (!TextUtils.isEmpty(keyword)) {
            et_search.setText(keyword);
            // Puts the cursor after the prefilled word, so typing continues at the end.
            et_search.setSelection(keyword.length());
            clear.setVisibility(View.VISIBLE);
        }
    }

    private void initClick() {
        search_quit.setOnClickListener(this);
        search_change.setOnClickListener(this);
        search_cut.setOnClickListener(this);
        clear.setOnClickListener(this);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchGoodActivity.this, BangGouActivity.class);
                // 放入该关键字
                intent.putExtra("search_word",word_list.get(position));
                intent.putExtra("first_id", first_id);
                intent.putExtra("second_id", second_id);
                startActivity(intent);
                finish();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchGoodActivity.this, BangGouActivity.class);
                intent.putExtra("search_word", history_list.get(position));
                intent.putExtra("first_id", first_id);
                intent.putExtra("second_id", second_id);
                startActivity(intent);
                finish();
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text hides the suggestion list and brings back the
                // hot-search and history panels.
                if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
                    clear.setVisibility(View.INVISIBLE);
                    list_view.setVisibility(View.INVISIBLE);
                    rl_remen.setVisibility(View.VISIBLE);
                    rl_history.setVisibility(View.VISIBLE);
                    view1.setVisibility(View.VISIBLE);
                } else {
                    // Each edit that leaves non-blank text sends a new request; the panels switch
                    // only inside the response callback.
                    getWordSearch();
                    clear.setVisibility(View.VISIBLE);
                }
            }
        });

        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking ACTION_DOWN means one Enter press launches once, not again on key up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
                        // After the clear button was used, an empty search is sent explicitly as
                        // "".
                        if(isCleared){
                            Intent intent = new Intent(SearchGoodActivity.this, BangGouActivity.class);
                            intent.putExtra("search_word","");
                            intent.putExtra("first_id", first_id);
                            intent.putExtra("second_id", second_id);
                            startActivity(intent);
                            finish();
                        }else{
                            Intent intent = new Intent(SearchGoodActivity.this, BangGouActivity.class);
                            // Otherwise the first hot keyword is used, the same one shown as the
                            // hint; if none has loaded, no search_word extra is added at all.
                            if (keyword_list.size()>0){
                                intent.putExtra("search_word",keyword_list.get(0));
                            }
                            intent.putExtra("first_id", first_id);
                            intent.putExtra("second_id", second_id);
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        Intent intent = new Intent(SearchGoodActivity.this, BangGouActivity.class);
                        // The emptiness test above used trimmed text, but the untrimmed text is
                        // sent here, so "  shoe " goes out with its spaces.
                        if (!TextUtils.isEmpty(et_search.getText().toString())){
                            intent.putExtra("search_word",et_search.getText().toString());
                        }
                        intent.putExtra("first_id", first_id);
                        intent.putExtra("second_id", second_id);
                        startActivity(intent);
                        finish();
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it too.
                return false;
            }
        });

        grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchGoodActivity.this, BangGouActivity.class);
                // Grid positions map one-to-one onto keyword_list, the list GridAdapter draws
                // from.
                intent.putExtra("search_word", keyword_list.get(position));
                intent.putExtra("first_id", first_id);
                intent.putExtra("second_id", second_id);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * @Description：判断历史记录表中是否有id
     */
    private boolean isHistoryed(String content) {
        // Linear scan comparing each stored record_id with content by equals; returns false for an
        // empty history.
        boolean isHave = false;
        for (int i = 0; i < recordid_list.size(); i++) {
            if (recordid_list.get(i).equals(content)) {
                isHave = true;
                break;
            }
        }
        return isHave;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_quit:
                finish();
                break;
            case R.id.clear:
                // The flag is set before clearing the text; the watcher then restores the
                // hot-search and history panels.
                isCleared=true;
                et_search.setText("");
                break;
            case R.id.search_change:
                getHotSearchMore();
                break;
            case R.id.search_cut:
                // Deletes every history row, resets the id counter, then reloads the now-empty
                // lists and notifies the adapter so the rows vanish from listview.
                sHlper.getWritableDatabase().execSQL("DELETE FROM history;");
                revertSeq();
                queryAllHistory();
                adapter.notifyDataSetChanged();
                break;
        }
    }


    private void revertSeq(){
        // Resets the AUTOINCREMENT counter that SQLite keeps in sqlite_sequence for the history
        // table, so ids of new rows start again at 1.
        String sql = "update sqlite_sequence set seq=0 where name='history'" ;
        SQLiteDatabase db = sHlper.getWritableDatabase();
        db.execSQL(sql);
    }

    /**
    * @Description：历史记录lv适配器
    */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Row count follows history_list, which queryAllHistory keeps in step with the other
            // two history lists.
            return history_list.size();
        }

        @Override
        public Object getItem(int position) {
            return history_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // All rows report id 0; clicks and deletes rely on position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The Holder constructor stores itself as the view's tag, which is what the getTag
            // call below reads back for both new and recycled rows.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_search_good, parent, false);
                Holder holder = new Holder(convertView);
            }
            Holder holder = (Holder) convertView.getTag();
            holder.list_name.setText(history_list.get(position));
            // The listener is replaced on every bind, so a recycled row deletes the entry at its
            // current position, not an old one.
            holder.list_quit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes by row id from historyid_list, not by the shown text.
                    deleteHistory(historyid_list.get(position));
                }
            });
            return convertView;
        }
    }

    /**
     * @Description：初始化历史记录Holder
     */
    class Holder {
        public TextView list_name;
        public ImageView list_quit;

        public Holder(View view) {
            list_name = (TextView) view.findViewById(R.id.list_name);
            list_quit = (ImageView) view.findViewById(R.id.list_quit);
            // Tagging here lets getView skip the findViewById lookups when a row view is reused.
            view.setTag(this);
        }
    }


    /**
     * @Description：查询所有历史记录
     */
    public void queryAllHistory() {
        //获得SQLiteDatabase对象
        SQLiteDatabase db = sHlper.getReadableDatabase();
        // All three lists are cleared together so they stay the same length and aligned by index.
        history_list.clear();
        historyid_list.clear();
        recordid_list.clear();
        //这块把list清空以免删除数据后item还在。
        //查询数据
        Cursor cursor = db.query("history", new String[]{"id", "record_id", "content"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            //游标下移
            //获得数据
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String record_id = cursor.getString(cursor.getColumnIndex("record_id"));
            String content = cursor.getString(cursor.getColumnIndex("content"));

            historyid_list.add(id);
            recordid_list.add(record_id);
            history_list.add(content);
        }
        cursor.close();
        //关闭游标，释放资源
        db.close();
        //关闭数据库，释放资源

        if (!TextUtils.isEmpty(sp.GetString("history_id", ""))) {
            if (isHistoryed(sp.GetString("history_id", ""))) {
                deleteHistoryId(sp.GetString("history_id", ""));
            }
        }
    }

    /**
    * @Description：插入历史记录
    */
    public void inserttoHistory(String content,String id) {
        SQLiteDatabase db = sHlper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("record_id", id);
        values.put("content", content);
        // "id" is passed as the null-column hack; the row id itself comes from the table.
        db.insert("history", "id", values);
        db.close();
    }

    /**
    * @Description：删除历史记录
    */
    public void deleteHistory(String content){
        SQLiteDatabase db = sHlper.getWritableDatabase();
        db.delete("history","id=?",new String[]{content});
        db.close();
        // Reloads the lists before notifying, so listview redraws from fresh data.
        queryAllHistory();
        adapter.notifyDataSetChanged();
    }

    public void deleteHistoryId(String id){
        SQLiteDatabase db = sHlper.getWritableDatabase();
        // Removes every row carrying this record_id, so duplicates of one record go together.
        db.delete("history","record_id=?",new String[]{id});
        db.close();
        queryAllHistory();
        adapter.notifyDataSetChanged();
    }

    /**
     * @Description：输入关键字搜索
     */
    private void getWordSearch() {
        FormBody.Builder builder = new FormBody.Builder();
        // map is a shared field also used by the hot-search calls, so it is cleared first to drop
        // their "page" entry.
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        // The trimmed text is sent as the form field "keyword", apart from the timestamp and token
        // carried in map.
        builder.add("keyword", et_search.getText().toString().trim());

        requestManager.requestPost(builder, map, StartupUtil.getHost() + StartupUtil.getWordSearch(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                // word_list is emptied before parsing, so a failed or malformed response leaves no
                // stale suggestions behind.
                word_list.clear();
                try {

                    JSONObject jsonObject= new JSONObject(result);
                    // Status is compared as a string; org.json's getString turns a boolean true
                    // into "true", so either form passes.
                    if (jsonObject.getString("status").equals("true")){
                        JSONArray jsonArray=jsonObject.getJSONArray("data");
                        for (int i = 0; i <jsonArray.length(); i++) {
                            word_list.add(jsonArray.getJSONObject(i).getString("goods_describe"));
                        }
                        // Suggestions replace the hot-search and history panels only when the
                        // server reports success.
                        adapter1.notifyDataSetChanged();
                        list_view.setVisibility(View.VISIBLE);
                        rl_remen.setVisibility(View.INVISIBLE);
                        rl_history.setVisibility(View.INVISIBLE);
                        view1.setVisibility(View.INVISIBLE);
                    }else{
                        list_view.setVisibility(View.INVISIBLE);
                        rl_remen.setVisibility(View.VISIBLE);
                        rl_history.setVisibility(View.VISIBLE);
                        view1.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse error the already cleared list is redrawn empty and the default
                    // panels come back.
                    adapter1.notifyDataSetChanged();
                    list_view.setVisibility(View.INVISIBLE);
                    rl_remen.setVisibility(View.VISIBLE);
                    rl_history.setVisibility(View.VISIBLE);
                    view1.setVisibility(View.VISIBLE);
                }
            }

            // A failed request changes nothing, so the panels and suggestions from the last
            // response stay on screen.
            @Override
            public void onFailure(String error) {
            }
        });
    }


    //page默认为0
    private int page;

    /**
     * @Description：用于初始化热搜所需数据
     */
    private void getHotSearch() {
        map.clear();
        // Every fresh load restarts paging, so the request asks for page 0.
        page = 0;
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("page", page + "");

        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getHotSearch(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject= new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")){
                        // Both lists are cleared only after a successful status, so a failing
                        // response keeps the previous keywords.
                        keyword_list.clear();
                        id_list.clear();
                        JSONArray jsonArray=jsonObject.getJSONArray("data");
                        for (int i = 0; i <jsonArray.length(); i++) {
                            keyword_list.add(jsonArray.getJSONObject(i).getString("keyword"));
                            // The "count(id)" value is read as a string into id_list at the same
                            // index as its keyword.
                            id_list.add(jsonArray.getJSONObject(i).getString("count(id)"));
                        }
                        if (keyword_list.size()>0){
                            // The first keyword becomes the hint, and the Enter handler sends that
                            // same keyword when the field is blank.
                            et_search.setHint(keyword_list.get(0));
                        }
                    }
                    // Called even when the status check fails; the grid then just redraws the old
                    // keywords.
                    gridAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }


    /**
     * @Description：获取更多热搜数据
     */
    private void getHotSearchMore() {
        map.clear();
        // The page is raised before the request, so taps ask for pages 1, 2, 3 in turn after the
        // initial 0.
        page++;
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("page", page + "");

        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getHotSearch(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject= new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")){
                        // Each page replaces the grid contents instead of appending, and unlike
                        // the first load it leaves the hint unchanged.
                        keyword_list.clear();
                        id_list.clear();


                        JSONArray jsonArray=jsonObject.getJSONArray("data");
                        for (int i = 0; i <jsonArray.length(); i++) {
                            keyword_list.add(jsonArray.getJSONObject(i).getString("keyword"));
                            id_list.add(jsonArray.getJSONObject(i).getString("count(id)"));
                        }
                    }
                    gridAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

        /**
     * @Description：热搜grid View适配器
     */
    class GridAdapter extends BaseAdapter {

        /**
         * Only a scratch reference reused inside getView; the TextView for each cell is kept in
         * that cell's view tag.
         */
        private TextView good_name;

        @Override
        public int getCount() {
            return keyword_list.size();
        }

        @Override
        public Object getItem(int position) {
            return keyword_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_grid, parent, false);
                good_name = convertView.findViewById(R.id.good_name);
                // The TextView itself is the tag, so recycled cells get their label back from
                // getTag without another lookup.
                convertView.setTag(good_name);
            }
            good_name = (TextView) convertView.getTag();
            good_name.setText(keyword_list.get(position));

            return convertView;
        }
    }
}
