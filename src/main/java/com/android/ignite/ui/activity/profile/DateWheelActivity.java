/*
 * Shows a date picker docked at the bottom of the window, with year, month and day wheels, and
 * returns the chosen date as a result. doCreate reads the starting positions from intent extras as
 * wheel indices and builds the year and month adapters. It then calls updateDays once, and again
 * whenever the year or month wheel moves, so the day wheel always has the right number of days for
 * the selected month. When the done view is clicked, onClick turns the three indices back into a
 * calendar year, a 1-based month and a 1-based day, then sets the result and finishes.
 */
package com.android.ignite.ui.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.ui.customView.kankan.wheel.widget.OnWheelChangedListener;
import com.android.ignite.ui.customView.kankan.wheel.widget.WheelView;
import com.android.ignite.ui.customView.kankan.wheel.widget.adapters.ArrayWheelAdapter;
import com.android.ignite.ui.customView.kankan.wheel.widget.adapters.NumericWheelAdapter;

import java.util.Calendar;

/**
 * Date picker shown at the bottom of the screen with year, month and day wheels
 */
public class DateWheelActivity extends BaseActivity {

    /**
     * Shared by doCreate, updateDays and onClick; the year wheel's index i stands for the year
     * MIN_YEAR + i.
     */
    WheelView monthView;
    WheelView yearView;
    WheelView dayView;

    public final static int DATE_REQUESTCODE = 3000;
    /**
     * These keys name both the input and the result extras, but with different meanings: input
     * values are wheel indices (year offset from MIN_YEAR, 0-based month and day), while the
     * result holds the real year, a 1-based month and a 1-based day.
     */
    public final static String YEAR = "YEAR";
    public final static String MONTH = "MONTH";
    public final static String DAY = "DAY";
    /**
     * The static block below replaces this initial value when the class loads, so the first year
     * on the wheel is always 100 years before the current year.
     */
    public static int MIN_YEAR = 1949;

    static {
        // the year wheel covers the last hundred years
        MIN_YEAR = Calendar.getInstance().get(Calendar.YEAR) - 100;
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_date);
        findViewById(R.id.done).setOnClickListener(this);
        // Copying the existing window attributes keeps everything else as it was; only the width,
        // height and gravity change, so the picker spans the full width and hugs the bottom.
        LayoutParams params = new LayoutParams();
        Window window = getWindow();
        params.copyFrom(window.getAttributes());

        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM);
        Calendar calendar = Calendar.getInstance();
        // MONTH
        monthView = (WheelView) findViewById(R.id.month);
        monthView.setDrawShadows(false);
        monthView.setBackgroundColor(getResources().getColor(android.R.color.white)); // white
        monthView.setWheelBackground(R.color.white);
        monthView.setWheelForeground(R.drawable.wheel_val1);
        monthView.setCenterDrawable(R.drawable.under_over_line1);
        // YEAR
        yearView = (WheelView) findViewById(R.id.year);
        yearView.setDrawShadows(false);
        yearView.setBackgroundColor(getResources().getColor(android.R.color.white)); // white
        yearView.setWheelBackground(R.color.white);
        yearView.setWheelForeground(R.drawable.wheel_val1);
        yearView.setCenterDrawable(R.drawable.under_over_line1);
        // day
        dayView = (WheelView) findViewById(R.id.day);
        dayView.setDrawShadows(false);
        dayView.setBackgroundColor(getResources().getColor(android.R.color.white)); // white
        dayView.setWheelBackground(R.color.white);
        dayView.setWheelForeground(R.drawable.wheel_val1);
        dayView.setCenterDrawable(R.drawable.under_over_line1);
        // One listener is shared by the year and month wheels; moving the day wheel does not
        // rebuild anything.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(yearView, monthView, dayView);
            }
        };
        // MONTH is a 0-based index into month_array and defaults to the current month.
        int month = getIntent().getIntExtra(MONTH, calendar.get(Calendar.MONTH));
        String months[] = getResources().getStringArray(R.array.month_array);
        DateArrayAdapter dateArrayAdapter = new DateArrayAdapter(this, months, month);
        dateArrayAdapter.setItemResource(R.layout.wheel_text_item4);
        monthView.setViewAdapter(dateArrayAdapter);
        // The current item is set before the listener is added, so this first selection does not
        // trigger updateDays before the year wheel has an adapter.
        monthView.setCurrentItem(month);
        monthView.addChangingListener(listener);

        // Defaults to index currentYear - MIN_YEAR, which is 100, the current year.
        int year = getIntent().getIntExtra(YEAR, calendar.get(Calendar.YEAR) - MIN_YEAR);
        // A missing, zero or negative MAX_YEAR falls back to the current year. The wheel then
        // holds maxYear - MIN_YEAR + 1 years, for example 101 by default.
        int maxYear = getIntent().getIntExtra("MAX_YEAR", 0);
        int currentYear = calendar.get(Calendar.YEAR);
        if (maxYear <= 0) {
            maxYear = currentYear;
        }
        DateNumericAdapter yearAdapter = new DateNumericAdapter(this, MIN_YEAR, maxYear, 0);
        yearAdapter.setItemResource(R.layout.wheel_text_item4);
        yearAdapter.setItem_desc_suffix(getString(R.string.year1));
        yearView.setViewAdapter(yearAdapter);
        yearView.setCurrentItem(year);
        yearView.addChangingListener(listener);

        // day
        updateDays(yearView, monthView, dayView);
        // DAY is 0-based and defaults to today minus one.
        int day = getIntent().getIntExtra(DAY, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        dayView.setCurrentItem(day);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.done) {
            // Indices become calendar values: year index 100 gives MIN_YEAR + 100, the current
            // year; month index 0 gives 1; day index 14 gives 15.
            int year = yearView.getCurrentItem() + MIN_YEAR;
            int month = monthView.getCurrentItem() + 1;
            int day = dayView.getCurrentItem() + 1;

            Intent intent = new Intent();
            intent.putExtra(YEAR, year);
            intent.putExtra(MONTH, month);
            intent.putExtra(DAY, day);

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    void updateDays(WheelView year, WheelView month, WheelView day) {
        // Finds the length of the selected month and puts a fresh day adapter on the day wheel.
        Calendar calendar = Calendar.getInstance();
        // Today's day is read before the calendar is changed and is passed to the adapter as index
        // today - 1, the entry it highlights.
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        // The day is set to 1 before the year and month. Otherwise a day such as 31, combined with
        // a 30-day month, would roll forward into the next month, and getActualMaximum would
        // measure the wrong month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, MIN_YEAR + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());


        // For example, a leap-year February gives 29 and April gives 30.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        DateNumericAdapter dateNumericAdapter = new DateNumericAdapter(this, 1, maxDays,
                today - 1);
        dateNumericAdapter.setItemResource(R.layout.wheel_text_item4);
        dateNumericAdapter.setItem_desc_suffix(getString(R.string.day1));
        day.setViewAdapter(dateNumericAdapter);
        // Clamps the kept day to the new month: day index 30 (the 31st) with maxDays 30 gives
        // curDay 30, so the wheel moves to index 29.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
    }

    /**
     * Numeric wheel with 16-point sans-serif text, an optional suffix on every label, and one
     * highlighted entry.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        /**
         * currentItem holds the index from the latest getItem call; currentValue is the index that
         * gets highlighted.
         */
        int currentItem;
        int currentValue;

        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // The text is tinted only when the index recorded by the most recent getItem equals
            // currentValue.
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }

        private String item_desc_suffix;

        @Override
        public CharSequence getItemText(int index) {
            // A non-empty label gets the suffix appended, for example "5" plus the day suffix; an
            // empty label is returned as null.
            CharSequence text = super.getItemText(index);
            String text_ = text.toString();
            if (!TextUtils.isEmpty(text_)) {
                if (!TextUtils.isEmpty(item_desc_suffix)) {
                    text_ += item_desc_suffix;
                }
            } else {
                text_ = null;
            }
            return text_;
        }


        public void setItem_desc_suffix(String item_desc_suffix) {
            this.item_desc_suffix = item_desc_suffix;
        }
    }

    /**
     * Adapter for string based wheel.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        int currentItem;
        int currentValue;
        private int currentItemcolor = R.color.darkgray;

        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
