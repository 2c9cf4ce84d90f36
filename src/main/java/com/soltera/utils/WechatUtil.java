package com.soltera.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Picture data for WeChat share messages.
 */
public class WechatUtil {

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
