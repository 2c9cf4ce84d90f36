/*
 * Builds the photo list once from the media store, then keeps a second list of picked photos that
 * the grid, the tap handler and the done button all read. Tapping toggles a photo in or out of
 * that list unless the limit is reached, and every change redraws the grid and the count on the
 * done button.
 */
package com.soltera.photopick;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.activity.BaseActivity;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 从相册多选图片：列出设备媒体库中的图片（新的在前），最多选 EXTRA_MAX 张，EXTRA_PICKED 为已选；
 * “完成”以 photoList（ArrayList&lt;ImageInfo&gt;）返回 RESULT_OK。
 */
public class PhotoPickActivity extends BaseActivity implements View.OnClickListener {
    private ArrayList<ImageInfo> photos = new ArrayList<>();
    /**
     * Keeps the order of taps, and a removal leaves the others in place. Entries passed in that
     * match no loaded photo stay picked and are returned.
     */
    private ArrayList<ImageInfo> picked;
    /**
     * Defaults to 9 when the caller gives no EXTRA_MAX.
     */
    private int max;
    private TextView done;
    private BaseAdapter adapter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_photo_pick);
        max = getIntent().getIntExtra("EXTRA_MAX", 9);
        picked = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("EXTRA_PICKED");
        // A missing extra gives null and is replaced by an empty list, so picked is never null
        // after this.
        if (picked == null) {
            picked = new ArrayList<>();
        }
        ((TextView) findViewById(R.id.bar_title)).setText("选择图片");
        findViewById(R.id.bar_back).setOnClickListener(this);
        done = (TextView) findViewById(R.id.bar_right);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(this);
        // Called before the grid exists, so the button shows the starting count, e.g. 完成(2/9) with
        // two photos passed in.
        showCount();
        // Loads before the adapter is attached, so the grid's first layout already sees every
        // photo.
        loadPhotos();
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return photos.get(position).photoId;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.screen_photo_pick_item, parent, false);
                }
                PictureUtils.setWebPicture2ImageView(photos.get(position).path, (ImageView) convertView.findViewById(R.id.photo_item_pic));
                ((CheckBox) convertView.findViewById(R.id.photo_item_check)).setChecked(indexOfPicked(photos.get(position)) >= 0);
                return convertView;
            }
        };
        GridView grid = (GridView) findViewById(R.id.photo_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a picked photo always removes it, even at the limit; only adding is
                // refused, with a toast, once picked holds max entries.
                int index = indexOfPicked(photos.get(position));
                if (index >= 0) {
                    picked.remove(index);
                } else if (picked.size() >= max) {
                    ToastUtil.showShort(PhotoPickActivity.this, "最多选择" + max + "张图片");
                    return;
                } else {
                    picked.add(photos.get(position));
                }
                adapter.notifyDataSetChanged();
                showCount();
            }
        });
    }

    private void loadPhotos() {
        // The column order fixes the indexes read below: 0 id, 1 file path, 2 width, 3 height;
        // newest added first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query gives null when there is no media store to ask
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            ImageInfo info = new ImageInfo(cursor.getString(1));
            info.photoId = cursor.getLong(0);
            info.width = cursor.getInt(2);
            info.height = cursor.getInt(3);
            photos.add(info);
        }
        cursor.close();
    }

    private int indexOfPicked(ImageInfo info) {
        for (int i = 0; i < picked.size(); i++) {
            // Compares by path, not identity, so an entry passed in by the caller matches the
            // loaded photo with the same file.
            if (picked.get(i).path.equals(info.path)) {
                return i;
            }
        }
        return -1;
    }

    private void showCount() {
        done.setText("完成(" + picked.size() + "/" + max + ")");
    }

    @Override
    public void onClick(View v) {
        // Only the done button returns a result; back just finishes, leaving the caller with the
        // default cancelled result.
        if (v.getId() == R.id.bar_right) {
            Intent intent = new Intent();
            intent.putExtra("photoList", picked);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
