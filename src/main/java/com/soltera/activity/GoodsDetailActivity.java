/*
 * Shows one item from the zuanshi store and lets the user exchange zuanshi for it. onCreate reads
 * goods_id and the user's zuanshi balance from the intent, binds the views and calls getData,
 * which posts goods_id with a timestamp and token and fills the views from the reply. Tapping
 * submit compares the price text in good_zuanshi with the balance and, if the balance covers it,
 * opens showDuiHuanDialog. That dialog checks the name and phone and then calls getBuyGood, which
 * posts the contact fields and the price. good_zuanshi's text is shared between these steps, so
 * submit only acts once getData has put a price there.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.utils.MyDialog;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.StringUtils;
import com.soltera.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {


    private ImageView good_img;
    private ImageView good_back;
    private TextView confirm;
    private TextView good_name;
    private TextView good_jianjie;//商品简介
    private TextView good_descrip;//商品介绍
    private TextView good_area;
    private TextView good_notify;//注意事项
    private TextView good_buy;
    private TextView good_submit;
    private EditText et_name;
    private EditText et_phone;
    private EditText et_address;
    private ImageView cancle;
    private TextView good_zuanshi;
    private TextView good_price;
    /**
     * Balance string from the "zuanshi" intent extra; it is parsed as an int and compared with the
     * price both in onClick and in getData.
     */
    private String zuanshi;

    private Dialog progressDialog;
    RequestManager requestManager;
    /**
     * Request parameter maps are reused across calls and cleared before each fill, so no key from
     * an earlier request is carried over.
     */
    Map<String, String> goodsMap = new HashMap<String, String>();
    String goodsUrl = StartupUtil.getHost() + StartupUtil.getGoodDetailUrl();
    Map<String, String> buyMap = new HashMap<String, String>();
    String buyUrl = StartupUtil.getHost() + StartupUtil.getBuyUrl();
    /**
     * URL parts from the detail reply: the item image URL is qiniu_url + small_pic + big_endurl.
     */
    String small_endurl, big_endurl, qiniu_url, goods_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        initTotalBar();
        requestManager = RequestManager.getInstance(GoodsDetailActivity.this);
        // Shown while getData waits for the reply and dismissed in both callbacks.
        progressDialog = new MyDialog(GoodsDetailActivity.this, R.style.progress);
        Intent intent = getIntent();
        goods_id = intent.getStringExtra("goods_id");
        zuanshi= intent.getStringExtra("zuanshi");
        initView();
        initViewClick();
        // getData runs last because its callback writes into the views that initView has just
        // bound.
        getData();
    }

    private void initView() {
        good_img = (ImageView) findViewById(R.id.good_img);
        good_back = (ImageView) findViewById(R.id.good_back);
        good_name = (TextView) findViewById(R.id.good_name);
        good_jianjie = (TextView) findViewById(R.id.good_jianjie);
        good_descrip = (TextView) findViewById(R.id.good_descrip);
        good_area = (TextView) findViewById(R.id.good_area);
        good_notify = (TextView) findViewById(R.id.good_notify);
        good_submit = (TextView) findViewById(R.id.good_submit);
        good_zuanshi = (TextView) findViewById(R.id.good_zuanshi);
        good_price = (TextView) findViewById(R.id.good_price);
    }

    private void initViewClick() {
        good_back.setOnClickListener(this);
        good_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.good_back:
                finish();
                break;
            case R.id.good_submit:
                // An empty price text means no price is shown yet, and then the tap does nothing.
                if (!TextUtils.isEmpty(good_zuanshi.getText().toString()))
                {
                    // Example: price "120" against a balance of "100" gives 120 > 100, so the
                    // toast is shown and no dialog opens; an equal price passes.
                    if(Integer.parseInt(good_zuanshi.getText().toString())>Integer.parseInt(zuanshi))
                    {
                        ToastUtil.showShort(GoodsDetailActivity.this,"钻石余额不足");
                    }else {
                        showDuiHuanDialog();
                    }
                }
                break;
        }
    }

    /**
     * Each call inflates a new layout and reassigns the et_* fields; getBuyGood reads them after
     * the dialog is dismissed, and the views keep their text.
     */
    private void showDuiHuanDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dui_huan_dialog, null);
        confirm = (TextView) view.findViewById(R.id.confirm);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_address = (EditText) view.findViewById(R.id.et_address);
        cancle = (ImageView) view.findViewById(R.id.cancle);

        final Dialog dialog = new Dialog(GoodsDetailActivity.this, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: name, then phone presence, then phone format; the address
                // is not checked because getBuyGood treats it as optional.
                if (TextUtils.isEmpty(et_name.getText().toString())) {
                    ToastUtil.showShort(GoodsDetailActivity.this, "收货人名字不能为空");
                } else if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    ToastUtil.showShort(GoodsDetailActivity.this, "收货人电话不能为空");
                } else if (!StringUtils.isPhone(et_phone.getText().toString())) {
                    Toast.makeText(GoodsDetailActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    getBuyGood();
                }
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void getData() {
        goodsMap.clear();
        // The token comes from stored preferences, with an empty default when none is saved.
        goodsMap.put("timestamp", requestManager.getTimeStamp(GoodsDetailActivity.this));
        goodsMap.put("goods_id", goods_id);
        goodsMap.put("token", sp.GetString("token", ""));
        progressDialog.show();
        requestManager.request(goodsMap, goodsUrl, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    qiniu_url = jsonObject.getString("qiniu_url");
                    big_endurl = jsonObject.getString("big_endurl");
                    small_endurl = jsonObject.getString("small_endurl");
                    // status is compared as the string "true"; any other value leaves every view
                    // as it was.
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The small picture name is joined with big_endurl, not small_endurl.
                        PictureUtils.setWebPicture2ImageView(qiniu_url + data.getString("small_pic") + big_endurl, good_img);
                        good_jianjie.setText(data.getString("head"));
                        good_name.setText(data.getString("head"));
                        good_descrip.setText(data.getString("describe_pic"));
                        good_area.setText(data.getString("area"));
                        good_notify.setText(data.getString("notify"));
                        good_zuanshi.setText(data.getString("price"));
                        good_price.setText("¥"+data.getString("market_price"));
                        // OR-ing the flag adds a strikethrough to the market price while keeping
                        // the paint's other flags.
                        good_price.getPaint().setFlags(good_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        if(!TextUtils.isEmpty(good_zuanshi.getText().toString()))
                        {
                            // Chooses the submit background from the same comparison onClick
                            // makes: price 50 with balance 80 gives bt_selector, and price 90
                            // gives button_complete.
                            if(Integer.parseInt(data.getString("price"))>Integer.parseInt(zuanshi))
                            {
                                good_submit.setBackgroundResource(R.drawable.button_complete);
                            }else {
                                good_submit.setBackgroundResource(R.drawable.bt_selector);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                progressDialog.dismiss();
                ToastUtil.showShort(GoodsDetailActivity.this, error);
            }
        });
    }

    private void getBuyGood() {
        buyMap.clear();
        buyMap.put("timestamp", requestManager.getTimeStamp(GoodsDetailActivity.this));
        buyMap.put("phone", et_phone.getText().toString());
        buyMap.put("name", et_name.getText().toString());
        buyMap.put("goods_id", goods_id);
        // The coin value sent is the price text that getData placed in good_zuanshi.
        buyMap.put("coin", good_zuanshi.getText().toString());
        buyMap.put("token", sp.GetString("token", ""));

        // The address key is added only when the field has text, so an empty address is left out
        // of the request.
        if (!TextUtils.isEmpty(et_address.getText().toString())) {
            buyMap.put("address", et_address.getText().toString());
        }
        // No progress dialog is shown for this request; the only feedback is the toast.
        requestManager.request(buyMap, buyUrl, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Both branches show the server's msg, so success and refusal differ only in
                    // that text.
                    if ("true".equals(jsonObject.getString("status"))) {
                        ToastUtil.showShort(GoodsDetailActivity.this, jsonObject.getString("msg"));
                    } else {
                        ToastUtil.showShort(GoodsDetailActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.showShort(GoodsDetailActivity.this, error);
            }
        });
    }
}
