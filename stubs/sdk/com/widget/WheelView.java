// Stand-in for the wheel picker library's WheelView (com.widget), which no registry serves:
// a vertical picker showing the current item in the middle row; dragging moves it a row at a time,
// and every change of the current item (by drag or setCurrentItem) is reported to the listeners.
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    private final List<OnWheelChangedListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int rowHeight;
    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5;
    private int current;
    private int downItem;
    private float downY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        rowHeight = (int) (40 * density);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    /**
     * Only ArrayWheelAdapter is accepted here; the library's setViewAdapter takes any
     * WheelViewAdapter.
     */
    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        current = Math.max(0, Math.min(current, count() - 1));
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return current;
    }

    /** An index outside the items is ignored. */
    public void setCurrentItem(int index) {
        // Out-of-range indices are always dropped here; the library wraps them round on a cyclic
        // wheel, a mode this stub lacks.
        if (index < 0 || index >= count() || index == current) {
            return;
        }
        int old = current;
        current = index;
        invalidate();
        for (OnWheelChangedListener listener : new ArrayList<>(listeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (int i = 0; i < count(); i++) {
            width = Math.max(width, paint.measureText(adapter.getItemText(i).toString()));
        }
        setMeasuredDimension(resolveSize((int) width + rowHeight, widthMeasureSpec),
                resolveSize(visibleItems * rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - rowHeight / 2f, getWidth(), centerY - rowHeight / 2f, paint);
        canvas.drawLine(0, centerY + rowHeight / 2f, getWidth(), centerY + rowHeight / 2f, paint);
        float textOffset = -(paint.descent() + paint.ascent()) / 2;
        for (int k = -visibleItems / 2 - 1; k <= visibleItems / 2 + 1; k++) {
            int index = current + k;
            if (index < 0 || index >= count()) {
                continue;
            }
            paint.setColor(k == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f,
                    centerY + k * rowHeight + textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downItem = current;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move snaps straight to the row under the finger, and lifting the finger
                // adds no fling, unlike the library's smooth, flung scrolling.
                int index = downItem + Math.round((downY - event.getY()) / rowHeight);
                setCurrentItem(Math.max(0, Math.min(index, count() - 1)));
                break;
        }
        return true;
    }
}
