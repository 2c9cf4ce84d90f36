/*
 * Shows another user's profile. The user_id extra drives one request, and its JSON reply fills a
 * set of parallel string lists, one entry per element of the reply's data array. initData then
 * copies only the first entry of each list into the header and detail views. It then has bindTag
 * wrap the tag labels into horizontal rows that fit the container's measured width. Clicks open
 * the user's bounties or shares, a details screen, or a chat that needs the nickname from the
 * loaded data. initView must have run before the reply is handled, since initData writes to the
 * views it looks up.
 */
package com.soltera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.LogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HisFormationActivity extends BaseActivity implements View.OnClickListener {


    private ImageView formation_back, formation_image, formation_iv_sex;

    /**
     * Parallel lists: index i of each holds the matching field of element i in the reply's data
     * array. They are cleared at the start of every reply, so two replies never mix.
     */
    List<String> head_pic_list = new ArrayList<>();
    List<String> ican_list = new ArrayList<>();
    //星座
    List<String> star_list = new ArrayList<>();
    //感情状态
    List<String> emotions_list = new ArrayList<>();
    //年龄
    List<String> age_list = new ArrayList<>();
    //签名
    List<String> sign_list = new ArrayList<>();

    /**
     * tags_list and count_list are paired by index in bindTag to build each label, e.g. tag "x"
     * with count "3" becomes "x +3".
     */
    List<String> tags_list = new ArrayList<>();
    List<String> count_list = new ArrayList<>();
    List<String> xuanshang_list = new ArrayList<>();
    List<String> nick_name_list = new ArrayList<>();
    List<String> sex_list = new ArrayList<>();
    List<String> lv_list = new ArrayList<>();
    private CircleImageView formation_touxiang;
    private TextView formation_name;
    private TextView formation_tv_sex;
    private TextView formation_xuanshang;
    private TextView formation_woneng;
    private TextView formation_age;
    private TextView formation_xingzuo;
    private TextView formation_xinyong;
    private TextView formation_ganqing;
    private TextView formation_qianming;
    private Button formation_submit;


    private RelativeLayout rl_xuanshang;
    private RelativeLayout rl_woneng;
    private RelativeLayout rl_sex;

    /**
     * Request parameters, cleared and refilled by getData before each request.
     */
    Map<String, String> map = new HashMap<>();
    private String user_id;
    private Intent intent;


    RequestManager requestManager;

    ImageLoader imageLoader;
    SharedPreferencesUtils sp;
    StartupUtil su;


    /**
     * URL parts from the reply; the avatar address is qiniu_url, then the head_pic value, then
     * big_endurl, joined with no separator.
     */
    String qiniu_url;
    String big_endurl;
    String middle_endurl;
    String small_endurl;

    /**
     * Replaced in onCreate before any image is shown, so these builder settings are not the ones
     * the avatar is displayed with.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .build();

    /**
     * Guards bindTag so the tag rows are built once; a second build would append another full set
     * of rows to the container.
     */
    private boolean isFristTime = true;  //是否是第一次调用的标志



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_formation);


        initTotalBar();

        su = new StartupUtil();
        sp = new SharedPreferencesUtils(this);
        requestManager = RequestManager.getInstance(this);


        imageLoader = ImageLoader.getInstance();
        // RGB_565 decodes the avatar at two bytes per pixel instead of four, and this builder
        // drops the EXIF setting of the field's initial options.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        intent = getIntent();
        // May be null or empty, in which case getData sends no request and the views keep their
        // layout defaults.
        user_id = intent.getStringExtra("user_id");

        LogUtils.showLog("HisFormationActivity......>" + user_id);
        getData();


        initView();
        initViewClick();

    }

    private void getData() {
        map.clear();
        if (!TextUtils.isEmpty(user_id)) {
            map.put("timestamp", requestManager.getTimeStamp(HisFormationActivity.this));
            map.put("user_id", user_id);
            map.put("token", sp.GetString("token", ""));
            requestManager.request(map, StartupUtil.getHost() + StartupUtil.getHisrInfo(), new RequestManager.RequestListener() {
                @Override
                public void onResponse(String result) {
                    // Emptied before parsing so each reply replaces the previous data instead of
                    // appending to it.
                    head_pic_list.clear();
                    ican_list.clear();
                    star_list.clear();
                    emotions_list.clear();
                    age_list.clear();
                    sign_list.clear();

                    tags_list.clear();
                    count_list.clear();
                    xuanshang_list.clear();
                    nick_name_list.clear();
                    sex_list.clear();
                    lv_list.clear();

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);

                        // getString throws JSONException when a key is absent, so a reply lacking
                        // any of these URL keys or status skips everything below, including
                        // initData.
                        qiniu_url = jsonObject.getString("qiniu_url");

                        big_endurl = jsonObject.getString("big_endurl");
                        middle_endurl = jsonObject.getString("middle_endurl");
                        small_endurl = jsonObject.getString("small_endurl");

                        String status = jsonObject.getString("status");
                        // When status is not "true" the lists stay empty, and initData returns at
                        // once without touching the views.
                        if (status.equals("true")) {
                            JSONArray data = jsonObject.getJSONArray("data");

                            // Every listed field of every element is required: a missing key in
                            // element i throws, leaving the lists partly filled and initData not
                            // called.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject temp = data.getJSONObject(i);

                                head_pic_list.add(temp.getString("head_pic"));
                                ican_list.add(temp.getString("ican"));

                                star_list.add(temp.getString("star"));
                                emotions_list.add(temp.getString("emotions"));
                                age_list.add(temp.getString("age"));
                                sign_list.add(temp.getString("sign"));

                                tags_list.add(temp.getString("tags"));
                                count_list.add(temp.getString("count"));
                                xuanshang_list.add(temp.getString("xuanshang"));
                                nick_name_list.add(temp.getString("nickname"));
                                sex_list.add(temp.getString("sex"));
                                lv_list.add(temp.getString("lv"));


                            }

                        }

                        //数据填充
                        initData();

                    } catch (JSONException e) {
                        // On malformed JSON the screen is left as it was and no message is shown.
                        e.printStackTrace();
                    }


                }

                // Network failure is ignored, so the screen keeps its layout defaults.
                @Override
                public void onFailure(String error) {

                }
            });
        }


    }

    /**
     * Reads only index 0 of each list; the empty check on head_pic_list stands for all lists,
     * since they are filled together per element.
     */
    private void initData() {

        //没有获取到用户数据时不填充
        if (head_pic_list.isEmpty()) {
            return;
        }

        // The avatar is requested only when head_pic is non-empty; otherwise the image view keeps
        // whatever the layout gives it.
        if (!TextUtils.isEmpty(head_pic_list.get(0))) {
            //头像
            ImageLoader.getInstance().displayImage(qiniu_url + head_pic_list.get(0) + big_endurl, formation_touxiang, options);
        }
        //年龄
        formation_age.setText(age_list.get(0) + "岁");
        //用户名
        formation_name.setText(nick_name_list.get(0));
        //信用等级
        formation_xinyong.setText("v" + lv_list.get(0));

        // An empty signature gets a fixed placeholder text instead of an empty field.
        if (TextUtils.isEmpty(sign_list.get(0))) {
            formation_qianming.setText("没签名,注孤生");
        } else {
            formation_qianming.setText(sign_list.get(0));
        }

        //星座
        formation_xingzuo.setText(star_list.get(0));
        //悬赏
        formation_xuanshang.setText("他的悬赏  (" + xuanshang_list.get(0) + ")");
        //我能
        formation_woneng.setText("他的分享  (" + ican_list.get(0) + ")");

        //sex
        if (sex_list.get(0).equals("1")) {
            formation_iv_sex.setImageResource(R.drawable.boy);
        } else {

            formation_iv_sex.setImageResource(R.drawable.girl);
        }

        //emotions
        if (emotions_list.get(0).equals("0")) {
            formation_ganqing.setText("你猜");
        } else if (emotions_list.get(0).equals("1")) {
            formation_ganqing.setText("单身");
        } else {
            // Reached for every emotions value other than "0" and "1", not just one specific code.
            formation_ganqing.setText("热恋");
        }

        //标签, once the container has been laid out and has its width
        container.post(new Runnable() {
            @Override
            public void run() {
                // Passes true, so the isFristTime check inside bindTag is the only guard.
                bindTag(true);
            }
        });

    }

    /**
     * Looks up every view that initData and initViewClick use; must run before either of them, or
     * they meet null fields.
     */
    private void initView() {
        //header
        formation_touxiang = (CircleImageView) findViewById(R.id.formation_touxiang);
        formation_name = (TextView) findViewById(R.id.formation_name);
        formation_tv_sex = (TextView) findViewById(R.id.formation_tv_sex);
        formation_xuanshang = (TextView) findViewById(R.id.formation_xuanshang);
        formation_woneng = (TextView) findViewById(R.id.formation_woneng);

        //mid
        formation_age = (TextView) findViewById(R.id.formation_age);
        formation_xingzuo = (TextView) findViewById(R.id.formation_xingzuo);
        formation_xinyong = (TextView) findViewById(R.id.formation_xinyong);
        formation_ganqing = (TextView) findViewById(R.id.formation_ganqing);
        formation_qianming = (TextView) findViewById(R.id.formation_qianming);
        formation_iv_sex = (ImageView) findViewById(R.id.formation_iv_sex);


        formation_back = (ImageView) findViewById(R.id.formation_back);
        formation_image = (ImageView) findViewById(R.id.formation_image);

        rl_xuanshang = (RelativeLayout) findViewById(R.id.rl_xuanshang);
        rl_woneng = (RelativeLayout) findViewById(R.id.rl_woneng);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        formation_submit = (Button) findViewById(R.id.formation_submit);


        // container receives the tag rows that bindTag builds.
        container = (ViewGroup) findViewById(R.id.container);
    }

    private void initViewClick() {
        formation_back.setOnClickListener(this);

        rl_xuanshang.setOnClickListener(this);
        rl_woneng.setOnClickListener(this);
        formation_xinyong.setOnClickListener(this);


        formation_image.setOnClickListener(this);
        formation_submit.setOnClickListener(this);
        formation_name.setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.formation_back:
                finish();
                break;

            // Name, image and credit level share one target and pass no extras to
            // OthersInfoActivity.
            case R.id.formation_name:
            case R.id.formation_image:
            case R.id.formation_xinyong:
                Intent intent3=new Intent(this,OthersInfoActivity.class);
                startActivity(intent3);//用户详情
                break;
            case R.id.rl_xuanshang://他的悬赏

                // Bounties and shares open the same screen with this user's user_id; the two cases
                // differ only in wanted_or_can, "0" here and "1" below.
                Intent intent = new Intent(this, MyXuanShangActivity.class);
                intent.putExtra("wanted_or_can", "0");
                intent.putExtra("user_id", user_id);
                startActivity(intent);
                break;

            case R.id.rl_woneng://他的分享

                Intent intent1 = new Intent(this, MyXuanShangActivity.class);
                intent1.putExtra("wanted_or_can", "1");
                intent1.putExtra("user_id", user_id);
                startActivity(intent1);


                break;
            case R.id.formation_submit:

                // Chat opens only once the profile has loaded, since the nickname comes from the
                // reply; before that the tap does nothing.
                if(nick_name_list.size()>0){
                    Intent intent4=new Intent(this,MessageChatActivity.class);

                    LogUtils.showLog("04271107..."+"testUseId.>"+user_id+"。。。。。"+nick_name_list.get(0));
                    intent4.putExtra("user_id",user_id);
                    intent4.putExtra("nickname",nick_name_list.get(0));
                    startActivity(intent4);//聊天

                }

                break;

        }
    }


    private ViewGroup container = null;
    /**
     * itemMargins is the gap to the right of each tag and lineMargins the top margin of every row
     * after the first, both in pixels.
     */
    final int itemMargins = 40;
    final int lineMargins = 40;
    /**
     * Backgrounds cycled by tag index modulo 5, e.g. index 6 gets tag_bg2.
     */
    private int[] tags = {
            R.drawable.tag_bg1,
            R.drawable.tag_bg2,
            R.drawable.tag_bg3,
            R.drawable.tag_bg4,
            R.drawable.tag_bg5
    };


    /**
     * Fills rows greedily: calculateSize holds the pixels left in the current row, and a label
     * starts a new row when the space left is not strictly larger than its measured width. Nothing
     * happens unless hasFocus is true and isFristTime is still set.
     */
    public void bindTag(boolean hasFocus) {
        if (hasFocus&&isFristTime) {

            isFristTime = false;
            //  显示布局的宽度
            int containerWidth = container.getMeasuredWidth()
                    - container.getPaddingRight()
                    - container.getPaddingLeft();

            LayoutInflater inflater = getLayoutInflater();

            // 文本所占的像素长度计算类
            Paint mTextPaint = new Paint();

            // 创建textview
            TextView tvItem = (TextView) inflater.inflate(R.layout.item_textview, null);

            // textview 左右水平内边距
            int itemPaddings = tvItem.getCompoundPaddingLeft() + tvItem.getCompoundPaddingRight();

            // 确保textview水平margin
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // One LayoutParams instance is shared by every tag, so resetTextViewMarginsRight gives
            // a row's last tag fresh params; editing this shared object would change every tag at
            // once.
            tvParams.setMargins(0, 0, itemMargins, 0);

            // 复制 字体大小属性
            mTextPaint.setTextSize(tvItem.getTextSize());

            // Worked example with containerWidth 600 and itemMargins 40: a 200-pixel label fits
            // and leaves (int)(600-200+0.5)-40 = 360. A 250 label fits and leaves 70. A 100 label
            // fails 70 > 100, so it starts a new row, the space resets to 600 and it leaves 460.
            int calculateSize = (int) containerWidth;
            String textContent = "";

            //创建第一个容器
            LinearLayout ll = new LinearLayout(this);
            // The first row is match_parent wide, wrap_content high and has no top margin, unlike
            // later rows, which get tvLayoutParams.
            ll.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            ll.setOrientation(LinearLayout.HORIZONTAL);
            // Added at once, so if the first label is wider than the whole width it goes to a new
            // row and this first row stays empty.
            container.addView(ll);

            // 确保每行的上边距
            LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tvLayoutParams.setMargins(0, lineMargins, 0, 0);

            for (int i = 0; i < tags_list.size(); i++) {
                // count_list is read at the same index; both lists are filled together per data
                // element, so their sizes match.
                textContent = tags_list.get(i) + " +" + count_list.get(i);

                // itemPaddings is added so the width includes the label's own horizontal padding.
                float textWidth = (mTextPaint.measureText(textContent) + itemPaddings);
                //容器装的下
                if (calculateSize > textWidth) {

                    addItemView(inflater, ll, tvParams, textContent, i); // 添加标签
                } else { // 容器装不下,则另起一个布局
                    // Runs on the finished row before it is left, so its last tag loses its right
                    // margin; on an empty row it does nothing.
                    resetTextViewMarginsRight(ll); // 设置当前显示的最后一个标签的右边不需要边距

                    ll = new LinearLayout(this); // 本行已经放不下了,另起一行
                    ll.setLayoutParams(tvLayoutParams);
                    ll.setOrientation(LinearLayout.HORIZONTAL);

                    addItemView(inflater, ll, tvParams, textContent, i); // 重新添加标签

                    // The new row is added after its first label. calculateSize resets to the full
                    // width before the subtraction below.
                    container.addView(ll);
                    calculateSize = containerWidth;
                }


                // The +0.5f rounds the remaining width before the int cast, and itemMargins is
                // taken off for the gap after this label.
                calculateSize = (int) (calculateSize - textWidth + 0.5f) - itemMargins; // 剩余的像素数
            }

            // 最后一行的最后一个标签不需要右边距
            if (tags_list.size() > 1) {
                resetTextViewMarginsRight(ll);
            }

        }
    }


    /**
     * The parameter shadows the container field, so this acts on the given row, giving its last
     * tag new wrap_content params without margins.
     */
    private void resetTextViewMarginsRight(ViewGroup container) {
        if (container.getChildCount() == 0) {
            return;
        }
        TextView tempTextView = (TextView) container.getChildAt(container.getChildCount() - 1);  // 本行最后一个标签
        tempTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 创建并添加标签
     *
     * @param inflater
     * @param container
     * @param tvParams
     * @param textContent
     * @param index
     */
    private void addItemView(LayoutInflater inflater,
                             ViewGroup container,
                             LinearLayout.LayoutParams tvParams,
                             String textContent,
                             int index) {


        // The test reads the first tag rather than the one at index. When tags_list's first entry
        // is empty, no label views are added at all, though bindTag still creates the rows.
        if (!tags_list.get(0).equals("")) {
            TextView tvItem = (TextView) inflater.inflate(R.layout.item_textview, null);
            tvItem.setText(textContent);
            tvItem.setBackgroundResource(tags[index % 5]);
            container.addView(tvItem, tvParams);

        }
    }




}
