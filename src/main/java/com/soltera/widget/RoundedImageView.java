/*
 * Clips the ImageView's normal drawing to a rounded rectangle covering the whole view, rebuilt on
 * each draw from the current size and radius.
 */
package com.soltera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is drawn with rounded corners of the radius set (in pixels).
 */
public class RoundedImageView extends ImageView {
    private final Path path = new Path();
    /**
     * Starts at 0, which gives square corners until setCornerRadius() is called.
     */
    private float radius;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // Rebuilt on each draw so the clip follows size changes.
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // save() and restore() keep the clip from reaching drawing done after the picture.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
