/*
 * A LinearLayout that shows its children inside a rounded rectangle filled with a solid color. The
 * constructors read the corner radius and color from styled attributes. onSizeChanged rebuilds the
 * rounded-rectangle path at the view's current size. dispatchDraw clips to that path, fills the
 * color and then draws the children, so a layout pass must set the size before the first draw.
 */
package cn.dradaria.notepad.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import cn.dradaria.notepad.preset.R;

public class RoundCornerLinearLayout extends LinearLayout{
        private int cornerRadius;
        private int bgColor;
        private Path clipArea;
        private PaintFlagsDrawFilter pfd;
        
        public RoundCornerLinearLayout(Context context) {
            super(context);
            setAttr(null, 0);
        }

        public RoundCornerLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            setAttr(attrs, 0);
        }

        public RoundCornerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setAttr(attrs, defStyleAttr);
        }

        /**
         * Reads the radius from index 1 and the color from index 0 of the RoundCornerLinearLayout
         * styleable. Missing values fall back to 46dp in pixels (92 px at density 2.0) and opaque
         * white.
         */
        private void setAttr(AttributeSet attrs, int defStyle) {
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
                    R.styleable.RoundCornerLinearLayout, defStyle, 0);
            cornerRadius = a.getDimensionPixelSize(
                    1, (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 46, getResources().getDisplayMetrics()));
            bgColor = a.getColor(0, 0xFFFFFFFF);
            // Both values are already copied into fields, so the array is released here and must
            // not be read again.
            a.recycle();
        }
        
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The path is rebuilt on each size change and spans (0,0) to (w,h), with the same
            // radius on both axes.
            clipArea = new Path();
            clipArea.addRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, Path.Direction.CW);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // restore() undoes the clip, so nothing drawn after this view is clipped.
            canvas.save();
            pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.setDrawFilter(pfd);
            canvas.clipPath(clipArea);
            // The fill sits inside the clip and before the children, so the color shows only in
            // the rounded shape and behind them.
            canvas.drawColor(bgColor);
            super.dispatchDraw(canvas);
            canvas.restore();
        }
        
    }
