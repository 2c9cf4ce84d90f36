package com.soltera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of a chat message (sent or received). Callers use it as a plain ImageView.
 */
public class MaterialImageView extends ImageView {
    public MaterialImageView(Context context) {
        super(context);
    }

    public MaterialImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
