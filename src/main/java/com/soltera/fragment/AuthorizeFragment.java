/*
 * Shows a list of finance entries fetched from the server, each as a name and a picture. Every
 * onResume calls lazyLoad, which sends a request with a timestamp and the stored token. A response
 * whose status is "true" replaces jinRongBeans and refreshes the adapter, which reads that list
 * directly. Tapping a picture opens AuthorizeActivity when the entry's type is "0" and otherwise
 * opens AliPayWebActivity with the entry's link URL and word.
 */
package com.soltera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.activity.AliPayWebActivity;
import com.soltera.activity.AuthorizeActivity;
import com.soltera.bean.JinRongBean;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizeFragment extends LazyLoadFragment {

    /**
     * Read only for the login token sent with each request.
     */
    private SharedPreferencesUtils sp;
    private RequestManager requestManager;
    Map<String,String> map = new HashMap<>();

    private boolean isPrepared = false;

    /**
     * Backs MyAdapter directly: the response handler clears and refills it and then calls
     * notifyDataSetChanged so the list redraws.
     */
    List<JinRongBean> jinRongBeans = new ArrayList<>();

    /**
     * Prefix put in front of each entry's pic path to build the image URL.
     */
    String qiniu_url = "http://media.example/";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new SharedPreferencesUtils(getActivity());
        // Both helpers are set here because onCreate runs before onCreateView and onResume, which
        // use them.
        requestManager = RequestManager.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false since the fragment manager adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_authorize,container,false);
        initView(view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        isPrepared = true;
        // Runs on every resume, so returning to the fragment sends a new request and reloads the
        // list.
        lazyLoad();
    }

    private ListView listview;
    private MyAdapter adapter;

    private void initView(View view) {
        listview = (ListView) view.findViewById(R.id.listview);
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void getData() {
        map = new HashMap<>();
        map.clear();
        // The token falls back to an empty string when none is stored, and the request is still
        // sent.
        map.put("timestamp",requestManager.getTimeStamp(getActivity()));
        String token = sp.GetString("token","");
        map.put("token",token);
        // The endpoint is the configured host followed by the finance path.
        requestManager.request(map, StartupUtil.getHost()+StartupUtil.getFinance(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    // status is compared as the string "true"; any other value, or a missing key,
                    // which throws JSONException, leaves the current list as it was.
                    if("true".equals(status)){
                        // Clearing happens only after a successful status, so the previous entries
                        // stay on screen until a good response arrives.
                        jinRongBeans.clear();
                        JSONArray array = object.getJSONArray("data");
                        for(int i=0;i<array.length();i++){
                            JinRongBean jinRongBean = new JinRongBean();
                            //封装
                            jinRongBean.setId(array.getJSONObject(i).getString("id"));
                            jinRongBean.setName(array.getJSONObject(i).getString("name"));
                            jinRongBean.setPic(array.getJSONObject(i).getString("pic"));
                            jinRongBean.setLink_url(array.getJSONObject(i).getString("link_url"));
                            jinRongBean.setType(array.getJSONObject(i).getString("type"));
                            jinRongBean.setIs_show(array.getJSONObject(i).getString("is_show"));
                            jinRongBean.setWord(array.getJSONObject(i).getString("word"));
                            jinRongBeans.add(jinRongBean);
                        }
                        adapter.notifyDataSetChanged();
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

    //重载 LazyLoadFragment 中的lazyLoad方法以加载数据
    @Override
    protected void lazyLoad() {
        getData();
    }


    /**
     * The constructor stores the holder as the row's tag, so getView can fetch it again from a
     * recycled row without another findViewById.
     */
    class Holder{
        public TextView name;
        public ImageView pic;
        public Holder(View view) {
            name = (TextView) view.findViewById(R.id.name);
            pic = (ImageView) view.findViewById(R.id.pic);
            view.setTag(this);
        }
    }

    class MyAdapter extends BaseAdapter{
        /**
         * Taken when the adapter is built in initView, while the fragment is attached and
         * getActivity is set.
         */
        LayoutInflater inflater = getActivity().getLayoutInflater();

        @Override
        public int getCount() {
            return jinRongBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return jinRongBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; ListView treats ids as stable only when hasStableIds returns
            // true.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row is inflated only when ListView has no recycled view to hand back.
                convertView = inflater.inflate(R.layout.list_jinrong_item, parent, false);
                new Holder(convertView);
            }
            Holder holder = (Holder) convertView.getTag();

            final JinRongBean bean = jinRongBeans.get(position);
            holder.name.setText(bean.getName());
            // The image URL is qiniu_url followed by the bean's pic; for example, a pic of "a.png"
            // is requested as qiniu_url plus "a.png".
            PictureUtils.setWebPicture2ImageView(qiniu_url+bean.getPic(),holder.pic);
            // A new listener is set on every bind, so a recycled row opens the entry it now shows
            // rather than the one it showed before.
            holder.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a type of exactly "0" opens AuthorizeActivity, without extras; every
                    // other type opens AliPayWebActivity with the url and word extras.
                    if(bean.getType().equals("0")){
                        Intent intent = new Intent(getActivity(), AuthorizeActivity.class);
                        startActivity(intent);
                    }else{
                        //如果是支付宝 跳转到支付页面
                        Intent intent = new Intent(getActivity(), AliPayWebActivity.class);
                        intent.putExtra("url",bean.getLink_url());
                        intent.putExtra("word",bean.getWord());
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }
    }
}
