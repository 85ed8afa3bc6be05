/*
 * Draws a recording's amplitude as a row of vertical lines centred on the view's middle.
 * updateVisualizerData turns the samples into line endpoints sized to the measured width and
 * height. updateVisualizer asks for a redraw, and onDraw then draws those lines over the image.
 * The view must be measured before data arrives, or no points are computed.
 */
package cn.dradaria.notepad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.dradaria.notepad.preset.R;

/**
 * 显示录音声纹
 */

public class VisualizerView extends ImageView {
    /**
     * Four floats per sample (x, top y, same x, bottom y), the layout Canvas.drawLines expects.
     * Null means no lines are drawn.
     */
    private float[] mPoints;

    private Paint mForePaint1 = new Paint();  //画笔1
    private Paint mForePaint2 = new Paint();  //画笔2
    
    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }


    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    
    public VisualizerView(Context context) {
        super(context);
        init();
    }


    private void init() {
        mForePaint1.setStyle(Paint.Style.STROKE);
        mForePaint1.setColor(getResources().getColor(R.color.recording_color_0));
        
        mForePaint2.setStyle(Paint.Style.STROKE);
        mForePaint2.setColor(Color.GRAY);
    }

    public void updateVisualizerData(int[] data, int maxAplitude) {
        if (data == null) {
            mPoints = null;
            return;
        }
        
        int curDataLen = data.length;
        int width = this.getMeasuredWidth();
        
        // The integer division happens first, so width 300 with 50 samples gives 6, then a 3.0 px
        // stroke. With more samples than pixels the width becomes 0, a hairline.
        float strokeWidth = width / curDataLen / 2.0f; 
        mForePaint1.setStrokeWidth(strokeWidth);
        mForePaint2.setStrokeWidth(strokeWidth);
        
        int height = this.getMeasuredHeight();
        int CenterY = height / 2;
        
        // Each sample gets an equal slot, and the half-slot offset centres its line. With width
        // 300 and 50 samples, line i sits at x = 3 + 6i.
        float xPerData = 1.0f * width / curDataLen;
        float xOffset = 0.5f * xPerData;
        
        // If the view is unmeasured, the old points stay as they are even though the stroke width
        // has changed.
        if (width > 0 && CenterY > 0) {
            // Allocated when null or when the sample count changes.
            if (mPoints == null || mPoints.length != 4 * curDataLen) {
                mPoints = new float[4 * curDataLen];
            }
            
            for (int i = 0; i < curDataLen; i++) {
                // Integer division scales each sample down. Data 350 with max 100 gives 3, a line
                // from CenterY-3 to CenterY+3. Samples below the max give 0, which is raised to 1
                // so a silent sample still shows a 2 px tick.
                int adply = data[i] / maxAplitude;
                if (adply == 0){
                    adply = 1;
                }
                
                mPoints[4 * i] = xOffset + i * xPerData;
                mPoints[4 * i + 1] = CenterY - adply;
                mPoints[4 * i + 2] = mPoints[4 * i];
                mPoints[4 * i + 3] = CenterY + adply;
            }
        }
    }

    /**
     * Only requests a redraw; it uses the points from the last updateVisualizerData call.
     */
    public void updateVisualizer() {
        invalidate();
    }
    
    /**
     * Does not invalidate, so the lines vanish only on the next redraw, such as after
     * updateVisualizer.
     */
    public void clearLines() {
        mPoints = null;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mPoints != null) {
            canvas.drawLines(mPoints, mForePaint1);

        }
    }
}
