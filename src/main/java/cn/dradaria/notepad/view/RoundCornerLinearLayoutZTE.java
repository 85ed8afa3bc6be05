/*
 * A LinearLayout that clips its children to a rounded rectangle without filling any background. It
 * reads the same RoundCornerLinearLayout styleable, so XML for the other rounded layout also works
 * here. The clip path is rebuilt in onSizeChanged and used in dispatchDraw, so layout must run
 * before drawing.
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

public class RoundCornerLinearLayoutZTE extends LinearLayout {
    private int cornerRadius;
    private int bgColor;
    private Path clipArea;
    private PaintFlagsDrawFilter pfd;

    public RoundCornerLinearLayoutZTE(Context context) {
        super(context);
        setAttr(null, 0);
    }

    public RoundCornerLinearLayoutZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttr(attrs, 0);
    }

    public RoundCornerLinearLayoutZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAttr(attrs, defStyleAttr);
    }

    /**
     * The radius comes from index 1 and defaults to 46dp in pixels, for example 138 px at density
     * 3.0. The color comes from index 0 and defaults to opaque white.
     */
    private void setAttr(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.RoundCornerLinearLayout, defStyle, 0);
        cornerRadius = a.getDimensionPixelSize(
                1, (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 46, getResources().getDisplayMetrics()));
        bgColor = a.getColor(0, 0xFFFFFFFF);
        a.recycle();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipArea = new Path();
        // The path covers the whole view, so only its corners are cut away.
        clipArea.addRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Anti-aliasing and bitmap filtering soften the curved clip edge and any scaled bitmaps
        // among the children.
        pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);
        canvas.clipPath(clipArea);
        // The children are drawn inside the clip, so their content is cut off at the rounded
        // corners.
        super.dispatchDraw(canvas);
        canvas.restore();
    }
    
}
