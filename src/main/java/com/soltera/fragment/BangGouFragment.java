/*
 * Shows a pull-to-refresh, paged list of goods fetched from the mall goods endpoint, with sort
 * tabs, a filter popup of two choice grids, a search screen launched for a result, a search
 * history kept in SQLite and a cart-count badge. The sort order, the type and area filters and the
 * keyword are all kept in SharedPreferences. Click handlers write them, and getData and
 * getDataMore read them back when they build each request. getData resets to page 0 and replaces
 * bangGouBeans, while getDataMore asks for the next page and appends to it. Each successful
 * response also rebuilds type_list and area_list, which the two grid adapters display. onResume
 * calls lazyLoad, which reloads the list (outside search mode), the history lists and the cart
 * count.
 */
package com.soltera.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.DbUtils.SHlper;
import com.soltera.R;
import com.soltera.activity.CartActivity;
import com.soltera.activity.GoodDetailActivity;
import com.soltera.activity.SearchGoodActivity;
import com.soltera.bean.BangGouBean;
import com.soltera.utils.LogUtils;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.ProgressDialogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.widget.MGridView;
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
 * Acts as the pull-to-refresh listener itself, so onRefresh and onLoadMore below are called by the
 * list view. It is also the click listener for the tabs, the popup buttons and the cart icon.
 */
public class BangGouFragment extends LazyLoadFragment implements View.OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener {
    private PullToRefreshSwipeMenuListView listView;
    private LayoutInflater layoutInflater;
    private PopupWindow popupWindow;
    private PopupWindow popupWindow1;
    /**
     * view1 to view4 are the underlines under the four tabs. initUnderline hides all of them, then
     * the tapped tab shows its own.
     */
    private View view1, view2, view3, view4,footView;
    MyAdapter adapter;
    private RelativeLayout rl_zonghe, rl_xiaoliang, rl_price, rl_select;
    private TextView tv_0, tv_1, tv_2, set, confirm, price,number1;
    private View popView1, popView2;
    private RequestManager requestManager;
    private GridAdapter gridAdapter;
    private GridAdapter1 gridAdapter1;
    private MGridView grid_view, grid_view1;
    private Handler mHandler;
    private EditText et_search;
    private TextView tv_select;
    private ImageView banggou_home;
    private TextView empty_more;
    private SharedPreferencesUtils sp;
    private String number;
    private boolean isPrepared = false;
    /**
     * Holds the timestamp and token passed to every request. getData, getDataMore and
     * getCartNumber each clear and refill this same map before sending.
     */
    Map<String, String> map = new HashMap<String, String>();
    /**
     * Zero-based page index. getData sets it to 0. getDataMore increments it before sending and
     * decrements it on failure or a parse error. For example, page 0 becomes 1 for the request,
     * and a failure returns it to 0, so the retry asks for page 1 again.
     */
    private int page = 0;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
    /**
     * Both flags are flipped before use. The first price tap turns is_priced false and sends order
     * "2" with the down arrow, and the next tap sends "3" with the up arrow. The first sales tap
     * likewise sends "1", then "0".
     */
    private boolean is_priced = true;
    private boolean is_saled = true;
    private ProgressDialogUtils progressDialogUtils;
    /**
     * Backing list for MyAdapter. getData clears it at the start of each response, while
     * getDataMore appends to it.
     */
    private List<BangGouBean> bangGouBeans = new ArrayList<BangGouBean>();
    /**
     * Filter choices from the latest successful response, shown by GridAdapter and GridAdapter1.
     * The stored filter is the chosen string, not its index.
     */
    private List<String> type_list = new ArrayList<String>();
    private List<String> area_list = new ArrayList<String>();
    String qiniu_url = "http://images.example/";
    private StartupUtil su;
    /**
     * Selected cell index in the type grid (pos) and the area grid (pos1), with -1 meaning none.
     * Tapping the selected cell again clears it.
     */
    int pos = -1;
    int pos1 = -1;
    /**
     * Set when the search screen returns a result. While it is true, requests leave out type and
     * area, lazyLoad does not reload the list, and responses may add a history row. Opening the
     * filter popup clears it.
     */
    private boolean isSearch = false;
    /**
     * Set when a load-more response has a non-true status. onScroll shows the no-more hint only
     * while this is set and the last row is visible; any other scroll position clears it.
     */
    private boolean isMored = false;
    static final int SEARCH_WORD = 1;
    private String keyword;//搜索的关键字
    /**
     * Three parallel lists filled row by row by queryAllHistory, so index i in each belongs to the
     * same database row. recordid_list is what isHistoryed searches.
     */
    private List<String> history_list = new ArrayList<>();
    private List<String> historyid_list = new ArrayList<>();
    private List<String> recordid_list = new ArrayList<>();
    private SHlper sHlper;
    /**
     * Registered in onCreate and unregistered in onDestroy. On the "loading" action it hides
     * empty_more, which is only assigned once onCreateView has run.
     */
    private BroadcastReceiver BroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("loading")) {
                //开始加载时隐藏没有更多数据的提示
                empty_more.setVisibility(View.GONE);
            }

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialogUtils = new ProgressDialogUtils();
        su = new StartupUtil();
        // Opens the helper for the "history.db" database, which inserttoHistory and
        // queryAllHistory use.
        sHlper = new SHlper(getActivity(), "history.db");
        inflater = LayoutInflater.from(getActivity());
        sp = new SharedPreferencesUtils(getActivity());
        requestManager = RequestManager.getInstance(getActivity());
        imageLoader = ImageLoader.getInstance();
        // Replaces the options built at the field, adding the RGB_565 bitmap config.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Each new instance starts with order "0" and no keyword. The type and area filters are
        // not reset here, so onCreateView colours tv_select from whatever they still hold.
        sp.KeepString("order", "0");
        sp.KeepString("keyword", "");
        registerReciver();


    }

    /**
     * 插入历史纪录到SQLite中
     */
    public void inserttoHistory(String content, String id) {
        // The "id" column is passed as the null-column hack, and the database is closed right
        // after the single insert.
        SQLiteDatabase db = sHlper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("record_id", id);
        values.put("content", content);
        db.insert("history", "id", values);
        db.close();
    }

    /**
     * 查询所有历史纪录
     */
    public void queryAllHistory() {
        SQLiteDatabase db = sHlper.getReadableDatabase();
        // All three lists are emptied first, so repeated calls rebuild them rather than adding
        // duplicates.
        history_list.clear();
        historyid_list.clear();
        recordid_list.clear();
        Cursor cursor = db.query("history", new String[]{"id", "record_id", "content"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Column indexes are looked up again for every row. The cursor is read in the order
            // the query returns it, with no sort given.
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String record_id = cursor.getString(cursor.getColumnIndex("record_id"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            historyid_list.add(id);
            recordid_list.add(record_id);
            history_list.add(content);
        }
        cursor.close();
        db.close();
    }

    //每次都搜历史纪录表中查找判断记录是否已经存在
    private boolean isHistoryed(String content) {
        // Linear scan of recordid_list for an exact match. It returns false on an empty list, and
        // true as soon as one entry matches; the else branch does not change the outcome.
        boolean found = false;
        for (int i = 0; i < recordid_list.size(); i++) {
            if (recordid_list.get(i).equals(content)) {
                found = true;
                break;
            } else {
                found = false;
            }
        }
        return found;
    }

    /**
     * 注册广播
     */
    private void registerReciver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("loading");
        // Registers on the hosting activity, so the activity must still be attached when onDestroy
        // unregisters it.
        getActivity().registerReceiver(BroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(BroadcastReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banggou, container, false);
        layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer and both popup contents are inflated once per view. The popup windows are
        // rebuilt on each show but reuse these views, so grid selections persist between openings.
        footView = layoutInflater.inflate(R.layout.listview_footer, null);
        popView1 = layoutInflater.inflate(R.layout.pop_zonghe, null);
        popView2 = layoutInflater.inflate(R.layout.pop_select, null);
        mHandler = new Handler();
        rl_zonghe = (RelativeLayout) view.findViewById(R.id.rl_zonghe);
        rl_xiaoliang = (RelativeLayout) view.findViewById(R.id.rl_xiaoliang);
        rl_price = (RelativeLayout) view.findViewById(R.id.rl_price);
        rl_select = (RelativeLayout) view.findViewById(R.id.rl_select);
        price = (TextView) view.findViewById(R.id.banggou_price);
        tv_select = (TextView) view.findViewById(R.id.tv_select);
        tv_0 = (TextView) popView1.findViewById(R.id.tv_0);
        tv_1 = (TextView) popView1.findViewById(R.id.tv_1);
        tv_2 = (TextView) popView1.findViewById(R.id.tv_2);
        set = (TextView) popView2.findViewById(R.id.set);
        confirm = (TextView) popView2.findViewById(R.id.confirm);
        grid_view = (MGridView) popView2.findViewById(R.id.grid_view);
        grid_view1 = (MGridView) popView2.findViewById(R.id.grid_view1);
        gridAdapter = new GridAdapter();
        gridAdapter1 = new GridAdapter1();
        grid_view.setVisibility(View.VISIBLE);
        grid_view1.setVisibility(View.VISIBLE);
        grid_view.setAdapter(gridAdapter);
        grid_view1.setAdapter(gridAdapter1);
        grid_view.setSelector(new ColorDrawable(Color.TRANSPARENT));
        grid_view1.setSelector(new ColorDrawable(Color.TRANSPARENT));
        banggou_home = (ImageView) view.findViewById(R.id.banggou_home);//跳到购物车界面
        number1 = (TextView) view.findViewById(R.id.number);
        empty_more = (TextView) view.findViewById(R.id.empty_more);
        et_search = (EditText) view.findViewById(R.id.et_search);//跳到搜索界面
        // Keeps a tap from focusing the field for typing. The tap reaches the click listener set
        // in initClick, which opens the search screen instead.
        et_search.setFocusableInTouchMode(false);
        view1 = view.findViewById(R.id.view1);
        view2 = view.findViewById(R.id.view2);
        view3 = view.findViewById(R.id.view3);
        view4 = view.findViewById(R.id.view4);
        // The first tab starts underlined, and the price tab starts with the up arrow, to match
        // is_priced starting true.
        view1.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.drawable.nva_icon_price_top);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        price.setCompoundDrawablePadding(15);
        price.setCompoundDrawables(null, null, drawable, null);
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.listview);
        // The adapter field survives view recreation, so the same adapter and its bangGouBeans
        // list are reattached.
        if (adapter == null) {
            adapter = new MyAdapter();
        }
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // false disable load more, true enable load more
        listView.setPullRefreshEnable(true);
        // Load-more stays off until the first getData response turns it on.
        listView.setPullLoadEnable(false);
        // 设置监听器
        listView.setXListViewListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), GoodDetailActivity.class);
                // The list view's position is one ahead of this list's index, so tapping position
                // 1 opens bean 0's detail screen.
                intent.putExtra("id", bangGouBeans.get(position - 1).getId());
                startActivity(intent);
            }
        });

        initClick();
        // Uses the default text colour when neither filter is stored and the second colour
        // otherwise. initUnderline and the confirm button repeat this check.
        if (TextUtils.isEmpty(sp.GetString("type_banggou", "")) && TextUtils.isEmpty(sp.GetString("area_banggou", ""))) {
            tv_select.setTextColor(Color.parseColor("#333333"));
        } else {
            tv_select.setTextColor(Color.parseColor("#ffdd00"));
        }
        return view;
    }

    private void initClick() {
        rl_zonghe.setOnClickListener(this);
        rl_xiaoliang.setOnClickListener(this);
        rl_price.setOnClickListener(this);
        rl_select.setOnClickListener(this);
        banggou_home.setOnClickListener(this);
        tv_0.setOnClickListener(this);
        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        set.setOnClickListener(this);
        confirm.setOnClickListener(this);
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchGoodActivity.class);
                // Passes the current keyword so the search screen can prefill it. The result comes
                // back in onActivityResult under SEARCH_WORD.
                intent.putExtra("keyword", keyword);
                startActivityForResult(intent, SEARCH_WORD);
            }
        });
        grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //改变颜色
                if (pos == position) {
                    gridAdapter.setSelectIndex(-1);
                    pos = -1;
                    sp.KeepString("type_banggou", "");

                } else {
                    gridAdapter.setSelectIndex(position);
                    pos = position;
                    sp.KeepString("type_banggou", type_list.get(position));
                }
                gridAdapter.notifyDataSetChanged();

            }
        });
        grid_view1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same toggle as the type grid, but for area_list, pos1 and the "area_banggou"
                // key.
                if (pos1 == position) {
                    gridAdapter1.setSelectIndex(-1);
                    pos1 = -1;
                    sp.KeepString("area_banggou", "");
                } else {
                    gridAdapter1.setSelectIndex(position);
                    pos1 = position;
                    sp.KeepString("area_banggou", area_list.get(position));
                }
                gridAdapter1.notifyDataSetChanged();
            }
        });
        //监听listview的滚动，如果滑到最后一个item且没有更多数据，显示提示

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The hint shows only when the last adapter row is visible and a load-more has
                // just reported no more data. Any other scroll hides it and clears isMored, so it
                // needs a new empty load-more to return.
                if (view.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 && isMored) {
                    empty_more.setVisibility(View.VISIBLE);

                } else {
                    isMored = false;
                    empty_more.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SEARCH_WORD) {
                isSearch = true;
                // The stored keyword goes out with every later list request, whether or not
                // isSearch is set. Only a search that returns an empty word, or a new onCreate,
                // stops it being sent.
                sp.KeepString("keyword", data.getStringExtra("search_word"));
                keyword = data.getStringExtra("search_word");
                et_search.setText(keyword);
                // isSearch is already true here, so this request leaves out type and area even
                // before they are cleared below.
                getData(sp.GetString("order", ""));
                // Only a non-empty keyword clears both grids and the stored filters. An empty one
                // leaves the filters stored for when search mode ends.
                if (!TextUtils.isEmpty(keyword)) {
                    gridAdapter.setSelectIndex(-1);
                    gridAdapter.notifyDataSetChanged();
                    gridAdapter1.setSelectIndex(-1);
                    gridAdapter1.notifyDataSetChanged();
                    sp.KeepString("type_banggou", "");
                    sp.KeepString("area_banggou", "");
                    tv_select.setTextColor(Color.parseColor("#333333"));
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The order goes back to "0" before lazyLoad, so the request made on resume always sends
        // order "0".
        sp.KeepString("order", "0");
        isPrepared = true;
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // The check only writes a log line; the steps below run either way.
        if (!isPrepared || !isVisible) {
            LogUtils.showLog("zzzzzzzzzzy");
        }
        // In search mode the search results stay on screen instead of being replaced by a fresh
        // load.
        if (!isSearch) {

            getData(sp.GetString("order", ""));
        }
        queryAllHistory();
        getCartNumber();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.showLog("go");

    }

    /**
     * 初始化下面的线
     */
    private void initUnderline() {
        // Hides every underline and recolours the filter tab from the stored filters. Callers then
        // show the underline of the tab that was tapped.
        view1.setVisibility(View.INVISIBLE);
        view2.setVisibility(View.INVISIBLE);
        view3.setVisibility(View.INVISIBLE);
        view4.setVisibility(View.INVISIBLE);
        LogUtils.showLog("type_banggou." + sp.GetString("type_banggou", ""));
        LogUtils.showLog("area_banggou." + sp.GetString("area_banggou", ""));
        if (TextUtils.isEmpty(sp.GetString("type_banggou", "")) && TextUtils.isEmpty(sp.GetString("area_banggou", ""))) {
            tv_select.setTextColor(Color.parseColor("#333333"));
        } else {
            tv_select.setTextColor(Color.parseColor("#ffdd00"));
        }
    }

    /**
     * 加载完成之后的刷新更多的回调处理
     */
    public void onLoadComplete() {
        // Stops both the pull-down and the load-more animations. It is called after each getData
        // outcome and, on success or a status response, after getDataMore.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Waits one second, then reloads from page 0 with the stored order.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData(sp.GetString("order", ""));
            }
        }, 1000);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // After two seconds it fetches the next page only if the last row is visible at that
        // moment. In either case the footer animation is stopped first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) {
                    onLoadComplete();
                    getDataMore(sp.GetString("order", ""));
                } else {
                    onLoadComplete();
                }
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_zonghe:
                //弹出综合popwindow布局,并设置监听
                initUnderline();
                view1.setVisibility(View.VISIBLE);
                showZonghePop();
                break;
            // tv_0, tv_1 and tv_2 live in popView1, so they are only reachable while
            // showZonghePop's window is open. That is why popupWindow is non-null when they
            // dismiss it.
            case R.id.tv_0:
                sp.KeepString("order", "0");
                getData(sp.GetString("order", ""));
                popupWindow.dismiss();
                break;
            case R.id.tv_1:
                sp.KeepString("order", "4");
                getData(sp.GetString("order", ""));
                popupWindow.dismiss();
                break;
            case R.id.tv_2:
                sp.KeepString("order", "5");
                getData(sp.GetString("order", ""));
                popupWindow.dismiss();
                break;
            case R.id.rl_xiaoliang:
                // Sales sort alternates between order "0" and "1"; see is_saled above for the
                // sequence.
                is_saled = !is_saled;
                initUnderline();
                view2.setVisibility(View.VISIBLE);
                if (is_saled) {
                    sp.KeepString("order", "0");
                    getData(sp.GetString("order", ""));
                } else {
                    sp.KeepString("order", "1");
                    getData(sp.GetString("order", ""));
                }
                break;
            case R.id.rl_price:
                //切换价格排序方向
                is_priced = !is_priced;
                initUnderline();
                view3.setVisibility(View.VISIBLE);
                if (is_priced) {
                    sp.KeepString("order", "3");
                    getData(sp.GetString("order", ""));
                    Drawable drawable = getResources().getDrawable(R.drawable.nva_icon_price_top);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    price.setCompoundDrawablePadding(15);
                    price.setCompoundDrawables(null, null, drawable, null);
                } else {
                    sp.KeepString("order", "2");
                    getData(sp.GetString("order", ""));
                    Drawable drawable = getResources().getDrawable(R.drawable.nva_icon_price_bottom);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    price.setCompoundDrawablePadding(15);
                    price.setCompoundDrawables(null, null, drawable, null);
                }
                break;
            case R.id.rl_select:
                // Opening filters leaves search mode, so later requests send the type and area
                // again.
                isSearch = false;
                initUnderline();
                view4.setVisibility(View.VISIBLE);
                showSelectPop();
                if (!TextUtils.isEmpty(sp.GetString("type_banggou", ""))) {
                    // The stored filter value is looked up in the current choices; -1 means none.
                    pos = type_list.indexOf(sp.GetString("type_banggou", ""));
                    gridAdapter.setSelectIndex(pos);
                }
                if (!TextUtils.isEmpty(sp.GetString("area_banggou", ""))) {
                    pos1 = area_list.indexOf(sp.GetString("area_banggou", ""));
                    gridAdapter1.setSelectIndex(pos1);
                }
                break;
            case R.id.banggou_home:
                //跳购物车界面
                startActivity(new Intent(getActivity(), CartActivity.class));
                break;
            case R.id.set://重置筛选条件
                // Clears the selection and the stored filters but sends no request and keeps the
                // popup open. Confirm applies the change.
                gridAdapter.setSelectIndex(-1);
                gridAdapter.notifyDataSetChanged();
                gridAdapter1.setSelectIndex(-1);
                gridAdapter1.notifyDataSetChanged();
                sp.KeepString("type_banggou", "");
                sp.KeepString("area_banggou", "");
                pos = -1;
                pos1 = -1;
                break;
            case R.id.confirm://按筛选条件重新加载
                // Dismissing restores the window alpha through the dismiss listener set in
                // showSelectPop. The reload then uses the filters stored by the grid taps.
                popupWindow1.dismiss();
                getData(sp.GetString("order", ""));
                //改变筛选按钮文字颜色
                if (TextUtils.isEmpty(sp.GetString("type_banggou", "")) && TextUtils.isEmpty(sp.GetString("area_banggou", ""))) {
                    tv_select.setTextColor(Color.parseColor("#333333"));
                } else {
                    tv_select.setTextColor(Color.parseColor("#ffdd00"));
                }
                break;
        }
    }

    /**
     * swipelistview的adapter类
     */

    class MyAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public MyAdapter() {
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {

            // The row count is the size of bangGouBeans, so the list redraws from whatever getData
            // or getDataMore last left there.
            return bangGouBeans.size();
        }

        @Override
        public Object getItem(int position) {

            return bangGouBeans.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Every row reports id 0. Item clicks go by position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_banggou, parent, false);
                // The Holder constructor tags the view with itself, so the new object needs no
                // variable. getTag below reads it back for both new and recycled views.
                new Holder(convertView);
            }
            Holder holder = (Holder) convertView.getTag();

            BangGouBean bangGouBean = bangGouBeans.get(position);

            holder.good_country.setText("原产地: " + bangGouBean.getHead());
            holder.good_descrip.setText(bangGouBean.getGoods_describe());
            holder.money1.setText("￥" + bangGouBean.getPrice());
            holder.submit.setText(bangGouBean.getBuy_count() + "人购买");
            // The image address is qiniu_url followed by the bean's pic value.
            PictureUtils.setWebPicture2ImageView(qiniu_url + bangGouBean.getPic(), holder.good_pic);
            return convertView;
        }
    }

    class Holder {
        public TextView good_descrip;
        public TextView pingjia;
        public TextView submit;
        public TextView money1;
        public TextView good_country;
        public ImageView good_pic;

        public Holder(View view) {
            good_descrip = (TextView) view.findViewById(R.id.good_descrip);
            submit = (TextView) view.findViewById(R.id.submit);
            money1 = (TextView) view.findViewById(R.id.money1);
            good_country = (TextView) view.findViewById(R.id.good_country);
            good_pic = (ImageView) view.findViewById(R.id.good_pic);
            // Storing the holder as the view's tag is what lets MyAdapter.getView skip the
            // findViewById calls on recycled rows.
            view.setTag(this);
        }
    }

    /**
     * 展示popupwindow
     */
    private void showZonghePop() {
        if (popView1 != null) {
            // A new window is built on each show. The empty background drawable together with
            // outside-touchable lets a tap outside dismiss it. It drops down directly below
            // rl_zonghe.
            popupWindow = new PopupWindow(popView1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAsDropDown(rl_zonghe, 0, 0);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
    }

    /**
     * 第一个筛选界面
     */
    class GridAdapter extends BaseAdapter {
        /**
         * good_name is a scratch field rewritten on each getView call. The TextView is stored as
         * the cell's tag.
         */
        private TextView good_name;
        int selectIndex = -1;

        @Override
        public int getCount() {
            return type_list.size();
        }

        @Override
        public Object getItem(int position) {
            return type_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_banggou_grid, parent, false);
                good_name = (TextView) convertView.findViewById(R.id.good_name);
                convertView.setTag(good_name);
            }
            good_name = (TextView) convertView.getTag();
            good_name.setText(type_list.get(position));
            if (selectIndex == position) {


                good_name.setBackgroundResource(R.drawable.tv_price_pressed);
                // The selected position is written to preferences each time that cell is drawn.
                sp.KeepString("type_position", "" + position);

            } else {
                good_name.setBackgroundResource(R.drawable.tv_price_normal);
            }
            return convertView;
        }

        /**
         * Only records the index. Callers must call notifyDataSetChanged for the grid to redraw,
         * as the click listeners do.
         */
        public void setSelectIndex(int i) {
            selectIndex = i;

        }
    }

    /**
     * Mirrors GridAdapter but reads area_list and writes "area_position".
     */
    class GridAdapter1 extends BaseAdapter {
        private TextView good_name;
        int selectIndex = -1;

        @Override
        public int getCount() {
            return area_list.size();
        }

        @Override
        public Object getItem(int position) {
            return area_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_banggou_grid, parent, false);
                good_name = (TextView) convertView.findViewById(R.id.good_name);
                convertView.setTag(good_name);
            }
            good_name = (TextView) convertView.getTag();
            good_name.setText(area_list.get(position));
            if (selectIndex == position) {

                good_name.setBackgroundResource(R.drawable.tv_price_pressed);
                sp.KeepString("area_position", "" + position);

            } else {
                good_name.setBackgroundResource(R.drawable.tv_price_normal);
            }
            return convertView;
        }

        public void setSelectIndex(int i) {
            selectIndex = i;

        }
    }

    /**
     * 展示筛选popupwindow
     */
    private void showSelectPop() {
        if (popView2 != null) {
            // Full-height window placed at the right edge with a slide animation style. Outside
            // taps dismiss it the same way as the other popup.
            popupWindow1 = new PopupWindow(popView2, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow1.setAnimationStyle(R.style.popwin_anim_style);
            popupWindow1.setFocusable(true);
            popupWindow1.setOutsideTouchable(true);
            popupWindow1.setBackgroundDrawable(new BitmapDrawable());
            // The activity window is dimmed to half alpha while the popup is open. The dismiss
            // listener sets it back to 1.
            backgroundAlpha(0.5f);
            popupWindow1.showAtLocation(popView2, Gravity.RIGHT, 0, 0);
            popupWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    //关闭popupWindow时恢复背景透明度
                    backgroundAlpha(1f);
                }
            });
        }
    }

    /**
     * 设置popupwindow背景色透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window through its layout attributes, not just
        // this fragment.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 获取梆购界面数据
     */
    private void getData(String order) {
        FormBody.Builder builder = new FormBody.Builder();
        // The timestamp and token go in the map. Page, order, filters and keyword go in the form
        // body.
        map.clear();
        // Every fresh load restarts paging, so a later getDataMore asks for page 1.
        page = 0;
        map.put("timestamp", requestManager.getTimeStamp(getActivity()));
        map.put("token", sp.GetString("token", ""));
        builder.add("page", page + "");
        builder.add("order", order);
        if (!isSearch) {
            if (!TextUtils.isEmpty(sp.GetString("type_banggou", ""))) {
                builder.add("type", sp.GetString("type_banggou", ""));
            }
            if (!TextUtils.isEmpty(sp.GetString("area_banggou", ""))) {
                builder.add("area", sp.GetString("area_banggou", ""));
            }
        }
        // The keyword is read from preferences rather than from the keyword field, so it is sent
        // even outside search mode.
        if (!TextUtils.isEmpty(sp.GetString("keyword", ""))) {
            builder.add("keyword", sp.GetString("keyword", ""));
        }
        requestManager.requestPost(builder, map, StartupUtil.getHost() + StartupUtil.getMallGoods(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                // The list is cleared before the status check. A non-true status or a parse error
                // therefore leaves the list empty, or holding only the beans parsed before the
                // error.
                bangGouBeans.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Status is compared as the string "true"; any other value skips parsing but
                    // still stops the animations and enables load-more.
                    if (jsonObject.getString("status").equals("true")) {
                        type_list.clear();
                        area_list.clear();
                        JSONArray data = jsonObject.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            BangGouBean bangGouBean = new BangGouBean();
                            bangGouBean.setId(data.getJSONObject(i).getString("id"));
                            bangGouBean.setPic(data.getJSONObject(i).getString("pic"));
                            bangGouBean.setGoods_describe(data.getJSONObject(i).getString("goods_describe"));
                            bangGouBean.setBuy_count(data.getJSONObject(i).getString("buy_count"));
                            bangGouBean.setPrice(data.getJSONObject(i).getString("price"));
                            bangGouBean.setComment_times(data.getJSONObject(i).getString("comment_times"));
                            bangGouBean.setHead(data.getJSONObject(i).getString("head"));
                            bangGouBeans.add(bangGouBean);
                        }

                        JSONArray type = jsonObject.getJSONArray("type");
                        for (int i = 0; i < type.length(); i++) {

                            type_list.add(type.getJSONObject(i).getString("type_name"));

                        }

                        JSONArray area = jsonObject.getJSONArray("area");
                        for (int i = 0; i < area.length(); i++) {
                            area_list.add(area.getJSONObject(i).getString("head"));
                        }
                        // A history row is added only for a search with a non-empty keyword and
                        // results, when the first result's id is not already recorded. It stores
                        // the keyword with that id, then reloads the history lists.
                        if (!bangGouBeans.isEmpty() && !isHistoryed(bangGouBeans.get(0).getId()) && !TextUtils.isEmpty(keyword) && isSearch) {
                            //存数据
                            inserttoHistory(keyword, bangGouBeans.get(0).getId());
                            queryAllHistory();
                        }
                    }

                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                    // Enables load-more after the first parsed response, whatever its status.
                    listView.setPullLoadEnable(true);


                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String error) {
                // The list is cleared only inside onResponse, so on failure the previous rows
                // stay.
                onLoadComplete();
            }
        });
    }


    /**
     * 获取加载更多的商品数据
     */
    private void getDataMore(String order) {
        FormBody.Builder builder = new FormBody.Builder();
        map.clear();
        // Incremented before sending. For example, after one getData, the first load-more sends
        // page 1 and the second sends page 2.
        page++;
        map.put("timestamp", requestManager.getTimeStamp(getActivity()));
        map.put("token", sp.GetString("token", ""));
        LogUtils.showLog("page  " + page + "order " + sp.GetString("order", ""));
        LogUtils.showLog("type  " + sp.GetString("type_banggou", "") + "area " + sp.GetString("area_banggou", ""));
        builder.add("page", page + "");
        builder.add("order", order);
        if (!isSearch) {
            if (!TextUtils.isEmpty(sp.GetString("type_banggou", ""))) {
                builder.add("type", sp.GetString("type_banggou", ""));
            }
            if (!TextUtils.isEmpty(sp.GetString("area_banggou", ""))) {
                builder.add("area", sp.GetString("area_banggou", ""));
            }
        }
        if (!TextUtils.isEmpty(sp.GetString("keyword", ""))) {
            builder.add("keyword", sp.GetString("keyword", ""));
        }


        requestManager.requestPost(builder, map, StartupUtil.getHost() + StartupUtil.getMallGoods(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                // The filter choices are rebuilt only on a true status. A load-more with a
                // non-true status keeps the old type and area cells.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // New items are appended, since bangGouBeans is not cleared here.
                    if (jsonObject.getString("status").equals("true")) {
                        type_list.clear();
                        area_list.clear();

                        JSONArray data = jsonObject.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            BangGouBean bangGouBean = new BangGouBean();
                            bangGouBean.setId(data.getJSONObject(i).getString("id"));
                            bangGouBean.setPic(data.getJSONObject(i).getString("pic"));
                            bangGouBean.setGoods_describe(data.getJSONObject(i).getString("goods_describe"));
                            bangGouBean.setBuy_count(data.getJSONObject(i).getString("buy_count"));
                            bangGouBean.setPrice(data.getJSONObject(i).getString("price"));
                            bangGouBean.setComment_times(data.getJSONObject(i).getString("comment_times"));
                            bangGouBean.setHead(data.getJSONObject(i).getString("head"));
                            bangGouBeans.add(bangGouBean);
                        }
                        JSONArray type = jsonObject.getJSONArray("type");
                        for (int i = 0; i < type.length(); i++) {

                            type_list.add(type.getJSONObject(i).getString("type_name"));

                        }

                        JSONArray area = jsonObject.getJSONArray("area");
                        for (int i = 0; i < area.length(); i++) {
                            area_list.add(area.getJSONObject(i).getString("head"));
                        }
                        // Same history rule as getData. The first bean checked is still the first
                        // of the whole list, not of this page.
                        if (!bangGouBeans.isEmpty() && !isHistoryed(bangGouBeans.get(0).getId()) && !TextUtils.isEmpty(keyword) && isSearch) {
                            //存数据
                            inserttoHistory(keyword, bangGouBeans.get(0).getId());
                            queryAllHistory();
                        }
                    } else {
                        // Marks the end of data and shows the hint at once if the last row is
                        // already visible.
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
                    // Steps back so the next load-more asks for the same page again. Beans
                    // appended before the exception stay in the list.
                    page--;
                }
            }

            @Override
            public void onFailure(String error) {
                page--;
            }
        });
    }

    /**
     * 请求网络获取购物车中的总数量
     */
    private void getCartNumber() {
        // Shares the map with the list requests. It is sent with request rather than requestPost
        // and carries no form body.
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(getActivity()));
        map.put("token", sp.GetString("token", ""));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getCartCount(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A non-true status or a parse error leaves the badge as it was.
                    if (jsonObject.getString("status").equals("true")) {
                        //请求成功
                        number = jsonObject.getString("data");
                        // A count of "0" hides the badge but keeps its space. Any other value is
                        // shown as received.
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
            public void onFailure(String error) {

            }
        });
    }
}
