/*
 * Shows a mall item by its "id" extra: picture, price, description, a radio group per format, and
 * a first page of comments, all loaded in onCreate. Once every group has a choice, the server is
 * asked for the matching goods id and price, stored in detail_id; adding to the cart and buying
 * both need detail_id and a count of at least 1. Every request fills the inherited map, which
 * begin() resets; other buttons save a favourite or open the cart.
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮购商品详情（id）：图片、价格、规格选择、评价；收藏、加入购物车、立即购买（SettlementActivity 新订单模式）。
 * 选齐规格后由 choose_goods_detail_format 得到该规格的商品 id 与价格，购物车与下单都用这个 id。
 */
public class GoodDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Goods id from the intent; used for the detail, comments and favourite requests.
     */
    private String id;
    /**
     * Id of the chosen format's goods: null until every format is chosen, equal to id when the
     * item has no formats, and set back to null when the server rejects a combination.
     */
    private String detail_id;
    /**
     * Text shown under the price, kept so a format's price can replace the first line without
     * refetching.
     */
    private String info;
    private TextView good_info, good_comments;
    private LinearLayout good_formats;
    private EditText good_number;
    /**
     * One group per format, in the server's order; chooseFormat joins their choices in this same
     * order.
     */
    private List<RadioGroup> groups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_good_detail);
        id = getIntent().getStringExtra("id");
        ((TextView) findViewById(R.id.bar_title)).setText("商品详情");
        findViewById(R.id.bar_back).setOnClickListener(this);
        good_info = (TextView) findViewById(R.id.good_info);
        good_comments = (TextView) findViewById(R.id.good_comments);
        good_formats = (LinearLayout) findViewById(R.id.good_formats);
        good_number = (EditText) findViewById(R.id.good_number);
        findViewById(R.id.good_collect).setOnClickListener(this);
        findViewById(R.id.good_cart).setOnClickListener(this);
        findViewById(R.id.good_add).setOnClickListener(this);
        findViewById(R.id.good_buy).setOnClickListener(this);
        getDetail();
        getComments();
    }

    /**
     * Starts the request map with timestamp, token and this goods' id.
     */
    private void begin() {
        // Clearing first drops keys left by an earlier request, such as number or page.
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        // Callers may overwrite goods_id after this, as adding to the cart does with detail_id.
        map.put("goods_id", id);
    }

    private void getDetail() {
        begin();
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getMallGoodsDetail(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (!"true".equals(jsonObject.getString("status"))) {
                        return;
                    }
                    JSONObject data = jsonObject.getJSONObject("data");
                    PictureUtils.setWebPicture2ImageView(sp.GetString("qiniu_url", StartupUtil.getQiniuUrl())
                            + data.getString("pic").split(",")[0], (ImageView) findViewById(R.id.good_pic));
                    info = data.getString("goods_describe") + "\n原价 ￥" + data.getString("old_price") + "    已售 " + data.getString("buy_count");
                    good_info.setText("￥" + data.getString("price") + "\n" + info);
                    JSONArray format = data.getJSONArray("format");
                    // With no formats there is nothing to choose, so the item's own id is ready
                    // for the cart and for buying.
                    if (format.length() == 0) {
                        detail_id = id;
                    }
                    for (int i = 0; i < format.length(); i++) {
                        // For each format: a label with its name, then a horizontal row of radio
                        // buttons, one per value.
                        TextView name = new TextView(GoodDetailActivity.this);
                        name.setText(format.getJSONObject(i).getString("name"));
                        good_formats.addView(name);
                        RadioGroup group = new RadioGroup(GoodDetailActivity.this);
                        group.setOrientation(RadioGroup.HORIZONTAL);
                        JSONArray value = format.getJSONObject(i).getJSONArray("value");
                        for (int j = 0; j < value.length(); j++) {
                            RadioButton button = new RadioButton(GoodDetailActivity.this);
                            // The label text is what chooseFormat later sends, so it must be the
                            // server's value exactly.
                            button.setText(value.getString(j));
                            group.addView(button);
                        }
                        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                // Every change in any group tries again; the request goes out only
                                // when all groups have a choice.
                                chooseFormat();
                            }
                        });
                        groups.add(group);
                        good_formats.addView(group);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                checkLoginStatus(error);
            }
        });
    }

    /**
     * Once every format group has a choice, asks for the goods id and price of that combination.
     */
    private void chooseFormat() {
        List<String> chosen = new ArrayList<>();
        for (RadioGroup group : groups) {
            // -1 means this group has nothing checked, so no request is sent and detail_id keeps
            // its current value.
            if (group.getCheckedRadioButtonId() == -1) {
                return;
            }
            chosen.add(((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString());
        }
        begin();
        // Example: choices "red" and "XL" from two groups are sent as "red,XL", in group order.
        map.put("goods_format", TextUtils.join(",", chosen));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getChooseGoodsDetailFormat(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("status"))) {
                        // The format's price replaces only the first line of good_info; info
                        // supplies the rest.
                        detail_id = jsonObject.getJSONObject("data").getString("id");
                        good_info.setText("￥" + jsonObject.getJSONObject("data").getString("price") + "\n" + info);
                    } else {
                        // Cleared so the cart and buy buttons refuse a rejected combination.
                        detail_id = null;
                        ToastUtil.showShort(GoodDetailActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                checkLoginStatus(error);
            }
        });
    }

    private void getComments() {
        begin();
        // Only page 0 is requested; no further pages are fetched here.
        map.put("page", "0");
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getMallGoodsComment(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    StringBuilder sb = new StringBuilder("商品评价");
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            sb.append("\n").append(data.getJSONObject(i).getString("nickname")).append(": ")
                                    .append(data.getJSONObject(i).getString("comment"));
                        }
                    } else {
                        // A non-true status is shown as no reviews rather than as an error, and
                        // request failures are ignored.
                        sb.append("\n暂无评价");
                    }
                    good_comments.setText(sb.toString());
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
     * Sends map to path and shows the answer's msg.
     */
    private void send(String path) {
        // Used by the favourite and add-to-cart buttons, which fill map just before; only msg is
        // shown, whatever the status.
        requestManager.request(map, StartupUtil.getHost() + path, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    ToastUtil.showShort(GoodDetailActivity.this, new JSONObject(result).getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                checkLoginStatus(error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Read on every click, though only the add and buy buttons use it.
        String number = good_number.getText().toString();
        switch (v.getId()) {
            case R.id.good_collect:
                begin();
                // The favourite request carries the item's own id, not the chosen format's.
                send(StartupUtil.getFavoriteMallGoods());
                return;
            case R.id.good_cart:
                startActivity(new Intent(this, CartActivity.class));
                return;
            case R.id.good_add:
            case R.id.good_buy:
                // Checks run in order, format first and then count; e.g. with detail_id set and
                // the box holding "0", the count check fails.
                if (detail_id == null) {
                    ToastUtil.showShort(this, "请选择规格");
                } else if (TextUtils.isEmpty(number) || Integer.parseInt(number) < 1) {
                    ToastUtil.showShort(this, "请填写数量");
                } else if (v.getId() == R.id.good_add) {
                    begin();
                    // Replaces the goods_id begin() set, so the request carries the chosen
                    // format's goods.
                    map.put("goods_id", detail_id);
                    map.put("number", number);
                    send(StartupUtil.getAddToCart());
                } else {
                    // Buying skips the cart and passes one id and one count, the same extras
                    // CartActivity sends as comma lists.
                    Intent intent = new Intent(this, SettlementActivity.class);
                    intent.putExtra("goods_id", detail_id);
                    intent.putExtra("number", number);
                    startActivity(intent);
                }
                return;
            default:
                // Only the back button reaches here.
                finish();
        }
    }
}
