package com.soltera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltera.bean.ZhuanYeBean;

import java.util.List;

/**
 * Majors sorted by their index letter. The first row of each letter shows the letter above the
 * name; getPositionForSection finds that row for the side bar.
 */
public class SortAdapter extends BaseAdapter {
	private Context context;
	private List<ZhuanYeBean> list;

	public SortAdapter(Context context, List<ZhuanYeBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The first position whose letter is section, or -1 when no row has that letter. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			TextView letter = new TextView(context);
			letter.setBackgroundColor(Color.parseColor("#eeeeee"));
			letter.setPadding(30, 6, 0, 6);
			row.addView(letter);
			TextView name = new TextView(context);
			name.setTextColor(Color.parseColor("#333333"));
			name.setTextSize(16);
			name.setPadding(30, 24, 0, 24);
			row.addView(name);
		}
		ZhuanYeBean bean = list.get(position);
		TextView letter = (TextView) row.getChildAt(0);
		letter.setText(bean.getSortLetters());
		letter.setVisibility(position == getPositionForSection(bean.getSortLetters().charAt(0)) ? View.VISIBLE : View.GONE);
		((TextView) row.getChildAt(1)).setText(bean.getMajor());
		return row;
	}
}
