/*
 * Lists size attribute groups, each row showing a group name above a grid of that group's options.
 * Every bind creates a fresh GoodsSizeAdapter over the group's option list. Tapping an option
 * toggles its checked flag and clears every other option in the same group, so each group holds at
 * most one checked option and may hold none.
 */
package com.soltera.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.bean.SizeAttributeBean;
import com.soltera.bean.SizeNameBean;
import com.soltera.widget.MGridView;

import java.util.List;

public class GoodsSizeListAdapter extends BaseAdapter {

	private Context context;
	private List<SizeNameBean> data;


	public GoodsSizeListAdapter(Context context, List<SizeNameBean> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int arg0) {
		// No item object is exposed; callers must read the group list they passed in.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup arg2) {

		MyView myView;
		if (v == null) {
			myView = new MyView();
			v = View.inflate(context,
					R.layout.item_size_attr_list, null);
			myView.name = (TextView) v.findViewById(R.id.attr_list_name);
			myView.grid = (MGridView) v.findViewById(R.id.attr_list_grid);
			// A transparent selector hides the grid's default press highlight.
			myView.grid.setSelector(new ColorDrawable(0));
			v.setTag(myView);
		} else {
			myView = (MyView) v.getTag();
		}

		myView.name.setText(data.get(position).getName());

		// The inner adapter wraps the bean's own option list, so flags changed in the click
		// handler are what it shows after notifyDataSetChanged.
		final GoodsSizeAdapter adapter = new GoodsSizeAdapter(context, data.get(position).getSaleVo());
		myView.grid.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		myView.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Flips the tapped option first, then clears the rest: with A checked, tapping B
				// leaves only B checked, and tapping B again leaves none.
				data.get(position).getSaleVo().get(arg2).setChecked(!data.get(position).getSaleVo().get(arg2).isChecked());
				for(int i=0;i<data.get(position).getSaleVo().size();i++)
				{
					// The empty branch skips the tapped index so its freshly toggled flag is kept.
					if(i==arg2);
					else data.get(position).getSaleVo().get(i).setChecked(false);
				}

				// The grid is refreshed after every tap, an unchecking one included.
				adapter.notifyDataSetChanged();
			}
		});

		return v;
	}

    static class MyView {
    	public TextView name;
    	public MGridView grid;
    }
}
