/*
 * Base activity that sets up shared helpers for subclasses in onCreate: the display cutout mode,
 * the report utility singleton, a two-thread executor, two image-loader option sets (one with
 * rounded corners) and the default shared preferences. onResume and onPause call MobclickAgentUtil
 * before the super call. onDestroy stops the executor and dismisses any CTA permission dialog.
 * Both are reached only after onCreate, since they depend on fields it sets.
 */
package cn.dradaria.notepad;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import cn.dradaria.commonui.androidx.appcompat.app.AppCompatActivity;
import cn.dradaria.notepad.engine.statistic.MobclickAgentUtil;
import cn.dradaria.notepad.engine.statistic.NotePadReportUtils;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.CtaPermissionUtils;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NubiaFeatureUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NotePadActivity extends AppCompatActivity {
    private static final String TAG = "NotePadActivity";

    protected DisplayImageOptions mDisplayImageOptions;
    protected DisplayImageOptions mDisplayRoundedImageOptions;
    protected NotePadReportUtils mReYunUtils;
    protected ExecutorService mExecutor;
    protected CtaPermissionUtils ctaPermissionUtils;
    private SharedPreferences mSharePreferences;

    @Override
    protected void onCreate(Bundle savedStatus) {
        super.onCreate(savedStatus);
        adapterWaterDropScreen();
        NubiaFeatureUtils.getIsZteSystem().booleanValue();
        mReYunUtils = NotePadReportUtils.getInstance();

        // Two fixed threads with an unbounded queue, so extra tasks wait rather than being
        // rejected; rejection only happens after shutdown, and such tasks are logged and never
        // run.
        mExecutor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(), Executors.defaultThreadFactory(),
                (runnable, executor) -> {
                    Logs.w(TAG, "Task {} rejected from {}", runnable.toString(), executor.toString());
                });

        // The dimension is truncated to whole pixels before being used as the corner radius.
        int radius = (int) getResources().getDimension(R.dimen.list_item_attr_margin);

        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha; scale type NONE decodes the
        // image at its full size.
        mDisplayRoundedImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)//开启内存缓存
                .displayer(new RoundedBitmapDisplayer(radius))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.NONE)  //缩放类型
                .build();

        // IN_SAMPLE_INT lets the loader downsample by a whole-number factor while decoding, which
        // keeps large images smaller in memory than the rounded options do.
        mDisplayImageOptions= new DisplayImageOptions.Builder()
                .cacheInMemory(true)//开启内存缓存
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        mSharePreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    public SharedPreferences getSharePreferences() {
        return mSharePreferences;
    }

    private void adapterWaterDropScreen() {
        // Cutout modes exist only from API 28, so older devices keep their window attributes
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final Window window = getWindow();
            if (window != null) {
                final WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                window.setAttributes(attributes);
            }
        }
    }

    private void checkCtaAndPermissions() {
        Logs.i(TAG, "checkCtaAndPermissions");
        ctaPermissionUtils = new CtaPermissionUtils(this);
        // Denying exits the whole application through SysApplication, granting stores a flag of 1
        // under the key "first force touch", and agreeing alone does nothing.
        ctaPermissionUtils.firstShowCtaWarningRequestPermissions("all", new CtaPermissionUtils.OnRequestPermissionsListener() {

            @Override
            public void onAgree() {
            }

            @Override
            public void onDenied() {
                SysApplication.getInstance().exit();
            }

            @Override
            public void onGranted() {
                mSharePreferences.edit().putInt("first force touch",1).apply();
            }
        });
    }

    @Override
    protected void onResume() {
        MobclickAgentUtil.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mExecutor != null) {
            // shutdownNow interrupts running tasks and discards queued ones, so background work
            // does not outlive the activity.
            mExecutor.shutdownNow();
        }
        if (ctaPermissionUtils != null) {
            // The dialog is dismissed only if checkCtaAndPermissions created the helper.
            ctaPermissionUtils.onDestroyDialogDismiss();
        }
    }

    @Override
    protected void onPause() {
        MobclickAgentUtil.onPause(this);
        super.onPause();
    }
}
