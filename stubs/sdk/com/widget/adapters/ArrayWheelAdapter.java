// Stand-in for the wheel picker library's ArrayWheelAdapter (com.widget.adapters), which no registry serves:
// the items a WheelView shows, as text.
package com.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        return String.valueOf(items[index]);
    }
}
