/*
 * Draws the picture through the product of two matrices. The base matrix fits and centres the
 * drawable and is recomputed whenever the drawable or the frame changes. The supplementary matrix
 * holds the user's zoom and pan. Touches feed a scale detector and a gesture detector, which
 * forward to MatrixGestureListener. Every change ends in applyMatrix, which keeps the picture
 * within the view and hands the product to ImageView.
 */
package cn.dradaria.notepad.view.zoomView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * An ImageView whose picture can be zoomed with two fingers or a double tap, dragged and flung
 * while zoomed. The picture is first fitted and centred in the view; the zoom goes from that fit
 * (scale 1) to the maximum scale. A single tap on the picture or on the empty space around it is
 * reported to the tap listeners.
 */
public class PhotoViewZte extends ImageView {
    private static final float MIN_SCALE = 1f;
    private static final float DEFAULT_MAX_SCALE = 3f;
    /**
     * A double tap zooms to this scale, capped by the maximum, or back to the fit when already
     * there.
     */
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    /**
     * Fits the drawable's intrinsic size into the padded area. It stays at identity when there is
     * no drawable or no size yet.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * The user's zoom and pan, applied after the base matrix. Its scale is the zoom relative to
     * the fit.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];
    private float mMaxScale = DEFAULT_MAX_SCALE;

    private OnPhotoTapListenerZte mPhotoTapListener;
    private OnOutsidePhotoTapListenerZte mOutsidePhotoTapListener;

    private final OnGestureListenerZte mGestureListener = new MatrixGestureListener();
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private OverScroller mScroller;
    private Runnable mFlingRunnable;

    public PhotoViewZte(Context context) {
        this(context, null);
    }

    public PhotoViewZte(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoViewZte(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Calls the superclass directly, because this class's own setScaleType ignores every call.
        super.setScaleType(ScaleType.MATRIX);
        mScroller = new OverScroller(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                mGestureListener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling. Returning true makes onTouchEvent claim the
                // gesture, so the view keeps receiving its later events.
                stopFling();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // The detector gives each distance as the previous position minus the current one,
                // so it is negated to move the picture with the finger.
                mGestureListener.onDrag(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mScaleDetector.isInProgress() || e2 == null) {
                    return false;
                }
                mGestureListener.onFling(e2.getX(), e2.getY(), velocityX, velocityY);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                handleTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Below 2.5, allowing a small tolerance, the tap zooms in; otherwise it returns to
                // the fit. At scale 1 with maximum 3 the target is 2.5 and the factor is 2.5,
                // centred on the tap.
                float target = scale < DOUBLE_TAP_SCALE - 0.01f ? Math.min(DOUBLE_TAP_SCALE, mMaxScale) : MIN_SCALE;
                mGestureListener.onScale(target / scale, e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * The largest zoom, as a multiple of the fitted size.
     */
    public void setMaximumScale(float maximumScale) {
        mMaxScale = Math.max(MIN_SCALE, maximumScale);
        // A zoom above the new maximum falls back to the fit rather than being clamped to the
        // maximum.
        if (getScale() > mMaxScale) {
            mSuppMatrix.reset();
            applyMatrix();
        }
    }

    public void setOnPhotoTapListener(OnPhotoTapListenerZte listener) {
        mPhotoTapListener = listener;
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListenerZte listener) {
        mOutsidePhotoTapListener = listener;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The view places the picture itself, so it keeps the matrix scale type.
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // A change of size or position refits the picture, because the base matrix depends on the
        // view size.
        if (changed) {
            resetMatrix();
        }
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps parents such as a pager from taking over the gesture, so drags pan the
            // picture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = mScaleDetector.onTouchEvent(event);
        // The gesture detector is called first in the expression, so it sees every event even when
        // the scale detector has already handled it.
        handled = mGestureDetector.onTouchEvent(event) || handled;
        return handled || super.onTouchEvent(event);
    }

    private void handleTap(float x, float y) {
        RectF rect = getDisplayRect();
        if (rect != null && rect.contains(x, y)) {
            if (mPhotoTapListener != null) {
                // Tap position relative to the picture, 0 to 1 on each axis.
                mPhotoTapListener.onPhotoTap(this, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
            }
        } else if (mOutsidePhotoTapListener != null) {
            mOutsidePhotoTapListener.onOutsidePhotoTap(this);
        }
    }

    private float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        // Length of the first column of the matrix. The supplementary matrix only ever gets scales
        // and translations, so this equals its x scale, for example 2 after zooming in twofold.
        return (float) Math.hypot(mMatrixValues[Matrix.MSCALE_X], mMatrixValues[Matrix.MSKEW_Y]);
    }

    /**
     * Fits the picture into the view, centred, and drops any zoom.
     */
    private void resetMatrix() {
        if (mScroller == null) {
            // Called by ImageView's constructor, before this view is set up.
            return;
        }
        stopFling();
        mSuppMatrix.reset();
        mBaseMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER scales uniformly so the whole picture fits, then centres it. A 2000 × 1000
            // picture in a 1000 × 1000 area becomes 1000 × 500, with 250 px above and below.
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        // Returns the shared mDisplayRect, which the next call overwrites. The intrinsic size is
        // mapped through the current matrix.
        mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(mDisplayRect);
        // The image matrix maps into the padded content area, so the padding is added to get view
        // coordinates.
        mDisplayRect.offset(getPaddingLeft(), getPaddingTop());
        return mDisplayRect;
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /**
     * Keeps the picture inside the view (centred where it is smaller) and shows the result.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            getDrawMatrix().mapRect(rect);
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = boundsOffset(rect.left, rect.right, viewWidth);
            float dy = boundsOffset(rect.top, rect.bottom, viewHeight);
            // The correction goes into the supplementary matrix, so the pan stays clamped for the
            // next gesture.
            mSuppMatrix.postTranslate(dx, dy);
        }
        super.setImageMatrix(getDrawMatrix());
    }

    /**
     * Offset that brings [start, end] within [0, viewSize]. A 600 px span at 100 in a 1000 px view
     * is centred with +100. A 1500 px span starting at 50 is pulled back by -50, and one ending at
     * 900 is pushed by +100.
     */
    private static float boundsOffset(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    private void stopFling() {
        if (mFlingRunnable != null) {
            removeCallbacks(mFlingRunnable);
            mFlingRunnable = null;
        }
        mScroller.forceFinished(true);
    }

    /**
     * Turns drag, fling and scale gestures into changes of the zoom matrix.
     */
    private class MatrixGestureListener implements OnGestureListenerZte {
        @Override
        public void onDrag(float dx, float dy) {
            mSuppMatrix.postTranslate(dx, dy);
            applyMatrix();
        }

        @Override
        public void onFling(float startX, float startY, float velocityX, float velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            stopFling();
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            // Scroller position = how far the picture's left/top edge lies before the view's.
            int startPosX = Math.round(-rect.left + getPaddingLeft());
            int startPosY = Math.round(-rect.top + getPaddingTop());
            // The scroller ranges from 0 to the amount by which the picture exceeds the view. A
            // picture that fits on both axes cannot be flung.
            int maxX = Math.max(0, Math.round(rect.width() - viewWidth));
            int maxY = Math.max(0, Math.round(rect.height() - viewHeight));
            if (maxX == 0 && maxY == 0) {
                return;
            }
            // Velocities are negated because the scroller position grows as the picture moves left
            // or up.
            mScroller.fling(startPosX, startPosY, Math.round(-velocityX), Math.round(-velocityY),
                    0, maxX, 0, maxY);
            // Holds the previous scroller position. Each frame translates by the step since then:
            // going from 200 to 230 moves the picture 30 px left.
            final int[] last = {startPosX, startPosY};
            mFlingRunnable = new Runnable() {
                @Override
                public void run() {
                    // Ends the chain when the scroller is done, clearing the field so that
                    // stopFling has nothing to remove.
                    if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
                        mFlingRunnable = null;
                        return;
                    }
                    int x = mScroller.getCurrX();
                    int y = mScroller.getCurrY();
                    mSuppMatrix.postTranslate(last[0] - x, last[1] - y);
                    applyMatrix();
                    last[0] = x;
                    last[1] = y;
                    postOnAnimation(this);
                }
            };
            postOnAnimation(mFlingRunnable);
        }

        @Override
        public void onScale(float scaleFactor, float focusX, float focusY) {
            onScale(scaleFactor, focusX, focusY, 0, 0);
        }

        @Override
        public void onScale(float scaleFactor, float focusX, float focusY, float dx, float dy) {
            float scale = getScale();
            // The result is clamped, not the factor. At scale 2 with maximum 3, a factor of 2
            // becomes 1.5, so the zoom stops at 3.
            float target = Math.max(MIN_SCALE, Math.min(mMaxScale, scale * scaleFactor));
            float factor = target / scale;
            // Scaling about the focus keeps the point under the fingers in place; applyMatrix then
            // re-centres or clamps the picture.
            mSuppMatrix.postScale(factor, factor, focusX, focusY);
            mSuppMatrix.postTranslate(dx, dy);
            applyMatrix();
        }
    }
}
