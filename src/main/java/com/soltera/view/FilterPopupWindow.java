/*
 * Builds a right-side filter panel from groups of options, keeps the picks in one shared list, and
 * reports them by broadcast. The constructor lays out a title and a grid for each group and wires
 * grid taps to add or drop entries in that list. Each grid's adapter reads the same list to colour
 * its cells, so after any change the adapter is told to redraw. The reset and confirm buttons both
 * go through send(), which turns the list into broadcast extras, but only confirm closes the
 * panel. Call showFilterPopup() after construction to display it.
 */
package com.soltera.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.widget.MGridView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods filter panel, sliding in from the right. Each group (name, and its options in the
 * group object's "value" array) is a grid of options; a tap picks or drops an option, starting from
 * the ones chosen before. "确定" sends the `fliter` broadcast with the chosen options (extra
 * `type`), joined by commas (extra `fliter`), and reset "false" so the list reloads; "重置" drops
 * every choice and sends reset "true".
 */
public class FilterPopupWindow extends PopupWindow {
    /**
     * The activity is the context for the option views, the anchor window in showFilterPopup() and
     * the sender of the broadcast.
     */
    private final Activity activity;
    /**
     * A copy of the caller's choices, so taps change only this list until a broadcast reports it.
     * It is shared by every group and keeps tap order.
     */
    private final ArrayList<String> chosen;
    /**
     * One adapter per group, in group order, kept so that reset can redraw every grid.
     */
    private final List<BaseAdapter> adapters = new ArrayList<>();

    /**
     * names and groups are read by the same index, so names needs an entry for every group;
     * chosenTypes is only copied.
     */
    public FilterPopupWindow(Activity activity, List<String> names, List<JSONObject> groups, List<String> chosenTypes) {
        // The panel is four fifths of the screen width (1080 px gives 864 px), full height, and
        // focusable.
        super(LayoutInflater.from(activity).inflate(R.layout.pop_filter, null),
                activity.getResources().getDisplayMetrics().widthPixels * 4 / 5, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        chosen = new ArrayList<>(chosenTypes);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        LinearLayout container = (LinearLayout) getContentView().findViewById(R.id.filter_groups);
        for (int i = 0; i < groups.size(); i++) {
            TextView name = new TextView(activity);
            name.setText(names.get(i));
            name.setTextColor(Color.parseColor("#333333"));
            name.setPadding(0, 24, 0, 12);
            container.addView(name);
            // A group without a "value" array gets an empty one, so its grid shows no cells
            // instead of failing.
            final JSONArray values = groups.get(i).optJSONArray("value");
            final OptionAdapter adapter = new OptionAdapter(values == null ? new JSONArray() : values);
            adapters.add(adapter);
            MGridView grid = new MGridView(activity);
            grid.setNumColumns(3);
            grid.setHorizontalSpacing(12);
            grid.setVerticalSpacing(12);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String value = adapter.getItem(position);
                    // remove() returns false when the value was not chosen, so one tap adds it and
                    // the next drops it. The list is shared, so an option text that appears in two
                    // groups is picked or dropped in both at once.
                    if (!chosen.remove(value)) {
                        chosen.add(value);
                    }
                    // Only this group's grid is redrawn.
                    adapter.notifyDataSetChanged();
                }
            });
            container.addView(grid);
        }
        getContentView().findViewById(R.id.filter_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears every choice and redraws every grid, but leaves the panel open.
                chosen.clear();
                for (BaseAdapter adapter : adapters) {
                    adapter.notifyDataSetChanged();
                }
                send("true");
            }
        });
        getContentView().findViewById(R.id.filter_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The broadcast goes out before the panel is dismissed.
                send("false");
                dismiss();
            }
        });
    }

    public void showFilterPopup() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.RIGHT | Gravity.TOP, 0, 0);
    }

    private void send(String reset) {
        Intent intent = new Intent("fliter");
        // Chosen "A" then "B" gives "A,B", in tap order.
        intent.putExtra("fliter", TextUtils.join(",", chosen));
        // The extra gets its own copy of the list.
        intent.putStringArrayListExtra("type", new ArrayList<>(chosen));
        intent.putExtra("reset", reset);
        activity.sendBroadcast(intent);
    }

    private class OptionAdapter extends BaseAdapter {
        private final JSONArray values;

        OptionAdapter(JSONArray values) {
            this.values = values;
        }

        @Override
        public int getCount() {
            return values.length();
        }

        @Override
        public String getItem(int position) {
            return values.optString(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The grid hands back an earlier cell when it can, so a TextView is built only the
            // first time. Text and colours are set on every call because a reused cell may have
            // shown another option.
            TextView option = (TextView) convertView;
            if (option == null) {
                option = new TextView(activity);
                option.setGravity(Gravity.CENTER);
                option.setPadding(0, 16, 0, 16);
            }
            // A cell is drawn as chosen when its text is in the shared list.
            boolean on = chosen.contains(getItem(position));
            option.setText(getItem(position));
            option.setTextColor(on ? Color.WHITE : Color.parseColor("#333333"));
            option.setBackgroundColor(on ? Color.parseColor("#ffdd00") : Color.parseColor("#eeeeee"));
            return option;
        }
    }
}
