/*
 * Shows the single picture named by the "url" extra in one ImageView; tapping the picture closes
 * the activity.
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.soltera.R;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.ProgressDialogUtils;

public class ShowPictureActivity extends BaseActivity {

    ImageView image;
    String url;
    ProgressDialogUtils progressDialogUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_picture);
        initTotalBar();
        progressDialogUtils = new ProgressDialogUtils();
        progressDialogUtils.show(this, "正在获取数据，请稍候...");
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras, url stays null and is still handed to PictureUtils.
        if (bundle != null) {
            url = bundle.getString("url");
        }
        initView();
    }

    private void initView() {
        image = (ImageView) findViewById(R.id.show_picture);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getPicture();
    }

    private void getPicture() {
        PictureUtils.setWebPicture2ImageView(url, image);
        // The dialog closes as soon as setWebPicture2ImageView returns; nothing here waits on a
        // callback from the picture load.
        progressDialogUtils.dissmiss();
    }
}
