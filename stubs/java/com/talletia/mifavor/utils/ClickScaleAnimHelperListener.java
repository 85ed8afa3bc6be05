/*
 * Stand-in for the vendor widget library com.talletia.mifavor (utils.ClickScaleAnimHelperListener),
 * written from its callers in this project.
 */
package com.talletia.mifavor.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shrinks the view a little while it is pressed and restores it on release. It consumes no
 * touch, so clicks and long clicks still reach the view.
 */
public class ClickScaleAnimHelperListener implements View.OnTouchListener {
    private static final float PRESSED_SCALE = 0.95f;
    private static final long DURATION_MS = 100;

    private final View mView;
    private final boolean mEnabled;

    public ClickScaleAnimHelperListener(View view, boolean enabled) {
        mView = view;
        mEnabled = enabled;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!mEnabled || mView == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mView.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION_MS).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mView.animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MS).start();
                break;
            default:
                break;
        }
        return false;
    }
}
