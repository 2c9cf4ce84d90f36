/*
 * Shows a screen with the current user's own row and up to four matched users, each drawn in a
 * fixed slot with a picture, a sex icon and an age, and opens HisFormationActivity when a filled
 * slot is tapped. onCreate binds the views and listeners, then calls getMyInfo. Each of
 * getMyInfo's callbacks calls getData, and each of getData's callbacks calls initData, so the two
 * requests run one after the other and drawing happens only after both end. The callbacks pass
 * results through shared fields: my_age_list, the four parallel match lists and the picture URL
 * parts.
 */
package com.soltera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.LogUtils;
import com.soltera.utils.MyDialog;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XingZuoMatchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * id_list, head_pic_list, sex_list and age_list are parallel: index i of each describes the
     * same match entry, and getData fills them together. Index 0 maps to the top-left slot, 1 to
     * top-right, 2 to middle-left and 3 to middle-right, in both initData and onClick.
     */
    List<String> id_list = new ArrayList<>();
    List<String> head_pic_list = new ArrayList<>();
    List<String> sex_list = new ArrayList<>();
    List<String> age_list = new ArrayList<>();
    /**
     * Filled by getMyInfo from the own-info response; initData shows only its first entry.
     */
    List<String> my_age_list=new ArrayList<>();

    private SharedPreferencesUtils sp;
    private ImageView match_back;
    private ImageView top_left_sex, top_right_sex, middle_left_sex, middle_right_sex, my_sex;
    private TextView top_left_age, top_right_age, middle_left_age, middle_right_age, my_age;
    private CircleImageView top_left_touxiang, top_right_touxiang, middle_left_touxiang, middle_right_touxiang, my_touxiang;
    private RelativeLayout top_left_bg, top_right_bg, middle_left_bg, middle_right_bg, rl_my,sex_bg;
    private Dialog progressDialog;
    private RequestManager requestManager;
    /**
     * Reused for every slot click; each click builds a new Intent before starting the activity.
     */
    private Intent intent;

    /**
     * Request parameters for the match call, reused across calls and cleared in getData before
     * each request so stale keys do not carry over.
     */
    Map<String, String> map = new HashMap<>();
    /**
     * Both URLs are built once, when the activity object is constructed, by joining the host with
     * a path from StartupUtil.
     */
    String match_url = StartupUtil.getHost() + StartupUtil.getMatchUrl();
    /**
     * qiniu_url and small_endurl are set from the match response and wrap each match picture name.
     * qiniuUrl, endUrl and headPic come from preferences in onCreate and build the own picture
     * URL.
     */
    String qiniu_url, big_endurl, small_endurl,qiniuUrl,endUrl,headPic;
    /**
     * Request parameters for the own-info call; getMyInfo clears and refills them.
     */
    Map<String, String> getInfoMap = new HashMap<>();
    String getInfoUrl = StartupUtil.getHost() + StartupUtil.getHisrInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match);
        // FLAG_TRANSLUCENT_STATUS only exists from API 19 (KitKat), so it is added only on those
        // versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The manager must exist before getMyInfo runs, because both request methods call it for
        // the timestamp and the request.
        requestManager = RequestManager.getInstance(this);
        //加载进度条
        progressDialog = new MyDialog(this, R.style.progress);
        progressDialog.setCancelable(false);//false 不回退
        progressDialog.setCanceledOnTouchOutside(true); //true 圈外关闭

        //获取用户信息
        sp = new SharedPreferencesUtils(this);
        // These three values are read once here, and initData joins them into the own picture URL.
        // Each falls back to "" when the key is missing.
        qiniuUrl = sp.GetString("qiniu_url", "");
        endUrl = sp.GetString("end_url", "");
        headPic = sp.GetString("head_pic", "");
        //初始化控件
        initView();
        //初始化点击事件
        initViewClick();
        //获取自己信息

        getMyInfo();

    }
    /**
     * Must run before initViewClick and initData, which use these view fields without null checks.
     */
    private void initView() {
        match_back = (ImageView) findViewById(R.id.match_back);

        top_left_sex = (ImageView) findViewById(R.id.top_left_sex);
        top_right_sex = (ImageView) findViewById(R.id.top_right_sex);
        middle_left_sex = (ImageView) findViewById(R.id.middle_left_sex);
        middle_right_sex = (ImageView) findViewById(R.id.middle_right_sex);
        my_sex =(ImageView) findViewById(R.id.my_sex);

        top_left_age = (TextView) findViewById(R.id.top_left_age);
        top_right_age = (TextView) findViewById(R.id.top_right_age);
        middle_left_age = (TextView) findViewById(R.id.middle_left_age);
        middle_right_age = (TextView) findViewById(R.id.middle_right_age);
        my_age=(TextView) findViewById(R.id.my_age);

        top_left_touxiang = (CircleImageView) findViewById(R.id.top_left_touxiang);
        top_right_touxiang = (CircleImageView) findViewById(R.id.top_right_touxiang);
        middle_left_touxiang = (CircleImageView) findViewById(R.id.middle_left_touxiang);
        middle_right_touxiang = (CircleImageView) findViewById(R.id.middle_right_touxiang);
        my_touxiang=(CircleImageView) findViewById(R.id.my_touxiang);

        top_left_bg =(RelativeLayout) findViewById(R.id.top_left_bg);
        top_right_bg =(RelativeLayout)findViewById(R.id.top_right_bg);
        middle_left_bg =(RelativeLayout)findViewById(R.id.middle_left_bg);
        middle_right_bg =(RelativeLayout)findViewById(R.id.middle_right_bg);
        rl_my =(RelativeLayout)findViewById(R.id.rl_my);
        sex_bg=(RelativeLayout)findViewById(R.id.sex_bg);

    }

    /**
     * Fills the own-info row and the match slots. It reads my_age_list.get(0) when that list is not
     * empty, so it should run after getMyInfo has finished.
     */
    private void initData() {
        // The own URL is qiniuUrl + headPic + endUrl. For example, "A" + "p.jpg" + "B" gives
        // "Ap.jpgB".
        PictureUtils.setWebPicture2ImageView(qiniuUrl+headPic+endUrl,my_touxiang);
        rl_my.setVisibility(View.VISIBLE);
        // The age shows as the first entry plus "岁", so "25" shows "25岁". If getMyInfo failed or
        // returned no entries, the text is empty.
        my_age.setText(my_age_list.isEmpty() ? "" : my_age_list.get(0) + "岁");
        // The sex value "0" selects the girl drawables. Any other value, including the "" default
        // for a missing key, selects the boy drawables.
        if (sp.GetString("sex","").equals("0")){
            my_sex.setImageResource(R.drawable.icon_girl);
            sex_bg.setBackgroundResource(R.drawable.listview_sex_gril);
        }else {
            my_sex.setImageResource(R.drawable.icon_boy);
            sex_bg.setBackgroundResource(R.drawable.listview_sex_boy);
        }
        // The branch is chosen by the number of match entries. With 0 entries, or more than 4, no
        // branch runs and every slot keeps its layout state. With 2 entries, the top-left slot
        // gets index 0, the top-right slot gets index 1, and the middle slots are left untouched.
        if (id_list.size() == 1) {
            // Slots are only ever set VISIBLE here and are never hidden again by this code, so
            // their starting visibility comes from the layout.
            top_left_touxiang.setVisibility(View.VISIBLE);
            // Each match picture URL is qiniu_url + head_pic + small_endurl. These reads assume
            // head_pic_list, sex_list and age_list are at least as long as id_list, which getData
            // keeps true by clearing all four on a parse error.
            PictureUtils.setWebPicture2ImageView(qiniu_url + head_pic_list.get(0) + small_endurl, top_left_touxiang);
            if (sex_list.get(0).equals("0")) {
                top_left_sex.setImageResource(R.drawable.icon_girl);
                top_left_bg.setBackgroundResource(R.drawable.listview_sex_gril);
            } else {
                top_left_sex.setImageResource(R.drawable.icon_boy);
                top_left_bg.setBackgroundResource(R.drawable.listview_sex_boy);
            }
            top_left_age.setText(age_list.get(0) + "岁");
        } else if (id_list.size() == 2) {
            top_left_touxiang.setVisibility(View.VISIBLE);
            top_right_touxiang.setVisibility(View.VISIBLE);
            PictureUtils.setWebPicture2ImageView(qiniu_url + head_pic_list.get(0) + small_endurl, top_left_touxiang);
            if (sex_list.get(0).equals("0")) {
                top_left_sex.setImageResource(R.drawable.icon_girl);
                top_left_bg.setBackgroundResource(R.drawable.listview_sex_gril);
            } else {
                top_left_sex.setImageResource(R.drawable.icon_boy);
                top_left_bg.setBackgroundResource(R.drawable.listview_sex_boy);
            }
            top_left_age.setText(age_list.get(0) + "岁");

            PictureUtils.setWebPicture2ImageView(qiniu_url + head_pic_list.get(1) + small_endurl, top_right_touxiang);
            if (sex_list.get(1).equals("0")) {
                top_right_sex.setImageResource(R.drawable.icon_girl);
                top_right_bg.setBackgroundResource(R.drawable.listview_sex_gril);
            } else {
                top_right_sex.setImageResource(R.drawable.icon_boy);
                top_right_bg.setBackgroundResource(R.drawable.listview_sex_boy);
            }
            top_right_age.setText(age_list.get(1) + "岁");

        } else if (id_list.size() == 3) {
            top_left_touxiang.setVisibility(View.VISIBLE);
            top_right_touxiang.setVisibility(View.VISIBLE);
            middle_left_touxiang.setVisibility(View.VISIBLE);
            PictureUtils.setWebPicture2ImageView(qiniu_url + head_pic_list.get(0) + small_endurl, top_left_touxiang);
            if (sex_list.get(0).equals("0")) {
                top_left_sex.setImageResource(R.drawable.icon_girl);
                top_left_bg.setBackgroundResource(R.drawable.listview_sex_gril);
            } else {
                top_left_sex.setImageResource(R.drawable.icon_boy);
                top_left_bg.setBackgroundResource(R.drawable.listview_sex_boy);
            }
            top_left_age.setText(age_list.get(0) + "岁");

            PictureUtils.setWebPicture2ImageView(qiniu_url + head_pic_list.get(1) + small_endurl, top_right_touxiang);
            if (sex_list.get(1).equals("0")) {
                top_right_sex.setImageResource(R.drawable.icon_girl);
                top_right_bg.setBackgroundResource(R.drawable.listview_sex_gril);
            } else {
                top_right_sex.setImageResource(R.drawable.icon_boy);
                top_right_bg.setBackgroundResource(R.drawable.listview_sex_boy);
            }
            top_right_age.setText(age_list.get(1) + "岁");

            PictureUtils.setWebPicture2ImageView(qiniu_url + head_pic_list.get(2) + small_endurl, middle_left_touxiang);
            if (sex_list.get(2).equals("0")) {
                middle_left_sex.setImageResource(R.drawable.icon_girl);
                middle_left_bg.setBackgroundResource(R.drawable.listview_sex_gril);
            } else {
                middle_left_sex.setImageResource(R.drawable.icon_boy);
                middle_left_bg.setBackgroundResource(R.drawable.listview_sex_boy);
            }
            middle_left_age.setText(age_list.get(2) + "岁");

        } else if (id_list.size() == 4) {
            top_left_touxiang.setVisibility(View.VISIBLE);
            top_right_touxiang.setVisibility(View.VISIBLE);
            middle_left_touxiang.setVisibility(View.VISIBLE);
            middle_right_touxiang.setVisibility(View.VISIBLE);
            PictureUtils.setWebPicture2ImageView(qiniu_url + head_pic_list.get(0) + small_endurl, top_left_touxiang);
            if (sex_list.get(0).equals("0")) {
                top_left_sex.setImageResource(R.drawable.icon_girl);
                top_left_bg.setBackgroundResource(R.drawable.listview_sex_gril);
            } else {
                top_left_sex.setImageResource(R.drawable.icon_boy);
                top_left_bg.setBackgroundResource(R.drawable.listview_sex_boy);
            }
            top_left_age.setText(age_list.get(0) + "岁");

            PictureUtils.setWebPicture2ImageView(qiniu_url + head_pic_list.get(1) + small_endurl, top_right_touxiang);
            if (sex_list.get(1).equals("0")) {
                top_right_sex.setImageResource(R.drawable.icon_girl);
                top_right_bg.setBackgroundResource(R.drawable.listview_sex_gril);
            } else {
                top_right_sex.setImageResource(R.drawable.icon_boy);
                top_right_bg.setBackgroundResource(R.drawable.listview_sex_boy);
            }
            top_right_age.setText(age_list.get(1) + "岁");

            PictureUtils.setWebPicture2ImageView(qiniu_url + head_pic_list.get(2) + small_endurl, middle_left_touxiang);
            if (sex_list.get(2).equals("0")) {
                middle_left_sex.setImageResource(R.drawable.icon_girl);
                middle_left_bg.setBackgroundResource(R.drawable.listview_sex_gril);
            } else {
                middle_left_sex.setImageResource(R.drawable.icon_boy);
                middle_left_bg.setBackgroundResource(R.drawable.listview_sex_boy);
            }
            middle_left_age.setText(age_list.get(2) + "岁");

            PictureUtils.setWebPicture2ImageView(qiniu_url + head_pic_list.get(3) + small_endurl, middle_right_touxiang);
            if (sex_list.get(3).equals("0")) {
                middle_right_sex.setImageResource(R.drawable.icon_girl);
                middle_right_bg.setBackgroundResource(R.drawable.listview_sex_gril);
            } else {
                middle_right_sex.setImageResource(R.drawable.icon_boy);
                middle_right_bg.setBackgroundResource(R.drawable.listview_sex_boy);
            }
            middle_right_age.setText(age_list.get(3) + "岁");
        }
    }
    /**
     * Only the back image and the four match slot images get a listener. The own row is not
     * clickable.
     */
    private void initViewClick() {
        match_back.setOnClickListener(this);

        top_left_touxiang.setOnClickListener(this);
        top_right_touxiang.setOnClickListener(this);
        middle_left_touxiang.setOnClickListener(this);
        middle_right_touxiang.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.match_back:
                finish();
                break;
            // Each slot's size check skips the click when no entry was loaded for that slot. For
            // example, with 2 entries, a tap on middle_left (index 2) does nothing.
            case R.id.top_left_touxiang:
                if (id_list.size()>0){
                    intent = new Intent(XingZuoMatchActivity.this, HisFormationActivity.class);
                    LogUtils.showLog("XIngzuoMatch...>" + id_list.get(0));
                    // The entry's id string goes to HisFormationActivity under the "user_id"
                    // extra.
                    intent.putExtra("user_id", id_list.get(0));
                    startActivity(intent);
                }
                break;
            case R.id.top_right_touxiang:
                if (id_list.size()>1){
                    intent = new Intent(XingZuoMatchActivity.this, HisFormationActivity.class);
                    LogUtils.showLog("XIngzuoMatch...>" + id_list.get(1));
                    intent.putExtra("user_id",  id_list.get(1));
                    startActivity(intent);
                }
                break;
            case R.id.middle_left_touxiang:
                if (id_list.size()>2){
                    intent = new Intent(XingZuoMatchActivity.this, HisFormationActivity.class);
                    LogUtils.showLog("XIngzuoMatch...>" + id_list.get(2));
                    intent.putExtra("user_id",  id_list.get(2));
                    startActivity(intent);
                }
                break;
            case R.id.middle_right_touxiang:
                if (id_list.size()>3){
                    intent = new Intent(XingZuoMatchActivity.this, HisFormationActivity.class);
                    LogUtils.showLog("XIngzuoMatch...>" + id_list.get(3));
                    intent.putExtra("user_id",  id_list.get(3));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }





    /**
     * Returns false once the activity is finishing or destroyed, so the dialog is not shown or
     * dismissed on a window that is going away. Showing a dialog on such a window can throw. The
     * cast means it must be given an Activity.
     */
    private boolean isValidContext(Context c) {
        Activity a = (Activity) c;
        if (a.isDestroyed() || a.isFinishing()) {
            return false;
        } else {
            return true;
        }
    }
    //获取匹配数据
    private void getData() {
        // The timestamp and token are rebuilt on every call, and the token falls back to "" when
        // none is saved.
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        // The request is sent even when the dialog is not shown. Only the dialog is skipped.
        if (isValidContext(this)) {
            progressDialog.show();
        }
        // The listener is an anonymous inner class, so its callbacks write straight into this
        // activity's fields and then redraw through initData.
        requestManager.request(map, match_url, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                // The dialog is dismissed here and in onFailure.
                if (isValidContext(XingZuoMatchActivity.this) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The lists are emptied before parsing so that a second response replaces entries
                // instead of appending to them.
                id_list.clear();
                head_pic_list.clear();
                sex_list.clear();
                age_list.clear();
                //获取数据
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // These keys are read before status is checked. If any key is missing,
                    // getString throws, and the catch draws only the own row.
                    qiniu_url = jsonObject.getString("qiniu_url");
                    big_endurl = jsonObject.getString("big_endurl");
                    small_endurl = jsonObject.getString("small_endurl");
                    // Only the exact string "true" is accepted. Any other status leaves the lists
                    // empty, and initData then draws only the own row.
                    String status = jsonObject.getString("status");
                    if ("true".equals(status)) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Entries are added in array order, so the first array element goes to the
                        // top-left slot. Each entry must have id, head_pic, sex and age keys, or
                        // getString throws partway through the loop.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject temp = data.getJSONObject(i);
                            id_list.add(temp.getString("id"));
                            head_pic_list.add(temp.getString("head_pic"));
                            sex_list.add(temp.getString("sex"));
                            age_list.add(temp.getString("age"));
                        }
                    }
                    // This runs on every parsed response, whatever the status, so the own row is
                    // always drawn.
                    initData();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A throw partway through an entry can leave the lists at different lengths.
                    // For example, an entry with id and head_pic but no sex makes id_list one
                    // longer than sex_list. Clearing all four restores equal lengths, which
                    // initData's index reads depend on.
                    id_list.clear();
                    head_pic_list.clear();
                    sex_list.clear();
                    age_list.clear();
                    initData();
                }
            }
            @Override
            public void onFailure(String error) {
                // The guard matches the one in onResponse: it dismisses only while the activity is
                // live and the dialog is actually showing.
                if (isValidContext(XingZuoMatchActivity.this) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // initData reads the lists as they stand. If they are empty, as they start, only
                // the own row is drawn, and the match URL parts are not read.
                initData();
            }
        });
    }
    /**
     * Fetches the user's own age first. getData is started only from this request's callbacks, so
     * the match list is requested after my_age_list is filled or left empty.
     */
    private void getMyInfo() {
        // Same timestamp and token pair as getData, built in a separate map so the two requests do
        // not share parameters.
        getInfoMap.clear();
        getInfoMap.put("timestamp", requestManager.getTimeStamp(this));
        getInfoMap.put("token", sp.GetString("token", ""));
        requestManager.request(getInfoMap, getInfoUrl, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                // Clearing happens before parsing. If a later entry lacks "age", the ages added
                // before the throw stay in the list, and initData still shows index 0.
                my_age_list.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // Only the exact status "true" adds ages. Any other status leaves the list
                    // empty, so the own age shows as "".
                    if ("true".equals(status)) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject temp = data.getJSONObject(i);
                            my_age_list.add(temp.getString("age"));
                        }
                    }
                    // The match request is chained here so that my_age_list is settled before
                    // getData's callbacks reach initData.
                    getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                    getData();
                }
            }
            @Override
            public void onFailure(String error) {
                // A failed own-info request still loads the matches. The own age is then left
                // empty because my_age_list is untouched since its initial empty state or last
                // clear.
                getData();
            }
        });
    }
}
