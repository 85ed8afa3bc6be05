/*
 * Shows a three-wheel date and time picker: one wheel over the day of the year, one for the hour
 * and one for the minute, plus a text line with the formatted date. The year, month, day, hour,
 * minute and AM/PM fields are the shared state. Wheel listeners write to these fields, report them
 * to an optional OnDateAndTimeChangeListener and redraw the text, while update, updateDate and
 * setHourOfDay push values the other way. The day wheel's labels come from two precomputed tables,
 * one for 365-day years and one for 366-day years. Instance state saves only the date part.
 */
package cn.dradaria.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateAndTimePickerView extends FrameLayout {
    private Context mContext;
	private WheelView mMonthDayView;
	private WheelView mHourView;
	private WheelView mMinuteView;
	private TextView mDateTextView;

	public interface OnDateAndTimeChangeListener {
		void onDateAndTimeChanged(DateAndTimePickerView view, int year,
				int month, int day, int hour, int minute);
	}

	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * Holds Calendar.AM (0) or Calendar.PM (1); it only affects the shown time in 12-hour mode.
	 */
	private int mAm_Pm;
	/**
	 * The day wheel's value, 1 up to 365 or 366, derived from the year, month and day fields.
	 */
	private int mDayOfYear;
	private boolean is24DateFormat = false;

	private int mMaxDayOfMonth;

	private OnDateAndTimeChangeListener mOnDateAndTimeChangeListener;
	private Paint mLinePaint;
	public static final int DATE_FORMAT_AM = 0;
	public static final int DATE_FORMAT_PM = 12;
	private SimpleDateFormat sdf;
	private String[] monthAndDay1;
	private String[] monthAndDay2;

	/**
	 * initDate must run first because it fills the label tables and decides 24-hour mode, and both
	 * are read below when the wheels get their ranges.
	 */
	private void init(Context context) {
		mContext = context;
		initDate(context);
		mLinePaint = new Paint();
		int pressedTextColor = getContext().getResources().getColor(
				R.color.calendar_normal_secondary_light);
		mLinePaint.setColor(pressedTextColor);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.calendar_date_and_time_picker, this, true);

		setBackgroundColor(Color.TRANSPARENT);

		// month and day
		mMonthDayView = (WheelView) findViewById(R.id.month_day_spinner);
		updateDaySpinners();
		mMonthDayView
				.setOnValueChangedListener(new WheelView.OnValueChangeListener() {
					@Override
					public void onValueChange(WheelView spinner, int oldVal,
							int newVal) {
						Calendar c = Calendar.getInstance();
						int beginVal = mMonthDayView.getMinValue();
						int endVal = mMonthDayView.getMaxValue();
						// Wrapping forward from the last day to day 1 moves into the next year.
						// Wrapping backward from day 1 moves into the previous year, whose length
						// may differ, so the range is rebuilt and the wheel is set to that year's
						// last day. For example, going back from 1 January 2001 lands on value 366
						// of 2000.
						if (oldVal == endVal && newVal == beginVal) {
							mYear = mYear + 1;
							updateDaySpinners();
						} else if (oldVal == beginVal && newVal == endVal) {
							mYear = mYear - 1;
							updateDaySpinners();
							newVal = mMonthDayView.getMaxValue();
							mMonthDayView.setValue(newVal);
						}
						
						// Setting YEAR then DAY_OF_YEAR lets Calendar work out the month and day;
						// for example, day 60 in 2000 gives MONTH 1 (February), day 29.
						c.set(Calendar.YEAR,mYear);
						c.set(Calendar.DAY_OF_YEAR,newVal);
						
						mDayOfYear = c.get(Calendar.DAY_OF_YEAR);
						 mMonth = c.get(Calendar.MONTH);
						mDay = c.get(Calendar.DAY_OF_MONTH);
						notifyDateOrTimeChanged();
						setTextDate();
					}
				});
		mMonthDayView.setValue(mDayOfYear);
		// hour spinner
		
		mHourView = (WheelView) findViewById(R.id.hour_spinner);
		if (is24DateFormat) {
			mHourView.setMinValue(0);
			mHourView.setMaxValue(23);
		} else {
			mHourView.setMinValue(1);
			mHourView.setMaxValue(12);
		}
		mHourView.setFormatter(WheelView.getTwoDigitFormatter());
		mHourView.setOnValueChangedListener(new WheelView.OnValueChangeListener() {
					@Override
					public void onValueChange(WheelView spinner, int oldVal,
							int newVal) {
						mHour = newVal;
						if (!is24DateFormat) {
							int beginVal = mHourView.getMinValue();
							int endVal = mHourView.getMaxValue();
							// Crossing between 12 and 1 in either direction flips AM/PM, since
							// (0+1)%2 is 1 and (1+1)%2 is 0.
							if ((oldVal == endVal && newVal == beginVal)
									|| (oldVal == beginVal && newVal == endVal)) {
								mAm_Pm = mAm_Pm + 1;
								mAm_Pm = mAm_Pm % 2;

							}
						}
						notifyDateOrTimeChanged();
						setTextDate();
					}
				});
		mHourView.setValue(mHour);

		// minute spinner
		mMinuteView = (WheelView) findViewById(R.id.minute_spinner);
		mMinuteView.setMinValue(0);
		mMinuteView.setMaxValue(59);
		mMinuteView.setFormatter(WheelView.getTwoDigitFormatter());
		mMinuteView
				.setOnValueChangedListener(new WheelView.OnValueChangeListener() {
					@Override
					public void onValueChange(WheelView spinner, int oldVal,
							int newVal) {
						mMinute = newVal;
						notifyDateOrTimeChanged();
						setTextDate();
					}
				});
		mMinuteView.setValue(mMinute);

		adjustMaxDay();
		// The change listener is assigned only by update, so during construction this call finds
		// it null and does nothing.
		notifyDateOrTimeChanged();
		updateSpinners();

		mDateTextView = (TextView) findViewById(R.id.notepad_remind_date);
		// setTextDate dereferences mDateTextView, which is only looked up here; update and
		// setHourOfDay check it for null before calling setTextDate.
		setTextDate();

	}

	/**
	 * Returns 365 or 366; for example, 2024 gives 366.
	 */
	private int getDaysOfYear(int year) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		return c.getActualMaximum(Calendar.DAY_OF_YEAR);
	}

	private void setTextDate() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, mYear);
		c.set(Calendar.MONTH, mMonth);
		c.set(Calendar.DAY_OF_MONTH, mDay);
		c.set(Calendar.AM_PM, mAm_Pm);
		if (is24DateFormat) {
			c.set(Calendar.HOUR_OF_DAY, mHour);
		} else {
			c.set(Calendar.AM_PM, mAm_Pm);
			c.set(Calendar.HOUR, mHour);
			// Calendar.HOUR runs 0-11, so HOUR 12 with PM rolls into the next day at 00:00. On day
			// 10 that would show day 11 00:00, and moving back one day shows day 10 00:00 instead.
			if (mAm_Pm == Calendar.PM && mHour == 12) {
				//上午12点和下午12点显示为00点，需要处理被减一天 
				c.set(Calendar.DAY_OF_MONTH, mDay - 1);
			}
		}
		c.set(Calendar.MINUTE, mMinute);
		long millisTime = c.getTimeInMillis();
		String dateStr = "yyyy-MM-dd   EEEE    HH:mm";
		String pattern = "yyyy-MM-dd   EEEE    aa hh:mm";
		// Chinese-locale patterns use 年/月/日 separators; the HH pattern is used in 24-hour mode and
		// the "aa hh" pattern otherwise.
		if (Util.isChinese(mContext)) {
			dateStr = "yyyy年MM月dd日 EEEE   HH:mm";
			pattern = "yyyy年MM月dd日 EEEE   aa hh:mm";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		if (is24DateFormat) {
			sdf = new SimpleDateFormat(dateStr);
		}
		mDateTextView.setText(sdf.format(millisTime));
	}

	public void setDateTextView(String text) {
		if (mDateTextView != null) {
			mDateTextView.setText(text);
		}
	}

	/**
	 * Left-pads a single digit with zero: 7 gives "07", 10 gives "10".
	 */
	private String format2Int(int s) {
		return s >= 10 ? String.valueOf(s) : "0" + s;
	}

	private String getResourceString(int id) {
		return mContext.getResources().getString(id);
	}

	/**
	 * Sets the is24DateFormat field as a side effect as well as returning it; the system setting
	 * holds "12" or "24".
	 */
	private final boolean is24DateFormat(Context context) {
		String strDateFormat = Settings.System.getString(
				context.getContentResolver(), Settings.System.TIME_12_24);
		if (strDateFormat == null) {
			// default to 24-hour when the setting is missing
			is24DateFormat = true;
		} else {
			is24DateFormat = strDateFormat.equals("24");
		}
		return is24DateFormat;
	}

	public final void updateDate(int year, int monthOfYear, int dayOfMonth) {
		// Nothing is updated or reported when the date is unchanged.
		if (mYear != year || mMonth != monthOfYear || mDay != dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDayOfYear();
			updateSpinners();
			notifyDateOrTimeChanged();
		}
	}

	private void updateDayOfYear() {
		Calendar c = Calendar.getInstance();
		// Only the date fields are set here; the time of day stays at the current clock time and
		// does not affect DAY_OF_YEAR.
		c.set(mYear, mMonth, mDay);
		mDayOfYear = c.get(Calendar.DAY_OF_YEAR);
		// The year may have changed, so the day wheel's range and labels are rebuilt.
		updateDaySpinners();
	}

	private void initDate(Context context) {
		sdf = new SimpleDateFormat(
				context.getString(R.string.simple_date_format));
		mYear = Calendar.getInstance().get(Calendar.YEAR);
		mMonth = Calendar.getInstance().get(Calendar.MONTH);
		mDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		mDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		mHour = is24DateFormat(context) ? Calendar.getInstance().get(
				Calendar.HOUR_OF_DAY) : Calendar.getInstance().get(
				Calendar.HOUR);
		mMinute = Calendar.getInstance().get(Calendar.MINUTE);
		// Calendar.AM_PM 上午0 下午1
		mAm_Pm = Calendar.getInstance().get(Calendar.AM_PM);
		// Calendar.HOUR reports 12 o'clock as 0, and the 1-12 wheel has no 0.
		if (!is24DateFormat && mHour == 0) {
			// the 12-hour wheel shows 12 instead of 0, with AM/PM as in getHourOfDay
			mHour = 12;
			mAm_Pm = (mAm_Pm + 1) % 2;
		}

		// Entry i labels the date i days after 1 January of a 365-day year, so it is the label for
		// day-of-year i+1; the 366-day table below includes 29 February.
		monthAndDay1 = new String[365];
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, 1999);
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		for (int i = 0; i < monthAndDay1.length; i++) {
			monthAndDay1[i] = sdf.format(calendar.getTime());
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		monthAndDay2 = new String[366];
		calendar.clear();
		calendar.set(Calendar.YEAR, 2000);
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		for (int i = 0; i < monthAndDay2.length; i++) {
			monthAndDay2[i] = sdf.format(calendar.getTime());
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * update max day
	 */
	public final void adjustMaxDay() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mYear);
		// Day 1 is set before the month so a current day such as 31 cannot push February into
		// March before the maximum is read. The clamp then turns, for example, 31 into 28 for
		// February 2023.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, mMonth);
		mMaxDayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (mDay > mMaxDayOfMonth) {
			mDay = mMaxDayOfMonth;
		}
	}

	public final void notifyDateOrTimeChanged() {
		if (mOnDateAndTimeChangeListener != null) {
			mOnDateAndTimeChangeListener.onDateAndTimeChanged(this, mYear,
					mMonth, mDay, mHour, mMinute);
		}
	}

	/**
	 * Stores the values and listener without clamping the day or notifying the listener. month is
	 * 0-based and hour goes into HOUR_OF_DAY here.
	 */
	public final void update(int year, int month, int day, int hour,
			int minute, OnDateAndTimeChangeListener onDateAndTimeChangeListener) {
		mYear = year;
		mMonth = month;
		mDay = day;
		mHour = hour;
		mMinute = minute;

		mOnDateAndTimeChangeListener = onDateAndTimeChangeListener;
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mYear);
		cal.set(Calendar.MONTH, mMonth);
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.HOUR_OF_DAY, mHour);
		cal.set(Calendar.MINUTE, mMinute);
		mMaxDayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		mDayOfYear = cal.get(Calendar.DAY_OF_YEAR);
		Log.i("time", "update mYear = " + mYear + ", mMouth = " + mMonth
				+ ",mDay = " + mDay + ", mDayOfYear = " + mDayOfYear
				+ ", mHour = " + mHour + ", mMinute = " + minute);
		// The day wheel's range and labels follow the (possibly new) year.
		updateDaySpinners();
		// Runs after the day wheel's range is rebuilt so that a day-of-year such as 366 fits the
		// new maximum.
		updateSpinners();
		if (mDateTextView != null) {
			setTextDate();
		}
	}

	/**
	 * Switches the hour wheel between 0-23 and 1-12 (with AM/PM), keeping the hour of day.
	 */
	public final void setIs24HourView(boolean is24HourView) {
		// Read before the mode changes, because getHourOfDay depends on is24DateFormat.
		int hourOfDay = getHourOfDay();
		is24DateFormat = is24HourView;
		if (is24DateFormat) {
			mHourView.setMinValue(0);
			mHourView.setMaxValue(23);
		} else {
			mHourView.setMinValue(1);
			mHourView.setMaxValue(12);
		}
		setHourOfDay(hourOfDay);
	}

	/**
	 * The hour as 0-23. In 12-hour mode 12 with AM is noon and 12 with PM is midnight (00), as
	 * the wheel flips AM/PM when passing between 12 and 1.
	 */
	public final int getHourOfDay() {
		if (is24DateFormat) {
			return mHour;
		}
		// For example, 3 with PM gives 15 and 3 with AM gives 3.
		return (mHour + (mAm_Pm == Calendar.PM ? 12 : 0)) % 24;
	}

	/**
	 * Sets the hour from 0-23; see getHourOfDay for the 12-hour mapping.
	 */
	public final void setHourOfDay(int hourOfDay) {
		if (is24DateFormat) {
			mHour = hourOfDay;
		} else {
			// Mirrors getHourOfDay: 0 becomes 12 PM, 15 becomes 3 PM, 12 becomes 12 AM and 9
			// becomes 9 AM.
			mAm_Pm = (hourOfDay == 0 || hourOfDay > 12) ? Calendar.PM : Calendar.AM;
			mHour = hourOfDay == 0 ? 12 : (hourOfDay > 12 ? hourOfDay - 12 : hourOfDay);
		}
		mHourView.setValue(mHour);
		if (mDateTextView != null) {
			setTextDate();
		}
	}

	/**
	 * The day wheel is driven by mDayOfYear, so that field must already match the year, month and
	 * day.
	 */
	public final void updateSpinners() {
		updateWeekText();
		mMonthDayView.setValue(mDayOfYear);
		mHourView.setValue(mHour);
		mMinuteView.setValue(mMinute);
	}

	private String updateDateText() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mYear);
		cal.set(Calendar.MONTH, mMonth);
		cal.set(Calendar.DAY_OF_MONTH, mDay);
		// Formats the date with the default locale's default date style.
		DateFormat formater = DateFormat.getDateInstance();
		return formater.format(cal.getTime());
	}

	@SuppressLint("SimpleDateFormat")
	private String updateWeekText() {
		// Gives the full weekday name for the current date fields, in the default locale.
		SimpleDateFormat formater = new SimpleDateFormat("EEEE");
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mYear);
		cal.set(Calendar.MONTH, mMonth);
		cal.set(Calendar.DAY_OF_MONTH, mDay);
		return formater.format(cal.getTime());
	}

	public final void updateDaySpinners() {
		// Picks the 365-entry table for common years and the 366-entry table otherwise, so the
		// wheel's maximum always matches the label count.
		mMonthDayView.setMinValue(1);
		int daysOfYear = getDaysOfYear(mYear);
		if (daysOfYear == 365) {
			mMonthDayView.setDisplayedValuesAndMaxValue(monthAndDay1,
					daysOfYear);
		} else {
			mMonthDayView.setDisplayedValuesAndMaxValue(monthAndDay2,
					daysOfYear);
		}
	}

	/**
	 * Each constructor runs the same init, which inflates the layout and starts from the current
	 * date and time.
	 */
	public DateAndTimePickerView(Context context) {
		super(context);
		init(context);
	}

	public DateAndTimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DateAndTimePickerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		return new SavedState(superState, mYear, mMonth, mDay);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Expects the SavedState written by onSaveInstanceState; any other Parcelable type fails
		// the cast.
		SavedState ss = (SavedState) state;

		super.onRestoreInstanceState(ss.getSuperState());

		mYear = ss.sYear;
		mMonth = ss.sMonth;
		mDay = ss.sDay;
		// Day-of-year is recomputed before the wheels are set, and the time fields keep their
		// current values.
		updateDayOfYear();
		updateSpinners();
	}

	/**
	 * Parcels only the date; fields must be read in the same order they are written, after the
	 * superclass state.
	 */
	private static class SavedState extends View.BaseSavedState {
		final int sYear;
		final int sMonth;
		final int sDay;

		/**
		 * Constructor called from {@link DateAndTimePickerView#onSaveInstanceState()}
		 */
		SavedState(Parcelable superState, int year, int month, int day) {
			super(superState);
			sYear = year;
			sMonth = month;
			sDay = day;
		}

		/**
		 * Constructor called from {@link #CREATOR}
		 */
		SavedState(Parcel in) {
			super(in);
			sYear = in.readInt();
			sMonth = in.readInt();
			sDay = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(sYear);
			dest.writeInt(sMonth);
			dest.writeInt(sDay);
		}

		/**
		 * Required by the Parcelable contract to rebuild SavedState from a Parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

			@Override
			public SavedState createFromParcel(Parcel source) {
				return new SavedState(source);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	public final int getYear() {
		return mYear;
	}

	/**
	 * Returns the month 1-based (January is 1), while the stored field is Calendar's 0-based
	 * month.
	 */
	public final int getMonth() {
		return mMonth + 1;
	}

	public final int getDayOfMonth() {
		return mDay;
	}

	/**
	 * Returns the wheel value: 1-12 in 12-hour mode, paired with getAmPm; use getHourOfDay for
	 * 0-23.
	 */
	public final int getHour() {
		return mHour;
	}
	public final int getAmPm() {
		return mAm_Pm;
	}

	public final int getMinute() {
		return mMinute;
	}

	@SuppressLint("SimpleDateFormat")
	public final String getDayOfWeek() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mYear);
		cal.set(Calendar.MONTH, mMonth);
		cal.set(Calendar.DAY_OF_MONTH, mDay);
		return "" + new SimpleDateFormat("EEEE").format(cal.getTime());
	}
}
