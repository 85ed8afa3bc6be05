/*
 * A FloatPropertyCompat for views whose getValue always returns the start value given to the
 * constructor and whose setValue ignores every value, so the view itself is never changed.
 */
package cn.dradaria.notepad.todo.view;

import android.view.View;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

public class ViewHeightProperty extends FloatPropertyCompat<View> {

    private float mStart = 0;

    public ViewHeightProperty(float start) {
        super(ViewHeightProperty.class.getName());
        mStart = start;
    }

    @Override
    public float getValue(View view) {
        return mStart;
    }

    @Override
    public void setValue(View view, float value) {

    }
}
