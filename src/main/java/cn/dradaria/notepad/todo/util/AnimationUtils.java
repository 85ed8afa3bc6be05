package cn.dradaria.notepad.todo.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import cn.dradaria.notepad.preset.R;

public class AnimationUtils {
    public static final float EXPEND_VIEW_ROTATION_ANGEL = 180f;

    private static final PathInterpolator EXPEND_OR_COLLAPSE_INTERPOLATOR =
            new PathInterpolator(0.33f, 0f, 0f, 1f);

    public static void doExpendViewAnim(ImageView expendView, boolean isExpend) {
        // Expanding rotates the arrow from 180 to 0 degrees and collapsing from 0 to 180, so it
        // ends flipped between the two states. Each call starts a new 200 ms animator from that
        // fixed start angle.
        ObjectAnimator expendViewAnim = ObjectAnimator.ofFloat(
                expendView, "rotation",
                new float[]{isExpend ? EXPEND_VIEW_ROTATION_ANGEL : 0f,
                        isExpend ? 0f : EXPEND_VIEW_ROTATION_ANGEL });
        expendViewAnim.setInterpolator(EXPEND_OR_COLLAPSE_INTERPOLATOR);
        expendViewAnim.setDuration(200);
        expendViewAnim.start();
    }

    public static int getStartStrikeThroughColor(Context context) {
        return context.getColor(R.color.primary);
    }

    public static int getCancelStrikeThroughColor(Context context) {
        return context.getColor(com.talletia.extres.R.color.mfvc_primary_foreground_color_transp_26);
    }
}
