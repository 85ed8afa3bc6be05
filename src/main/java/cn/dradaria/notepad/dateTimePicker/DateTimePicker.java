/*
 * Adapts DateAndTimePickerView to the setter names and listener of the reminder dialogs. Each
 * constructor calls update with the current values and this as listener, so wheel changes arrive
 * in onDateAndTimeChanged, which passes only hour and minute on to OnTimeChangedListener. The date
 * and minute setters rebuild the whole value through update and keep the fields they do not
 * change. The view's getMonth is 1-based, while update and Time take a 0-based month, which is why
 * one is subtracted wherever it is passed on.
 */
package cn.dradaria.notepad.dateTimePicker;

import android.content.Context;
import android.text.format.Time;
import android.util.AttributeSet;

import cn.dradaria.widget.DateAndTimePickerView;

import java.util.Calendar;

/**
 * Reminder date and time picker: the date, hour and minute wheels of DateAndTimePickerView with
 * the hour/minute/date-position setters and the time-changed callback of the reminder dialogs.
 */
public class DateTimePicker extends DateAndTimePickerView
        implements DateAndTimePickerView.OnDateAndTimeChangeListener {

    /**
     * Called when the date, hour or minute changes.
     */
    public interface OnTimeChangedListener {
        void onTimeChanged(DateTimePicker view, int hourOfDay, int minute);
    }

    private OnTimeChangedListener mOnTimeChangedListener;

    public DateTimePicker(Context context) {
        super(context);
        listenToWheels();
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        listenToWheels();
    }

    public DateTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        listenToWheels();
    }

    private void listenToWheels() {
        // Re-applies the picker's own current values only to register this object as the change
        // listener.
        update(getYear(), getMonth() - 1, getDayOfMonth(), getHour(), getMinute(), this);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        mOnTimeChangedListener = listener;
    }

    /**
     * Sets the hour of day (0-23).
     */
    public void setHourMFV(int hourOfDay) {
        setHourOfDay(hourOfDay);
    }

    public void setMinuteMFV(int minute) {
        // Year, month, day and hour are read back from the picker so that only the minute changes.
        update(getYear(), getMonth() - 1, getDayOfMonth(), getHour(), minute, this);
    }

    /**
     * Sets the date as a number of days after 1 January 1902; e.g. 2 is 3 January 1902.
     */
    public void setCurrentDate(int daysSince1902) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the time fields, so the day count is added to midnight and the current hour
        // does not affect the result.
        calendar.clear();
        calendar.set(1902, Calendar.JANUARY, 1);
        // Calendar rolls over months and years: 31 gives 1 February 1902 and 365 gives 1 January
        // 1903.
        calendar.add(Calendar.DAY_OF_MONTH, daysSince1902);
        update(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), getHour(), getMinute(), this);
    }

    /**
     * The wheels always show Gregorian dates.
     */
    public void setGregorian(boolean gregorian) {
    }

    /**
     * The wheels keep one size in and out of multi-window mode.
     */
    public void setInMultiWindow(boolean inMultiWindow) {
    }

    /**
     * The picked date and time (month 0-based, hour 0-23, second 0).
     */
    public Time getDateTime() {
        Time time = new Time();
        // Time.set takes second, minute, hour, day of month, month and year in that order; the
        // second is always 0.
        time.set(0, getMinute(), getHourOfDay(), getDayOfMonth(), getMonth() - 1, getYear());
        return time;
    }

    @Override
    public void onDateAndTimeChanged(DateAndTimePickerView view, int year, int month, int day,
                                     int hour, int minute) {
        if (mOnTimeChangedListener != null) {
            // The listener gets hour and minute read back from the picker, not the callback's
            // arguments, so a date-only change still reports the same hour and minute.
            mOnTimeChangedListener.onTimeChanged(this, getHourOfDay(), getMinute());
        }
    }
}
