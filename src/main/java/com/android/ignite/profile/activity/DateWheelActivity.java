/*
 * A date picker shown as a full-width panel at the bottom of the screen, with wheels for year,
 * month and day. The intent extras YEAR, MONTH and DAY set the starting wheel indices, and an
 * optional MAX_YEAR extra raises or lowers the last year offered. Changing the year or month
 * rebuilds the day wheel to fit that month's length. Pressing done converts the indices back into
 * calendar values and returns them as RESULT_OK extras.
 */
package com.android.ignite.profile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.kankan.wheel.widget.OnWheelChangedListener;
import com.android.ignite.kankan.wheel.widget.WheelView;
import com.android.ignite.kankan.wheel.widget.adapters.ArrayWheelAdapter;
import com.android.ignite.kankan.wheel.widget.adapters.NumericWheelAdapter;

import java.util.Calendar;

public class DateWheelActivity extends BaseActivity {

	private WheelView monthView;
	private WheelView yearView;
	private WheelView dayView;
	/**
	 * Overwritten by the static initializer with the current year minus 100. Year wheel index 0
	 * maps to this year, so every year value is MIN_YEAR plus an index.
	 */
	public static int MIN_YEAR = 1949;

	public static final  String MONTH = "MONTH";
	public static final  String YEAR = "YEAR";
	public static final  String DAY = "DAY";
    public static final int DATE_REQUESTCODE = 3000;
	
	static {
		// init the min year
		MIN_YEAR = Calendar.getInstance().get(Calendar.YEAR) - 100;
	}

	/**
	 * 
	 * @param savedInstanceState
	 *            the last activity state
	 */
	@Override
	public void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_date);

		findViewById(R.id.done).setOnClickListener(this);

		// Copies the window's current attributes, then sets full width, content height and bottom
		// gravity so the picker sits like a sheet at the screen's foot.
		WindowManager.LayoutParams winParams = new WindowManager.LayoutParams();
		Window window = this.getWindow();
		winParams.copyFrom(window.getAttributes());
		winParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		winParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(winParams);
		this.getWindow().setGravity(Gravity.BOTTOM);

		Calendar calendar = Calendar.getInstance();

        monthView = (WheelView) findViewById(R.id.month);
        monthView.setDrawShadows(false);
        monthView.setBackgroundColor(getResources().getColor(android.R.color.white));
        monthView.setWheelBackground(R.color.white);
        monthView.setWheelForeground(R.drawable.wheel_val1);
        monthView.setCenterDrawable(R.drawable.under_over_line1);

        yearView = (WheelView) findViewById(R.id.year);
        yearView.setDrawShadows(false);
        yearView.setBackgroundColor(getResources().getColor(android.R.color.white));
        yearView.setWheelBackground(R.color.white);
        yearView.setWheelForeground(R.drawable.wheel_val1);
        yearView.setCenterDrawable(R.drawable.under_over_line1);

        dayView = (WheelView) findViewById(R.id.day);
        dayView.setDrawShadows(false);
        dayView.setBackgroundColor(getResources().getColor(android.R.color.white));
        dayView.setWheelBackground(R.color.white);
        dayView.setWheelForeground(R.drawable.wheel_val1);
        dayView.setCenterDrawable(R.drawable.under_over_line1);

		// This listener is added only to the month and year wheels, since only they change how
		// many days the month has.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(yearView, monthView, dayView);
			}
		};

        // Calendar.MONTH is zero-based, so the default already matches a wheel index. The value is
        // also passed to the adapter as its highlight index.
        int curMonth = getIntent().getIntExtra(MONTH, calendar.get(Calendar.MONTH));

		String months[] = getResources().getStringArray(R.array.month_array);
        DateArrayAdapter monthViewAdapter = new DateArrayAdapter(this, months,curMonth);
        monthViewAdapter.setItemResource(R.layout.wheel_text_item4);
        monthView.setViewAdapter(monthViewAdapter);
        monthView.setCurrentItem(curMonth);
        monthView.addChangingListener(listener);

        // The default index is the current year minus MIN_YEAR, which is 100 when MIN_YEAR comes
        // from the static initializer.
        int curYear = getIntent().getIntExtra(YEAR, calendar.get(Calendar.YEAR) - MIN_YEAR);
        // A MAX_YEAR extra of zero or less keeps the current year as the last year on the wheel.
        int _max_year = getIntent().getIntExtra("MAX_YEAR", 0);
        int maxYear = calendar.get(Calendar.YEAR);
        if(_max_year > 0){
            maxYear = _max_year;
        }

        DateNumericAdapter yearViewAdapter = new DateNumericAdapter(this, MIN_YEAR, maxYear, 0);
        yearViewAdapter.setItemResource(R.layout.wheel_text_item4);
        yearViewAdapter.setItem_desc_suffix(getString(R.string.year1));
        yearView.setViewAdapter(yearViewAdapter);
        yearView.setCurrentItem(curYear);
        yearView.addChangingListener(listener);

        // The day adapter must exist with the right length before the day index is set. The
        // default day index is today's day of the month minus 1.
        updateDays(yearView, monthView, dayView);
        int curDay = getIntent().getIntExtra(DAY, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        dayView.setCurrentItem(curDay);
	}

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.done) {
            // Converts indices to values: the year index plus MIN_YEAR gives the full year; month
            // index 1 becomes 2 (February); day index 0 becomes day 1.
            int year_item = yearView.getCurrentItem() + MIN_YEAR;
            int month_item = monthView.getCurrentItem() +1;
            int day_item = dayView.getCurrentItem() + 1;
            Intent intent = new Intent();
            intent.putExtra(YEAR, year_item);
            intent.putExtra(MONTH, month_item);
            intent.putExtra(DAY,day_item);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		// Today's day is captured before the calendar is changed, and today - 1 becomes the day
		// adapter's highlight index.
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		// first day of month, so a shorter month does not roll over into the next one
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// The year and month come from the wheels' current indices, in the same zero-based form
		// used elsewhere.
		calendar.set(Calendar.YEAR, MIN_YEAR + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// February in a leap year gives 29, so the rebuilt day wheel covers 1 to 29.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        DateNumericAdapter dateViewAdapter = new DateNumericAdapter(this, 1, maxDays,  today - 1);
        dateViewAdapter.setItemResource(R.layout.wheel_text_item4);
        dateViewAdapter.setItem_desc_suffix(getString(R.string.day1));
        day.setViewAdapter(dateViewAdapter);
		// Clamps the selection to the new month. If the 31st (index 30) was chosen and the month
		// has 30 days, min(30, 31) = 30 gives index 29, and the move is animated.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	/**
	 * A numeric wheel from minValue to maxValue that can append a suffix to each label. It colors
	 * a label when the last recorded index equals the highlight index.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

        private String item_desc_suffix;

		/**
		 * 
		 * @param context
		 *            the Activity Object
		 * @param minValue
		 *            the minimum value
		 * @param maxValue
		 *            the maximum value
		 * @param current
		 *            index of the item to be highlighted
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

        /**
         * Empty text is returned as null; a suffix is added only to non-empty text. For example,
         * "5" with the day suffix set shows as 5 followed by that suffix.
         */
        @Override
        public CharSequence getItemText(int index) {
            CharSequence cs = super.getItemText(index);
            String text = cs.toString();
            if(!TextUtils.isEmpty(text)){
                if(!TextUtils.isEmpty(item_desc_suffix)){
                   text += item_desc_suffix;
                }
            }else{
                text = null;
            }
            return text;
        }

        @Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// currentItem holds whatever index getItem last recorded, and the highlight color
			// applies only when it equals currentValue.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// The index is recorded before delegating to super.getItem, so configureTextView can
			// compare it.
			currentItem = index;
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        public void setItem_desc_suffix(String item_desc_suffix) {
         this.item_desc_suffix = item_desc_suffix;
       }
    }

	/**
	 * Month-name wheel. It stores a highlight index and records each requested index, but its
	 * configureTextView only sets the typeface.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;
        private int currentItemcolor = R.color.darkgray;

		/**
		 * Constructor
		 */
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
			// Records the requested index before delegating, as DateNumericAdapter does.
			currentItem = index;
            View view = super.getItem(index, cachedView, parent);
            return view;
        }
	}

}
