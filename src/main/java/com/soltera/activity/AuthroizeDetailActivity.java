/*
 * Shows one guarantee request, identified by the id extra, and lets the user accept or refuse it.
 * onCreate reads the id and configures the WebView. getMyAssure then fetches the details, fills
 * the header, picks a layout from danbao_status, and only after that loads the agreement page.
 * Accept and refuse each open a one-item action sheet whose item calls confirmAssure with code 1
 * or 2. That request shows the server's msg and closes the screen. ll_layout is made visible once
 * the agreement page finishes loading.
 */
package com.soltera.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.bean.MyCountBean;
import com.soltera.utils.ActionSheetDialog;
import com.soltera.utils.NetworkUtils;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;
import com.soltera.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthroizeDetailActivity extends BaseActivity implements View.OnClickListener {
    CircleImageView head;
    ImageView status;
    TextView title, name,tv,time,money,day,refuse,confirm,tv_jiekuan;
    ImageView back;
    /**
     * Prefix joined with head_pic to form the avatar image URL.
     */
    String qiniu_url = "http://images.example/";
    List<MyCountBean> myCountBeans = new ArrayList<>();
    private CheckBox cb_box;
    /**
     * Taken from the launching intent; both the detail request and confirmAssure send it.
     */
    private String id;
    private RelativeLayout rl_check;
    private LinearLayout ll_bottom,ll_layout;
    private WebView webView;
    private View view;
    //显示授权的页面的网址
    String agreementUrl = StartupUtil.ASSURE_HOST + "index.php/v3/index/agree_assure";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authroize_detail);
        id = getIntent().getStringExtra("id");
        initView();
        getMyAssure();
    }
    //初始化控件
    private void initView() {
        back = (ImageView) findViewById(R.id.about_back);
        status = (ImageView) findViewById(R.id.status);
        head = (CircleImageView) findViewById(R.id.head);
        webView = (WebView) findViewById(R.id.webview);
        title = (TextView) findViewById(R.id.about_title);
        tv_jiekuan = (TextView) findViewById(R.id.tv_jiekuan);
        name = (TextView) findViewById(R.id.name);
        tv = (TextView) findViewById(R.id.tv);
        time = (TextView) findViewById(R.id.time);
        money = (TextView) findViewById(R.id.money);
        day = (TextView) findViewById(R.id.day);
        refuse = (TextView) findViewById(R.id.refuse);
        confirm = (TextView) findViewById(R.id.confirm);
        cb_box = (CheckBox) findViewById(R.id.cb_box);
        // The agreement box starts ticked. The confirm button reacts only while it is ticked, so
        // unticking it makes confirm do nothing.
        cb_box.setChecked(true);

        rl_check = (RelativeLayout) findViewById(R.id.rl_check);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
        view = findViewById(R.id.view);
        WebSettings settings = webView.getSettings();
        // With no network, cached content is used even if stale and the network is a fallback;
        // otherwise normal cache rules apply.
        if(NetworkUtils.isNetworkAvailable(this)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }else{
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptEnabled(true);//JS交互的接口

        settings.setDomStorageEnabled(true); //开启DOM storage API功能
        settings.setDatabaseEnabled(true);   //开启database storage API功能
        // Database and app-cache storage go to private directories under the app's data folder.
        String dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(dbPath);

        settings.setAppCacheEnabled(true);//开启appcache API功能

        settings.setAllowFileAccess(true);
        String appCacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(appCacheDir);

        back.setOnClickListener(this);
        refuse.setOnClickListener(this);
        confirm.setOnClickListener(this);
        // A plain WebViewClient keeps link navigation inside this WebView; its only added work is
        // revealing ll_layout.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on each finished page load; the section stays as inflated until the first
                // load completes.
                ll_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.about_back) {
            finish();
        } else if (v.getId() == R.id.refuse) {
            // Refusing needs no checkbox. Choosing the sheet's single item sends code 2 for this
            // id.
            new ActionSheetDialog(this).builder()
                    .setCancelable(false)
                    .setBottomTextColor(false)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("确认", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    confirmAssure(id,"2");
                                }
                            }).show();
        } else if (v.getId() == R.id.confirm) {
            // When the box is unticked the tap is ignored and no message is shown.
            if(cb_box.isChecked() == true) {
                new ActionSheetDialog(this).builder()
                        .setCancelable(false)
                        .setBottomTextColor(false)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("确认", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        confirmAssure(id,"1");
                                    }
                                }).show();
            }
        }
    }
    //获取我的申请担保信息
    private void getMyAssure() {
        // Clears keys from any earlier request before adding this one's.
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("id", id);

        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getMy_assure_detail(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getString("status").equals("true")){
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Only the first element of data is used. An empty array makes
                        // getJSONObject(0) throw a JSONException, which the catch below handles,
                        // so nothing is filled in and the agreement is not loaded.
                        PictureUtils.setWebPicture2ImageView(qiniu_url + data.getJSONObject(0).getString("head_pic"), head);
                        money.setText(data.getJSONObject(0).getString("money"));
                        name.setText(data.getJSONObject(0).getString("nickname"));
                        day.setText(data.getJSONObject(0).getString("day"));
                        // Keeps only the first ten characters of add_date.
                        time.setText(data.getJSONObject(0).getString("add_date").substring(0, 10));
                        // Status 0 is pending: the checkbox row, divider and action buttons are
                        // shown. Statuses 1 and 2 hide them and show a final label. Any other
                        // value leaves the inflated layout, but the agreement still loads.
                        if (data.getJSONObject(0).getString("danbao_status").equals("0")) {
                            status.setImageResource(R.drawable.huizhang_wait);
                            title.setText("待审批");
                            rl_check.setVisibility(View.VISIBLE);
                            view.setVisibility(View.VISIBLE);
                            ll_bottom.setVisibility(View.VISIBLE);
                            tv_jiekuan.setText("借   款");
                        }else if(data.getJSONObject(0).getString("danbao_status").equals("1")) {
                            status.setImageResource(R.drawable.huizhang_tongguo);
                            title.setText("已审批");
                            rl_check.setVisibility(View.INVISIBLE);
                            view.setVisibility(View.INVISIBLE);
                            ll_bottom.setVisibility(View.INVISIBLE);
                            SpannableStringBuilder fontStyleBuilder = new SpannableStringBuilder("借款(已放款)");
                            // Colors characters 3 to 5 in opaque dark gray, i.e. the three
                            // characters inside the parentheses of the seven-character label (end
                            // index 6 is exclusive).
                            fontStyleBuilder.setSpan(new ForegroundColorSpan(0xff333333),3,6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv_jiekuan.setText(fontStyleBuilder);
                        }else if(data.getJSONObject(0).getString("danbao_status").equals("2")) {
                            status.setImageResource(R.drawable.huizhang_jujue);
                            title.setText("已拒绝");
                            rl_check.setVisibility(View.INVISIBLE);
                            view.setVisibility(View.INVISIBLE);
                            ll_bottom.setVisibility(View.INVISIBLE);
                            SpannableStringBuilder fontStyleBuilder = new SpannableStringBuilder("借款(申请失败)");
                            // The same idea for the eight-character label: indices 3 to 6, the
                            // four characters inside the parentheses.
                            fontStyleBuilder.setSpan(new ForegroundColorSpan(0xff333333),3,7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv_jiekuan.setText(fontStyleBuilder);
                        }
                        // The agreement is loaded only after a successful detail response has been
                        // parsed without error.
                        webView.loadUrl(agreementUrl);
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
    //拒绝担保或同意担保
    private void confirmAssure(String id, String code) {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("id", id);
        map.put("code", code);

        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getHandle_my_assure(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The msg is shown and the screen is closed for any parseable response,
                    // whatever the server's status. If the body has no msg, the exception skips
                    // finish and the screen stays open.
                    ToastUtil.showShort(AuthroizeDetailActivity.this, jsonObject.getString("msg"));
                    finish();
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
