/*
 * Static helpers for a drag-and-rebound effect on a view's Y translation. setViewTranslationY
 * applies a drag offset clamped to plus or minus 700 pixels, and playReboundDuration animates
 * translationY from a start point back to 0. The rebound length comes from calculateDurationTime,
 * which maps the absolute drag distance onto a 200 to 800 millisecond range.
 */
package cn.dradaria.commonui.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

public class ReboundCommonParamsUtils {

    private static final String TAG = "ReboundCommonParamsUtil";
    public static final boolean DEBUG = false;
    // 常用基准参数
    public static final float DEFAULT_DRAG_OFFSET = 480;
    public static final long DEFAULT_REBOUND_DURATION_TIME = 600;
    public static final float DEFAULT_DAMP_FRACTION = 0.5f;
    public static final float MIN_DEFAULT_DAMP_FRACTION = 0.25f;
    public static final float MAX_DRAG_TOP_INSTANCE = 700;
    public static final float MAX_DRAG_BOTTOM_INSTANCE = -700;
    public static final float MIN_DRAG_INSTANCE = 220;
    public static final long MAX_REBOUND_DURATION_TIME = 800;
    public static final long MIN_REBOUND_DURATION_TIME = 200;
    public static final float MIN_TRANSLATION = 30;
    
  
    /**
     * 回弹到Y轴原点的动画
     * @param view
     * @param startYPoint
     */
    public static void playReboundDuration(final View view, float startYPoint) {
        // ObjectAnimator writes translationY itself on every frame, moving from startYPoint to 0.
        ObjectAnimator animTranslationY = ObjectAnimator.ofFloat(view,
                "translationY", new float[] { startYPoint, 0 });
        PathInterpolator pathInterpolator = new PathInterpolator(0.25f, 0.10f,
                0.25f, 1.0f);
        animTranslationY.setInterpolator(pathInterpolator);
        // The absolute value lets upward and downward drags of equal length rebound in equal time.
        animTranslationY.setDuration(calculateDurationTime(Math.abs(startYPoint)));
        // 设置更新接口
        animTranslationY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translation = ((Float) animation.getAnimatedValue()).floatValue();
                // Frames whose value is exactly 0 are not written here; the animator's own
                // property update still applies them.
                if (translation != 0) {
                    view.setTranslationY(translation);
                }
            }
        });
        animTranslationY.start();
        animTranslationY.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
    
    public static void setViewTranslationY(View view,float offsetY){
        // Clamps only large values, for example 900 becomes 700 and -850 becomes -700, while 300
        // or -650 pass through unchanged.
        if (Math.abs(offsetY) >= MAX_DRAG_TOP_INSTANCE) {
            if (offsetY > 0)
                offsetY = MAX_DRAG_TOP_INSTANCE;
            else
                offsetY = MAX_DRAG_BOTTOM_INSTANCE;
        }
        view.setTranslationY(offsetY);
    }
    
    /**
     * 计算回弹时间
     * 规则:x <= 220                duration = 200
     *      220 < x < 700           duration = 200 + 600 * fraction
     *      700 <= x                duration = MAX_REBOUND_DURATION_TIME
     * @param transYOffset
     * @return
     */
    public static long calculateDurationTime(float transYOffset) {
        // A NaN input fails every comparison below and keeps this 200 ms default.
        long durationTime = MIN_REBOUND_DURATION_TIME;
        if (transYOffset <= MIN_DRAG_INSTANCE) {
            durationTime = MIN_REBOUND_DURATION_TIME;
        } else if (transYOffset > MIN_DRAG_INSTANCE && transYOffset < MAX_DRAG_TOP_INSTANCE) {
            // Example: a distance of 460 gives (460 - 220) / 480 = 0.5, so the duration is 200 +
            // 300 = 500 ms; near 700 it approaches 800.
            float fraction = (transYOffset - MIN_DRAG_INSTANCE) / DEFAULT_DRAG_OFFSET;
            durationTime = MIN_REBOUND_DURATION_TIME + (long) (fraction * DEFAULT_REBOUND_DURATION_TIME);
        } else if (transYOffset >= MIN_DRAG_INSTANCE) {
            durationTime = MAX_REBOUND_DURATION_TIME;
        }
        return durationTime;
    }
}
