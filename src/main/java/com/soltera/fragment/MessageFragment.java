package com.soltera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.soltera.R;
import com.soltera.activity.MessageCommentActivity;
import com.soltera.activity.MessageLikeActivity;
import com.soltera.activity.MessagePrivateActivity;
import com.soltera.activity.MessageSystemActivity;
import com.soltera.activity.MessageTiXingActivity;
import com.soltera.bean.HaveNewMessage;
import com.soltera.database.DbUtils;
import com.soltera.utils.LogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends LazyLoadFragment implements View.OnClickListener {
    RequestManager requestManager;
    RelativeLayout message_private;
    RelativeLayout message_like;
    RelativeLayout message_comment;
    RelativeLayout message_system;
    RelativeLayout private_new;
    RelativeLayout like_new;
    RelativeLayout comment_new;
    RelativeLayout system_new;
    TextView private_new_text;
    TextView like_new_text;
    TextView comment_new_text;
    TextView system_new_text;
    TextView setup;
    SharedPreferencesUtils sp;
    private boolean isPrepared = false;
    int private_new_count = 0;
    int like_new_count = 0;
    int comment_new_count = 0;
    int system_new_count = 0;
    Map<String, String> messageMap = new HashMap<>();
    String message_fragment_url = StartupUtil.getHost() + StartupUtil.getMessageFragmentURL();
    List<HaveNewMessage> haveNewMessages = new ArrayList<>();
    String url = StartupUtil.getHost() + StartupUtil.getMsgLike();
    Handler mHandler;

    public MessageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new SharedPreferencesUtils(getActivity());
        requestManager = RequestManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        message_private = (RelativeLayout) view.findViewById(R.id.message_private);
        message_system = (RelativeLayout) view.findViewById(R.id.message_system);
        private_new = (RelativeLayout) view.findViewById(R.id.message_private_new);
        system_new = (RelativeLayout) view.findViewById(R.id.message_system_new);
        private_new_text = (TextView) view.findViewById(R.id.message_private_new_text);
        system_new_text = (TextView) view.findViewById(R.id.message_system_new_text);
        message_like = (RelativeLayout) view.findViewById(R.id.message_like);
        message_comment = (RelativeLayout) view.findViewById(R.id.message_comment);
        like_new = (RelativeLayout) view.findViewById(R.id.message_like_new);
        comment_new = (RelativeLayout) view.findViewById(R.id.message_comment_new);
        like_new_text = (TextView) view.findViewById(R.id.message_like_new_text);
        comment_new_text = (TextView) view.findViewById(R.id.message_comment_new_text);
        setup = (TextView) view.findViewById(R.id.message_setup);
        addListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPrepared = true;
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }

        getData();

    }

    private void getData() {
        private_new_count = 0;
        like_new_count = 0;
        comment_new_count = 0;
        system_new_count = 0;
        haveNewMessages.clear();
        messageMap.put("timestamp", requestManager.getTimeStamp(getActivity()));
        messageMap.put("token", sp.GetString("token", ""));
        requestManager.request(messageMap, message_fragment_url, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                JSONObject jsonObject;
                try {
                    LogUtils.showLog("zjjkhnkj;k;nhk;" + "成功进入请求");
                    jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("status"))) {
                        LogUtils.showLog("zjjkhnkj;k;nhk;" + "解析数据成功开始进入");
                        LogUtils.showLog("zjjkhnkj;k;nhk;" + jsonObject.getString("data"));
                        LogUtils.showLog("zjjkhnkj;k;nhk;" + jsonObject.getJSONObject("data").getString("sixin"));
                        if (Integer.parseInt(jsonObject.getJSONObject("data").getString("sixin")) != 0) {
                            private_new.setVisibility(View.VISIBLE);
                            private_new_text.setText(jsonObject.getJSONObject("data").getString("sixin"));
                            keep(StartupUtil.getHost() + StartupUtil.getget_private_msg(), DbUtils.MESSAGE_PRIVATE);
                        }
                        if (Integer.parseInt(jsonObject.getJSONObject("data").getString("zanwo")) != 0) {
                            like_new.setVisibility(View.VISIBLE);
                            like_new_text.setText(jsonObject.getJSONObject("data").getString("zanwo"));
                            keep(url, DbUtils.MESSAGE_LIKE);
                        }
                        if (Integer.parseInt(jsonObject.getJSONObject("data").getString("pinglun")) != 0) {
                            comment_new.setVisibility(View.VISIBLE);
                            comment_new_text.setText(jsonObject.getJSONObject("data").getString("pinglun"));
                        }
                        if (Integer.parseInt(jsonObject.getJSONObject("data").getString("xitong")) != 0) {
                            system_new.setVisibility(View.VISIBLE);
                            system_new_text.setText(jsonObject.getJSONObject("data").getString("xitong"));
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

    // Keeps a copy of a message list in the local tables; DbUtils announces it with message_update.
    private void keep(String listUrl, final int messageKind) {
        Map<String, String> listMap = new HashMap<>();
        listMap.put("timestamp", requestManager.getTimeStamp(getActivity()));
        listMap.put("token", sp.GetString("token", ""));
        requestManager.request(listMap, listUrl, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                if (getActivity() != null) {
                    DbUtils.writeDatabase(getActivity(), messageKind, JSON.parseObject(result));
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    private void addListener() {
        message_private.setOnClickListener(this);
        message_like.setOnClickListener(this);
        message_comment.setOnClickListener(this);
        message_system.setOnClickListener(this);
        setup.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.message_setup:
                Intent in = new Intent(getActivity(), MessageTiXingActivity.class);
                startActivity(in);
                break;
            case R.id.message_private:
                Intent intent = new Intent(getActivity(), MessagePrivateActivity.class);
                startActivityForResult(intent, 200);
                break;
            case R.id.message_like:
                startActivity(new Intent(getActivity(), MessageLikeActivity.class));
                break;
            case R.id.message_comment:
                startActivity(new Intent(getActivity(), MessageCommentActivity.class).putExtra("status", "2"));
                break;
            case R.id.message_system:
                Intent intent2 = new Intent(getActivity(), MessageSystemActivity.class);
                startActivityForResult(intent2, 200);
                break;
        }
    }
}
