/*
 * Binds a list of CommentBean replies to plain TextViews built in code, one row per bean, with no
 * layout file. The list is held by reference, so changes the caller makes to it show after
 * notifyDataSetChanged.
 */
package com.soltera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltera.bean.CommentBean;

import java.util.List;

/**
 * The replies under a comment, one line each: the replier's nickname, then the reply.
 */
public class ChildAdapter extends BaseAdapter {
	private Context context;
	private List<CommentBean> list;

	public ChildAdapter(Context context, List<CommentBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null, because size() is read without a check.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id changes when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because every row this adapter returns is a TextView.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			textView.setTextColor(Color.parseColor("#333333"));
			// Colour and padding are set only when the view is created; a reused view keeps them,
			// so only the text is reset below.
			textView.setPadding(0, 6, 0, 6);
		}
		CommentBean bean = list.get(position);
		textView.setText(bean.getNickname() + ": " + bean.getComment());
		return textView;
	}
}
