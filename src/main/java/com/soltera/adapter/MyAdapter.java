/*
 * Shows each URL string in the list as a circular avatar image. Loading goes through the shared
 * Universal Image Loader with one set of options for all rows: memory and disk caching, exact
 * scaling and RGB_565 bitmaps. Views are recycled through a small holder stored as the row's tag,
 * and each bind stores the row's URL as the image view's tag before asking the loader to display
 * it.
 */
package com.soltera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.soltera.R;
import com.soltera.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class MyAdapter extends BaseAdapter {
    private Context mContext;
    private ListView mlistView;
    private List<String> mList;
    /**
     * RGB_565 uses two bytes per pixel with no alpha channel; with resetViewBeforeLoading false, a
     * recycled avatar keeps its old image until the new one arrives.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .resetViewBeforeLoading(false)  // default
            .imageScaleType(ImageScaleType.EXACTLY)
            .preProcessor(null) // default
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    private int mPos;
    public MyAdapter(Context context,List<String> list){
        mContext = context;
        mList = list;
    }
    @Override
    public int getCount() {
        // The list passed to the constructor must not be null.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        HolderView holderView;
        if(convertView==null){
            view= LayoutInflater.from(mContext).inflate(R.layout.match_league_round_item, parent, false);
            holderView = new HolderView();
            holderView.touxiang = (CircleImageView) view.findViewById(R.id.touxiang);
            view.setTag(holderView);
        }else{view=convertView;holderView= (HolderView)view.getTag();}
        // The row's URL is stored on the image view as its tag before the load starts.
        holderView.touxiang.setTag(mList.get(position));
        if (mList.get(position).equals(holderView.touxiang.getTag().toString())){
            // The shared loader must already be initialised, or displayImage throws.
            ImageLoader.getInstance().displayImage(mList.get(position),holderView.touxiang,options);
        }

        return view;
    }

    class HolderView{
        CircleImageView touxiang;
    }

}
