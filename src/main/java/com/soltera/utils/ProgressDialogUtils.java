package com.soltera.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 在程序请求网络数据或者访问数据库数据等时，出现的加载条转圈圈
 */
public class ProgressDialogUtils {
    public ProgressDialog progressDialog;

    /**
     * 显示进度条对话框
     */
    public void show(Context context, String string) {
        if (context != null) {
            // Built once from the first context given; later calls reuse it and only change the
            // message.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            }
            progressDialog.setMessage(string);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置对话框风格为样式
            progressDialog.show();
        }
    }

    /**
     * 关闭进度条的方法
     **/
    public void dissmiss() {
        // progressDialog stays null until show has run with a non-null context, so nothing is
        // closed before then.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
