/*
 * Lays out one child view per adapter item side by side and slides them all by a shared offset. A
 * change in the adapter sets dataChanged, and the next onMeasure rebuilds every child. onLayout
 * places the children shifted left by offset and records the total content width. The gesture
 * detector, fed every touch through dispatchTouchEvent, moves offset within that width and maps
 * taps to items.
 */
package com.soltera.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A one-row list that scrolls sideways. Each item view is made once per adapter change (not while
 * scrolling); a tap on an item reports it to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Starts true so the first measure builds the children.
     */
    private boolean dataChanged = true;
    /**
     * offset is how many pixels the row has scrolled left; contentWidth is the total child width
     * from the last layout.
     */
    private int offset;
    private int contentWidth;
    private final GestureDetector detector;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Dragging left gives a positive dx, which raises offset. With 1000 px of content
                // in a 400 px view, offset stays within 0..600. When content is narrower than the
                // view, or before the first layout, the upper bound is negative and offset stays
                // 0.
                offset = Math.max(0, Math.min(offset + (int) dx, contentWidth - getWidth()));
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child index equals adapter position because each item has exactly one child,
                // added in order. The child bounds already include the offset, so they compare
                // directly with the tap's x.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts at the left edge, and onChanged() marks the children for
        // rebuilding.
        offset = 0;
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            dataChanged = false;
            removeAllViewsInLayout();
            // Every item is built here with no view to reuse, all at once; views are not recycled
            // while scrolling.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                // The final true adds the child without requesting another layout while this one
                // is running.
                addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            }
        }
        int height = 0;
        // Children take the exact height when the list has one and are unconstrained otherwise.
        // Width is always unconstrained, so each item keeps its natural width.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Width comes straight from the parent; height is the tallest child, resolved against the
        // parent's spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With offset 50, a first child 120 px wide spans -50..70 and the next one starts at
            // 70.
            child.layout(x - offset, 0, x - offset + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        contentWidth = x;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, and the detector still sees every event whatever they
        // return.
        boolean handled = super.dispatchTouchEvent(ev);
        return detector.onTouchEvent(ev) || handled;
    }
}
