/*
 * Binds TaShuoBean articles to rows inflated from list_tashuo. Each row keeps a HolderView in its
 * tag, so the findViewById lookups run only when a row is first built. The post time is turned
 * into elapsed minutes and passed to TimeUtils for display.
 */
package com.soltera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.bean.TaShuoBean;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.TimeUtils;
import com.soltera.widget.RoundedImageView;

import java.text.ParseException;
import java.util.List;

/**
 * Article rows (list_tashuo): title, content, picture, age, like and comment counts. The picture
 * key is appended to the qiniu_url stored at login.
 */
public class TaShuoAdapter extends BaseAdapter {
	private Context mContext;
	private List<TaShuoBean> mList;
	/**
	 * Read once in the constructor, so a value stored after this adapter is built is not seen.
	 */
	private String qiniu_url;

	public TaShuoAdapter(Context mContext, List<TaShuoBean> mList) {
		this.mContext = mContext;
		this.mList = mList;
		qiniu_url = new SharedPreferencesUtils(mContext).GetString("qiniu_url", "");
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			// Passing parent with false gives the row the list's layout params without attaching
			// it; the list attaches the row itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_tashuo, parent, false);
			holderView.tashuo_tv = (TextView) convertView.findViewById(R.id.tashuo_tv);
			holderView.tashuo_content = (TextView) convertView.findViewById(R.id.tashuo_content);
			holderView.time = (TextView) convertView.findViewById(R.id.time);
			holderView.collect_count = (TextView) convertView.findViewById(R.id.collect_count);
			holderView.comment_count = (TextView) convertView.findViewById(R.id.comment_count);
			holderView.tashuo_pic = (RoundedImageView) convertView.findViewById(R.id.tashuo_pic);
			// The row's check box belongs to the favourites screen's edit mode.
			convertView.findViewById(R.id.cb_cart).setVisibility(View.GONE);
			// Storing the holder in the tag lets a recycled row take the else branch and skip the
			// lookups.
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		TaShuoBean bean = mList.get(position);
		holderView.tashuo_tv.setText(bean.getHead());
		holderView.tashuo_content.setText(bean.getContent());
		try {
			// dateToStamp gives a millisecond stamp as a string; the gap from now is divided by
			// 60000 to get whole minutes, so a post 150000 ms old gives 2.
			long minutes = (System.currentTimeMillis() - Long.parseLong(TimeUtils.dateToStamp(bean.getTime()))) / 60000;
			holderView.time.setText(TimeUtils.getCorrectTime(String.valueOf(minutes)));
		} catch (ParseException e) {
			// The text is cleared so that a recycled row does not keep the previous article's age.
			holderView.time.setText("");
		}
		// TextUtils.isEmpty is true for both null and "", so either shows as 0.
		holderView.collect_count.setText("收藏" + (TextUtils.isEmpty(bean.getCollect()) ? "0" : bean.getCollect()));
		holderView.comment_count.setText("评论" + bean.getComment());
		// The corner radius is set on every bind, so new and recycled rows look the same.
		holderView.tashuo_pic.setCornerRadius(8.0f);
		PictureUtils.setWebPicture2ImageView(qiniu_url + bean.getPic(), holderView.tashuo_pic);
		return convertView;
	}

	/**
	 * Child views of one row, cached in the row's tag.
	 */
	class HolderView {
		TextView tashuo_tv, time, tashuo_content, collect_count, comment_count;
		RoundedImageView tashuo_pic;
	}
}
