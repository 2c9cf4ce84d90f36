/*
 * Shows a pageable product list for an optional category pair and search keyword, fetched by POST
 * from the mall goods endpoint, with sort and filter controls. getData asks for page 0 and
 * replaces bangGouBeans, while getDataMore asks for the next page and appends to it. Both read the
 * sort code from the "order" preference and the keyword from the "keyword" preference, so each
 * control stores its choice first and then calls refresh. Broadcasts named "loading" and "fliter"
 * update the filter state, and a search keyword that returns results is recorded in a local
 * history database. MyAdapter draws bangGouBeans, and the cart badge is reloaded on every resume.
 */
package com.soltera.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.DbUtils.SHlper;
import com.soltera.R;
import com.soltera.bean.BangGouBean;
import com.soltera.utils.LogUtils;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.ProgressDialogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.view.FilterPopupWindow;
import com.soltera.widget.pulltorefreshswipelistview.PullToRefreshSwipeMenuListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and its own pull-to-refresh listener, so onRefresh and
 * onLoadMore below are called by the list view.
 */
public class BangGouActivity extends BaseActivity implements View.OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener {

    private boolean isPrepared = false;
    LayoutInflater inflater;

    private ProgressDialogUtils progressDialogUtils;
    private RequestManager requestManager;
    /**
     * One request-header map is shared by every request; getData, getDataMore and getCartNumber
     * each clear it and refill it with a timestamp and token before they send.
     */
    Map<String, String> map = new HashMap<String, String>();
    MyAdapter adapter;
    /**
     * Zero-based page number: getData sets it to 0, and getDataMore raises it by one before each
     * request and lowers it again if that request fails.
     */
    private int page = 0;

    ImageLoader imageLoader;
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
            .build();
    /**
     * Sort toggles for price and sales; each click flips one of them, and its new value picks the
     * order code that is stored.
     */
    private boolean is_priced = true;
    private boolean is_saled = true;
    private List<BangGouBean> bangGouBeans = new ArrayList<BangGouBean>();
    /**
     * Prefix joined to each bean's pic value to form the image address that the adapter loads.
     */
    String qiniu_url = "http://cdn.example/";
    private ImageView banggou_home;
    private StartupUtil su;
    private EditText et_search;
    private ImageView chat_back;
    /**
     * isSearch marks that the screen opened with a keyword; searched additionally keeps the fliter
     * parameter out of every list request.
     */
    private boolean isSearch = false;
    private boolean searched = false;
    private TextView number1;
    private TextView tv_0, tv_1, tv_2;
    private TextView tv_select;
    private View view1, view2, view3, view4;
    private SHlper sHlper;
    /**
     * Set when a load-more response has no further data, so the scroll listener keeps the "no
     * more" footer visible while the list rests on its last row.
     */
    private boolean isMored = false;

    /**
     * Parallel lists filled row by row by queryAllHistory: row ids, the stored record ids and the
     * keyword text, all at the same index.
     */
    private List<String> history_list = new ArrayList<String>();
    private List<String> historyid_list = new ArrayList<String>();
    private List<String> recordid_list = new ArrayList<String>();
    private String first_id;
    private String second_id;
    private RelativeLayout rl_title;
    private LinearLayout ll_title;
    private TextView empty_more;
    private View popView1;
    private PopupWindow popupWindow;


    /**
     * Request code for the search screen started from et_search.
     */
    static final int SEARCH_WORD = 1;
    private View footView;
    private LayoutInflater layoutInflater;
    private String keyword;
    private String number;
    private RelativeLayout rl_zonghe;
    private RelativeLayout rl_xiaoliang;
    private RelativeLayout rl_price;
    private RelativeLayout rl_select;
    private Handler mHandler;
    private SharedPreferencesUtils sp;
    private TextView price;
    private View bottom_view;

    private FilterPopupWindow pop;
    List<String> nameList = new ArrayList<String>();
    List<JSONObject> arrayList = new ArrayList<JSONObject>();
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Filter string taken from the last "fliter" broadcast; type_list holds that broadcast's
     * selected types and decides whether the filter is sent and how tv_select is coloured.
     */
    private String fliter = "";
    private List<String> type_list = new ArrayList<String>();
    private View main;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTotalBar();
        setContentView(R.layout.fragment_banggou);
        progressDialogUtils = new ProgressDialogUtils();
        su = new StartupUtil();
        // Opens the search history database that inserttoHistory and queryAllHistory share.
        sHlper = new SHlper(BangGouActivity.this, "history.db");
        sp = new SharedPreferencesUtils(this);
        inflater = LayoutInflater.from(this);
        requestManager = RequestManager.getInstance(this);
        imageLoader = ImageLoader.getInstance();
        // Replaces the field's initial options with a build that also decodes bitmaps as RGB_565.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The keyword preference is cleared first, so a keyword left over from an earlier screen
        // is not sent by getData unless this launch supplies one.
        sp.KeepString("keyword", "");

        Intent intent = getIntent();
        first_id = intent.getStringExtra("first_id");
        keyword = intent.getStringExtra("search_word");
        second_id = intent.getStringExtra("second_id");
        sp.KeepString("order", "0");
        registerReciver();
        registerReciver1();
        initView();

        // type_list is still the empty list it was created as, so its bracket-stripped text is ""
        // and searched becomes true whenever a keyword arrives. The keyword is then stored, shown
        // in the box, and loaded through refresh.
        if (!TextUtils.isEmpty(keyword)) {
            if (TextUtils.isEmpty(type_list.toString().substring(1, type_list.toString().length() - 1))) {
                searched = true;
            }
            isSearch = true;
            sp.KeepString("keyword", keyword);
            et_search.setText(keyword);

            refresh();
        }

        sp.KeepString("order", "0");
        // Without a keyword the first page loads at once with order "0", because the keyword path
        // has already scheduled its own load through refresh.
        if (!isSearch)
            getData(sp.GetString("order", ""));
    }

    /**
     * Appends one row pairing a keyword with the id of the first product its search returned; the
     * row's id column is passed as the null-column hack, so insert never has an empty row to
     * write.
     */
    public void inserttoHistory(String content, String id) {
        SQLiteDatabase db = sHlper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("record_id", id);
        values.put("content", content);
        db.insert("history", "id", values);
        db.close();
    }

    public void initView() {
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // bottom_view becomes a non-selectable footer whose empty_more text is the "no more"
        // notice; both the scroll listener and the load handlers toggle it.
        footView = layoutInflater.inflate(R.layout.listview_footer, null);
        popView1 = layoutInflater.inflate(R.layout.pop_zonghe, null);
        bottom_view = layoutInflater.inflate(R.layout.listview_bottom_view, null);
        mHandler = new Handler();
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_zonghe = (RelativeLayout) findViewById(R.id.rl_zonghe);
        rl_xiaoliang = (RelativeLayout) findViewById(R.id.rl_xiaoliang);
        rl_price = (RelativeLayout) findViewById(R.id.rl_price);
        rl_select = (RelativeLayout) findViewById(R.id.rl_select);
        price = (TextView) findViewById(R.id.banggou_price);
        tv_select = (TextView) findViewById(R.id.tv_select);
        tv_0 = (TextView) popView1.findViewById(R.id.tv_0);
        tv_1 = (TextView) popView1.findViewById(R.id.tv_1);
        tv_2 = (TextView) popView1.findViewById(R.id.tv_2);
        main = findViewById(R.id.main);
        banggou_home = (ImageView) findViewById(R.id.banggou_home);
        chat_back = (ImageView) findViewById(R.id.chat_back);
        number1 = (TextView) findViewById(R.id.number);
        empty_more = (TextView) bottom_view.findViewById(R.id.empty_more);
        et_search = (EditText) findViewById(R.id.et_search);
        // Turning off touch focus stops the box from taking typed input, so a tap goes to its
        // click listener, which opens the search screen.
        et_search.setFocusableInTouchMode(false);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        view4 = findViewById(R.id.view4);
        view1.setVisibility(View.VISIBLE);
        // The price arrow starts pointing up, matching is_priced starting true; the price branch
        // of onClick swaps it on each toggle.
        Drawable drawable = getResources().getDrawable(R.drawable.nva_icon_price_top);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        price.setCompoundDrawablePadding(15);
        price.setCompoundDrawables(null, null, drawable, null);
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listview);
        if (adapter == null) {
            adapter = new MyAdapter();
        }
        listView.addFooterView(bottom_view, null, false);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setPullRefreshEnable(true);
        // Loading more stays off until the first page's response turns it on.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BangGouActivity.this, GoodDetailActivity.class);
                // The list positions are one ahead of bangGouBeans, so the row at position 1 opens
                // the product at index 0.
                intent.putExtra("id", bangGouBeans.get(position - 1).getId());
                startActivity(intent);
            }
        });
        initClick();
        // Yellow marks an active filter and grey an empty one; here the test uses fliter, while
        // the other places test the text of type_list.
        if (!TextUtils.isEmpty(fliter))
            tv_select.setTextColor(Color.parseColor("#ffdd00"));
        else
            tv_select.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * Reloads the three parallel history lists from every row of the history table, replacing what
     * they held, and closes the cursor and the database after reading.
     */
    public void queryAllHistory() {
        SQLiteDatabase db = sHlper.getReadableDatabase();

        history_list.clear();
        historyid_list.clear();
        recordid_list.clear();
        Cursor cursor = db.query("history", new String[]{"id", "record_id", "content"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String record_id = cursor.getString(cursor.getColumnIndex("record_id"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            historyid_list.add(id);
            recordid_list.add(record_id);
            history_list.add(content);
        }
        LogUtils.showLog(history_list.toString() + "   history_list.toString()");
        cursor.close();
        db.close();
    }

    /**
     * Returns true when any stored keyword equals content exactly; id is not part of the
     * comparison. The loop bound comes from recordid_list, which is the same length as
     * history_list because both are filled together.
     */
    private boolean isHistoryed(String id, String content) {
        boolean isHistoryed = false;
        //遍历搜索记录集合
        for (int i = 0; i < recordid_list.size(); i++) {
            if (history_list.get(i).equals(content)) {
                isHistoryed = true;
                break;
            }
        }
        return isHistoryed;
    }


    /**
     * Both register methods attach the same receiver, one for the "loading" action and one for
     * "fliter"; onDestroy unregisters it.
     */
    private void registerReciver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("loading");
        //注册receiver
        registerReceiver(BroadcastReceiver, myIntentFilter);
    }

    private void registerReciver1() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("fliter");
        //注册receiver
        registerReceiver(BroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(BroadcastReceiver);
    }

    private BroadcastReceiver BroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // type_list is emptied for every broadcast, so a "loading" broadcast also clears any
            // selected types.
            type_list.clear();
            String action = intent.getAction();
            if (action.equals("loading")) {
                empty_more.setVisibility(View.GONE);
            } else if (action.equals("fliter")) {
                fliter = intent.getStringExtra("fliter");
                type_list = intent.getStringArrayListExtra("type");
                // A new list is loaded only when the broadcast's reset extra is the string
                // "false"; the colour check below runs in either case.
                if (intent.getStringExtra("reset").equals("false"))
                    refresh();
                // The brackets are cut from the list's text before the empty test: an empty list
                // gives "[]" and so "", which means grey, while ["a","b"] gives "a, b", which
                // means yellow.
                if (!TextUtils.isEmpty(type_list.toString().substring(1, type_list.toString().length() - 1)))
                    tv_select.setTextColor(Color.parseColor("#ffdd00"));
                else
                    tv_select.setTextColor(Color.parseColor("#333333"));
            }
        }
    };

    private void initClick() {
        rl_zonghe.setOnClickListener(this);
        rl_xiaoliang.setOnClickListener(this);
        rl_price.setOnClickListener(this);
        rl_select.setOnClickListener(this);
        banggou_home.setOnClickListener(this);
        chat_back.setOnClickListener(this);
        // tv_0, tv_1 and tv_2 live in the sort popup's view, and their clicks dismiss popupWindow,
        // which only showZonghePop assigns, so they act after that popup is shown.
        tv_0.setOnClickListener(this);
        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);

        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BangGouActivity.this, SearchGoodActivity.class);
                intent.putExtra("keyword", keyword);
                startActivityForResult(intent, SEARCH_WORD);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // When the list settles on its last adapter position after a load-more
                        // found nothing more, the notice stays visible; any other resting point
                        // clears isMored and hides the notice.
                        if (view.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 && isMored) {
                            empty_more.setVisibility(View.VISIBLE);
                        } else {
                            isMored = false;
                            empty_more.setVisibility(View.GONE);
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:

                        break;
                    case SCROLL_STATE_FLING:

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A search result only logs here; the list is not reloaded by this path.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SEARCH_WORD:
                    LogUtils.showLog("00000000000000022222");
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The cart badge is fetched again each time the screen returns to the front, so changes
        // made elsewhere show up.
        getCartNumber();
        if (!TextUtils.isEmpty(type_list.toString().substring(1, type_list.toString().length() - 1)))
            tv_select.setTextColor(Color.parseColor("#ffdd00"));
        else
            tv_select.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * Hides all four tab underlines and recolours tv_select; callers then show the underline of
     * the tab that was clicked.
     */
    private void initUnderline() {
        view1.setVisibility(View.INVISIBLE);
        view2.setVisibility(View.INVISIBLE);
        view3.setVisibility(View.INVISIBLE);
        view4.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(type_list.toString().substring(1, type_list.toString().length() - 1)))
            tv_select.setTextColor(Color.parseColor("#ffdd00"));
        else
            tv_select.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * Stops both the pull-down and the load-more indicators; the request callbacks call it once a
     * response has been handled.
     */
    public void onLoadComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // Waits one second and then reloads page 0 with the stored order.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                getData(sp.GetString("order", ""));
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // The delay is posted on the handler made in initView, so the check below runs on the main
        // thread.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The next page is fetched only if the list still rests on its last row once the
                // 2000 ms delay has passed. onLoadComplete runs first in either case, so the
                // indicator stops once the delay has passed.
                onLoadComplete();
                if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) {
                    getDataMore(sp.GetString("order", ""));
                }
            }
        }, 2000);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_zonghe:
                initUnderline();
                view1.setVisibility(View.VISIBLE);
                showZonghePop();
                break;
            case R.id.rl_xiaoliang:
                // is_saled starts true, so the first click sets it to false and stores order "1";
                // the next click restores "0".
                is_saled = !is_saled;
                initUnderline();
                view2.setVisibility(View.VISIBLE);
                if (is_saled) {
                    sp.KeepString("order", "0");
                    refresh();
                } else {
                    sp.KeepString("order", "1");
                    refresh();
                }
                break;
            case R.id.rl_price:
                // is_priced starts true, so the first click stores order "2" with the down arrow,
                // and the second stores "3" with the up arrow.
                is_priced = !is_priced;
                initUnderline();
                view3.setVisibility(View.VISIBLE);
                if (is_priced) {
                    sp.KeepString("order", "3");
                    refresh();
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.nva_icon_price_top);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    price.setCompoundDrawablePadding(15);
                    price.setCompoundDrawables(null, null, drawable, null);
                } else {
                    sp.KeepString("order", "2");
                    refresh();
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.nva_icon_price_bottom);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    price.setCompoundDrawablePadding(15);
                    price.setCompoundDrawables(null, null, drawable, null);
                }

                break;
            case R.id.rl_select:
                initUnderline();
                view4.setVisibility(View.VISIBLE);
                // A new filter popup is built on each click from the filter objects and names that
                // the last getData response filled, together with the currently selected types.
                pop = new FilterPopupWindow(this, nameList, arrayList, type_list);
                pop.showFilterPopup();
                break;
            case R.id.tv_0:
                // The three sort popup entries store orders "0", "4" and "5" respectively before
                // reloading.
                sp.KeepString("order", "0");
                refresh();
                popupWindow.dismiss();
                break;
            case R.id.tv_1:
                sp.KeepString("order", "4");
                refresh();
                popupWindow.dismiss();
                break;
            case R.id.tv_2:
                sp.KeepString("order", "5");
                refresh();
                popupWindow.dismiss();
                break;
            case R.id.chat_back:
                finish();
                break;
            case R.id.banggou_home:
                startActivity(new Intent(this, CartActivity.class));
                break;
        }
    }

    private void showZonghePop() {
        if (popView1 != null) {
            // A new window wraps the same popView1 on every open, spans the full width and drops
            // down under the sort tab.
            popupWindow = new PopupWindow(popView1,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 使其聚集 ，要想监听菜单里控件的事件就必须要调用此方法
            popupWindow.setFocusable(true);
            // 设置允许在外点击消失
            popupWindow.setOutsideTouchable(true);
            // A background drawable is set so that the outside touches allowed above can dismiss
            // the window.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            popupWindow.showAsDropDown(rl_zonghe, 0, 0);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {

                }
            });

        }

    }

    public void refresh() {
        // Starts the list's refresh animation at once, then loads page 0 after a one-second delay
        // with whatever order is stored by then.
        listView.startAnimaltion();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                getData(sp.GetString("order", ""));
            }
        }, 1000);
    }

    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // For example, 0.5 draws the whole window at half opacity and 1.0 restores it.
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);

    }

    private void getData(String order) {
        FormBody.Builder builder = new FormBody.Builder();
        map.clear();
        // Each call starts over from page 0, so a later load-more asks for page 1.
        page = 0;
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        builder.add("page", page + "");
        builder.add("order", order);
        // The category pair is sent only when both ids are non-empty; the single & still evaluates
        // both sides.
        if (!TextUtils.isEmpty(first_id) & !TextUtils.isEmpty(second_id)) {
            builder.add("first_id", first_id);
            builder.add("second_id", second_id);
        }
        // The filter goes out only when no keyword search set searched and at least one type is
        // selected.
        if (!searched)
            if (!TextUtils.isEmpty(type_list.toString().substring(1, type_list.toString().length() - 1)))
                builder.add("fliter", fliter.trim());
        if (!TextUtils.isEmpty(sp.GetString("keyword", "")))
            builder.add("keyword", sp.GetString("keyword", ""));
        requestManager.requestPost(builder, map, StartupUtil.getHost() + StartupUtil.getMallGoods(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Products, filter objects and filter names are replaced only on a "true"
                    // status; on any other status the old list stays and only the footer,
                    // indicators and load-more switch below are updated.
                    if (jsonObject.getString("status").equals("true")) {
                        bangGouBeans.clear();
                        arrayList.clear();
                        nameList.clear();
                        JSONArray array1 = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array1.length(); i++) {
                            BangGouBean bangGouBean = new BangGouBean();
                            bangGouBean.setId(array1.getJSONObject(i).getString("id"));
                            bangGouBean.setPic(array1.getJSONObject(i).getString("pic"));
                            bangGouBean.setGoods_describe(array1.getJSONObject(i).getString("goods_describe"));
                            bangGouBean.setBuy_count(array1.getJSONObject(i).getString("buy_count"));
                            bangGouBean.setPrice(array1.getJSONObject(i).getString("price"));
                            bangGouBean.setOld_price(array1.getJSONObject(i).getString("old_price"));
                            bangGouBean.setComment_times(array1.getJSONObject(i).getString("comment_times"));
                            bangGouBean.setHead(array1.getJSONObject(i).getString("head"));
                            bangGouBeans.add(bangGouBean);
                        }
                        // When the response's fliter value is not the string "false", and the
                        // nested check passes, its entries refill arrayList as whole objects and
                        // nameList with each entry's name.
                        if (!jsonObject.getString("fliter").equals("false")) {
                            if (jsonObject.isNull(fliter)) {
                                JSONArray array2 = jsonObject.getJSONArray("fliter");
                                for (int i = 0; i < array2.length(); i++) {
                                    arrayList.add(array2.getJSONObject(i));
                                    nameList.add(array2.getJSONObject(i).getString("name"));
                                }
                            }
                        }
                        queryAllHistory();
                        // The keyword is recorded only for a keyword search that returned at least
                        // one product and whose text is not already in history; the first
                        // product's id is stored with it.
                        if (!bangGouBeans.isEmpty() && !isHistoryed(bangGouBeans.get(0).getId(), keyword) && !TextUtils.isEmpty(keyword) && isSearch) {
                            inserttoHistory(keyword, bangGouBeans.get(0).getId());
                        }
                    }
                    empty_more.setVisibility(View.GONE);
                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                    listView.setPullLoadEnable(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                onLoadComplete();
            }
        });
    }

    private void getDataMore(String order) {
        FormBody.Builder builder = new FormBody.Builder();
        map.clear();
        // The page is raised before sending; for example, after getData a first load-more asks for
        // page 1 and, if it fails, page goes back to 0.
        page += 1;
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        builder.add("page", page + "");
        builder.add("order", order);
        if (!TextUtils.isEmpty(first_id) & !TextUtils.isEmpty(second_id)) {
            builder.add("first_id", first_id);
            builder.add("second_id", second_id);
        }
        if (!searched)
            if (!TextUtils.isEmpty(type_list.toString().substring(1, type_list.toString().length() - 1)))
                builder.add("fliter", fliter.trim());
        if (!TextUtils.isEmpty(sp.GetString("keyword", "")))
            builder.add("keyword", sp.GetString("keyword", ""));
        requestManager.requestPost(builder, map, StartupUtil.getHost() + StartupUtil.getMallGoods(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("true")) {
                        JSONArray array1 = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array1.length(); i++) {
                            BangGouBean bangGouBean = new BangGouBean();
                            bangGouBean.setId(array1.getJSONObject(i).getString("id"));
                            bangGouBean.setPic(array1.getJSONObject(i).getString("pic"));
                            bangGouBean.setGoods_describe(array1.getJSONObject(i).getString("goods_describe"));
                            bangGouBean.setBuy_count(array1.getJSONObject(i).getString("buy_count"));
                            bangGouBean.setPrice(array1.getJSONObject(i).getString("price"));
                            bangGouBean.setOld_price(array1.getJSONObject(i).getString("old_price"));
                            bangGouBean.setComment_times(array1.getJSONObject(i).getString("comment_times"));
                            bangGouBean.setHead(array1.getJSONObject(i).getString("head"));
                            bangGouBeans.add(bangGouBean);
                        }
                    } else {
                        isMored = true;
                        if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) {
                            empty_more.setVisibility(View.VISIBLE);
                        } else {
                            empty_more.setVisibility(View.GONE);
                        }
                    }
                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                    listView.setPullLoadEnable(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Undoing the increment keeps the next load-more asking for the same page; a
                    // failed request does the same in onFailure.
                    page -= 1;
                }
            }

            @Override
            public void onFailure(String response) {
                page -= 1;
            }
        });
    }


    private void getCartNumber() {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getCartCount(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("true")) {
                        number = jsonObject.getString("data");
                        // A count of "0" hides the badge while keeping its space; any other value
                        // is shown as returned.
                        if (number.equals("0")) {
                            number1.setVisibility(View.INVISIBLE);
                        } else {
                            number1.setVisibility(View.VISIBLE);
                            number1.setText(number);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {

            }
        });
    }

    /**
     * Draws each element of bangGouBeans, and its count follows that list, so the two load methods
     * only need to call notifyDataSetChanged after changing it.
     */
    class MyAdapter extends BaseAdapter {
        LayoutInflater inflater = getLayoutInflater();

        public MyAdapter() {

        }
        @Override
        public int getCount() {
            return bangGouBeans.size();
        }

        @Override
        public Object getItem(int i) {
            return bangGouBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; clicks are resolved through position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Rows are inflated only when no recycled view is given, and the Holder saved in the
            // tag is reused afterwards.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_banggou, viewGroup, false);
                // the Holder stores itself as the view's tag
                new Holder(convertView);
            }
            Holder holder = (Holder) convertView.getTag();
            BangGouBean bangGouBean = bangGouBeans.get(position);
            // The origin string gets a fixed label, both prices get a currency sign, and the old
            // price is struck through.
            holder.good_country.setText("原产地: " + bangGouBean.getHead());
            holder.good_descrip.setText(bangGouBean.getGoods_describe());
            holder.money1.setText("￥" + bangGouBean.getPrice());
            holder.money2.setText("￥" + bangGouBean.getOld_price());
            holder.money2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.money2.getPaint().setAntiAlias(true);
            // The buy count is followed by a fixed suffix, and the picture address is qiniu_url
            // joined with the bean's pic value.
            holder.submit.setText(bangGouBean.getBuy_count() + "人购买");
            PictureUtils.setWebPicture2ImageView(qiniu_url + bangGouBean.getPic(), holder.good_pic);

            return convertView;
        }
    }


    /**
     * Caches the six child views of one product row so getView does not look them up again.
     */
    class Holder {
        public TextView good_descrip, submit;
        public TextView money2, money1, good_country;
        public ImageView good_pic;

        public Holder(View view) {
            good_descrip = (TextView) view.findViewById(R.id.good_descrip);
            submit = (TextView) view.findViewById(R.id.submit);
            money2 = (TextView) view.findViewById(R.id.money2);
            money1 = (TextView) view.findViewById(R.id.money1);
            good_country = (TextView) view.findViewById(R.id.good_country);
            good_pic = (ImageView) view.findViewById(R.id.good_pic);
            view.setTag(this);
        }
    }
}
