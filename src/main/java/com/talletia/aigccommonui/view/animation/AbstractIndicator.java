/*
 * Drawable base for animated loading indicators. A subclass supplies the animators and draws each
 * frame with the shared paint, while this class owns that paint's colour, alpha and filter and
 * starts and stops the animators. The animators are created on the first start and reused
 * afterwards. Update listeners registered through addUpdateListener are reattached on every start,
 * because stop strips all listeners from the animators.
 */
package com.talletia.aigccommonui.view.animation;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the loading indicators: a drawable that draws itself with one paint and runs the value
 * animators that its subclass creates.
 */
public abstract class AbstractIndicator extends Drawable implements Animatable {
    private final Paint mPaint = new Paint();
    /**
     * Kept apart from the animators so that the listeners survive stop(), which removes every
     * update listener from a started animator.
     */
    private final Map<ValueAnimator, ValueAnimator.AnimatorUpdateListener> mUpdateListeners = new HashMap<>();
    private ArrayList<ValueAnimator> mAnimators;

    public AbstractIndicator() {
        mPaint.setColor(Color.GRAY);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    /** Draws one frame into the canvas with the paint. */
    public abstract void draw(Canvas canvas, Paint paint);

    /** Creates the animators that drive the indicator. */
    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever the paint's alpha.
        return PixelFormat.TRANSLUCENT;
    }

    public int getWidth() {
        return getBounds().width();
    }

    public int getHeight() {
        return getBounds().height();
    }

    /** Registers an update listener that is attached while the indicator runs. */
    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener updateListener) {
        mUpdateListeners.put(animator, updateListener);
    }

    public void postInvalidate() {
        invalidateSelf();
    }

    @Override
    public void start() {
        if (mAnimators == null) {
            // Created lazily on the first start and kept, so later starts reuse the same
            // animators.
            mAnimators = onCreateAnimators();
        }
        if (isRunning()) {
            return;
        }
        for (ValueAnimator animator : mAnimators) {
            ValueAnimator.AnimatorUpdateListener listener = mUpdateListeners.get(animator);
            if (listener != null) {
                // Removing before adding keeps a listener from being attached twice when an
                // animator finished on its own and still holds it.
                animator.removeUpdateListener(listener);
                animator.addUpdateListener(listener);
            }
            animator.start();
        }
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (mAnimators == null) {
            return;
        }
        for (ValueAnimator animator : mAnimators) {
            // Only started animators are stripped and ended, and ending moves each one to its
            // final value.
            if (animator.isStarted()) {
                animator.removeAllUpdateListeners();
                animator.end();
            }
        }
    }

    @Override
    public boolean isRunning() {
        // Before the first start there are no animators, so the indicator reports that it is not
        // running.
        if (mAnimators == null) {
            return false;
        }
        for (ValueAnimator animator : mAnimators) {
            if (animator.isStarted()) {
                return true;
            }
        }
        return false;
    }
}
