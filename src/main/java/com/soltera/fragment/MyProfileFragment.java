/*
 * Profile tab that fills its header, earnings figures, order and comment badges and message icon
 * from JSON replies to token-authenticated requests sent through RequestManager each time it
 * resumes. User info, balance and the message-send flag are chained: each success callback starts
 * the next request, so a failed or unparsable reply stops everything after it. The invite code and
 * share text are cached in SharedPreferencesUtils, so initData can show them at once; they are
 * fetched again only while the cached code is empty. Taps on the rows go through one onClick
 * switch that opens activities, with a status extra choosing which list to show. The invite row
 * shares a link through the WeChat SDK handle registered in onCreate.
 */
package com.soltera.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.activity.AllRecordActivity;
import com.soltera.activity.BangShopActivity;
import com.soltera.activity.LogActivity;
import com.soltera.activity.MessageActivity;
import com.soltera.activity.MessageCommentActivity;
import com.soltera.activity.MyFormationActivity;
import com.soltera.activity.MyQiangdaoActivity;
import com.soltera.activity.MyReportActivity;
import com.soltera.activity.MyWalletActivity;
import com.soltera.activity.SetupActivity;
import com.soltera.activity.ShimingrenzhengActivity;
import com.soltera.activity.SigiInActivity;
import com.soltera.activity.UseHelpActivity;
import com.soltera.utils.ActionSheetDialog;
import com.soltera.utils.LogUtils;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;
import com.soltera.widget.CircleImageView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is its own click listener: every row registered in onCreateView reports here, and
 * onClick tells the rows apart by view id.
 */
public class MyProfileFragment extends LazyLoadFragment implements View.OnClickListener {
   CircleImageView touxiang;
   TextView  name,setup,left_money,today,this_month;
   String user_id;
   /**
    * Tappable rows. Each one bound in onCreateView has a matching case in onClick.
    */
   private RelativeLayout rl_layout,rl_wallet,rl_invite,rl_shiming,rl_qiangdao,rl_formation,rl_report
           ,rl_signin,rl_setup,rl_shuoming,rl_order,rl_daifukuan,rl_daifahuo,rl_daishouhuo,rl_daipingjia,rl_shouhou,rl_shop,rl_wdpl,rl_plwd,rl_zanme,rl_at,rl_shoucang;
   /**
    * Badge images, each paired with the count text view of the same number. A pair is always shown
    * or hidden together, by the badge-count requests.
    */
   private ImageView news1,news2,news3,news4,news5,my_profile_message,tashuo_news1,tashuo_news2,tashuo_news3,tashuo_news4;
   private TextView count1,count2,count3,count4,count5,tashuo_count1,tashuo_count2,tashuo_count3,tashuo_count4,code;
   private LinearLayout ll_money;
   /**
    * Preferences wrapper that holds the token, invite code, share text, nickname, signature and
    * avatar URL across app launches.
    */
   private SharedPreferencesUtils sp;
   /**
    * Becomes true once onCreateView has inflated and bound the views.
    */
   private boolean isPrepared = false;
   private TextView my_profile_qianming;
   RequestManager requestManager;
   private StartupUtil su;
   private RelativeLayout rl_fabu;
   String invite_code;
    /**
     * qiniuUrl and endUrl come from preferences in onCreate. qiniu_url and the three size suffixes
     * are refilled by each user-info reply. The avatar URL joins the reply's qiniu_url with the
     * stored endUrl.
     */
    String qiniuUrl,endUrl,qiniu_url,big_endurl,small_endurl,middle_endurl;
   /**
    * Endpoint URLs are built once, when the field is initialised, by joining the StartupUtil host
    * with each path.
    */
   String inviteUrl = StartupUtil.getHost() + StartupUtil.getInvite();
   /**
    * Parameter maps kept as fields are cleared before each request, so keys from an earlier call
    * are never sent again.
    */
   Map<String,String> inviteMap = new HashMap<>();

    String getMyUrl = StartupUtil.getHost() + StartupUtil.getMyInfo();
    String getInfoUrl = StartupUtil.getHost() + StartupUtil.getMyUserInfoUrl();
    private RelativeLayout rl_youhuiquan;
    Map<String,String> getUnConfirmMap = new HashMap<>();
    String getUnConfrimUrl = StartupUtil.getHost() + StartupUtil.getUnConfirmUrl();
    String message_fragment_url = StartupUtil.getHost() + StartupUtil.getMessageFragmentURL();
    Map<String,String> getMyMap = new HashMap<>();
    Map<String,String> getInfoMap = new HashMap<>();
    private RelativeLayout rl_unconfirmed;

    /**
     * WeChat API handle created in onCreate. shareToWechat needs it before it can check whether
     * WeChat is installed or send anything.
     */
    private IWXAPI api;
    /**
     * Share link and description. initData reads them from preferences, and getInviteData
     * overwrites them with the server's values.
     */
    String wechat_url;
    String wechat_describe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(getActivity(),"YOUR_WECHAT_APP_ID");
        // Registers the app id with WeChat so that the later sendReq calls in shareToWechat are
        // accepted for this app.
        api.registerApp("YOUR_WECHAT_APP_ID");
        su = new StartupUtil();
        sp = new SharedPreferencesUtils(getActivity());
        requestManager = RequestManager.getInstance(getActivity());
        qiniuUrl = sp.GetString("qiniu_url","");
        endUrl = sp.GetString("end_url","");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_my_profile, container, false);
        touxiang = (CircleImageView) v.findViewById(R.id.my_profile_touxiang);
        name = (TextView) v.findViewById(R.id.my_profile_name);
        my_profile_qianming = (TextView) v.findViewById(R.id.my_profile_qianming);
        left_money = (TextView) v.findViewById(R.id.my_profile_leftmoney);
        today = (TextView) v.findViewById(R.id.my_profile_today);
        this_month = (TextView) v.findViewById(R.id.my_profile_thismonth);
        ll_money = (LinearLayout) v.findViewById(R.id.ll_money);
        rl_wallet = (RelativeLayout) v.findViewById(R.id.rl_wallet);
        rl_invite = (RelativeLayout) v.findViewById(R.id.rl_invite);
        rl_shiming = (RelativeLayout) v.findViewById(R.id.rl_shiming);
        rl_qiangdao = (RelativeLayout) v.findViewById(R.id.rl_qiangdao);
        rl_shouhou = (RelativeLayout) v.findViewById(R.id.rl_shouhou);
        rl_shop = (RelativeLayout) v.findViewById(R.id.rl_shop);
        rl_wdpl = (RelativeLayout) v.findViewById(R.id.rl_wdpl);
        rl_plwd = (RelativeLayout) v.findViewById(R.id.rl_plwd);
        rl_zanme = (RelativeLayout) v.findViewById(R.id.rl_zanme);
        rl_at = (RelativeLayout) v.findViewById(R.id.rl_at);
        news1 = (ImageView) v.findViewById(R.id.news1);
        count1 = (TextView) v.findViewById(R.id.count1);
        news2 = (ImageView) v.findViewById(R.id.news2);
        count2 = (TextView) v.findViewById(R.id.count2);
        news3 = (ImageView) v.findViewById(R.id.news3);
        count3 = (TextView) v.findViewById(R.id.count3);
        news4 = (ImageView) v.findViewById(R.id.news4);
        count4 = (TextView) v.findViewById(R.id.count4);
        news5 = (ImageView) v.findViewById(R.id.news5);
        count5 = (TextView) v.findViewById(R.id.count5);
        tashuo_news1 = (ImageView) v.findViewById(R.id.tashuo_news1);
        tashuo_count1 = (TextView) v.findViewById(R.id.tashuo_count1);
        tashuo_news2 = (ImageView) v.findViewById(R.id.tashuo_news2);
        tashuo_count2 = (TextView) v.findViewById(R.id.tashuo_count2);
        tashuo_news3 = (ImageView) v.findViewById(R.id.tashuo_news3);
        tashuo_count3 = (TextView) v.findViewById(R.id.tashuo_count3);
        tashuo_news4 = (ImageView) v.findViewById(R.id.tashuo_news4);
        tashuo_count4 = (TextView) v.findViewById(R.id.tashuo_count4);
        my_profile_message = (ImageView) v.findViewById(R.id.my_profile_message);
        code = (TextView) v.findViewById(R.id.code);
        rl_layout = (RelativeLayout) v.findViewById(R.id.rl_layout);
        rl_formation = (RelativeLayout) v.findViewById(R.id.rl_formation);
        rl_report = (RelativeLayout) v.findViewById(R.id.rl_report);
        rl_signin = (RelativeLayout) v.findViewById(R.id.rl_signin);
        rl_setup = (RelativeLayout) v.findViewById(R.id.rl_setup);
        rl_shuoming = (RelativeLayout) v.findViewById(R.id.rl_shuoming);
        rl_order = (RelativeLayout) v.findViewById(R.id.rl_order);
        rl_daipingjia = (RelativeLayout) v.findViewById(R.id.rl_daipingjia);
        rl_daishouhuo = (RelativeLayout) v.findViewById(R.id.rl_daishouhuo);
        rl_daifahuo = (RelativeLayout) v.findViewById(R.id.rl_daifahuo);
        rl_daifukuan = (RelativeLayout) v.findViewById(R.id.rl_daifukuan);
        rl_wdpl.setOnClickListener(this);
        rl_plwd.setOnClickListener(this);
        rl_zanme.setOnClickListener(this);
        rl_at.setOnClickListener(this);
        rl_daipingjia.setOnClickListener(this);
        rl_shop.setOnClickListener(this);
        my_profile_message.setOnClickListener(this);
        rl_daishouhuo.setOnClickListener(this);
        rl_daifahuo.setOnClickListener(this);
        rl_daifukuan.setOnClickListener(this);
        rl_shouhou.setOnClickListener(this);
        rl_order.setOnClickListener(this);
        rl_shuoming.setOnClickListener(this);
        rl_setup.setOnClickListener(this);
        rl_wallet.setOnClickListener(this);
        rl_invite.setOnClickListener(this);
        rl_shiming.setOnClickListener(this);
        ll_money.setOnClickListener(this);
        rl_qiangdao.setOnClickListener(this);
        rl_layout.setOnClickListener(this);
        rl_report.setOnClickListener(this);
        rl_signin.setOnClickListener(this);
        isPrepared = true;
        // Shows the cached invite code and share text at once, before any request has returned.
        initData();
        return v;
    }
    /**
     * Copies cached values into the view and the share fields. A missing key gives the
     * empty-string default, so the code label is blank until getInviteData stores one.
     * getInviteData calls this again after saving a new code.
     */
    private void initData() {
        code.setText(sp.GetString("invite_code",""));
        wechat_url = sp.GetString("share_url","");
        wechat_describe = sp.GetString("wechat_describe","");
    }

    @Override
    public void onResume() {
        super.onResume();
        lazyLoad();
    }
    @Override
    protected void lazyLoad() {
        if (isPrepared && !isVisible) {
        }
        getUserInfo();
        getMyOrderCount();
        getTaShuoCount();
        getMessageInfo();
        // Empty means no successful invite reply has been saved yet, so this also retries after an
        // earlier failure.
        if(TextUtils.isEmpty(sp.GetString("invite_code",""))){
            getInviteData();
        }
    }
    /**
     * Fetches the invite code and share content. msg and url are saved as share text before the
     * status is checked, so they are kept even when status is not "true". If either key is
     * missing, getString throws and nothing is saved.
     */
    private void getInviteData() {
        inviteMap.clear();
        // Each request carries a timestamp from RequestManager and the stored token. The token is
        // an empty string when none has been saved.
        inviteMap.put("timestamp", requestManager.getTimeStamp(getActivity()));
        inviteMap.put("token",sp.GetString("token",""));
        requestManager.request(inviteMap, inviteUrl, new RequestManager.RequestListener() {
            // Failures are ignored. The cached code stays empty, so the next lazyLoad tries again.
            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    wechat_describe = jsonObject.getString("msg");
                    wechat_url = jsonObject.getString("url");
                    sp.KeepString("wechat_describe",wechat_describe);
                    sp.KeepString("share_url",wechat_url);
                    if ("true".equals(status)) {
                        JSONObject  dataJO = jsonObject.getJSONObject("data");
                        invite_code = dataJO.getString("invite_code");
                        // The code is stored with the label 邀请码 in front, so the cached value is
                        // display text. For example, a code of "8K2" is stored as the label
                        // followed by "8K2", and initData shows it as it is.
                        sp.KeepString("invite_code","邀请码" + invite_code);
                        initData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * First link in the chain. It sets the nickname, signature and avatar, then calls getData once
     * the reply parses without error.
     */
    private void getUserInfo() {
        getInfoMap.clear();
        getInfoMap.put("timestamp", requestManager.getTimeStamp(getActivity()));
        getInfoMap.put("token", sp.GetString("token",""));
        requestManager.request(getInfoMap, getInfoUrl, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String error) {
                // getActivity() returns null if the fragment was detached before the reply
                // arrived. Returning here avoids using a null context for a Toast or an Intent.
                if(getActivity()==null){
                    return;
                }
                // The error text "login invalid" marks an expired session. The global StartupUtil
                // flags are reset so other screens reload, and the login screen is opened in a new
                // task.
                if("login invalid".equals(error)){
                    ToastUtil.showShort(getActivity(),"登录信息过期，请重新登录");
                    StartupUtil.ifRefreshDataDynamic = true;
                    StartupUtil.ifRefreshDataBang = true;
                    StartupUtil.ifRefreshDataMy = true;
                    StartupUtil.isApplicationAlive = false;
                    StartupUtil.ifWechatLogined = false;
                    Intent intent = new Intent(getActivity(), LogActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else{
                    if(getActivity()!=null){
                        Toast.makeText(getActivity(),error,Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // These keys are read before the status check, so a reply missing any of them
                    // throws and skips getData. Only qiniu_url is used below; the three size
                    // suffixes are just kept.
                    qiniu_url = jsonObject.getString("qiniu_url");
                    big_endurl = jsonObject.getString("big_endurl");
                    middle_endurl = jsonObject.getString("middle_endurl");
                    small_endurl = jsonObject.getString("small_endurl");
                    String status = jsonObject.getString("status");
                    if ("true".equals(status)) {
                        JSONObject  dataJO = jsonObject.getJSONObject("data");
                        name.setText(dataJO.getString("nickname"));
                        // The nickname is cached so other screens can read it from preferences.
                        sp.KeepString("nickname",dataJO.getString("nickname"));
                        // An empty signature shows placeholder text and leaves any signature saved
                        // earlier unchanged in preferences.
                        if(dataJO.getString("sign").equals("")){
                            my_profile_qianming.setText("没签名,注孤生");
                        }else{
                            my_profile_qianming.setText(dataJO.getString("sign"));
                            sp.KeepString("sign",dataJO.getString("sign"));
                        }
                        // Avatar URL is host + head_pic + suffix. For example, qiniu_url "H/",
                        // head_pic "p.jpg" and endUrl "-s" give "H/p.jpg-s". The same string is
                        // cached as touxiang_url.
                        PictureUtils.setWebPicture2ImageView(qiniu_url+dataJO.getString("head_pic")+endUrl,touxiang);
                        sp.KeepString("touxiang_url",qiniu_url+dataJO.getString("head_pic")+endUrl);
                    }
                    // Runs even when status is not "true", but not when parsing threw. A JSON
                    // error above leaves the balance and the send flag unrefreshed.
                    getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Second link in the chain. It shows the balance, today's earnings and this month's earnings
     * as the raw strings from the server, then starts getIfSendMsg.
     */
    private void getData() {
        getMyMap.clear();
        getMyMap.put("token",sp.GetString("token",""));
        getMyMap.put("timestamp", requestManager.getTimeStamp(getActivity()));
        requestManager.request(getMyMap, getMyUrl, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String error) {
                // The whole failure handler is guarded, so a reply after the fragment is detached
                // does nothing. The expired-login branch matches the one in getUserInfo.
                if(getActivity()!=null){
                    if("login invalid".equals(error)){
                        Toast.makeText(getActivity(),"登录信息过期，请重新登录",Toast.LENGTH_SHORT).show();
                        StartupUtil.ifRefreshDataDynamic = true;
                        StartupUtil.ifRefreshDataBang = true;
                        StartupUtil.ifRefreshDataMy = true;
                        StartupUtil.isApplicationAlive = false;
                        StartupUtil.ifWechatLogined = false;
                        Intent intent = new Intent(getActivity(), LogActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }else{
                        if(getActivity()!=null){
                            Toast.makeText(getActivity(),error,Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if ("true".equals(status)) {
                        JSONObject  dataJO = jsonObject.getJSONObject("data");
                        left_money.setText(dataJO.getString("balance"));
                        today.setText(dataJO.getString("today_money"));
                        this_month.setText(dataJO.getString("month_money"));
                    }
                    // Called whatever the status is, as long as the reply parsed.
                    getIfSendMsg();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Last link in the chain. It stores if_status only when data is exactly "0" or "1". Any other
     * value, a status other than "true", or a failure leaves the stored flag as it was.
     */
    private void getIfSendMsg() {
        Map<String,String> map = new HashMap<>();
        map.put("timestamp", requestManager.getTimeStamp(getActivity()));
        map.put("token",sp.GetString("token",""));
        requestManager.request(map,StartupUtil.getHost()+su.getGetIfSendMsg(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if(("true").equals(status)){
                        String data = jsonObject.getString("data");
                        if(("0").equals(data)){
                            sp.KeepString("if_status","0");
                        }else if(("1").equals(data)){
                            sp.KeepString("if_status","1");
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
     * Refreshes five order badges. Each pair is shown with the count when the value is non-empty
     * and not "0", and hidden otherwise. For example, wait_send "3" shows badge 2 with "3", and
     * "0" hides it.
     */
    private void getMyOrderCount() {
        Map<String,String> map = new HashMap<>();
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(getActivity()));
        map.put("token",sp.GetString("token",""));
        requestManager.request(map,StartupUtil.getHost()+su.getMyOrderCount(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // When status is not "true", every badge keeps its earlier state. A missing
                    // key throws partway through, so the badges before it are updated and the ones
                    // after it are not.
                    if ("true".equals(status)) {
                        JSONObject  dataJO = jsonObject.getJSONObject("data");
                        if(!TextUtils.isEmpty(dataJO.getString("wait_pay")) && !dataJO.getString("wait_pay").equals("0")){
                            news1.setVisibility(View.VISIBLE);
                            count1.setVisibility(View.VISIBLE);
                            count1.setText(dataJO.getString("wait_pay"));
                        }else{
                            news1.setVisibility(View.GONE);
                            count1.setVisibility(View.GONE);
                        }
                        if(!TextUtils.isEmpty(dataJO.getString("wait_send")) && !dataJO.getString("wait_send").equals("0")){
                            news2.setVisibility(View.VISIBLE);
                            count2.setVisibility(View.VISIBLE);
                            count2.setText(dataJO.getString("wait_send"));
                        }else{
                            news2.setVisibility(View.GONE);
                            count2.setVisibility(View.GONE);
                        }
                        if(!TextUtils.isEmpty(dataJO.getString("wait_check")) && !dataJO.getString("wait_check").equals("0")){
                            news3.setVisibility(View.VISIBLE);
                            count3.setVisibility(View.VISIBLE);
                            count3.setText(dataJO.getString("wait_check"));
                        }else{
                            news3.setVisibility(View.GONE);
                            count3.setVisibility(View.GONE);
                        }
                        if(!TextUtils.isEmpty(dataJO.getString("wait_judge")) && !dataJO.getString("wait_judge").equals("0")){
                            news4.setVisibility(View.VISIBLE);
                            count4.setVisibility(View.VISIBLE);
                            count4.setText(dataJO.getString("wait_judge"));
                        }else{
                            news4.setVisibility(View.GONE);
                            count4.setVisibility(View.GONE);
                        }
                        if(!TextUtils.isEmpty(dataJO.getString("wait_service")) && !dataJO.getString("wait_service").equals("0")){
                            news5.setVisibility(View.VISIBLE);
                            count5.setVisibility(View.VISIBLE);
                            count5.setText(dataJO.getString("wait_service"));
                        }else{
                            news5.setVisibility(View.GONE);
                            count5.setVisibility(View.GONE);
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
     * Refreshes the four comment badges the same way: my_comment, comment_me, zan_me and
     * comment_at_me drive pairs 1 to 4. A value of "" or "0" hides a pair; any other string is
     * shown as the count.
     */
    private void getTaShuoCount() {
        Map<String,String> map = new HashMap<>();
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(getActivity()));
        map.put("token",sp.GetString("token",""));
        requestManager.request(map,StartupUtil.getHost()+su.getHer_say_comment_number(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if ("true".equals(status)) {
                        JSONObject  dataJO = jsonObject.getJSONObject("data");
                        if(!TextUtils.isEmpty(dataJO.getString("my_comment")) && !dataJO.getString("my_comment").equals("0")){
                            tashuo_news1.setVisibility(View.VISIBLE);
                            tashuo_count1.setVisibility(View.VISIBLE);
                            tashuo_count1.setText(dataJO.getString("my_comment"));
                        }else{
                            tashuo_news1.setVisibility(View.GONE);
                            tashuo_count1.setVisibility(View.GONE);
                        }
                        if(!TextUtils.isEmpty(dataJO.getString("comment_me")) && !dataJO.getString("comment_me").equals("0")){
                            tashuo_news2.setVisibility(View.VISIBLE);
                            tashuo_count2.setVisibility(View.VISIBLE);
                            tashuo_count2.setText(dataJO.getString("comment_me"));
                        }else{
                            tashuo_news2.setVisibility(View.GONE);
                            tashuo_count2.setVisibility(View.GONE);
                        }
                        if(!TextUtils.isEmpty(dataJO.getString("zan_me")) && !dataJO.getString("zan_me").equals("0")){
                            tashuo_news3.setVisibility(View.VISIBLE);
                            tashuo_count3.setVisibility(View.VISIBLE);
                            tashuo_count3.setText(dataJO.getString("zan_me"));
                        }else{
                            tashuo_news3.setVisibility(View.GONE);
                            tashuo_count3.setVisibility(View.GONE);
                        }
                        if(!TextUtils.isEmpty(dataJO.getString("comment_at_me")) && !dataJO.getString("comment_at_me").equals("0")){
                            tashuo_news4.setVisibility(View.VISIBLE);
                            tashuo_count4.setVisibility(View.VISIBLE);
                            tashuo_count4.setText(dataJO.getString("comment_at_me"));
                        }else{
                            tashuo_news4.setVisibility(View.GONE);
                            tashuo_count4.setVisibility(View.GONE);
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
     * One dispatcher for every registered row, chosen by view id. Ids with no case do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_layout:
                Intent intent_a = new Intent(getActivity(),MyFormationActivity.class);
                intent_a.putExtra("user_id",user_id);
                startActivity(intent_a);
                break;
            // The money strip and the wallet row share the same case, so both open the wallet.
            case R.id.ll_money:
            case R.id.rl_wallet:
                Intent intent2 = new Intent(getActivity(), MyWalletActivity.class);
                startActivity(intent2);
                break;
            case R.id.rl_invite:
                // Invite row: a bottom sheet with two WeChat targets. The first item passes 0 and
                // the second passes 1 to shareToWechat. The sheet is not cancelable with the back
                // key but closes on a touch outside it.
                new ActionSheetDialog(getActivity()).builder()
                        .setCancelable(false)
                        .setBottomTextColor(true)
                        .setCanceledOnTouchOutside(true)
                         .addSheetItem("微信好友", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        shareToWechat(0);
                                    }

                                }).addSheetItem("微信朋友圈", ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                               shareToWechat(1);
                            }

                        }).show();
                break;
            case R.id.my_profile_message:
                Intent intent1 = new Intent(getActivity(), MessageActivity.class);
                startActivity(intent1);
                break;
            case R.id.rl_shiming:
                Intent intent3 = new Intent(getActivity(), ShimingrenzhengActivity.class);
                startActivity(intent3);
                break;
            case R.id.rl_qiangdao:
                Intent intent4 = new Intent(getActivity(), MyQiangdaoActivity.class);
                startActivity(intent4);
                break;
            case R.id.rl_signin:
                Intent intent5 = new Intent(getActivity(), SigiInActivity.class);
                startActivity(intent5);
                break;
            case R.id.rl_setup:
                Intent intent6 = new Intent(getActivity(), SetupActivity.class);
                startActivity(intent6);
                break;
            case R.id.rl_report:
                Intent intent7 = new Intent(getActivity(), MyReportActivity.class);
                startActivity(intent7);
                break;
            case R.id.rl_shuoming:
                Intent intent8 = new Intent(getActivity(), UseHelpActivity.class);
                startActivity(intent8);
                break;
            case R.id.rl_order:
                // Every order row opens the same record activity. Only the status string differs:
                // "all" for the full list, and "0" to "4" for the five state rows below.
                Intent intent9 = new Intent(getActivity(), AllRecordActivity.class);
                intent9.putExtra("status","all");
                startActivity(intent9);
                break;
            case R.id.rl_daifukuan:
                Intent intent10 = new Intent(getActivity(), AllRecordActivity.class);
                intent10.putExtra("status","0");
                startActivity(intent10);
                break;
            case R.id.rl_daifahuo:
                Intent intent11 = new Intent(getActivity(), AllRecordActivity.class);
                intent11.putExtra("status","1");
                startActivity(intent11);
                break;
            case R.id.rl_daishouhuo:
                Intent intent12 = new Intent(getActivity(), AllRecordActivity.class);
                intent12.putExtra("status","2");
                startActivity(intent12);
                break;
            case R.id.rl_daipingjia:
                Intent intent13 = new Intent(getActivity(), AllRecordActivity.class);
                intent13.putExtra("status","3");
                startActivity(intent13);
                break;
            case R.id.rl_shouhou:
                Intent intent14 = new Intent(getActivity(), AllRecordActivity.class);
                intent14.putExtra("status","4");
                startActivity(intent14);
                break;
            case R.id.rl_shop:
                Intent intent15 = new Intent(getActivity(), BangShopActivity.class);
                startActivity(intent15);
                break;
            case R.id.rl_wdpl:
                // The four comment rows open one activity and pass status "1" to "4" in the same
                // order as the comment badges.
                Intent intent16 = new Intent(getActivity(), MessageCommentActivity.class);
                intent16.putExtra("status","1");
                startActivity(intent16);
                break;
            case R.id.rl_plwd:
                Intent intent17 = new Intent(getActivity(), MessageCommentActivity.class);
                intent17.putExtra("status","2");
                startActivity(intent17);
                break;
            case R.id.rl_zanme:
                Intent intent18 = new Intent(getActivity(), MessageCommentActivity.class);
                intent18.putExtra("status","3");
                startActivity(intent18);
                break;
            case R.id.rl_at:
                Intent intent19 = new Intent(getActivity(), MessageCommentActivity.class);
                intent19.putExtra("status","4");
                startActivity(intent19);
                break;


        }

    }
    /**
     * Builds a modal dialog from share_dialog. A touch outside does not close it; only its ok
     * button dismisses it.
     */
    private void showShareDialog() {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.share_dialog, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        TextView ok = (TextView) dialogView.findViewById(R.id.ok);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Sets the message icon: xiaoxi_n when any of sixin, zanwo, pinglun or xitong is nonzero, and
     * xiaoxi_p when all four are zero. For example, sixin "0" and zanwo "2" give xiaoxi_n. A
     * status other than "true", a parse error or a failure leaves the icon as it was.
     */
    private void getMessageInfo() {
        Map<String,String> map = new HashMap<>();
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(getActivity()));
        map.put("token",sp.GetString("token",""));
        requestManager.request(map, message_fragment_url, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String  status = jsonObject.getString("status");
                    if("true".equals(status)){
                        // The checks stop at the first nonzero count, so later keys are not parsed
                        // once one matches. A non-numeric count throws NumberFormatException,
                        // which is caught by the handler below.
                        if(Integer.parseInt(jsonObject.getJSONObject("data").getString("sixin")) != 0){
                            my_profile_message.setImageResource(R.drawable.xiaoxi_n);
                        }
                        else if(Integer.parseInt(jsonObject.getJSONObject("data").getString("zanwo")) != 0){
                            my_profile_message.setImageResource(R.drawable.xiaoxi_n);
                        }
                        else if(Integer.parseInt(jsonObject.getJSONObject("data").getString("pinglun")) != 0){
                            my_profile_message.setImageResource(R.drawable.xiaoxi_n);
                        }
                        else if(Integer.parseInt(jsonObject.getJSONObject("data").getString("xitong")) != 0){
                            my_profile_message.setImageResource(R.drawable.xiaoxi_n);
                        }else {
                            my_profile_message.setImageResource(R.drawable.xiaoxi_p);
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String error) {

            }
        });

    }
    /**
     * Sends a web-page share through the WeChat SDK, using the cached link and description and a
     * thumbnail taken from the share drawable. which 0 sets scene 0, the SDK's chat-session scene;
     * any other value sets scene 1, its timeline scene.
     */
    private void shareToWechat(int which) {
        int flag = 0;
        // When WeChat is not installed, only a toast is shown and nothing is sent.
        if(api.isWXAppInstalled()){
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = wechat_url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "帮帮";
            msg.description =wechat_describe;

            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share);
            msg.setThumbImage(thumb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Tags the request with a unique transaction string, so the SDK's later response can
            // be matched to this send.
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            if(which == 0){
                flag = 0;
            }else{
                flag = 1;
            }
            req.scene = flag;
            // sendReq returns whether the request was passed to WeChat. That result and the shared
            // URL are only logged; the user is not told of a failed send.
            boolean sent = api.sendReq(req);
            LogUtils.showLog("api.sendReq(req)  "+sent + wechat_url);
        }else {
            Toast.makeText(getActivity(), "您并未安装微信，请下载微信后重试", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Returns the type followed by the current milliseconds, for example "webpage" + 123456 gives
     * "webpage123456". A null type gives the bare milliseconds.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
