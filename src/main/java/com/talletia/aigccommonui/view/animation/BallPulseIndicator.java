/*
 * Draws a row of three filled circles centred in the indicator's bounds and pulses each circle's
 * size with its own looping animator. Each animator writes its current scale into that circle's
 * slot in scaleFloats, and draw reads all three slots on every pass. The circles therefore move
 * only while the animators from onCreateAnimators are running.
 */
package com.talletia.aigccommonui.view.animation;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class BallPulseIndicator extends AbstractIndicator{

    public static final float SCALE = 1.0F;

    // array of scales
    private float[] scaleFloats = new float[]{SCALE, SCALE, SCALE};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float circleSpacing = 4;
        // The radius is picked so that three diameters and two 4 px gaps fit across the shorter
        // side. For example, a 100×40 view gives radius (40 − 8) / 6 ≈ 5.33, and x = 50 − (10.67 +
        // 4) ≈ 35.33, so the circle centres land at about 35.3, 50 and 64.7.
        float radius = (Math.min(getWidth(), getHeight()) - circleSpacing * 2) / 6;
        float x = getWidth() / 2 - (radius * 2 + circleSpacing);
        float y = getHeight() / 2;
        for (int i = 0; i < 3; i++) {
            canvas.save();
            float translateX = x + radius*2 * i + circleSpacing * i;
            canvas.translate(translateX, y);
            // Scaling happens after the translate, so each circle shrinks about its own centre
            // rather than about the canvas origin.
            canvas.scale(scaleFloats[i], scaleFloats[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {

        ArrayList<ValueAnimator> animators = new ArrayList<>();
        int[] delays = new int[]{120, 240, 360};
        for (int i = 0; i < 3; i++) {
            final int index = i;

            // Scales from full size down to 30% and back to full size over each 750 ms cycle. A
            // repeat count of -1 makes it loop without end.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);

            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(-1);
            // The start delay applies only to the first run. The 120 ms offsets between the
            // circles therefore persist across every repeat, which makes the pulse travel from
            // left to right.
            scaleAnim.setStartDelay(delays[i]);

            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scaleFloats[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}
