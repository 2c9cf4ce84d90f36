/*
 * Keeps the loaded missions as raw JSONObjects in one list that both the adapter and the click
 * handler index, plus a page counter that only a successful reply advances. Each request reads
 * filter, sort, role and location afresh, so a stored change takes effect on the next load. A
 * reply for page 0 replaces the list, any other page appends, and load-more stays on only while
 * the last reply carried rows.
 */
package com.soltera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.activity.TaskActivity;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.TimeUtils;
import com.soltera.widget.CircleImageView;
import com.soltera.widget.pulltorefreshswipelistview.PullToRefreshSwipeMenuListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One tab of the home page: the missions of one tag (argument "filter" = tag id), in the order the
 * sort popup stored in sp "sort" (distance from the stored lat/lng), for sp "wanted_or_can". Every
 * onResume reloads page 0 (the host calls onResume after a sort change); pull refreshes, load-more
 * appends the next page. A row opens the mission.
 */
public class BianDangFragment extends Fragment implements PullToRefreshSwipeMenuListView.IXListViewListener {
    private SharedPreferencesUtils sp;
    private RequestManager requestManager;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Row position minus the header count indexes into this list.
     */
    private final List<JSONObject> missions = new ArrayList<>();
    private final MissionAdapter adapter = new MissionAdapter();
    /**
     * Prefix from the last reply, put in front of each head_pic; empty until the first reply
     * arrives.
     */
    private String qiniu_url = "";
    /**
     * Last page that came back successfully; a failed or unparsable load-more leaves it alone, so
     * the next load-more asks for the same page again.
     */
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bian_dang, container, false);
        sp = new SharedPreferencesUtils(getActivity());
        requestManager = RequestManager.getInstance(getActivity());
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.bian_dang_listview);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows shift positions, so with one header a tap at position 1 is
                // missions.get(0).
                JSONObject mission = missions.get(position - listView.getHeaderViewsCount());
                String user_id = mission.optString("user_id");
                Intent intent = new Intent(getActivity(), TaskActivity.class);
                intent.putExtra("mission_id", mission.optString("id"));
                intent.putExtra("user_id", user_id);
                // Sent as the text "true" when the mission's user_id equals the stored own id,
                // else "false".
                intent.putExtra("wanted_or_can", String.valueOf(user_id.equals(sp.GetString("id", ""))));
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listView != null) {
            getMissions(0);
        }
    }

    @Override
    public void onRefresh() {
        getMissions(0);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one that loaded: with page 2 loaded it requests 3.
        getMissions(page + 1);
    }

    /**
     * The parameter shadows the field and is captured by the callback, so each reply is handled by
     * the page it asked for; the field is updated only there.
     */
    private void getMissions(final int page) {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", requestManager.getTimeStamp(getActivity()));
        map.put("token", sp.GetString("token", ""));
        map.put("filter", getArguments() == null ? "" : getArguments().getString("filter", ""));
        map.put("sort", sp.GetString("sort", ""));
        map.put("wanted_or_can", sp.GetString("wanted_or_can", "0"));
        map.put("page", page + "");
        map.put("lat", sp.GetString("lat", ""));
        map.put("lng", sp.GetString("lng", ""));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getGetBangbangShouye(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                listView.stopRefresh();
                listView.stopLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    qiniu_url = jsonObject.optString("qiniu_url");
                    // Page 0 clears before appending, so a refresh replaces the list rather than
                    // duplicating rows.
                    if (page == 0) {
                        missions.clear();
                    }
                    // A status other than "true" counts as an empty page, which turns load-more
                    // off; an absent status throws, skipping the page update.
                    JSONArray data = "true".equals(jsonObject.getString("status")) ? jsonObject.getJSONArray("data") : new JSONArray();
                    for (int i = 0; i < data.length(); i++) {
                        missions.add(data.getJSONObject(i));
                    }
                    // Recorded only after every row of the reply has been added.
                    BianDangFragment.this.page = page;
                    // An empty page ends paging: page 3 with no rows disables load-more until a
                    // refresh brings rows back.
                    listView.setPullLoadEnable(data.length() > 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    class MissionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return missions.size();
        }

        @Override
        public Object getItem(int position) {
            return missions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and every view in the row is rewritten below, so no old value
            // survives.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_bian_dang, parent, false);
            }
            JSONObject mission = missions.get(position);
            PictureUtils.setWebPicture2ImageView(qiniu_url + mission.optString("head_pic"),
                    (CircleImageView) convertView.findViewById(R.id.bian_dang_head));
            text(convertView, R.id.bian_dang_nickname, mission.optString("nickname"));
            text(convertView, R.id.bian_dang_describe, mission.optString("mission_describe"));
            text(convertView, R.id.bian_dang_money, "¥" + mission.optString("money"));
            String status = mission.optString("mission_status");
            // mission_status "0" shows waiting to be taken, "1" in progress, and any other value,
            // a missing one included, finished.
            text(convertView, R.id.bian_dang_status, "0".equals(status) ? "待抢单" : "1".equals(status) ? "进行中" : "已完成");
            String time = "";
            try {
                // The stamp parsed from creat_time is subtracted from the current time in
                // milliseconds and divided by 60000, so a difference of 150000 gives 2; a
                // ParseException leaves the label empty.
                long minutes = (System.currentTimeMillis() - Long.parseLong(TimeUtils.dateToStamp(mission.optString("creat_time")))) / 60000;
                time = TimeUtils.getCorrectTime(String.valueOf(minutes));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            text(convertView, R.id.bian_dang_time, time);
            return convertView;
        }

        private void text(View row, int id, String s) {
            ((TextView) row.findViewById(id)).setText(s);
        }
    }
}
