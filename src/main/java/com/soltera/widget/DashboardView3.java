/*
 * Draws a credit-score gauge from the one value set by setCreditValue(), which stores it and asks
 * for a redraw. onDraw sizes everything from the smaller side of the view, draws a translucent
 * track and a white fill proportional to the score, then writes the number and a grade from
 * grade().
 */
package com.soltera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The credit-score dial: a 240-degree arc over the score range 350–950, filled up to the value
 * set, with the score and its grade written in the middle.
 */
public class DashboardView3 extends View {
    /**
     * Score range; the value starts at MIN, so the dial starts empty.
     */
    private static final int MIN = 350, MAX = 950;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int creditValue = MIN;

    public DashboardView3(Context context) {
        this(context, null);
    }

    public DashboardView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCreditValue(int creditValue) {
        this.creditValue = creditValue;
        invalidate();
    }

    /**
     * Checks run upward and the first match wins, so 580 gets the second grade. Anything from 700
     * up, including values above MAX, gets the last grade.
     */
    private String grade() {
        if (creditValue < 550) return "信用较差";
        if (creditValue < 600) return "信用中等";
        if (creditValue < 650) return "信用良好";
        if (creditValue < 700) return "信用优秀";
        return "信用极好";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // For a 400 px view the stroke is 20 px and the radius is 180 px, which keeps the centred
        // stroke inside the view.
        float stroke = size / 20;
        float r = size / 2 - stroke;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(0x55FFFFFF);
        // The arc starts at 150 degrees (clockwise from three o'clock) and sweeps 240, ending at
        // 30 degrees and leaving the gap at the bottom.
        canvas.drawArc(oval, 150, 240, false, arcPaint);
        // The value is clamped to the range before the fraction is taken. 650 gives 300/600 = 0.5,
        // a 120-degree fill. 1000 fills the arc, though the text still shows 1000.
        float part = (Math.max(MIN, Math.min(MAX, creditValue)) - MIN) / (float) (MAX - MIN);
        arcPaint.setColor(Color.WHITE);
        canvas.drawArc(oval, 150, 240 * part, false, arcPaint);
        textPaint.setTextSize(size / 5);
        // The score's baseline sits on the centre line.
        canvas.drawText(String.valueOf(creditValue), cx, cy, textPaint);
        textPaint.setTextSize(size / 12);
        canvas.drawText(grade(), cx, cy + size / 6, textPaint);
    }
}
