/*
 * Animates three bars whose heights follow sine waves a third of a period apart. The view redraws
 * on every animation frame for as long as it is shown.
 */
package cn.dradaria.notepad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows that a recording is playing: three bars that rise and fall while the view is visible.
 * The record row shows it (VISIBLE) for the file being played and hides it (INVISIBLE) otherwise.
 */
public class RecordPlayingIndicator extends View {
    private static final int BAR_COUNT = 3;
    private static final long PERIOD_MS = 900;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecordPlayingIndicator(Context context) {
        this(context, null);
    }

    public RecordPlayingIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordPlayingIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBarPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float slot = width / (float) BAR_COUNT;
        float barWidth = slot * 0.6f;
        // Position within a 900 ms cycle: at an uptime of 1350 ms, 1350 % 900 = 450, which gives
        // phase 0.5.
        float phase = (SystemClock.uptimeMillis() % PERIOD_MS) / (float) PERIOD_MS;
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BAR_COUNT; i++) {
            // Each bar runs a third of a period behind the one before it.
            double angle = 2 * Math.PI * (phase + i / (float) BAR_COUNT);
            // Heights stay between 30% and 100% of the content height. For bar 0 at phase 0.5 the
            // angle is π, sin is 0, and the level is 0.65.
            float level = 0.3f + 0.7f * (float) ((Math.sin(angle) + 1) / 2);
            float left = getPaddingLeft() + i * slot + (slot - barWidth) / 2;
            canvas.drawRect(left, bottom - height * level, left + barWidth, bottom, mBarPaint);
        }
        // The next frame is requested only while the view and all its parents are visible, so a
        // hidden indicator stops redrawing.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
