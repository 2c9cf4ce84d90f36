// Stand-in for the wheel picker library's OnWheelChangedListener (com.widget), which no registry serves.
package com.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
