/*
 * Supplies one picture cell per URL to a grid. getCount() decides how many of the URLs are shown,
 * and getView() reuses cells and loads the picture for each position.
 */
package com.soltera.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.soltera.utils.PictureUtils;

import java.util.ArrayList;

/**
 * The pictures (full URLs) of a list row, one square-cropped cell each, for a NoScrollGridView.
 * After setSelection(1) only the first four pictures are shown.
 */
public class NoScrollGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> picUrls;
    /**
     * Only 1 caps the count; any other value shows every picture.
     */
    private int selection;

    public NoScrollGridAdapter(Context context, ArrayList<String> picUrls) {
        this.context = context;
        this.picUrls = picUrls;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    @Override
    public int getCount() {
        // Six URLs show four after setSelection(1); two URLs still show two.
        return selection == 1 ? Math.min(4, picUrls.size()) : picUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return picUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Cells are 80 dp tall and fill their column's width.
            int size = (int) (80 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        }
        // The picture is loaded on every bind because a reused cell may have shown another URL.
        PictureUtils.setWebPicture2ImageView(picUrls.get(position), imageView);
        return imageView;
    }
}
