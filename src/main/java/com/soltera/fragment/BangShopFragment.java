/*
 * Shows a two-pane category browser backed by server requests: the left list holds top-level
 * categories, and the right pane shows an optional banner and a grid of the selected category's
 * sub-categories, either of which opens BangGouActivity when tapped. onResume sets isPrepared and
 * calls lazyLoad, which runs getIndexSort unless a search result has arrived, and always runs
 * getCartNumber. getIndexSort restores the saved left selection and calls getIndex2Sort, whose
 * response rebuilds the right pane's RightAdapter and its inner GridViewAdapter. The adapters read
 * the shared lists left_data, right_data and banner and the index pos directly, so those lists
 * must be refilled before an adapter is notified or re-created. The selected position is also kept
 * in shared preferences so a reload returns to the same category.
 */
package com.soltera.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltera.DbUtils.SHlper;
import com.soltera.R;
import com.soltera.activity.BangGouActivity;
import com.soltera.activity.CartActivity;
import com.soltera.activity.SearchGoodActivity;
import com.soltera.bean.BangGouBean;
import com.soltera.bean.LeftSortBean;
import com.soltera.bean.RightSoftBean;
import com.soltera.utils.LogUtils;
import com.soltera.utils.MyDialog;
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
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BangShopFragment extends LazyLoadFragment implements View.OnClickListener {
    private LayoutInflater layoutInflater;
    private Handler mHandler;
    private GridViewAdapter gridViewAdapter;
    private ImageView banggou_home;
    private TextView empty_more,number1;
    private View footView;
    private PullToRefreshSwipeMenuListView listView;
    private boolean isPrepared = false;
    private RequestManager requestManager;
    /**
     * Request parameters shared by every request method; each one clears the map and then puts its
     * own timestamp, token and, for sub-categories, first_id before calling
     * requestManager.request.
     */
    Map<String, String> map = new HashMap<>();
    private StartupUtil su;
    private SharedPreferencesUtils sp;
    private int page = 0;
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .build();
    private SHlper sHlper;
    private EditText et_search;
    private List<BangGouBean> bangGouBeans = new ArrayList<>();
    private String keyword;
    private TextView tv_select;
    private ListView left_listview, right_listview;
    private List<String> type_list = new ArrayList<>();
    private List<String> area_list = new ArrayList<>();
    /**
     * Base address prefixed to each picture path the server returns, for both the banner image and
     * the grid images.
     */
    String qiniu_url = "http://cdn.shop.example/";
    private ProgressDialogUtils progressDialogUtils;
    /**
     * Only onActivityResult assigns this, and only to true; while true, lazyLoad skips reloading
     * the category list.
     */
    private boolean isSearch = false;
    private boolean isMored = false;
    private List<String> history_list = new ArrayList<>();
    private List<String> historyid_list = new ArrayList<>();
    private List<String> recordid_list = new ArrayList<>();
    private String number;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    MyAdapter adapter;
    /**
     * Top-level categories filled by getIndexSort and read by MyAdapter and by the handler that
     * loads a tapped category.
     */
    List<LeftSortBean> left_data = new ArrayList<>();
    /**
     * Sub-categories of the selected category that GridViewAdapter draws, in server order minus
     * any banner entry.
     */
    List<RightSoftBean> right_data = new ArrayList<>();
    /**
     * Holds at most one entry: the first item of a sub-category response when its type is "1".
     */
    List<RightSoftBean> banner = new ArrayList<>();
    RightAdapter right_adapter;
    /**
     * Nineteen tag background colors; getRandomColor picks one per sub-category as it is parsed.
     */
    String[] colorArr = new String[]{"#b973e7", "#bbdf7f", "#fe8977", "#75efd6", "#f24d5d", "#8ed2f7", "#cfbde7",
            "#f364a4", "#5aab5f", "#99ccff", "#aea3f7", "#85e7da", "#ff7ba6",
            "#f5a196", "#66c4b2", "#cedc7b", "#eb95d2", "#54ddff", "#ffc86b"};
    /**
     * Index of the highlighted left-list row; -1 until a row is selected, so the first tap on any
     * row passes the pos != position check.
     */
    int pos = -1;
    private MyDialog myDialog;
    /**
     * Host activity captured in onCreate; isValidContext casts it to Activity before the dialog is
     * shown or dismissed.
     */
    private Context ctx;

    /**
     * Request code that onActivityResult matches before accepting a returned search word.
     */
    final static int SEARCH_WORD = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialogUtils = new ProgressDialogUtils();
        su = new StartupUtil();
        sp = new SharedPreferencesUtils(getActivity());
        inflater = LayoutInflater.from(getActivity());
        requestManager = RequestManager.getInstance(getActivity());
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Progress dialog shown while a tapped category's sub-categories load; getIndex2Sort
        // dismisses it in its response or failure path.
        myDialog = new MyDialog(getActivity(), R.style.progress);
        ctx = getActivity();
        myDialog.setCancelable(false);
        myDialog.setCanceledOnTouchOutside(true);
        // Resets the stored "order" value to "0"; onResume does the same on every return to the
        // fragment.
        sp.KeepString("order", "0");
        // Registered here and unregistered in onDestroy, so the two calls stay paired over the
        // fragment's lifetime.
        registerReciver();
    }

    /**
     * The context must be an Activity or the cast throws; the dialog is touched only when this
     * returns true, because showing or dismissing a dialog after its activity's window is gone can
     * throw.
     */
    private boolean isValidContext(Context c) {
        final Activity a = (Activity) c;
        return (!a.isDestroyed() && !a.isFinishing());
    }

    /**
     * Listens on the host activity for broadcasts whose action is "loading".
     */
    private void registerReciver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("loading");
        //注册广播
        getActivity().registerReceiver(BroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        // The receiver removed is the same field instance added in onCreate; getActivity() must
        // still return the activity at this point.
        super.onDestroy();
        // 销毁广播
        getActivity().unregisterReceiver(BroadcastReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bangshop, container,
                false);
        layoutInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mHandler = new Handler();
        banggou_home = (ImageView) view.findViewById(R.id.banggou_home);
        number1 = (TextView) view.findViewById(R.id.number);
        et_search = (EditText) view.findViewById(R.id.et_search);
        left_listview = (ListView) view.findViewById(R.id.left_listview);
        right_listview = (ListView) view.findViewById(R.id.right_listview);

        // The left adapter is attached while left_data is still empty; rows appear once
        // getIndexSort fills the list and notifies it.
        adapter = new MyAdapter();
        left_listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Without focus in touch mode, a tap on the search box fires its click listener and opens
        // SearchGoodActivity instead of raising the keyboard.
        et_search.setFocusableInTouchMode(false);
        initClick();
        return view;
    }

    private void initClick() {
        banggou_home.setOnClickListener(this);
        left_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already highlighted row does nothing, so the same category is not
                // requested twice.
                if (pos != position) {
                    if (isValidContext(ctx)) {
                        myDialog.show();
                    }
                    // Saved as decimal text so getIndexSort can restore this category on the next
                    // load, even after the fragment is re-created.
                    sp.KeepString("bangshop_position", position + "");
                    // The highlight moves at once, before the sub-categories arrive.
                    adapter.setSelection(position);
                    adapter.notifyDataSetChanged();
                    // The position travels boxed in msg.obj; the handler unboxes it and starts
                    // getIndex2Sort with that category's id.
                    Message msg = new Message();
                    msg.obj = position;
                    handler.sendMessage(msg);
                }
            }
        });
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchGoodActivity.class);
                // All three extras are empty strings, so the search screen opens with no preset
                // category or word.
                intent.putExtra("first_id", "");
                intent.putExtra("second_id", "");
                intent.putExtra("keyword", "");
                startActivity(intent);
            }
        });
    }

    // Loads the sub-categories of the left-list entry whose position is in msg.obj
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be an Integer that indexes left_data at the time the message is
            // handled.
            int position = (int) msg.obj;
            getIndex2Sort(left_data.get(position).getId());
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with request code SEARCH_WORD is taken; the word is saved under
        // "keyword" in preferences, kept in keyword and shown in the search box.
        if (resultCode == Activity.RESULT_OK && requestCode == SEARCH_WORD) {
            // From now on lazyLoad leaves the category list as it is.
            isSearch = true;
            sp.KeepString("keyword", data.getStringExtra("search_word"));
            keyword = data.getStringExtra("search_word");
            et_search.setText(keyword);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sp.KeepString("order", "0");
        isPrepared = true;
        // Every resume refreshes the cart badge and, unless a search was made, the category list
        // together with the saved category's pane.
        lazyLoad();
    }


    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            LogUtils.showLog("zzzzzzzzzzy");
        }
        if (!isSearch) {
            getIndexSort();
        }
        getCartNumber();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.banggou_home:
                startActivity(new Intent(getActivity(), CartActivity.class));
                break;
        }

    }

    /**
     * Creates a new Random on each call and returns colorArr[nextInt(19)], an index from 0 to 18,
     * so neighboring tags may share a color.
     */
    private String getRandomColor() {
        Random random = new Random();
        return colorArr[random.nextInt(colorArr.length)];
    }

    /**
     * Fetches the cart item count for the badge over the cart icon.
     */
    private void getCartNumber() {

        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(getActivity()));
        map.put("token", sp.GetString("token", ""));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getCartCount(),
                new RequestManager.RequestListener() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A status other than "true" leaves the badge as it was, and onFailure
                            // ignores errors the same way.
                            if (jsonObject.getString("status").equals("true")) {
                                number = jsonObject.getString("data");
                                // The count is compared as text: "0" hides the badge with
                                // INVISIBLE, keeping its space, and any other value, e.g. "3", is
                                // shown as is.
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

    /**
     * Loads the top-level categories, then re-highlights the saved position and loads its
     * sub-categories.
     */
    private void getIndexSort() {

        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(getActivity()));
        map.put("token", sp.GetString("token", ""));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getIndexSort(),
                new RequestManager.RequestListener() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Cleared before the status check, so a status other than "true"
                            // leaves left_data empty, and the restore test below then fails
                            // because no index is below zero.
                            left_data.clear();
                            if (jsonObject.getString("status").equals("true")) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                // Each entry must carry id, first and assort; a missing key throws
                                // JSONException, which the catch below logs, leaving the list
                                // filled only up to that entry.
                                for (int i = 0; i < data.length(); i++) {
                                    LeftSortBean sortBean = new LeftSortBean();
                                    sortBean.setId(data.getJSONObject(i).getString("id"));
                                    sortBean.setFirst(data.getJSONObject(i).getString("first"));
                                    sortBean.setAssort(data.getJSONObject(i).getString("assort"));
                                    left_data.add(sortBean);
                                }
                            }
                            // The default is "0", so on a first visit the first category is
                            // selected and loaded. This test fails if an empty string was
                            // stored or the stored position is outside the list.
                            if (!TextUtils.isEmpty(sp.GetString("bangshop_position", "0"))
                                    && Integer.parseInt(sp.GetString("bangshop_position", "0")) < left_data.size()) {
                                // Example: a stored "2" with five categories passes the test, so
                                // row 2 is highlighted and its id goes to getIndex2Sort; a stored
                                // "5" with five fails, and the right pane keeps its previous
                                // content.
                                adapter.setSelection(Integer.parseInt(sp.GetString("bangshop_position", "0")));
                                adapter.notifyDataSetChanged();
                                getIndex2Sort(left_data.get(Integer.parseInt(sp.GetString("bangshop_position", "0"))).getId());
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

    /**
     * Adapter for the left list with one row per left_data entry; pos picks the highlighted row.
     */
    class MyAdapter extends BaseAdapter {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        @Override
        public int getCount() {
            return left_data.size();
        }

        @Override
        public Object getItem(int position) {
            return left_data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_left_item, parent, false);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }
            LeftSortBean sortBean = left_data.get(position);
            holder.left_name.setText(sortBean.getFirst());
            // Both branches set text color and background, so a recycled row does not keep the
            // highlight of the row it showed before.
            if (pos == position) {
                holder.left_name.setTextColor(Color.parseColor("#e41a3b"));
                holder.left_name.setBackgroundColor(Color.parseColor("#f0f0f0"));
                holder.left_name.setClickable(false);
            } else {
                holder.left_name.setTextColor(Color.parseColor("#222222"));
                holder.left_name.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return convertView;
        }

        /**
         * Only updates pos; the caller must notify the adapter for the highlight to redraw.
         */
        public int setSelection(int position) {
            pos = position;
            return pos;
        }
    }

    /**
     * Caches the row's name view and stores itself as the view's tag, which getView reads back
     * when a row is recycled.
     */
    class Holder {
        public TextView left_name;

        public Holder(View view) {
            left_name = (TextView) view.findViewById(R.id.left_name);
            view.setTag(this);
        }
    }

    /**
     * Requests sub-categories from the same endpoint as getIndexSort, with the extra first_id
     * parameter selecting the second level, then rebuilds the right pane.
     */
    private void getIndex2Sort(String first_id) {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(getActivity()));
        map.put("token", sp.GetString("token", ""));
        map.put("first_id", first_id);
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getIndexSort(),
                new RequestManager.RequestListener() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Both lists are cleared before parsing, so a status other than "true"
                            // ends with an empty banner and grid.
                            right_data.clear();
                            banner.clear();
                            if (jsonObject.getString("status").equals("true")) {
                                if (isValidContext(ctx)) {
                                    if (myDialog.isShowing()) {
                                        myDialog.dismiss();
                                    }
                                }
                                JSONArray data = jsonObject.getJSONArray("data");
                                // A first entry of type "1" is shown as the banner, the rest in the grid
                                if (data.length() > 0 && data.getJSONObject(0).getString("type").equals("1")) {
                                    RightSoftBean sortBean = new RightSoftBean();
                                    sortBean.setId(data.getJSONObject(0).getString("id"));
                                    sortBean.setFirst(data.getJSONObject(0).getString("first"));
                                    sortBean.setSecond(data.getJSONObject(0).getString("second"));
                                    sortBean.setPic(data.getJSONObject(0).getString("pic"));
                                    sortBean.setTag(data.getJSONObject(0).getString("tag"));
                                    sortBean.setAssort(data.getJSONObject(0).getString("assort"));
                                    // Each entry gets its tag color once at parse time, so a cell
                                    // keeps its color while the grid redraws but may get another
                                    // after a reload.
                                    sortBean.setTag_color(getRandomColor());
                                    banner.add(sortBean);
                                    for (int i = 1; i < data.length(); i++) {
                                        RightSoftBean sortBean1 = new RightSoftBean();
                                        sortBean1.setId(data.getJSONObject(i).getString("id"));
                                        sortBean1.setFirst(data.getJSONObject(i).getString("first"));
                                        sortBean1.setSecond(data.getJSONObject(i).getString("second"));
                                        sortBean1.setPic(data.getJSONObject(i).getString("pic"));
                                        sortBean1.setTag(data.getJSONObject(i).getString("tag"));
                                        sortBean1.setAssort(data.getJSONObject(i).getString("assort"));
                                        sortBean1.setTag_color(getRandomColor());
                                        right_data.add(sortBean1);
                                    }
                                } else {
                                    for (int i = 0; i < data.length(); i++) {
                                        RightSoftBean sortBean = new RightSoftBean();
                                        sortBean.setId(data.getJSONObject(i).getString("id"));
                                        sortBean.setFirst(data.getJSONObject(i).getString("first"));
                                        sortBean.setSecond(data.getJSONObject(i).getString("second"));
                                        sortBean.setPic(data.getJSONObject(i).getString("pic"));
                                        sortBean.setTag(data.getJSONObject(i).getString("tag"));
                                        sortBean.setAssort(data.getJSONObject(i).getString("assort"));
                                        sortBean.setTag_color(getRandomColor());
                                        right_data.add(sortBean);
                                    }
                                }
                            }
                            // A new RightAdapter carries first_id into its click intents; it is
                            // built after every parse that throws no JSON error, so the pane
                            // matches the refilled lists.
                            right_adapter = new RightAdapter(first_id);
                            right_listview.setAdapter(right_adapter);
                            right_adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // Failure empties both lists and installs a fresh adapter over them, so
                        // the previous category's banner and grid are not left on screen.
                        if (isValidContext(ctx) && myDialog.isShowing()) {
                            myDialog.dismiss();
                        }
                        right_data.clear();
                        banner.clear();
                        right_adapter = new RightAdapter(first_id);
                        right_listview.setAdapter(right_adapter);
                    }
                });
    }

    /**
     * Adapter for the right pane: a single row with the banner image on top and the sub-category
     * grid below; first_id is the selected top-level category id passed with every click.
     */
    class RightAdapter extends BaseAdapter {
        LayoutInflater inflater;
        String first_id;

        public RightAdapter(String id) {
            first_id = id;
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            // Always one row, even with no data; the row hides its parts instead of being left
            // out.
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder1 holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_right_item, parent, false);
                holder = new Holder1(convertView);
            } else {
                holder = (Holder1) convertView.getTag();
            }
            // Without a banner, head and view1 are hidden, so the head click listener set below,
            // which reads banner.get(0), cannot be reached by a tap.
            if (banner.size() > 0) {
                PictureUtils.setWebPicture2ImageView(qiniu_url + banner.get(0).getPic(), holder.head);
            } else {
                holder.head.setVisibility(View.GONE);
                holder.view1.setVisibility(View.GONE);
            }
            // A new GridViewAdapter is built on each getView; it reads right_data directly, so it
            // shows whatever the list holds when the grid draws.
            if (right_data.size() > 0) {
                GridViewAdapter gridViewAdapter = new GridViewAdapter();
                holder.gridview.setAdapter(gridViewAdapter);
            } else {
                holder.gridview.setPadding(0, 0, 0, 0);
            }
            holder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), BangGouActivity.class);
                    intent.putExtra("first_id", first_id);
                    // second_id is the banner entry's id, so the banner opens BangGouActivity at
                    // that sub-category with an empty search word.
                    intent.putExtra("second_id", banner.get(0).getId());
                    intent.putExtra("search_word", "");
                    startActivity(intent);
                }
            });
            holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), BangGouActivity.class);
                    intent.putExtra("first_id", first_id);
                    // position indexes right_data, which matches the grid because GridViewAdapter
                    // draws right_data in list order.
                    intent.putExtra("second_id", right_data.get(position).getId());
                    intent.putExtra("search_word", "");
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the right row's banner image, grid and view1, and stores itself as the row view's tag
     * for reuse.
     */
    class Holder1 {
        public ImageView head;
        public MGridView gridview;
        public View view1;

        public Holder1(View view) {
            head = (ImageView) view.findViewById(R.id.head);
            gridview = (MGridView) view.findViewById(R.id.gridview);
            view1 = view.findViewById(R.id.view1);
            view.setTag(this);
        }
    }

    /**
     * Grid of sub-categories backed by right_data; each cell shows the picture, the second-level
     * name and an optional colored tag.
     */
    class GridViewAdapter extends BaseAdapter {
        private ImageView pic;
        private TextView name, tag;

        public GridViewAdapter() {
        }

        @Override
        public int getCount() {
            return right_data.size();
        }

        @Override
        public Object getItem(int position) {
            return right_data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.bangshop_gridview_item, parent, false);
                convertView.setTag(this);
            }
            // Views are looked up on every call, so a recycled cell is fully rewritten for its new
            // position.
            pic = (ImageView) convertView.findViewById(R.id.pic);
            name = (TextView) convertView.findViewById(R.id.name);
            tag = (TextView) convertView.findViewById(R.id.tag);
            RightSoftBean rightSoftBean = right_data.get(position);
            PictureUtils.setWebPicture2ImageView(qiniu_url + rightSoftBean.getPic(), pic);
            name.setText(rightSoftBean.getSecond());
            // An empty tag hides the label with INVISIBLE, keeping its space; otherwise the label
            // shows the tag on the color chosen at parse time.
            if (!TextUtils.isEmpty(rightSoftBean.getTag())) {
                tag.setText(rightSoftBean.getTag());
                tag.setVisibility(View.VISIBLE);
                tag.setBackgroundColor(Color.parseColor(rightSoftBean.getTag_color()));
            } else {
                tag.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Receiver for the "loading" action, added to the host activity in onCreate and removed in
     * onDestroy.
     */
    private BroadcastReceiver BroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("loading")) {
            }
        }

    };
}
