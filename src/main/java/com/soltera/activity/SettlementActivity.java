/*
 * Runs a checkout screen in one of two modes, chosen by whether the launching intent carries an
 * order_id. With an order_id it loads that existing order, shows its totals read-only and opens
 * the payment popup. Without one it creates an order from goods_id and number, loads the default
 * address, and lets the user pick an address, a coupon and a coin deduction before submitting.
 * calcuateSum rebuilds the payable amount by parsing text already shown in several TextViews, so
 * every callback must write those views in the format it expects. Wallet, ali and wx payment all
 * pick between payid (existing order) and pay_id (newly submitted order) by testing whether
 * order_id is empty.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.bean.RecordBean;
import com.soltera.utils.LogUtils;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;
import com.soltera.utils.WxPayAndAliPayUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettlementActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_defalt_address;
    private TextView settlement_name, settlement_phone, settlement_defalt_address;
    private TextView settlement_submit;
    ImageView back;
    private TextView settlement_address, settlement_time, count, settlement_price;
    private ListView listview;
    /**
     * Goods rows shown by MyAdapter; goToBuy or getMyOrder clears and rebuilds this list on each
     * successful response.
     */
    private List<RecordBean> recordBeans = new ArrayList<>();
    private MyAdapter adapter;
    String qiniu_url = "http://images.example/";
    private RelativeLayout rl_youhuiquan, rl_fee;
    private RadioButton iv_check;
    private TextView tv_youhuiquan,money1, tvzuanshi, use_zuanshi, cut1, cut;
    /**
     * Read from the launching intent in onCreate; a non-empty order_id switches the whole screen
     * into existing-order mode.
     */
    private String goods_id, number, order_id;
    private EditText et_message;
    private boolean is_checked = false;
    /**
     * sum_price is the raw total string from the order-creation response and the base of
     * calcuateSum; orderId is the id that response assigns, kept apart from order_id, which comes
     * from the intent.
     */
    private String sum_price, all_coupon, orderId;
    private String address_id, coupon_id, coupon_number;
    private Intent intent;
    private TextView settlement_youhuiquan, settlement_zuanshi;
    /**
     * coupon_id_list and cut_list are filled in step from the same can_use_coupon array, so index
     * i in both refers to one coupon; the ids are joined and handed to CouponActivity.
     */
    List<String> coupon_id_list = new ArrayList<>();
    List<String> cut_list = new ArrayList<>();
    /**
     * Parallel lists read by TextAdapter at the same index, so they must always hold the same
     * number of entries.
     */
    List<String> name_list = new ArrayList<>();
    List<String> value_list = new ArrayList<>();
    private TextView fee;
    private ScrollView scrollView;
    private ListView record_listview;
    /**
     * payid comes from an existing order's detail response and pay_id from a successful submit;
     * payment calls use whichever one belongs to the current mode.
     */
    private String payid, pay_id;
    /**
     * Request codes that onActivityResult uses to tell the address picker's result from the coupon
     * picker's.
     */
    static final int ADDRESS = 1;
    static final int COUPON = 2;
    private RadioButton iv_pay_wallet, iv_pay_ali, iv_pay_weixin;
    private ImageView cancle;
    private View view;
    private TextAdapter textAdapter;
    private PopupWindow popupWindow;
    private TextView pay_money;
    private RelativeLayout rl_1, rl_2, rl_3;
    private Button pay;
    /**
     * Numbers parsed from view text by calcuateSum; each keeps its previous value whenever its
     * source view is empty, because it is only assigned when that text is non-empty.
     */
    private double youhuiquan, zuanshi;
    private double sum, payable, sum11;
    private double fee_money;
    private double cut_money;
    private Dialog dialog;
    int all_money;
    private String money;
 private   WxPayAndAliPayUtil aliPayUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement);
        goods_id = getIntent().getStringExtra("goods_id");
        number = getIntent().getStringExtra("number");
        order_id = getIntent().getStringExtra("order_id");

        // initView must run before any request is sent, because the response callbacks write into
        // the views it looks up.
        initView();
        registerReciver();
        // Existing order: load its details and show the deduction breakdown list in place of the
        // delivery-fee row. New order: fetch the default address and create the order.
        if (!TextUtils.isEmpty(order_id)) {
            settlement_submit.setText("去付款");
            getMyOrder();
            record_listview.setVisibility(View.VISIBLE);
            rl_fee.setVisibility(View.GONE);
        } else {
            getMyAddress();
            goToBuy();
            record_listview.setVisibility(View.GONE);
            rl_fee.setVisibility(View.VISIBLE);
        }
        // Binds the pay helper to the intent's order id in existing-order mode, otherwise to the
        // value the orderId field holds at this point.
        if (!TextUtils.isEmpty(order_id)) {
            aliPayUtil=new WxPayAndAliPayUtil(SettlementActivity.this,order_id);
        }else {
            aliPayUtil=new WxPayAndAliPayUtil(SettlementActivity.this,orderId);
        }
    }

    private void initView() {
        // The popup's content view is inflated once here and reused by every showPayPop call, so
        // its radio buttons and pay button only need to be wired once.
        view = LayoutInflater.from(this).inflate(R.layout.pop_pay, null);
        cancle = (ImageView) view.findViewById(R.id.cancle);
        iv_pay_wallet = (RadioButton) view.findViewById(R.id.iv_pay_wallet);
        iv_pay_ali = (RadioButton) view.findViewById(R.id.iv_pay_ali);
        iv_pay_weixin = (RadioButton) view.findViewById(R.id.iv_pay_weixin);
        pay_money = (TextView) view.findViewById(R.id.pay_money);
        rl_1 = (RelativeLayout) view.findViewById(R.id.rl_1);
        rl_2 = (RelativeLayout) view.findViewById(R.id.rl_2);
        rl_3 = (RelativeLayout) view.findViewById(R.id.rl_3);
        pay = (Button) view.findViewById(R.id.pay);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        fee = (TextView) findViewById(R.id.fee);
        back = (ImageView) findViewById(R.id.settlement_back);
        settlement_address = (TextView) findViewById(R.id.settlement_address);
        settlement_time = (TextView) findViewById(R.id.settlement_time);
        count = (TextView) findViewById(R.id.count);
        settlement_price = (TextView) findViewById(R.id.settlement_price);
        settlement_submit = (TextView) findViewById(R.id.settlement_submit);
        settlement_name = (TextView) findViewById(R.id.settlement_name);
        settlement_phone = (TextView) findViewById(R.id.settlement_phone);
        settlement_defalt_address = (TextView) findViewById(R.id.settlement_defalt_address);
        rl_defalt_address = (RelativeLayout) findViewById(R.id.rl_defalt_address);
        rl_youhuiquan = (RelativeLayout) findViewById(R.id.rl_youhuiquan);
        rl_fee = (RelativeLayout) findViewById(R.id.rl_fee);
        tv_youhuiquan = (TextView) findViewById(R.id.tv_youhuiquan);
        tvzuanshi = (TextView) findViewById(R.id.tvzuanshi);
        use_zuanshi = (TextView) findViewById(R.id.use_zuanshi);
        settlement_youhuiquan = (TextView) findViewById(R.id.settlement_youhuiquan);
        settlement_zuanshi = (TextView) findViewById(R.id.settlement_zuanshi);
        iv_check = (RadioButton) findViewById(R.id.iv_check);
        et_message = (EditText) findViewById(R.id.et_message);
        money1 = (TextView) findViewById(R.id.money1);
        cut1 = (TextView) findViewById(R.id.cut1);
        cut = (TextView) findViewById(R.id.cut);
        listview = (ListView) findViewById(R.id.listview);
        record_listview = (ListView) findViewById(R.id.record_listview);

        adapter = new MyAdapter();
        textAdapter = new TextAdapter();
        back.setOnClickListener(this);
        rl_defalt_address.setOnClickListener(this);
        settlement_address.setOnClickListener(this);
        cancle.setOnClickListener(this);
        rl_1.setOnClickListener(this);
        rl_2.setOnClickListener(this);
        rl_3.setOnClickListener(this);
        pay.setOnClickListener(this);
        rl_youhuiquan.setOnClickListener(this);
        iv_check.setOnClickListener(this);
        // Wallet is the default payment choice. Both the radio state and the pay_status preference
        // are set, so the pay button reads "wallet" even if the user never taps a row.
        iv_pay_wallet.setChecked(true);
        sp.KeepString("pay_status", "wallet");
        // Debounced submit. In new-order mode, an empty receiver name means no address has been
        // chosen, so it only shows a toast. With no pay_id yet it calls submit(), which obtains
        // one. Once pay_id exists it just reopens the popup without submitting again. In
        // existing-order mode it always reopens the popup with payid.
        settlement_submit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (TextUtils.isEmpty(order_id)) {
                    if (TextUtils.isEmpty(settlement_name.getText().toString())) {
                        ToastUtil.showShort(SettlementActivity.this, "收货地址不能为空");
                    } else {
                        if (TextUtils.isEmpty(pay_id)) {
                            submit();
                        } else {
                            showPayPop(money1.getText().toString(), pay_id);
                        }
                    }
                } else {
                    showPayPop(money1.getText().toString(), payid);
                }
            }
        });
        // Recomputes the payable amount on every change. When checked, it shows the coin deduction
        // by removing the last character of use_zuanshi, the unit suffix goToBuy appends, so
        // "12.5元" becomes "-￥12.5".
        iv_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    calcuateSum();
                    settlement_zuanshi.setText("-￥" + use_zuanshi.getText().toString().substring(0, use_zuanshi.getText().toString().length() - 1));
                } else {
                    calcuateSum();
                    settlement_zuanshi.setText("");
                }
            }
        });
    }

    /**
     * Listens for the app-wide "action_close" action. The matching unregister is in onDestroy, and
     * the two must stay paired.
     */
    private void registerReciver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action_close");
        registerReceiver(BroadcastReceiver, myIntentFilter);
    }

    /**
     * Closes the payment popup when some other component broadcasts "action_close".
     */
    private BroadcastReceiver BroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_close")) {
                popupWindow.dismiss();
            }
        }
    };


    /**
     * Asks the user to confirm cancelling the order. Confirm deletes it and deleteOrder finishes
     * the screen; cancel only closes the dialog.
     */
    private void showConfirmDialog(final String id, final String type) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_confirm_title);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_confirm_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm_confirm);
        title.setText("确定要取消订单吗?");
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In existing-order mode it deletes the intent's order with type "0". Otherwise it
                // deletes the passed id only once orderId has been filled by the creation
                // response, so a tap before that sends nothing. The dialog closes in every case.
                if (!TextUtils.isEmpty(order_id)) {
                    deleteOrder(order_id, "0");
                } else {
                    if (!TextUtils.isEmpty(orderId)) {
                        deleteOrder(id, type);
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(BroadcastReceiver);
    }

    /**
     * A view can have only one parent, so the reused popup view is first detached from the
     * previous popup's container before a fresh PopupWindow wraps it.
     */
    private void showPayPop(String money, String pay_id) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            // Full width and a height from Dp2Px(1200); with density 3.0 that gives 1200 px.
            popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, (int) Dp2Px(1200));
            popupWindow.setAnimationStyle(R.style.popwin_pay_style);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            pay_money.setText("支付金额" + money);
            // Dims the activity window while the popup is up; the dismiss listener below restores
            // full opacity.
            backgroundAlpha(0.5f);
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = manager.getDefaultDisplay().getWidth();

            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1.0f);
                }
            });
        }
    }

    /**
     * Sets the whole activity window's alpha, for example 0.5 while the popup is open and 1.0
     * after it closes. FLAG_DIM_BEHIND is added on each call and is never cleared here.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * Multiplies by screen density, then divides by 3. For an input of 1200, density 2.0 gives 800
     * and density 3.0 gives 1200.
     */
    private double Dp2Px(int originPixel) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        double dpi = dm.density;
        double convertPixel = originPixel * dpi / 3;
        return convertPixel;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Address picker result: fills the receiver header and stores address_id, which
            // submit() sends. It also swaps the empty-address prompt for the filled address block.
            if (requestCode == ADDRESS) {
                settlement_name.setText("收货人: " + data.getStringExtra("name"));
                settlement_phone.setText(data.getStringExtra("phone"));
                settlement_defalt_address.setText(data.getStringExtra("address"));
                address_id = data.getStringExtra("address_id");
                rl_defalt_address.setVisibility(View.VISIBLE);
                settlement_address.setVisibility(View.GONE);
            } else {
                // Coupon picker result: the cut is written as "-￥" plus the value because
                // calcuateSum parses this view from character 2 on. The sum is then recomputed at
                // once.
                if (requestCode == COUPON) {

                    coupon_id = data.getStringExtra("coupon_id");
                    coupon_number = data.getStringExtra("number");
                    settlement_youhuiquan.setText("-￥" + data.getStringExtra("cut"));
                    calcuateSum();
                }
            }
        }
    }

    /**
     * Joins the ids with commas and drops the trailing comma, so ["3","7"] becomes "3,7" and an
     * empty list gives "".
     */
    private String getIdList(List<String> list) {
        StringBuffer bf = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            bf.append(list.get(i) + ",");
        }
        int len = bf.length();
        if (len > 0) {
            bf.deleteCharAt(len - 1);
        }
        return bf.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same exit rule as the back button in onClick. An existing order just closes. A new order
        // without a pay id from either field asks whether to cancel it. Once a pay id exists, the
        // screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!TextUtils.isEmpty(order_id)) {
                finish();
            } else {
                if (TextUtils.isEmpty(payid) && TextUtils.isEmpty(pay_id))
                    showConfirmDialog(orderId, "0");
                else {
                    finish();
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settlement_back:
                if (!TextUtils.isEmpty(order_id)) {
                    finish();
                } else {

                    if (TextUtils.isEmpty(payid) && TextUtils.isEmpty(pay_id))
                        showConfirmDialog(orderId, "0");
                    else {
                        finish();
                    }
                }
                break;
            // Rows rl_1, rl_2 and rl_3 act as one exclusive group. Each tap checks its own radio,
            // clears the other two and stores its key in pay_status for the pay button to read.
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
            case R.id.settlement_address:
            case R.id.rl_defalt_address:
                intent = new Intent(this, DeliveryAddressActivity.class);
                startActivityForResult(intent, ADDRESS);
                break;
            // Sends the ids of the usable coupons collected by goToBuy, joined with commas, to the
            // picker.
            case R.id.rl_youhuiquan:
                intent = new Intent(this, CouponActivity.class);
                intent.putExtra("coupon_id", getIdList(coupon_id_list));
                startActivityForResult(intent, COUPON);
                break;
            // A RadioButton stays checked when tapped again. is_checked flips on each tap, so a
            // second tap unchecks it. setChecked then fires the change listener set in initView,
            // which recomputes the total.
            case R.id.iv_check:
                is_checked = !is_checked;
                if (is_checked) {
                    iv_check.setChecked(true);
                } else {
                    iv_check.setChecked(false);
                }
                break;
            case R.id.cancle:
                popupWindow.dismiss();
                break;
            // Dispatches on the stored pay_status. "wallet" opens the password dialog. "ali" calls
            // getAliPay. Any other value goes to wxPay with the displayed amount text, "￥" prefix
            // included. The pay id is pay_id for a new order and payid for an existing one.
            case R.id.pay:
                if (sp.GetString("pay_status", "").equals("wallet")) {
                    showPayDialog();
                } else {
                    if (sp.GetString("pay_status", "").equals("ali")) {
                        LogUtils.showLog(pay_id+"  pay_id");
                        if (TextUtils.isEmpty(order_id)) {
                        aliPayUtil.getAliPay(pay_id);
                        } else {
                            aliPayUtil.getAliPay(payid);
                        }
                    } else {
                        if (TextUtils.isEmpty(order_id)) {
                            aliPayUtil.wxPay(money1.getText().toString(), pay_id);
                        } else {
                            aliPayUtil.wxPay(money1.getText().toString(), payid);
                        }
                    }
                }
                break;
        }
    }

    /**
     * The order_id parameter shadows the field of the same name. The screen closes only when the
     * response status is "true"; failures and other statuses leave it open without any message.
     */
    private void deleteOrder(String order_id, String type) {
        // map is shared by all requests, so it is cleared first to keep keys from an earlier
        // request out of this one.
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("order_id", order_id);
        map.put("type", type);
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getDeleteOrder(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")) {
                        finish();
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
     * Sends the entered payment password along with the pay id that fits the current mode. On
     * success it closes the password dialog and the popup, then opens OrderSuccessActivity with
     * the existing or newly created order id.
     */
    private void balancePay(String pwd) {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        if (TextUtils.isEmpty(order_id)) {
            map.put("pay_id", pay_id);
        } else {
            map.put("pay_id", payid);
        }
        map.put("pay_password", pwd);
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getBalancePay(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")) {
                        ToastUtil.showShort(SettlementActivity.this, jsonObject.getString("msg"));
                        // dialog is the field set by showPayDialog, which is the only path that
                        // reaches balancePay.
                        dialog.dismiss();
                        popupWindow.dismiss();
                        Intent intent = new Intent(SettlementActivity.this, OrderSuccessActivity.class);
                        if (!TextUtils.isEmpty(order_id)) {
                            intent.putExtra("order_id", order_id);
                        } else {
                            intent.putExtra("order_id", orderId);
                        }
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showShort(SettlementActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.showShort(SettlementActivity.this, "网络错误，请稍后重试");
            }
        });

    }

    /**
     * Builds the payment-password dialog and keeps it in the dialog field so balancePay can close
     * it. onInputFinish fires once every cell of the grid is filled and sends the payment right
     * away; there is no separate confirm button.
     */
    private void showPayDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_input_pay, null);
        ImageView quit = (ImageView) view.findViewById(R.id.input_pay_psw_quit);
        final GridPasswordView psw_gp = (GridPasswordView) view.findViewById(R.id.input_pay_psw_password);
        dialog = new Dialog(this, R.style.pay_dialog);
        dialog.setContentView(view);
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        psw_gp.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String psw) {
                final String pwd = psw_gp.getPassWord();
                balancePay(pwd);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Sizes a ListView to show all of its rows at once, for lists placed inside the ScrollView.
     * measure(0, 0) measures each row with an unspecified spec. Three rows of 100 px with a 2 px
     * divider give 300 + 2 × 2 = 304.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Computes the payable amount only from view text. sum_price is parsed as is. use_zuanshi
     * loses its last character. The coupon, fee and cut views lose their first two characters
     * ("-￥" or "+￥"). Example: sum 100, fee "+￥10", cut "-￥5", coupon "-￥20", coin "8元" checked
     * gives 100 − 8 − 20 − 5 + 10 = 77. That shows as "￥77", while the method returns the
     * unformatted "￥77.0".
     */
    public String calcuateSum() {
        payable = 0.0;


        // Blank text skips the assignment, so the field keeps whatever value an earlier call
        // parsed.
        if (!TextUtils.isEmpty(sum_price)) {
            sum = Double.parseDouble(sum_price);
        }
        if (!TextUtils.isEmpty(use_zuanshi.getText().toString())) {
            zuanshi = Double.parseDouble(use_zuanshi.getText().toString().substring(0, use_zuanshi.getText().toString().length() - 1));
        }


        if (!TextUtils.isEmpty(settlement_youhuiquan.getText().toString())) {
            youhuiquan = Double.parseDouble(settlement_youhuiquan.getText().toString().substring(2, settlement_youhuiquan.getText().toString().length()));
        }

        if (!TextUtils.isEmpty(fee.getText().toString())) {
            fee_money = Double.parseDouble(fee.getText().toString().substring(2, fee.getText().toString().length()));
        }


        if (!TextUtils.isEmpty(cut.getText().toString())) {
            cut_money = Double.parseDouble(cut.getText().toString().substring(2, cut.getText().toString().length()));
        }

        // The coin deduction counts only while the checkbox is checked; the coupon, cut and fee
        // always apply.
        if (iv_check.isChecked()) {
            payable = sum - zuanshi - youhuiquan - cut_money + fee_money;
        } else {
            payable = sum - youhuiquan - cut_money + fee_money;
        }

        // "##.##" prints at most two decimals and drops trailing zeros, so 77.0 becomes "77" and
        // 12.345 becomes "12.35" (half-even rounding).
        DecimalFormat df = new DecimalFormat("##.##");
        money1.setText("￥" + df.format(payable));
        return "￥" + payable;
    }

    /**
     * Creates the order from goods_id and number. On success it fills the goods list, orderId and
     * every view that calcuateSum parses, each in the format that parsing expects.
     */
    private void goToBuy() {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("goods_id", goods_id);
        map.put("number", number);
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getCreatOrder(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")) {
                        recordBeans.clear();
                        scrollView.setVisibility(View.VISIBLE);
                        cut_list.clear();
                        coupon_id_list.clear();
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray goods = data.getJSONArray("goods");
                        for (int i = 0; i < goods.length(); i++) {
                            RecordBean recordBean = new RecordBean();
                            recordBean.setId(goods.getJSONObject(i).getString("id"));
                            recordBean.setFirst_id(goods.getJSONObject(i).getString("first_id"));
                            recordBean.setPic(goods.getJSONObject(i).getString("pic"));
                            recordBean.setGoods_describe(goods.getJSONObject(i).getString("goods_describe"));
                            recordBean.setGoods_format(goods.getJSONObject(i).getString("goods_format"));
                            recordBean.setNumber(goods.getJSONObject(i).getString("number"));
                            recordBean.setPrice(goods.getJSONObject(i).getString("price"));
                            // Line total is price times quantity stored as a string, so price
                            // "12.5" with number "2" gives "25.0".
                            Double money = (Double.parseDouble(goods.getJSONObject(i).getString("price")) *
                                    Double.parseDouble(goods.getJSONObject(i).getString("number")));
                            String money2 = money + "";
                            recordBean.setCount(money2);
                            recordBeans.add(recordBean);
                        }
                        settlement_price.setText("￥" + data.getString("sum_price"));
                        money1.setText("￥" + data.getString("sum_price"));
                        sum_price = data.getString("sum_price");
                        orderId = data.getString("order_id");
                        fee.setText("+￥" + data.getString("delivery_fee"));

                        count.setText(data.getString("count_goods"));
                        settlement_time.setText(data.getString("send_date"));
                        tvzuanshi.setText(data.getString("coin_balance"));
                        // The "元" appended here is the last character that calcuateSum and the
                        // checkbox listener strip before parsing.
                        use_zuanshi.setText(data.getString("can_min_money") + "元");
                        cut1.setText(data.getString("cut_text"));

                        // cut_money may arrive with a leading minus. It is dropped so the view
                        // always reads "-￥" plus a positive number: "-3" and "3" both become
                        // "-￥3".
                        if (data.getString("cut_money").contains("-")) {
                            cut.setText("-￥" + data.getString("cut_money").substring(1, data.getString("cut_money").length()));
                        } else {
                            cut.setText("-￥" + data.getString("cut_money"));
                        }
                        all_coupon = data.getString("all_coupon");

                        // The coupon row can be tapped only when all_coupon parses to an integer
                        // above zero.
                        if (Integer.parseInt(data.getString("all_coupon")) > 0) {
                            rl_youhuiquan.setClickable(true);
                        } else {
                            rl_youhuiquan.setClickable(false);
                        }
                        // can_use_coupon arrives either as plain text, shown as is, or as a JSON
                        // array, detected by a "[" in its string form. An array fills the parallel
                        // id and cut lists, and the label reads "N张可用，共M张" (N usable of M in
                        // total).
                        if (!data.getString("can_use_coupon").contains("[")) {
                            tv_youhuiquan.setText(data.getString("can_use_coupon"));
                        } else {
                            JSONArray can_use_coupon = data.getJSONArray("can_use_coupon");
                            for (int i = 0; i < can_use_coupon.length(); i++) {
                                coupon_id_list.add(can_use_coupon.getJSONObject(i).getString("id"));
                                cut_list.add(can_use_coupon.getJSONObject(i).getString("cut"));
                            }
                            tv_youhuiquan.setText(can_use_coupon.length() + "张可用，共" + all_coupon + "张");
                        }
                    }
                    // Runs after any parsed response, even when status is not "true", so the total
                    // and the list are refreshed from whatever the views hold.
                    calcuateSum();
                    LogUtils.showLog(recordBeans.size() + "");
                    listview.setAdapter(adapter);
                    setListViewHeightBasedOnChildren(listview);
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
     * Refuses to submit until goToBuy has stored orderId. The timestamp and token go in map, while
     * the order fields go in the form body.
     */
    private void submit() {
        if (TextUtils.isEmpty(orderId)) {
            ToastUtil.showShort(SettlementActivity.this, "订单信息加载中，请稍后再试");
            return;
        }
        FormBody.Builder builder = new FormBody.Builder();
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        builder.add("order_id", orderId);
        if (iv_check.isChecked()) {
            builder.add("use_coin", "1");
        } else {
            builder.add("use_coin", "0");
        }
        // The emptiness check uses the untrimmed text, but the value sent is trimmed.
        if (!TextUtils.isEmpty(et_message.getText().toString())) {
            builder.add("comment", et_message.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(coupon_id)) {
            builder.add("coupon_id", coupon_id);
            LogUtils.showLog("coupon_id  " + coupon_id);
        }
        builder.add("address_id", address_id);

        requestManager.requestPost(builder, map, StartupUtil.getHost() + StartupUtil.getSubmitJoin(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The response's data is the pay id. Storing it in pay_id makes later submit
                    // taps reopen the popup instead of submitting again.
                    if (jsonObject.getString("status").equals("true")) {
                        pay_id = jsonObject.getString("data");
                        showPayPop(money1.getText().toString(), pay_id);
                    } else {
                        ToastUtil.showShort(SettlementActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.showShort(SettlementActivity.this, "网络错误，请稍后重试");
            }
        });
    }


    /**
     * Asks for the "main" address and uses the first entry of the returned array. Any other status
     * shows the prompt for choosing an address instead.
     */
    private void getMyAddress() {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("type", "main");
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getGetMyAddress(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        settlement_name.setText("收货人: " + data.getJSONObject(0).getString("name"));
                        settlement_phone.setText(data.getJSONObject(0).getString("phone"));
                        settlement_defalt_address.setText(data.getJSONObject(0).getString("address"));
                        address_id = data.getJSONObject(0).getString("id");
                        rl_defalt_address.setVisibility(View.VISIBLE);
                        settlement_address.setVisibility(View.GONE);
                    } else {
                        rl_defalt_address.setVisibility(View.GONE);
                        settlement_address.setVisibility(View.VISIBLE);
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
     * Loads an existing order. It fills the header from the order itself and locks the coupon row,
     * coin checkbox and message field. It stores payid and opens the payment popup as soon as the
     * data is shown.
     */
    private void getMyOrder() {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("order_id", order_id);
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getOrderDetail(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")) {
                        recordBeans.clear();
                        scrollView.setVisibility(View.VISIBLE);
                        name_list.clear();
                        value_list.clear();
                        rl_defalt_address.setVisibility(View.VISIBLE);
                        settlement_address.setVisibility(View.GONE);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray goods = data.getJSONArray("goods");
                        settlement_name.setText("收货人: " + data.getString("name"));
                        settlement_phone.setText(data.getString("phone"));
                        settlement_defalt_address.setText(data.getString("address"));
                        payid = data.getString("pay_id");
                        rl_youhuiquan.setClickable(false);
                        iv_check.setClickable(false);
                        et_message.setClickable(false);
                        settlement_price.setText("￥" + data.getString("sum_price"));
                        money1.setText("￥" + data.getString("sum_price"));
                        // The coin views are set to zero values in the formats calcuateSum
                        // expects, with "元" as the last character of use_zuanshi.
                        tvzuanshi.setText("0");
                        use_zuanshi.setText("0元");
                        settlement_time.setVisibility(View.INVISIBLE);
                        for (int i = 0; i < goods.length(); i++) {
                            RecordBean recordBean = new RecordBean();
                            recordBean.setPic(goods.getJSONObject(i).getString("pic"));
                            recordBean.setGoods_describe(goods.getJSONObject(i).getString("goods_describe"));
                            recordBean.setGoods_format(goods.getJSONObject(i).getString("goods_format"));
                            recordBean.setNumber(goods.getJSONObject(i).getString("number"));
                            recordBean.setPrice(goods.getJSONObject(i).getString("price"));
                            recordBeans.add(recordBean);
                        }
                        // Each entry's name and value go into the parallel lists that TextAdapter
                        // shows as the deduction breakdown.
                        JSONArray cut_money_info = data.getJSONArray("cut_money_info");
                        for (int i = 0; i < cut_money_info.length(); i++) {
                            name_list.add(cut_money_info.getJSONObject(i).getString("name"));
                            value_list.add(cut_money_info.getJSONObject(i).getString("value"));
                        }
                        showPayPop(money1.getText().toString(), payid);
                    }
                    listview.setAdapter(adapter);
                    setListViewHeightBasedOnChildren(listview);
                    adapter.notifyDataSetChanged();
                    // The breakdown list is shown and sized only when the order has entries;
                    // otherwise it is hidden.
                    if (name_list.size() > 0) {
                        record_listview.setAdapter(textAdapter);
                        setListViewHeightBasedOnChildren(record_listview);
                        textAdapter.notifyDataSetChanged();
                    } else {
                        record_listview.setVisibility(View.GONE);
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
     * Shows recordBeans rows with a view holder. Holder's constructor stores itself as the row's
     * tag, so the result of new Holder(convertView) is not kept and getTag returns it.
     */
    class MyAdapter extends BaseAdapter {
        LayoutInflater inflater = getLayoutInflater();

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
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_settlement_good, parent, false);
                new Holder(convertView);
            }
            Holder holder = (Holder) convertView.getTag();

            RecordBean recordBean = recordBeans.get(position);
            holder.good_num.setText("数量: " + recordBean.getNumber());
            holder.good_size.setText(recordBean.getGoods_format());
            holder.money1.setText("￥" + recordBean.getPrice());
            holder.good_descrip.setText(recordBean.getGoods_describe());
            // The image address is qiniu_url followed by the row's pic value.
            PictureUtils.setWebPicture2ImageView(qiniu_url + recordBean.getPic(), holder.good_pic);
            return convertView;
        }


        class Holder {
            public TextView good_descrip, good_num, good_size, money1;
            public ImageView good_pic;

            public Holder(View view) {
                good_descrip = (TextView) view.findViewById(R.id.good_descrip);
                good_num = (TextView) view.findViewById(R.id.good_num);
                good_size = (TextView) view.findViewById(R.id.good_size);
                money1 = (TextView) view.findViewById(R.id.money1);
                good_pic = (ImageView) view.findViewById(R.id.good_pic);
                view.setTag(this);
            }
        }
    }

    /**
     * Ignores clicks that come no more than 500 ms after the last accepted one; each listener
     * instance keeps its own lastClickTime. With clicks at 1000, 1300 and 1600 ms, the first runs
     * (1000 − 0 > 500), the second is dropped (300) and the third runs (600). A gap of exactly 500
     * is dropped because the test is strict.
     */
    public abstract class NoDoubleClickListener implements View.OnClickListener {
        public static final int MIN_CLICK_DELAY_TIME = 500;
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }

        protected abstract void onNoDoubleClick(View v);
    }

    /**
     * Shows the deduction breakdown, reading name_list and value_list at the same position. Only
     * the list size counts for the row count, and each row holds one name and one value.
     */
    class TextAdapter extends BaseAdapter {
        LayoutInflater inflater = getLayoutInflater();
        TextView name, value;

        @Override
        public int getCount() {
            return name_list.size();
        }

        @Override
        public Object getItem(int position) {
            return name_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_record_item, parent, false);
            }
            // look up the row's own views so recycled rows are filled correctly
            name = (TextView) convertView.findViewById(R.id.name);
            value = (TextView) convertView.findViewById(R.id.value);
            name.setText(name_list.get(position));
            value.setText(value_list.get(position));
            return convertView;
        }


    }

}
