/*
 * Shows one page of a paged grid over a product list shared by all pages. mIndex is the page
 * number and mPagerSize the items per page, so each position in this page maps to index mIndex *
 * mPagerSize + position in the full list. getCount, getItem, getItemId and getView all apply this
 * offset. Tapping a cell opens TaShuoDetailActivity with the product's id and name.
 */
package com.soltera.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.activity.TaShuoDetailActivity;
import com.soltera.bean.ProductListBean;
import com.soltera.utils.PictureUtils;

import java.util.List;

public class MyGridViewAdapter extends BaseAdapter  {
    private LayoutInflater inflater;
    /* 数据*/
    private List<ProductListBean> listData;
    private Context context;
    /**
     * Zero-based page number; it must not be past the last page, or getCount goes negative.
     */
    private int mIndex;
    private int mPagerSize;
    String qiniu_url = "http://images.example/";

    /* 构造方法*/
    public MyGridViewAdapter(Context context, List<ProductListBean> listData, int mIndex, int pagerSize) {
        this.context = context;
        this.listData = listData;
        this.mIndex = mIndex;
        this.mPagerSize = pagerSize;
        this.inflater = LayoutInflater.from(context);
    }

    /* 获得Item的数量 */
    @Override
    public int getCount() {
        // Full pages get mPagerSize and the last page gets the remainder: 10 items with 8 per page
        // give 8 on page 0 and 10 - 8 = 2 on page 1.
        return (listData.size() > (mIndex + 1) * mPagerSize ? mPagerSize
                : (listData.size() - mIndex * mPagerSize));
    }

    /*  获得Item */
    @Override
    public Object getItem(int position) {
        // Translates the page position into the full list, e.g. page 1, position 0 with 8 per page
        // reads index 8.
        return listData.get(mIndex * mPagerSize + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the absolute list index, so it differs across pages.
        return mIndex * mPagerSize + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.app_item, parent, false);
            holder = new ViewHolder();
            holder.proName = (TextView) convertView.findViewById(R.id.title);
            holder.title_pic= (ImageView) convertView.findViewById(R.id.title_pic);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // From here position is the absolute index, so bean lookup uses the same offset as
        // getItem.
        position = position + mIndex * mPagerSize;
        final ProductListBean bean = listData.get(position);
        holder.proName.setText(bean.getProName());
        PictureUtils.setWebPicture2ImageView(qiniu_url+bean.getImgUrl(),holder.title_pic);
        // 为子View天加监听器
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the bean captured at bind time, passing its id as "id" and its product name
                // as "head".
                Intent intent = new Intent(context, TaShuoDetailActivity.class);
                intent.putExtra("id",bean.getId());
                intent.putExtra("head",bean.getProName());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private ImageView title_pic;
        private TextView proName;

    }
}
