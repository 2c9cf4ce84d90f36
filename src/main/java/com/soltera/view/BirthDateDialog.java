package com.soltera.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.soltera.R;
import com.widget.OnWheelChangedListener;
import com.widget.WheelView;
import com.widget.adapters.ArrayWheelAdapter;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A birthday picker: year, month and day wheels starting at the date given (a 0 part starts at
 * twenty years ago / January / the 1st). Confirm passes the date, unpadded ("1995", "8", "3"), to
 * the PriorityListener. The dialog is as wide as the width given; height and the last argument
 * are not used.
 */
public class BirthDateDialog extends Dialog implements OnWheelChangedListener {
    private static final int FIRST_YEAR = 1950;

    public interface PriorityListener {
        void refreshPriorityUI(String year, String month, String day);
    }

    private final Context context;
    private final WheelView yearWheel, monthWheel, dayWheel;

    public BirthDateDialog(Context context, final PriorityListener listener, int year, int month, int day,
                           int width, int height, String title) {
        super(context, R.style.dialog);
        this.context = context;
        setContentView(R.layout.dialog_birth_date);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        yearWheel = (WheelView) findViewById(R.id.birth_year);
        monthWheel = (WheelView) findViewById(R.id.birth_month);
        dayWheel = (WheelView) findViewById(R.id.birth_day);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        setUp(yearWheel, FIRST_YEAR, thisYear, (year > 0 ? year : thisYear - 20) - FIRST_YEAR);
        setUp(monthWheel, 1, 12, month - 1);
        setUp(dayWheel, 1, 31, day - 1);
        updateDays();
        yearWheel.addChangingListener(this);
        monthWheel.addChangingListener(this);
        findViewById(R.id.birth_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.birth_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.refreshPriorityUI(String.valueOf(FIRST_YEAR + yearWheel.getCurrentItem()),
                        String.valueOf(monthWheel.getCurrentItem() + 1), String.valueOf(dayWheel.getCurrentItem() + 1));
                dismiss();
            }
        });
    }

    private void setUp(WheelView wheel, int from, int to, int current) {
        String[] items = new String[to - from + 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(from + i);
        }
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(context, items));
        wheel.setCurrentItem(current);
    }

    /** Gives the day wheel as many days as the chosen month has, keeping the day where it fits. */
    private void updateDays() {
        int days = new GregorianCalendar(FIRST_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        setUp(dayWheel, 1, days, Math.min(dayWheel.getCurrentItem(), days - 1));
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        updateDays();
    }
}
