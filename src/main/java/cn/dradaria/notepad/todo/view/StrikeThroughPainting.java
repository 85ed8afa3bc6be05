/*
 * A single progress value from 0 to 1 drives both drawing and animation. onDraw turns it into a
 * length along all text lines laid end to end, and the animator moves it toward a target,
 * invalidating the view on each frame. The constructor registers this painting with the text view,
 * which calls onDraw when it draws. Only one animator runs at a time: starting a new one cancels
 * the old one without a callback, so only the latest animation's end is reported.
 */
package cn.dradaria.notepad.todo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.view.animation.LinearInterpolator;

/**
 * A strike-through line drawn over the text of a {@link StrikeThroughTextView}, line by line from
 * the start of the text to its end. The line can be drawn or removed at once, or animated: it
 * grows over the text (start) or shrinks back (cancel), and the callback is told when either
 * animation ends.
 */
public class StrikeThroughPainting implements IPainting {
    /**
     * Told when a started or cancelled strike-through animation has finished.
     */
    public interface StrikeThroughPaintingCallback {
        void onStrikeThroughEnd();
    }

    private static final long DEFAULT_TOTAL_TIME = 300;

    private final StrikeThroughTextView mTextView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StrikeThroughPaintingCallback mCallBack;
    private long mTotalTime = DEFAULT_TOTAL_TIME;
    private ValueAnimator mAnimator;
    /** Drawn part of the text, 0 (no line) to 1 (whole text). */
    private float mProgress;

    public StrikeThroughPainting(StrikeThroughTextView textView) {
        mTextView = textView;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Uses at least 2 pixels, otherwise 1.5 density units: 3 px at density 2.
        mPaint.setStrokeWidth(Math.max(2f, textView.getResources().getDisplayMetrics().density * 1.5f));
        // Takes the text colour at construction, so a later text colour change reaches the line
        // only through setStrikeThroughColor.
        mPaint.setColor(textView.getCurrentTextColor());
        textView.addPainting(this);
    }

    /**
     * True ends the line flat at the first and last character; false lets its round ends reach
     * a little past them.
     */
    public void setCutTextEdge(boolean cutTextEdge) {
        mPaint.setStrokeCap(cutTextEdge ? Paint.Cap.BUTT : Paint.Cap.ROUND);
        mTextView.invalidate();
    }

    /**
     * Duration in milliseconds of a whole start or cancel animation.
     */
    public void setStrikeThroughTotalTime(long totalTime) {
        // Takes effect at the next start or cancel, not on an animation already running.
        mTotalTime = totalTime;
    }

    public void setStrikeThroughColor(int color) {
        mPaint.setColor(color);
        mTextView.invalidate();
    }

    public void setCallBack(StrikeThroughPaintingCallback callBack) {
        mCallBack = callBack;
    }

    /**
     * Animates the line over the whole text, then tells the callback.
     */
    public void startStrikeThrough() {
        animateTo(1f);
    }

    /**
     * Animates the line away, then tells the callback.
     */
    public void cancelStrikeThrough() {
        animateTo(0f);
    }

    /**
     * Stops any animation and removes the line, without telling the callback.
     */
    public void clearStrikeThrough() {
        stopAnimation();
        mProgress = 0f;
        mTextView.invalidate();
    }

    /**
     * Shows the line (or none) at once, without animation or callback. A running animation is
     * left to finish, since its end is what reports the change.
     */
    public void changeStrikeThrough(boolean strikeThrough) {
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mProgress = strikeThrough ? 1f : 0f;
        mTextView.invalidate();
    }

    private void animateTo(float target) {
        stopAnimation();
        ValueAnimator animator = ValueAnimator.ofFloat(mProgress, target);
        // Duration scales with the distance left: cancelling from progress 0.5 with a 300 ms total
        // takes 150 ms. A call already at its target gets 0 ms but still ends and reports.
        animator.setDuration(Math.max(0, (long) (mTotalTime * Math.abs(target - mProgress))));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            mTextView.invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // The flag belongs to each animator, so cancelling an old animator cannot suppress a
            // newer one's end report. Cancel calls onAnimationEnd too, and the flag keeps that end
            // from reporting.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled animator's end arrives after stopAnimation has already cleared
                // mAnimator or a newer animator has replaced it, so the end must not clear the
                // newer one.
                if (mAnimator == animation) {
                    mAnimator = null;
                }
                if (mCanceled) {
                    return;
                }
                mProgress = target;
                mTextView.invalidate();
                if (mCallBack != null) {
                    mCallBack.onStrikeThroughEnd();
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            // Cleared before cancel, because cancel calls onAnimationEnd synchronously and that
            // end must see this animator as no longer current.
            mAnimator = null;
            animator.cancel();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mProgress <= 0f) {
            return;
        }
        Layout layout = mTextView.getLayout();
        if (layout == null || layout.getLineCount() == 0) {
            return;
        }
        int lineCount = layout.getLineCount();
        float total = 0f;
        // The length to cover is the sum of all line widths, so progress advances evenly along the
        // text across lines rather than line by line.
        for (int i = 0; i < lineCount; i++) {
            total += layout.getLineRight(i) - layout.getLineLeft(i);
        }
        if (total <= 0f) {
            return;
        }
        // Two lines of 100 and 50 px at progress 0.8 give 120 px: the whole first line and 20 px
        // of the second.
        float remaining = total * mProgress;
        float offsetX = mTextView.getCompoundPaddingLeft() - mTextView.getScrollX();
        float offsetY = mTextView.getExtendedPaddingTop() - mTextView.getScrollY();
        for (int i = 0; i < lineCount && remaining > 0f; i++) {
            float left = layout.getLineLeft(i);
            float width = layout.getLineRight(i) - left;
            // Empty lines take no length and draw nothing.
            if (width <= 0f) {
                continue;
            }
            float drawn = Math.min(width, remaining);
            remaining -= drawn;
            // The line crosses the middle of the lowercase letters, a little above half the line.
            float y = offsetY + layout.getLineBaseline(i)
                    + (mTextView.getPaint().ascent() * 0.35f);
            canvas.drawLine(offsetX + left, y, offsetX + left + drawn, y, mPaint);
        }
    }
}
