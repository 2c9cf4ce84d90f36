package com.soltera.utils;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Tells the user how a QQ share ended.
 */
public class BaseUIListener implements IUiListener {
    private Context context;

    public BaseUIListener(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(Object response) {
        ToastUtil.showShort(context, "分享成功");
    }

    @Override
    public void onError(UiError e) {
        ToastUtil.showShort(context, "分享失败");
    }

    @Override
    public void onCancel() {
        ToastUtil.showShort(context, "分享取消");
    }
}
