/*
 * Shows the signed-in user's orders in a pull-to-refresh list, filtered by a status string from
 * the launching intent, and lets each row pay, cancel, delete, confirm receipt, review, track
 * delivery or request after-sales for its order. Every network call uses the inherited shared
 * `map`, `requestManager` and `sp`: each method clears `map`, fills in timestamp, token and its
 * own fields, posts to a host path from `StartupUtil`, and treats a JSON reply whose "status"
 * string is "true" as success. `getAllOrder` resets `page` to 0 and replaces `recordBeans`, while
 * `getAllOrderMore` advances `page` and appends to it. `MyAdapter` reads `recordBeans` directly,
 * so each change to that list is followed by `notifyDataSetChanged`. The adapter picks one of two
 * row layouts from how many comma-separated picture names an order has, and the label it gives
 * each row button also decides what a click on that button does.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.bean.RecordBean;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;
import com.soltera.utils.WxPayAndAliPayUtil;
import com.soltera.widget.CircleImageView;
import com.soltera.widget.NoScrollGridAdapter1;
import com.soltera.widget.NoScrollGridView;
import com.soltera.widget.pulltorefreshswipelistview.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有订单
 */
public class AllRecordActivity extends BaseActivity implements OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener {
    /**
     * Dismissed together with `popupWindow` after `balancePay` gets a successful reply; the
     * confirmation dialogs use their own local `Dialog` instead of this field.
     */
    private Dialog dialog;
    /**
     * Detached payment popup layout inflated in `initView`; the wallet, ali and wx radio buttons,
     * the amount text and the pay button are looked up inside it, not in the activity layout.
     */
    private View view;

    /**
     * Created in `onCreate` and used only to delay pull-to-refresh by 1 second and load-more by 2
     * seconds.
     */
    private Handler mHandler;
    private PullToRefreshSwipeMenuListView listview;
    MyAdapter adapter;
    private TextView settlement_title;
    private RecordBean recordBean;
    /**
     * Backing list for `MyAdapter`. It is filled only by the two order requests and read by
     * position in `getView` and in the item-click handler, which subtracts one from the list
     * position.
     */
    private List<RecordBean> recordBeans = new ArrayList<>();
    ImageView back;

    private ImageView cancle;
    private PopupWindow popupWindow;
    private RadioButton iv_pay_wallet;
    private RadioButton iv_pay_ali;
    private RadioButton iv_pay_weixin;
    private TextView pay_money;
    private Button pay;
    private String pay_id;

    /**
     * Three tappable rows of the payment popup; `onClick` maps them to the wallet, ali and wx
     * choices in that order.
     */
    private RelativeLayout rl_1, rl_2, rl_3;

    private WxPayAndAliPayUtil aliPayUtil;
    /**
     * Zero-based page index sent with each order request. `getAllOrder` resets it to 0, and
     * `getAllOrderMore` increments it before sending and steps it back on a failed or unparsable
     * reply, so the same page is asked for again next time.
     */
    private int page;//页数

    /**
     * Read from the intent in `onCreate`. It picks the title in `initView` and is sent unchanged
     * as the request's "status" field. The adapter also checks it for "4", which switches every
     * row to a single after-sales button.
     */
    private String status;//是全部订单还是各种状态的订单

    /**
     * Prefix put in front of each picture name from the server. The suffix below is appended only
     * to the avatar URL, not to goods pictures.
     */
    String qiniu_url = "http://cdn.example/";
    String end_url = "?imageView2/1/w/220/h/220/interlace/1";

    /**
     * Placeholder image, made visible when a load succeeds with no orders or the server reports a
     * non-"true" status.
     */
    private ImageView empty;

    /**
     * Replaced each time a multi-picture row is bound, so it only ever refers to the grid of the
     * row bound most recently.
     */
    private NoScrollGridAdapter1 gridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_record);

        initTotalBar();

        // Stays null when the launcher passes no "status" extra; `initView` then leaves the title
        // as laid out, because its switch is skipped for empty or null values.
        status = getIntent().getStringExtra("status");

        aliPayUtil = new WxPayAndAliPayUtil(this, "");

        mHandler = new Handler();

        // `initView` binds the list and its listeners but loads no data; the first page is fetched
        // by `onResume`, which runs right after `onCreate`.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads page 0 every time the screen becomes visible again, so changes made on the
        // settlement, review or after-sales screens show up on return without a manual refresh.
        getAllOrder(status);
    }

    //初始化控件
    private void initView() {
        // Inflated with no parent, because this view is meant to become the content of a popup
        // rather than part of the activity's own hierarchy.
        view = LayoutInflater.from(AllRecordActivity.this).inflate(R.layout.pop_pay, null);

        cancle = (ImageView) view.findViewById(R.id.cancle);
        iv_pay_wallet = (RadioButton) view.findViewById(R.id.iv_pay_wallet);
        iv_pay_ali = (RadioButton) view.findViewById(R.id.iv_pay_ali);
        iv_pay_weixin = (RadioButton) view.findViewById(R.id.iv_pay_weixin);
        pay_money = (TextView) view.findViewById(R.id.pay_money);

        rl_1 = (RelativeLayout) view.findViewById(R.id.rl_1);
        rl_2 = (RelativeLayout) view.findViewById(R.id.rl_2);
        rl_3 = (RelativeLayout) view.findViewById(R.id.rl_3);

        pay = (Button) view.findViewById(R.id.pay);

        back = (ImageView) findViewById(R.id.settlement_back);

        empty = (ImageView) findViewById(R.id.empty);

        settlement_title = (TextView) findViewById(R.id.settlement_title);

        listview = (PullToRefreshSwipeMenuListView) findViewById(R.id.listview);
        // The adapter is created once and bound while `recordBeans` is still empty; rows appear
        // only after `getAllOrder` fills the list and calls `notifyDataSetChanged`.
        if (adapter == null)
            adapter = new MyAdapter();
        listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // 设置pull刷新和加载更多
        listview.setPullRefreshEnable(true);
        // Load-more starts disabled so the list cannot ask for page 1 before page 0 has arrived;
        // both order requests turn it on after a reply is parsed.
        listview.setPullLoadEnable(false);
        listview.setXListViewListener(this);

        if (!TextUtils.isEmpty(status)) {
            // Maps the filter value to its title: "all" and "0" through "3". Any other value,
            // including "4", keeps the layout's default title.
            switch (status) {
                case "all":
                    settlement_title.setText("全部订单");
                    break;
                case "0":
                    settlement_title.setText("待付款");
                    break;
                case "1":
                    settlement_title.setText("待发货");
                    break;
                case "2":
                    settlement_title.setText("待收货");
                    break;
                case "3":
                    settlement_title.setText("待评价");
                    break;
                default:
                    break;
            }
        }

        back.setOnClickListener(this);
        cancle.setOnClickListener(this);

        rl_1.setOnClickListener(this);
        rl_2.setOnClickListener(this);
        rl_3.setOnClickListener(this);
        pay.setOnClickListener(this);

        // Wallet is the default payment method. The matching "pay_status" value is stored right
        // away, so the saved choice agrees with the checked button even if the user never taps a
        // payment row.
        iv_pay_wallet.setChecked(true);

        sp.KeepString("pay_status", "wallet");

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AllRecordActivity.this, DaiFuKuanActivity.class);
                // The list position is shifted down by one before indexing `recordBeans`, treating
                // the list's first row as a header; position 1 opens the order at index 0. The
                // clicked order's id and nickname are passed to the detail screen.
                intent.putExtra("order_id", recordBeans.get(position - 1).getOrder_id());
                intent.putExtra("name", recordBeans.get(position - 1).getNickname());
                startActivity(intent);
            }
        });
    }

    /**
     * Fades the whole activity window to the given alpha, for example 0.5 to dim it and 1.0 to
     * restore it. The dim-behind flag is added on every call and is never cleared here.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    // dp 转化为 px
    private double Dp2Px(int originPixel) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        double dpi = dm.density;
        dpi = dpi * originPixel / 3;
        return dpi;
    }


    /**
     * Sends `pay_id` and the given password to the balance-pay endpoint. Either way the server's
     * "msg" is shown as a toast, and only a "true" status closes `dialog` and `popupWindow`. A
     * JSON parse error is only printed, and a network failure is ignored.
     */
    private void balancePay(String pwd) {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(AllRecordActivity.this));
        map.put("token", sp.GetString("token", ""));
        map.put("pay_id", pay_id);
        map.put("pay_password", pwd);

        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getBalancePay(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")) {
                        ToastUtil.showShort(AllRecordActivity.this, jsonObject.getString("msg"));

                        dialog.dismiss();
                        popupWindow.dismiss();
                    } else {
                        ToastUtil.showShort(AllRecordActivity.this, jsonObject.getString("msg"));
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

    //删除对话框
    private void showConfirmDialog(final String id, final String type) {
        View view = LayoutInflater.from(AllRecordActivity.this).inflate(R.layout.dialog_delete, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_confirm_title);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_confirm_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm_confirm);
        title.setText("确定要取消订单吗?");
        // This local `dialog` shadows the field of the same name, so the two listeners below close
        // this instance and not the one `balancePay` dismisses.
        final Dialog dialog = new Dialog(AllRecordActivity.this, R.style.dialog);
        dialog.setContentView(view);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteOrder(id, type);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //是否确认收货对话框
    private void showConfirmRrcordDialog(final String id) {
        View view = LayoutInflater.from(AllRecordActivity.this).inflate(R.layout.dialog_delete, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_confirm_title);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_confirm_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm_confirm);
        title.setText("是否确认收货?");
        final Dialog dialog = new Dialog(AllRecordActivity.this, R.style.dialog);
        dialog.setContentView(view);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOrder(id);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Both lists are emptied whenever the screen is paused, so anything gathered in them does
        // not survive a trip to another activity.
        goods_id_list.clear();
        number_list.clear();
    }

    private List<String> goods_id_list = new ArrayList<>();
    private List<String> number_list = new ArrayList<>();

    /**
     * Joins the list into one comma-separated string, for example ["12", "7"] becomes "12,7" and
     * an empty list becomes "".
     */
    private String getIdList(List<String> list) {
        StringBuffer bf = new StringBuffer();

        for (int i = 0; i < list.size(); i++) {
            bf.append(list.get(i) + ",");
        }

        //删除最后一个","
        int len = bf.length();
        // The length check stops an empty list from calling `deleteCharAt(-1)`. Otherwise the
        // single trailing comma added by the loop is removed.
        if (len > 0) {
            bf.deleteCharAt(len - 1);
        }
        return bf.toString();
    }

    /**
     * 加载结束
     */
    public void onLoadComplete() {
        listview.stopRefresh();
        listview.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // After a one-second delay, reloads from page 0 with the current filter. `getAllOrder`
        // clears the old rows only when the reply arrives.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getAllOrder(status);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // After two seconds the indicators are stopped first. The next page is requested only if
        // the last visible row is the last item of the adapter the list view reports, so a
        // load-more gesture made away from the bottom fetches nothing.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                onLoadComplete();
                // 滑到列表底部时才加载下一页
                if (listview.getLastVisiblePosition() == (listview.getAdapter().getCount() - 1)) {
                    getAllOrderMore(status);
                }
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        // The three payment rows work as a radio group by hand: each checks its own button,
        // unchecks the other two, and stores "wallet", "ali" or "wx" under "pay_status". The
        // popup's cancel icon closes the popup.
        switch (v.getId()) {
            case R.id.settlement_back:
                finish();
                break;
            case R.id.rl_1:
                iv_pay_wallet.setChecked(true);

                sp.KeepString("pay_status", "wallet");

                iv_pay_ali.setChecked(false);
                iv_pay_weixin.setChecked(false);
                break;
            case R.id.rl_2:
                sp.KeepString("pay_status", "ali");

                iv_pay_wallet.setChecked(false);
                iv_pay_ali.setChecked(true);
                iv_pay_weixin.setChecked(false);
                break;
            case R.id.rl_3:
                sp.KeepString("pay_status", "wx");

                iv_pay_wallet.setChecked(false);
                iv_pay_ali.setChecked(false);
                iv_pay_weixin.setChecked(true);
                break;
            case R.id.cancle:
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * View holder for the single-picture row layout. It keeps the main button's original text
     * colors and background so that a rebind can undo the grey "delete" style that status "3"
     * applies.
     */
    class Holder {
        public ImageView good_pic;
        public TextView name;
        public TextView status;
        public TextView good_descrip;
        public TextView count;
        public TextView good_num;
        public TextView good_size;
        public TextView price;
        public TextView money1;
        public TextView tv_0;
        public TextView tv_1;
        public TextView tv_fukuan;
        public TextView time;
        public CircleImageView head;

        public ColorStateList fukuanColors;
        public Drawable fukuanBackground;

        public Holder(View view) {
            name = (TextView) view.findViewById(R.id.name);
            status = (TextView) view.findViewById(R.id.status);
            count = (TextView) view.findViewById(R.id.count);
            price = (TextView) view.findViewById(R.id.price);
            tv_0 = (TextView) view.findViewById(R.id.tv_0);
            tv_1 = (TextView) view.findViewById(R.id.tv_1);
            tv_fukuan = (TextView) view.findViewById(R.id.tv_fukuan);
            fukuanColors = tv_fukuan.getTextColors();
            fukuanBackground = tv_fukuan.getBackground();
            time = (TextView) view.findViewById(R.id.time);
            good_descrip = (TextView) view.findViewById(R.id.good_descrip);
            good_num = (TextView) view.findViewById(R.id.good_num);
            good_size = (TextView) view.findViewById(R.id.good_size);
            money1 = (TextView) view.findViewById(R.id.money1);
            head = (CircleImageView) view.findViewById(R.id.head);
            good_pic = (ImageView) view.findViewById(R.id.good_pic);

            // Tagging the row with its holder is how `getView` finds the holder again, both for a
            // freshly inflated row and for a recycled one.
            view.setTag(this);
        }
    }

    /**
     * View holder for the multi-picture row layout. The order's pictures go into a grid instead of
     * a single image with description, size and unit price.
     */
    class Holder1 {
        public TextView name;
        public TextView status;
        public TextView count;
        public TextView price;
        public TextView tv_0;
        public TextView tv_1;
        public TextView tv_fukuan;
        public TextView time;
        public CircleImageView head;
        public NoScrollGridView linearlayout;

        public ColorStateList fukuanColors;
        public Drawable fukuanBackground;

        public Holder1(View view) {
            name = (TextView) view.findViewById(R.id.name);
            status = (TextView) view.findViewById(R.id.status);
            count = (TextView) view.findViewById(R.id.count);
            tv_0 = (TextView) view.findViewById(R.id.tv_0);
            price = (TextView) view.findViewById(R.id.price);
            tv_1 = (TextView) view.findViewById(R.id.tv_1);
            tv_fukuan = (TextView) view.findViewById(R.id.tv_fukuan);
            fukuanColors = tv_fukuan.getTextColors();
            fukuanBackground = tv_fukuan.getBackground();
            time = (TextView) view.findViewById(R.id.time);
            head = (CircleImageView) view.findViewById(R.id.head);
            linearlayout = (NoScrollGridView) view.findViewById(R.id.linearlayout);

            view.setTag(this);
        }
    }


    /**
     * Serves `recordBeans` as two kinds of row. In each kind, the order's pay and delivery state
     * decides which of three buttons appear, what they say and what a click on them does.
     */
    class MyAdapter extends BaseAdapter {

        LayoutInflater inflater = getLayoutInflater();
        // 类型:0为多图类型, 1为单图类型
        final int NORMAL = 0;
        final int PRESS = 1;

        @Override
        public int getCount() {
            return recordBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return recordBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id passed to the item-click handler carries no
            // meaning; that handler uses the position instead.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            RecordBean recordBean = recordBeans.get(position);
            int type = PRESS;

            // Counts comma-separated picture names. For example "a.jpg,b.jpg" gives two names and
            // a multi-picture row, while "a.jpg", "a.jpg," (`split` drops trailing empty pieces)
            // and "" each give one name and a single-picture row.
            List<String> pic_url_list = Arrays.asList(recordBean.getPic().split(","));

            if (pic_url_list.size() > 1) {
                type = NORMAL;
            } else {
                type = PRESS;
            }
            return type;
        }

        @Override
        public int getViewTypeCount() {
            // Two types let the list view recycle a row only into a row of the same layout, which
            // keeps the holder cast in `getView` valid.
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            Holder holder = null;
            Holder1 holder1 = null;
            final RecordBean recordBean = recordBeans.get(position);

            switch (type) {
                case NORMAL:
                    // A holder is built only for a newly inflated row; its constructor tags the
                    // view. The following line then reads the holder from the tag whether the row
                    // is new or recycled.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_record_normal, parent, false);
                        holder1 = new Holder1(convertView);
                    }

                    holder1 = (Holder1) convertView.getTag();

                    holder1.name.setText(recordBean.getNickname());
                    holder1.status.setText(recordBean.getC_status());

                    holder1.count.setText("共" + recordBean.getNumber() + "件商品");

                    holder1.price.setText("合计: ￥" + recordBean.getSum_price());

                    holder1.time.setText("预计发货: " + recordBean.getSend_date());

                    // The avatar comes from the stored "head_pic" preference, not from the order,
                    // so every row shows the same picture.
                    PictureUtils.setWebPicture2ImageView(qiniu_url + sp.GetString("head_pic", "") + end_url, holder1.head);

                    // Restores the colors and background captured when the holder was made,
                    // because a recycled row may still carry the grey style set for status "3"
                    // further down.
                    holder1.tv_fukuan.setTextColor(holder1.fukuanColors);
                    holder1.tv_fukuan.setBackgroundDrawable(holder1.fukuanBackground);
                    // Order of checks matters. The after-sales filter "4" wins over everything,
                    // then an unpaid order, then delivery status 0 to 3. The main button is
                    // `tv_fukuan`, the second is `tv_1` and the third is `tv_0`.
                    if ("4".equals(status)) {
                        holder1.tv_0.setVisibility(View.INVISIBLE);
                        holder1.tv_1.setVisibility(View.INVISIBLE);

                        holder1.tv_fukuan.setVisibility(View.VISIBLE);
                        holder1.tv_fukuan.setText("申请售后");
                    } else if (recordBean.getPay_status().equals("0")) {
                        holder1.tv_0.setVisibility(View.INVISIBLE);
                        holder1.tv_1.setVisibility(View.VISIBLE);

                        holder1.tv_fukuan.setVisibility(View.VISIBLE);
                        holder1.time.setVisibility(View.INVISIBLE);

                        holder1.tv_1.setText("取消订单");
                        holder1.tv_fukuan.setText("去付款");
                    } else if (recordBean.getStatus().equals("0")) {
                        // Status "0": every button is hidden and only the expected send date is
                        // shown; the click handler below also does nothing for this case.
                        holder1.tv_0.setVisibility(View.INVISIBLE);
                        holder1.tv_1.setVisibility(View.INVISIBLE);

                        holder1.tv_fukuan.setVisibility(View.INVISIBLE);
                        holder1.time.setVisibility(View.VISIBLE);
                    } else if (recordBean.getStatus().equals("1")) {
                        holder1.tv_1.setVisibility(View.VISIBLE);
                        holder1.tv_0.setVisibility(View.INVISIBLE);
                        holder1.tv_1.setText("查看物流");

                        holder1.tv_fukuan.setVisibility(View.VISIBLE);
                        holder1.time.setVisibility(View.INVISIBLE);
                        holder1.tv_fukuan.setText("确认收货");
                    } else if (recordBean.getStatus().equals("2")) {
                        holder1.tv_1.setVisibility(View.VISIBLE);

                        holder1.tv_fukuan.setVisibility(View.VISIBLE);
                        holder1.time.setVisibility(View.INVISIBLE);

                        holder1.tv_0.setVisibility(View.VISIBLE);
                        holder1.tv_0.setText("删除订单");

                        holder1.tv_1.setText("查看物流");
                        holder1.tv_fukuan.setText("去评价");
                    } else if (recordBean.getStatus().equals("3")) {
                        holder1.tv_0.setVisibility(View.INVISIBLE);
                        holder1.tv_1.setVisibility(View.INVISIBLE);

                        holder1.tv_fukuan.setVisibility(View.VISIBLE);
                        holder1.time.setVisibility(View.INVISIBLE);

                        // Status "3": the main button becomes a delete action drawn in grey. Its
                        // click is picked up by the label check in the listener, not by the status
                        // branch.
                        holder1.tv_fukuan.setText("删除订单");
                        holder1.tv_fukuan.setTextColor(Color.parseColor("#666666"));
                        holder1.tv_fukuan.setBackgroundResource(R.drawable.fukuan_quit);
                    }

                    List<String> pic_url_list_ = Arrays.asList(recordBean.getPic().split(","));

                    final ArrayList<String> pic_list = new ArrayList<>();

                    // Each name gets the base prefix and is added to `pic_list`. The grid's
                    // visibility and adapter are reset on every pass, so what remains after the
                    // loop reflects the last name and the full list.
                    if (pic_url_list_.size() > 0) {
                        for (int i = 0; i < pic_url_list_.size(); i++) {
                            pic_list.add(qiniu_url + pic_url_list_.get(i));

                            if (pic_url_list_.get(i).equals("")) {
                                holder1.linearlayout.setVisibility(View.GONE);
                            } else {
                                holder1.linearlayout.setVisibility(View.VISIBLE);
                            }

                            // The check is on the list's `toString` length. For example ["a", "b"]
                            // prints as "[a, b]", which is 6 characters, so the grid is hidden;
                            // longer names such as ["a.jpg", "b.jpg"] print as 14 characters and
                            // the grid is shown.
                            if (pic_url_list_.toString().length() > 6) {
                                gridAdapter = new NoScrollGridAdapter1(AllRecordActivity.this, pic_list);

                                holder1.linearlayout.setAdapter(gridAdapter);

                                // With more than four pictures the new grid adapter is told
                                // `setSelection(1)` and refreshed; with four or fewer it is left
                                // as created.
                                if (pic_list.size() > 4) {
                                    gridAdapter.setSelection(1);
                                    gridAdapter.notifyDataSetChanged();
                                }
                            } else {
                                holder1.linearlayout.setVisibility(View.GONE);
                            }
                        }
                    }

                    // A final copy of the holder is captured so the listeners can read the button
                    // labels as they stand at click time.
                    final Holder1 finalHolder = holder1;
                    holder1.tv_fukuan.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Mirrors the bind branches. With filter "4" it opens after-sales by
                            // `mall_order_id`; unpaid opens settlement with empty goods and number
                            // plus the order id; status "1" asks to confirm receipt; status "2"
                            // opens the review screen.
                            if ("4".equals(status)) {
                                Intent intent = new Intent(AllRecordActivity.this, ShouHouActivity.class);
                                intent.putExtra("mall_order_id", recordBean.getMall_order_id());
                                startActivity(intent);
                            } else if (recordBean.getPay_status().equals("0")) {
                                Intent intent = new Intent(AllRecordActivity.this, SettlementActivity.class);
                                intent.putExtra("goods_id", "");
                                intent.putExtra("number", "");
                                intent.putExtra("order_id", recordBean.getOrder_id());
                                startActivity(intent);
                            } else if (recordBean.getStatus().equals("0")) {

                            } else if (recordBean.getStatus().equals("1")) {
                                showConfirmRrcordDialog(recordBean.getOrder_id());
                            } else if (recordBean.getStatus().equals("2")) {
                                Intent intent = new Intent(AllRecordActivity.this, EditEvaluateActivity.class);
                                intent.putExtra("order_id", recordBean.getOrder_id());
                                startActivity(intent);
                            } else if (recordBean.getStatus().equals("3")) {
                            }

                            // Deletion is chosen by the button label, not the status, so a status
                            // "3" row reaches the delete dialog here. The type sent is "0" for an
                            // unpaid order and "1" otherwise.
                            if (finalHolder.tv_fukuan.getText().toString().equals("删除订单")) {
                                if (recordBean.getPay_status().equals("0")) {
                                    showConfirmDialog(recordBean.getOrder_id(), "0");
                                } else {
                                    showConfirmDialog(recordBean.getOrder_id(), "1");
                                }
                            }
                        }
                    });

                    // `tv_0` is made visible only in the status "2" branch, where it reads "删除订单",
                    // so its click always asks to delete with the same paid/unpaid type rule.
                    holder1.tv_0.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (recordBean.getPay_status().equals("0")) {
                                showConfirmDialog(recordBean.getOrder_id(), "0");
                            } else {
                                showConfirmDialog(recordBean.getOrder_id(), "1");
                            }
                        }
                    });

                    // The label decides the action: "取消订单" (unpaid) or "删除订单" goes to the delete
                    // dialog, and any other label such as "查看物流" opens the delivery screen for the
                    // order.
                    holder1.tv_1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (finalHolder.tv_1.getText().toString().equals("取消订单") || finalHolder.tv_1.getText().toString().equals("删除订单")) {
                                if (recordBean.getPay_status().equals("0")) {
                                    showConfirmDialog(recordBean.getOrder_id(), "0");
                                } else {
                                    showConfirmDialog(recordBean.getOrder_id(), "1");
                                }
                            } else {
                                Intent intent = new Intent(AllRecordActivity.this, DeliveryActivity.class);
                                intent.putExtra("order_id", recordBean.getOrder_id());
                                startActivity(intent);
                            }
                        }
                    });
                    break;
                case PRESS:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_record_press, parent, false);
                        holder = new Holder(convertView);
                    }

                    // Same recycling rule as the multi-picture case: a holder is created only on
                    // inflation, and the tag is read back on every bind.
                    holder = (Holder) convertView.getTag();

                    holder.name.setText(recordBean.getNickname());
                    holder.status.setText(recordBean.getC_status());

                    // Only this layout shows the goods description, format, quantity and unit
                    // price; both layouts show the total and the expected send date.
                    holder.good_descrip.setText(recordBean.getGoods_describe());

                    holder.count.setText("共" + recordBean.getNumber() + "件商品");
                    holder.good_num.setText("数量: " + recordBean.getNumber());
                    holder.good_size.setText(recordBean.getGoods_format());
                    holder.money1.setText("￥" + recordBean.getPrice());

                    holder.price.setText("合计: ￥" + recordBean.getSum_price());

                    holder.time.setText("预计发货: " + recordBean.getSend_date());

                    // Undoes the grey status "3" style a recycled row may carry before the
                    // branches below set it again where needed.
                    holder.tv_fukuan.setTextColor(holder.fukuanColors);
                    holder.tv_fukuan.setBackgroundDrawable(holder.fukuanBackground);
                    // Same branch order and button labels as the multi-picture row: filter "4"
                    // first, then unpaid, then delivery status 0 to 3.
                    if ("4".equals(status)) {
                        holder.tv_0.setVisibility(View.INVISIBLE);
                        holder.tv_1.setVisibility(View.INVISIBLE);

                        holder.tv_fukuan.setVisibility(View.VISIBLE);
                        holder.tv_fukuan.setText("申请售后");
                    } else if (recordBean.getPay_status().equals("0")) {
                        holder.tv_1.setVisibility(View.VISIBLE);
                        holder.tv_0.setVisibility(View.INVISIBLE);

                        holder.tv_fukuan.setVisibility(View.VISIBLE);
                        holder.time.setVisibility(View.INVISIBLE);

                        holder.tv_1.setText("取消订单");
                        holder.tv_fukuan.setText("去付款");
                    } else if (recordBean.getStatus().equals("0")) {
                        holder.tv_0.setVisibility(View.INVISIBLE);
                        holder.tv_1.setVisibility(View.INVISIBLE);

                        holder.tv_fukuan.setVisibility(View.INVISIBLE);
                        holder.time.setVisibility(View.VISIBLE);
                    } else if (recordBean.getStatus().equals("1")) {
                        holder.tv_1.setVisibility(View.VISIBLE);
                        holder.tv_0.setVisibility(View.INVISIBLE);
                        holder.tv_1.setText("查看物流");

                        holder.tv_fukuan.setVisibility(View.VISIBLE);
                        holder.time.setVisibility(View.INVISIBLE);
                        holder.tv_fukuan.setText("确认收货");
                    } else if (recordBean.getStatus().equals("2")) {
                        holder.tv_1.setVisibility(View.VISIBLE);

                        holder.tv_fukuan.setVisibility(View.VISIBLE);
                        holder.time.setVisibility(View.INVISIBLE);

                        holder.tv_0.setVisibility(View.VISIBLE);
                        holder.tv_0.setText("删除订单");

                        holder.tv_1.setText("查看物流");
                        holder.tv_fukuan.setText("去评价");
                    } else if (recordBean.getStatus().equals("3")) {
                        holder.tv_0.setVisibility(View.INVISIBLE);
                        holder.tv_1.setVisibility(View.INVISIBLE);

                        holder.tv_fukuan.setVisibility(View.VISIBLE);
                        holder.time.setVisibility(View.INVISIBLE);

                        holder.tv_fukuan.setText("删除订单");
                        holder.tv_fukuan.setTextColor(Color.parseColor("#666666"));
                        holder.tv_fukuan.setBackgroundResource(R.drawable.fukuan_quit);
                    }

                    // The whole `pic` string is used as one file name, since this layout is chosen
                    // only when splitting on commas yields a single name.
                    PictureUtils.setWebPicture2ImageView(qiniu_url + recordBean.getPic(), holder.good_pic);

                    PictureUtils.setWebPicture2ImageView(qiniu_url + sp.GetString("head_pic", "") + end_url, holder.head);

                    final Holder finalHolder1 = holder;
                    // Same routing as the multi-picture row: after-sales, settlement, confirm
                    // receipt or review by state, then the delete dialog when the label reads
                    // "删除订单".
                    holder.tv_fukuan.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ("4".equals(status)) {
                                Intent intent = new Intent(AllRecordActivity.this, ShouHouActivity.class);
                                intent.putExtra("mall_order_id", recordBean.getMall_order_id());
                                startActivity(intent);
                            } else if (recordBean.getPay_status().equals("0")) {
                                Intent intent = new Intent(AllRecordActivity.this, SettlementActivity.class);
                                intent.putExtra("goods_id", "");
                                intent.putExtra("number", "");
                                intent.putExtra("order_id", recordBean.getOrder_id());
                                startActivity(intent);
                            } else if (recordBean.getStatus().equals("0")) {

                            } else if (recordBean.getStatus().equals("1")) {
                                showConfirmRrcordDialog(recordBean.getOrder_id());
                            } else if (recordBean.getStatus().equals("2")) {
                                Intent intent = new Intent(AllRecordActivity.this, EditEvaluateActivity.class);
                                intent.putExtra("order_id", recordBean.getOrder_id());
                                startActivity(intent);
                            } else if (recordBean.getStatus().equals("3")) {
                            }

                            if (finalHolder1.tv_fukuan.getText().toString().equals("删除订单")) {
                                if (recordBean.getPay_status().equals("0")) {
                                    showConfirmDialog(recordBean.getOrder_id(), "0");
                                } else {
                                    showConfirmDialog(recordBean.getOrder_id(), "1");
                                }
                            }
                        }
                    });

                    holder.tv_0.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (recordBean.getPay_status().equals("0")) {
                                showConfirmDialog(recordBean.getOrder_id(), "0");
                            } else {
                                showConfirmDialog(recordBean.getOrder_id(), "1");
                            }
                        }
                    });

                    // "取消订单" or "删除订单" leads to the delete dialog with type "0" for unpaid and "1"
                    // otherwise; any other label opens the delivery screen.
                    holder.tv_1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (finalHolder1.tv_1.getText().toString().equals("取消订单") || finalHolder1.tv_1.getText().toString().equals("删除订单")) {
                                if (recordBean.getPay_status().equals("0")) {
                                    showConfirmDialog(recordBean.getOrder_id(), "0");
                                } else {
                                    showConfirmDialog(recordBean.getOrder_id(), "1");
                                }
                            } else {
                                Intent intent = new Intent(AllRecordActivity.this, DeliveryActivity.class);
                                intent.putExtra("order_id", recordBean.getOrder_id());
                                startActivity(intent);
                            }
                        }
                    });
                    break;
            }
            return convertView;
        }
    }

    /**
     * 确认收货
     */
    private void confirmOrder(final String order_id) {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(AllRecordActivity.this));
        map.put("token", sp.GetString("token", ""));
        map.put("order_id", order_id);

        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getConfirmOrder(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    ToastUtil.showShort(AllRecordActivity.this, jsonObject.getString("msg"));

                    if (jsonObject.getString("status").equals("true")) {
                        getAllOrder(status);

                        Intent intent = new Intent(AllRecordActivity.this, EditEvaluateActivity.class);
                        intent.putExtra("order_id", order_id);
                        startActivity(intent);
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
     * 删除订单
     */
    private void deleteOrder(String order_id, String type) {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(AllRecordActivity.this));
        map.put("token", sp.GetString("token", ""));
        map.put("order_id", order_id);
        map.put("type", type);

        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getDeleteOrder(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    ToastUtil.showShort(AllRecordActivity.this, jsonObject.getString("msg"));

                    if (jsonObject.getString("status").equals("true")) {
                        getAllOrder(status);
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
     * 全部订单
     */
    private void getAllOrder(String status) {
        map.clear();

        page = 0;

        map.put("timestamp", requestManager.getTimeStamp(AllRecordActivity.this));
        map.put("token", sp.GetString("token", ""));
        map.put("page", page + "");
        map.put("status", status);

        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getMyOrder(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                // The list is cleared as soon as a reply arrives, before it is parsed, so the
                // first page replaces the old rows rather than adding to them.
                recordBeans.clear();

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getString("status").equals("true")) {
                        JSONArray data = jsonObject.getJSONArray("data");

                        // Each order object must have all of these keys. `getString` throws
                        // `JSONException` on a missing key, which is caught below, and the list is
                        // then not refreshed for that reply.
                        for (int i = 0; i < data.length(); i++) {
                            RecordBean recordBean = new RecordBean();
                            recordBean.setMall_order_id(data.getJSONObject(i).getString("mall_order_id"));
                            recordBean.setPic(data.getJSONObject(i).getString("pic"));
                            recordBean.setGoods_id(data.getJSONObject(i).getString("goods_id"));
                            recordBean.setPay_status(data.getJSONObject(i).getString("pay_status"));
                            recordBean.setStatus(data.getJSONObject(i).getString("status"));
                            recordBean.setOrder_id(data.getJSONObject(i).getString("order_id"));
                            recordBean.setC_status(data.getJSONObject(i).getString("c_status"));

                            recordBean.setGoods_describe(data.getJSONObject(i).getString("goods_describe"));
                            recordBean.setGoods_format(data.getJSONObject(i).getString("goods_format"));
                            recordBean.setNumber(data.getJSONObject(i).getString("number"));
                            recordBean.setPrice(data.getJSONObject(i).getString("price"));
                            recordBean.setSum_price(data.getJSONObject(i).getString("sum_price"));

                            recordBean.setSend_date(data.getJSONObject(i).getString("send_date"));

                            recordBean.setNickname(data.getJSONObject(i).getString("nickname"));

                            recordBeans.add(recordBean);
                        }

                        // A successful reply with an empty "data" array shows the placeholder; any
                        // reply whose status is not "true" shows it too.
                        empty.setVisibility(recordBeans.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        empty.setVisibility(View.VISIBLE);
                    }

                    onLoadComplete();
                    adapter.notifyDataSetChanged();

                    // Load-more is enabled only after the first page has been handled, even when
                    // that page was empty.
                    listview.setPullLoadEnable(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // Only a network failure reaches this path. It stops the indicators and shows the
                // error text, leaving the current rows in place.
                onLoadComplete();
                ToastUtil.showShort(AllRecordActivity.this, error);
            }
        });
    }

    /**
     * 加载更多订单
     */
    private void getAllOrderMore(String status) {
        map.clear();

        // Incremented before the request is built, so the first call after `getAllOrder` asks for
        // page 1 and each later call asks for the next one.
        page++;

        map.put("timestamp", requestManager.getTimeStamp(AllRecordActivity.this));
        map.put("token", sp.GetString("token", ""));
        map.put("page", page + "");
        map.put("status", status);

        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getMyOrder(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getString("status").equals("true")) {
                        JSONArray data = jsonObject.getJSONArray("data");

                        // Parsed objects are appended after the rows already loaded; this reply
                        // also stores each order's `pay_id`.
                        for (int i = 0; i < data.length(); i++) {
                            RecordBean recordBean = new RecordBean();
                            recordBean.setMall_order_id(data.getJSONObject(i).getString("mall_order_id"));
                            recordBean.setPic(data.getJSONObject(i).getString("pic"));
                            recordBean.setGoods_id(data.getJSONObject(i).getString("goods_id"));
                            recordBean.setPay_status(data.getJSONObject(i).getString("pay_status"));
                            recordBean.setStatus(data.getJSONObject(i).getString("status"));
                            recordBean.setOrder_id(data.getJSONObject(i).getString("order_id"));
                            recordBean.setC_status(data.getJSONObject(i).getString("c_status"));

                            recordBean.setGoods_describe(data.getJSONObject(i).getString("goods_describe"));
                            recordBean.setGoods_format(data.getJSONObject(i).getString("goods_format"));
                            recordBean.setNumber(data.getJSONObject(i).getString("number"));
                            recordBean.setPrice(data.getJSONObject(i).getString("price"));
                            recordBean.setSum_price(data.getJSONObject(i).getString("sum_price"));

                            recordBean.setSend_date(data.getJSONObject(i).getString("send_date"));

                            recordBean.setNickname(data.getJSONObject(i).getString("nickname"));
                            recordBean.setPay_id(data.getJSONObject(i).getString("pay_id"));

                            recordBeans.add(recordBean);
                        }
                    }

                    // The placeholder follows the whole list, so an empty extra page on top of
                    // loaded rows keeps it hidden.
                    if (recordBeans.size() > 0) {
                        empty.setVisibility(View.INVISIBLE);
                    } else {
                        empty.setVisibility(View.VISIBLE);
                    }

                    onLoadComplete();
                    adapter.notifyDataSetChanged();

                    listview.setPullLoadEnable(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Steps back the page that failed to parse, so the next load-more asks for it
                    // again instead of skipping it.
                    page--;
                }
            }

            @Override
            public void onFailure(String error) {
                // A network failure also steps `page` back. The indicators were already stopped by
                // `onLoadMore` before this request was sent.
                page--;
            }
        });
    }
}
