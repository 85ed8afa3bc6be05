/*
 * Keeps one process-wide instance, reachable through getInstance once onCreate has run, that
 * tracks open activities so exit can finish them all together and holds the last search text
 * between screens. The static flag is shared state read by other components, so it is volatile.
 * onCreate also sets up the image loader once for the whole process.
 */
package cn.dradaria.notepad;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open activities so that the app can be closed as a whole, and the
 * last search text.
 */
public class SysApplication extends Application {
    /**
     * Null until onCreate runs; getInstance returns whatever is stored here.
     */
    private static SysApplication sInstance;
    /** True while the note list is in the foreground; the provider keeps its database open then. */
    public static volatile boolean noteListActivityIsForeground = false;
    private final List<Activity> mActivities = new ArrayList<>();
    private String mSearchString;

    public static SysApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // The image pickers and lists show their thumbnails through the universal image loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public void addActivity(Activity activity) {
        // Null and already-listed activities are ignored, so each activity is finished at most
        // once by exit.
        if (activity != null && !mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public int getAcitivitiesSize() {
        return mActivities.size();
    }

    /** Finishes every open activity. */
    public void exit() {
        // The loop walks a copy, so a change to mActivities while finishing cannot break the
        // iteration.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is emptied even for activities that were already finishing and were skipped.
        mActivities.clear();
    }

    public String getSearchString() {
        return mSearchString;
    }

    public void setSearchString(String searchString) {
        mSearchString = searchString;
    }
}
