/*
 * Draws one horizontal line through the vertical centre of the view, from the left padding to the
 * right padding. The view holds no state beyond its paint.
 */
package cn.dradaria.notepad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wave line of the recorder bar (id waveLineView): a thin line across the middle of the
 * recorder's visualizer, which the recorder only looks up.
 */
public class WaveView extends View {
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLinePaint.setColor(Color.GRAY);
        // The stroke is one dp in pixels, and never thinner than one pixel on low-density screens.
        mLinePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Top and bottom padding are ignored: the line sits at half the full height.
        float y = getHeight() / 2f;
        canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, mLinePaint);
    }
}
