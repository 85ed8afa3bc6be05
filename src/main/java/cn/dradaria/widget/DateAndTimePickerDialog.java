/*
 * Wraps a DateAndTimePickerView in a CalendarAlertDialog with OK and Cancel buttons. The
 * constructor inflates the picker layout and seeds the picker through update. It also installs two
 * inner listeners: one feeds every picker change back into update, and one handles both buttons.
 * Only the positive button reports the picker's values to the OnDateAndTimeSetListener, and either
 * button dismisses the dialog. Saved dialog state carries the picker's own state under the key
 * "PICKER".
 */
package cn.dradaria.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import cn.dradaria.notepad.preset.R;

public class DateAndTimePickerDialog extends CalendarAlertDialog{
	
	private final DateAndTimePickerView mDateAndTimePicker;
	private final OnDateAndTimeSetListener mCallBack;
	
	/**
	 * Keeps the picker in sync whenever its date or time changes.
	 */
	private DateAndTimePickerView.OnDateAndTimeChangeListener mOnDateAndTimeChangeListener;
	private DateAndTimePickerOnClickListener mOnClickListener;
	private static final String TAG = "DT";

	public interface OnDateAndTimeSetListener {

		void onDateAndTimeSet(DateAndTimePickerView view, int year,
				int monthOfYear, int dayOfMouth, int hour, int minute);
	}

	/**
	 * Delegates with theme 0; the other constructor calls super(context) and does not read its
	 * theme argument.
	 */
	public DateAndTimePickerDialog(Context context,
			OnDateAndTimeSetListener callBack, CharSequence title, int year,
			int monthOfYear, int dayOfMouth, int hour, int minute) {
		this(context, 0, callBack, title, year, monthOfYear, dayOfMouth, hour,
				minute);
	}

	@SuppressLint("InflateParams")
	public DateAndTimePickerDialog(Context context, int theme,
			OnDateAndTimeSetListener callBack, CharSequence title, int year,
			int monthOfYear, int dayOfMonth, int hour, int minute) {
		super(context);
		mCallBack = callBack;
		Log.d(TAG,"year = " + year +"month = " + monthOfYear + "day = " + dayOfMonth + "hour = " + hour + "minute = " + minute);
		setTitle(title);
		Context themeContext = getContext();
		LayoutInflater inflater = (LayoutInflater) themeContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View view = inflater.inflate(R.layout.calendar_date_and_time_picker_dialog, null);// 加载视图和其中的视图控件
		setMyView(view);
		mDateAndTimePicker = (DateAndTimePickerView) view
				.findViewById(R.id.calendar_dateAndTimePickerView);
		// The field has no initializer, so during construction this check always creates the
		// listener.
		if (mOnDateAndTimeChangeListener == null) {
			mOnDateAndTimeChangeListener = new DateAndTimePickerOnDateChangeListener();
		}
		// update stores the listener in the picker along with the values; monthOfYear goes
		// straight into Calendar.MONTH, so it is 0-based here.
		mDateAndTimePicker.update(year, monthOfYear, dayOfMonth, hour, minute,
				mOnDateAndTimeChangeListener);
		if (mOnClickListener == null) {
			mOnClickListener = new DateAndTimePickerOnClickListener();
		}
		setButton(BUTTON_POSITIVE, themeContext.getText(android.R.string.yes), mOnClickListener);
		setButton(BUTTON_NEGATIVE, themeContext.getText(android.R.string.cancel), mOnClickListener);
		
	}

	private class DateAndTimePickerOnDateChangeListener implements
			DateAndTimePickerView.OnDateAndTimeChangeListener {
		@Override
		public void onDateAndTimeChanged(DateAndTimePickerView view, int year,
				int monthOfYear, int dayOfMouth, int hour, int minute) {
			Log.i(TAG,"onDateAndTimeChanged hour = " + hour);
			// Reapplying the values refreshes the wheels and date text; update never calls the
			// change listener, so this round trip does not recurse.
			mDateAndTimePicker.update(year, monthOfYear, dayOfMouth, hour, minute,
					mOnDateAndTimeChangeListener);
		}
	}
	
	private class DateAndTimePickerOnClickListener implements  DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Cancel skips the callback but still falls through to dismiss.
			if (which == BUTTON_POSITIVE) {
				tryNotifyDateSet();
			}
			dialog.dismiss();
		}
		
	}

	public DateAndTimePickerView getDatePicker() {
		return mDateAndTimePicker;
	}

	public void updateDate(int year, int monthOfYear, int dayOfMonth) {
		mDateAndTimePicker.updateDate(year, monthOfYear, dayOfMonth);
	}

	private void tryNotifyDateSet() {
		if (mCallBack != null) {
			mDateAndTimePicker.clearFocus();
			// The month passed on is getMonth(), which is 1-based, and the hour is the raw wheel
			// value, which is 1-12 in 12-hour mode rather than 0-23.
			mCallBack.onDateAndTimeSet(mDateAndTimePicker,
					mDateAndTimePicker.getYear(), mDateAndTimePicker.getMonth(),
					mDateAndTimePicker.getDayOfMonth(),
					mDateAndTimePicker.getHour(), mDateAndTimePicker.getMinute());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		// The picker's saved state holds only year, month and day, so hour and minute are not
		// carried across a restore.
		state.putParcelable("PICKER", mDateAndTimePicker.onSaveInstanceState());
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reads back the same key that onSaveInstanceState wrote.
		mDateAndTimePicker.onRestoreInstanceState(savedInstanceState
				.getParcelable("PICKER"));
	}

}
