package com.soltera.utils;

import android.graphics.Bitmap;

/**
 * Picture sizing.
 */
public class ImageUtil {

    /**
     * Scales the picture down, keeping its proportions, so it fits in width × height; a smaller
     * picture is returned as it is.
     */
    public static Bitmap ratio(Bitmap image, float width, float height) {
        if (image == null) {
            return null;
        }
        float scale = Math.min(width / image.getWidth(), height / image.getHeight());
        if (scale >= 1) {
            return image;
        }
        return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                Math.max(1, Math.round(image.getHeight() * scale)), true);
    }
}
