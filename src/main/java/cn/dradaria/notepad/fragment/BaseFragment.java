/*
 * Abstract base fragment that builds shared helpers in onAttach for its subclasses to use: a
 * two-thread executor, the report utility singleton, the input method manager, the default shared
 * preferences and Universal Image Loader options. The image options round bitmaps using a
 * dimension resource as the radius. onDetach shuts the executor down with shutdownNow and nulls
 * it, so subclasses must not submit work after detach, and each new attach creates a fresh pool.
 * Subclasses must answer vertical scroll queries and start a new note.
 */
package cn.dradaria.notepad.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import cn.dradaria.notepad.engine.statistic.NotePadReportUtils;
import cn.dradaria.notepad.preset.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseFragment extends Fragment {
    protected ExecutorService mExecutor;
    protected NotePadReportUtils mReYunUtils;
    protected DisplayImageOptions mDisplayRoundedImageOptions;
    protected SharedPreferences mSharePreference;
    protected Context mContext;
    protected InputMethodManager mInputMethodManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mExecutor = Executors.newFixedThreadPool(2);
        mReYunUtils = NotePadReportUtils.getInstance();
        mInputMethodManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mSharePreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The cast truncates any fractional pixels, and the result is used as the corner radius.
        // RGB_565 stores two bytes per pixel, and scale type NONE decodes at source size.
        int imageRadius = (int) getResources().getDimension(R.dimen.list_item_attr_margin);
        mDisplayRoundedImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .displayer(new RoundedBitmapDisplayer(imageRadius))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.NONE)
            .build();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The null check makes a second detach without a new attach do nothing.
        if (null != mExecutor) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    public abstract boolean canScrollVertically(int direction);

    public abstract void startNewNote();
}
