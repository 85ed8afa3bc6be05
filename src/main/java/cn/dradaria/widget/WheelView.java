/*
 * Number wheel that forwards the platform picker's value changes to its own listener type, so
 * callers receive the WheelView itself, and that swaps labels and range in a fixed order.
 */
package cn.dradaria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Scrolling number wheel of the date and time picker, built on the platform NumberPicker (whose
 * getTwoDigitFormatter() it inherits).
 */
public class WheelView extends NumberPicker {

    /**
     * Called when the value of the wheel changes.
     */
    public interface OnValueChangeListener {
        void onValueChange(WheelView spinner, int oldVal, int newVal);
    }

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null listener clears the platform listener. Otherwise each platform callback is forwarded
     * with this wheel in place of the NumberPicker argument, and the old and new values are passed
     * on unchanged.
     */
    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(WheelView.this, oldVal, newVal);
            }
        });
    }

    /**
     * Sets the labels and the maximum value together; the labels must cover min..maxValue.
     */
    public void setDisplayedValuesAndMaxValue(String[] displayedValues, int maxValue) {
        // The labels are cleared before the maximum changes, so the new range is never applied
        // while the old, possibly shorter, array is in place; the new labels are set last, against
        // the final range.
        setDisplayedValues(null);
        setMaxValue(maxValue);
        setDisplayedValues(displayedValues);
    }
}
