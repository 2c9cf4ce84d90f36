package com.soltera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltera.bean.SizeAttributeBean;

import java.util.List;

/**
 * The options of one goods attribute (size, colour...) as grid cells; a checked option is drawn
 * highlighted. SizeAttributeBean carries no label, so a cell shows only that state.
 */
public class GoodsSizeAdapter extends BaseAdapter {
	private Context context;
	private List<SizeAttributeBean> list;

	public GoodsSizeAdapter(Context context, List<SizeAttributeBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			textView.setMinHeight(60);
		}
		SizeAttributeBean bean = list.get(position);
		textView.setBackgroundColor(bean.isChecked() ? Color.parseColor("#ffb300") : Color.parseColor("#eeeeee"));
		return textView;
	}
}
