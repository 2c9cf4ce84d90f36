/*
 * Fetches a user ranking list from the server and shows one row per user, with pull-to-refresh.
 * onResume marks the fragment ready and calls lazyLoad. lazyLoad calls getMissionData only while
 * the fragment is also visible. getMissionData posts a timestamp, the ranking type and the saved
 * token. Its callback refills seven parallel lists and the image URL parts from the JSON reply,
 * then notifies MyAdapter, which reads every list at the same row position. The fragment expects
 * its arguments to carry a "type" string.
 */
package com.soltera.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.activity.HisFormationActivity;
import com.soltera.utils.LogUtils;
import com.soltera.utils.MyDialog;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.widget.CircleImageView;
import com.soltera.widget.pulltorefreshswipelistview.PullToRefreshSwipeMenuListView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiangDanFragment extends LazyLoadFragment
        implements PullToRefreshSwipeMenuListView.IXListViewListener {

    private ImageView blank;
    private SharedPreferencesUtils sp;
    private StartupUtil su;
    LayoutInflater inflater;
    private Dialog progressDialog;
    RequestManager requestManager;
    private PullToRefreshSwipeMenuListView listView;
    private MyAdapter adapter;
    /**
     * Set true only in onResume, so lazyLoad never requests data before the views from
     * onCreateView exist.
     */
    private boolean isPrepared = false;
    /**
     * One parameter map is reused for every request; getMissionData clears it first so keys from
     * an earlier call are not carried over.
     */
    Map<String, String> getMissionMap = new HashMap<String, String>();
    /**
     * Built once when the fragment is constructed, from StartupUtil's host and path.
     */
    String pai_hang_bang_Url = StartupUtil.getHost() + StartupUtil.getPaiHangBangUrl();
    /**
     * These seven lists are parallel: index i in each belongs to the same user, and getView reads
     * all of them at one position. id_list's size alone gives the row count, so the lists must
     * stay the same length.
     */
    List<String> id_list = new ArrayList<String>();  //排行榜列表用户id列表
    List<String> nickname_list = new ArrayList<String>();  //排行榜列表用户昵称列表
    List<String> head_pic_list = new ArrayList<String>();  //排行榜列表用户头像列表
    List<String> sex_list = new ArrayList<String>();  //排行榜列表用户性别
    List<String> age_list = new ArrayList<String>();  //排行榜列表用户年龄
    List<String> sign_list = new ArrayList<String>();  //排行榜列表用户签名
    List<String> mission_count_list = new ArrayList<String>();  //排行榜列表完成任务数量
    /**
     * getView builds each avatar address as qiniu_url + head_pic + big_endurl, e.g. prefix "P",
     * path "a.jpg" and suffix "S" give "Pa.jpgS".
     */
    String qiniu_url;  //七牛空间
    String small_endurl;  //小尺寸后缀
    String middle_endurl;  //中尺寸后缀
    String big_endurl;  //大尺寸后缀
    /**
     * Created on the thread that constructs the fragment, so the delayed refresh runnables run
     * there too.
     */
    private Handler mHandler = new Handler();  //mHandler用于刷新
    private String type;  //排行榜类型

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar flag exists from API 19. The tint manager then paints the
        // status bar area title_yellow.
        if (Build.VERSION.SDK_INT >= 19) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.title_yellow));
            tintManager.setStatusBarTintEnabled(true);
        }
        su = new StartupUtil();
        sp = new SharedPreferencesUtils(getActivity());
        inflater = LayoutInflater.from(getActivity());
        progressDialog = new MyDialog(getActivity(), R.style.progress);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(true);
        requestManager = RequestManager.getInstance(getActivity());
        // Sent unchanged as the "type" request parameter to pick which ranking the server returns.
        type = getArguments().getString("type");  //标记排行榜类型
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qiangdan_fragment, container, false);
        blank = (ImageView) view.findViewById(R.id.blank);
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.listview);
        initAdapter();
        return view;
    }

    private void initAdapter() {
        // The existing adapter is kept when the view is recreated, so the rows already loaded
        // reappear at once.
        if (adapter == null) {
            adapter = new MyAdapter();
        }
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a response with status other than "false" turns it on.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        isPrepared = true;
        lazyLoad();
    }

    /**
     * 实现懒加载
     */

    @Override
    protected void lazyLoad() {
        // isVisible comes from LazyLoadFragment. Both flags must be true, so a resume while the
        // fragment is hidden sends no request.
        if (!isPrepared || !isVisible) {
            return;
        }
        getMissionData();
    }

    // 下拉刷新和上拉加载完成后移除进度显示
    public void onLoadComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // After one second the header indicator is stopped and a new request is sent. The
        // indicator therefore disappears before the new data arrives.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadComplete();
                getMissionData();
            }
        }, 1000);  //延迟加载
    }

    //上拉加载
    @Override
    public void onLoadMore() {
        // No further page is requested; the footer indicator is just hidden after one second.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadComplete();
            }
        }, 1000);  //延迟加载
    }

    private void getMissionData() {
        getMissionMap.clear();
        getMissionMap.put("timestamp", requestManager.getTimeStamp(getActivity()));
        getMissionMap.put("type", type);
        // The stored token, or an empty string when none has been saved.
        getMissionMap.put("token", sp.GetString("token", ""));
        requestManager.request(getMissionMap, pai_hang_bang_Url, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                // The lists are cleared first, so each reply replaces the rows instead of
                // appending to them.
                id_list.clear();  //每次请求后数据清空
                mission_count_list.clear();
                sign_list.clear();
                age_list.clear();
                sex_list.clear();
                nickname_list.clear();
                head_pic_list.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // These three keys are read before the status check, so a reply without them
                    // throws and goes to the catch block even when status is "false".
                    qiniu_url = jsonObject.getString("qiniu_url");  //保存七牛空间域名
                    big_endurl = jsonObject.getString("big_endurl");  //保存大尺寸后缀
                    small_endurl = jsonObject.getString("small_endurl");  //保存小尺寸后缀
                    // Only the exact string "true" fills the lists; any other status leaves them
                    // empty.
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject temp = data.getJSONObject(i);
                            id_list.add(temp.getString("id"));
                            sex_list.add(temp.getString("sex"));
                            sign_list.add(temp.getString("sign"));
                            mission_count_list.add(temp.getString("mission_count"));
                            age_list.add(temp.getString("age"));
                            nickname_list.add(temp.getString("nickname"));
                            head_pic_list.add(temp.getString("head_pic"));
                        }
                    }
                    LogUtils.showLog("zzz" + id_list.size());
                    onLoadComplete();
                    adapter.notifyDataSetChanged();  //adapter刷新
                    listView.setPullLoadEnable(true);  //使上拉加载功能可用
                    // The blank image is hidden first and shown again only for status "false".
                    // Then the list is empty and load-more is switched off. Any other non-"true"
                    // status gives an empty list with no blank image.
                    blank.setVisibility(View.GONE);
                    if ("false".equals(jsonObject.getString("status"))) {  //状态为false时，显示空数据提示
                        blank.setVisibility(View.VISIBLE);
                        onLoadComplete();
                        listView.setPullLoadEnable(false);  //使上拉加载功能不可用
                    }

                } catch (JSONException e) {
                    // On a parse error the indicators are stopped and the list is redrawn with
                    // whatever the lists hold.
                    e.printStackTrace();
                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                }
            }

            // A failed request changes nothing. The lists keep the previous rows, because they are
            // cleared only in onResponse.
            @Override
            public void onFailure(String error) {

            }
        });
    }


    public class MyAdapter extends BaseAdapter {

        LayoutInflater inflater = getActivity().getLayoutInflater();

        /**
         * Row count follows id_list alone; the other lists are assumed to match it.
         */
        @Override
        public int getCount() {
            LogUtils.showLog("zzz" + id_list.size());
            return id_list.size();
        }

        @Override
        public Object getItem(int position) {
            return id_list.get(position);
        }

        /**
         * Every row reports id 0, so row ids cannot tell users apart.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A holder is created only when a row view is first inflated. Recycled views reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_pai_hang_bang, parent, false);
                Holder holder = new Holder(convertView);
                convertView.setTag(holder);
            }
            final Holder holder = (Holder) convertView.getTag();
            holder.list_name.setText(nickname_list.get(position));
            holder.list_sign.setText(sign_list.get(position));
            holder.list_age.setText(age_list.get(position) + "岁");
            // A mission_count of "5" shows as "共计5单"; age gets a "岁" suffix the same way.
            holder.list_count.setText("共计" + mission_count_list.get(position) + "单");

            PictureUtils.setWebPicture2ImageView(qiniu_url + head_pic_list.get(position) + big_endurl, holder.list_touxiang);
            // Only sex "1" gets the boy icon and background. Any other value, including "0" or an
            // empty string, gets the girl style.
            if (sex_list.get(position).equals("1")) {
                holder.list_sex.setImageResource(R.drawable.icon_boy);//1是男
                holder.sex_bg.setBackgroundResource(R.drawable.listview_sex_boy);
            } else {
                holder.list_sex.setImageResource(R.drawable.icon_girl);
                holder.sex_bg.setBackgroundResource(R.drawable.listview_sex_gril);
            }
            // A new listener is set on every bind. It captures this row's position and reads
            // id_list at click time to pass the user id to HisFormationActivity.
            holder.list_touxiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看他的队列
                    Intent intent = new Intent(getActivity(), HisFormationActivity.class);//跳转到他的队列
                    intent.putExtra("user_id", id_list.get(position));
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the seven child views of one row so getView does not repeat findViewById lookups for
     * recycled rows.
     */
    class Holder {
        TextView list_name;
        TextView list_sign;
        TextView list_age;
        TextView list_count;
        ImageView list_sex;
        CircleImageView list_touxiang;
        RelativeLayout sex_bg;

        public Holder(View view) {
            list_name = (TextView) view.findViewById(R.id.list_name);
            list_sign = (TextView) view.findViewById(R.id.list_sign);
            list_age = (TextView) view.findViewById(R.id.list_age);
            list_count = (TextView) view.findViewById(R.id.list_count);
            list_sex = (ImageView) view.findViewById(R.id.list_sex);
            list_touxiang = (CircleImageView) view.findViewById(R.id.list_touxiang);
            sex_bg = (RelativeLayout) view.findViewById(R.id.sex_bg);

        }
    }

}
