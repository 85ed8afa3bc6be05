/*
 * Drives the app's cold start under Robolectric and supplies helpers that other tests reuse.
 * startProcess resets the static database helper, registers the host apps through Hosts and forces
 * the notes provider to be created. launch builds on that: it resolves the launcher activity, runs
 * it to the resumed state, and then presses the consent dialog's positive button. The three
 * waiting helpers differ. idle runs only messages that are already due, waitFor adds real sleeps
 * between rounds, and await also moves the main looper's clock forward. visibleTexts and
 * screenshot then inspect the window that results.
 */
package cn.dradaria.notepad;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.dradaria.notepad.provider.NotePadTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under Robolectric, as a phone's launcher and user would do it: the host
 * stand-ins are registered, the MAIN/LAUNCHER activity is resolved from the manifest and started,
 * the consent dialog is agreed, the visible texts are printed and a screenshot is written.
 * Run by {@link RunApp} (the README's start command); tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * A relative path, resolved against the working directory; screenshot creates the missing
     * parent folders before writing.
     */
    public static final String SCREENSHOT = "target/screenshots/start.png";

    @Test
    public void start() throws Exception {
        // The phone has the vendor AI model service, so the editor offers AI writing.
        org.robolectric.shadows.ShadowSystemProperties.override(
                "ro.vendor.feature.zte_feature_ai_model_service", "true");
        // The property is overridden before launch, so anything that reads it while the activity
        // is created sees "true".
        Activity activity = launch();
        for (String text : visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("screen: " + text);
        }
        System.out.println("screenshot: " + screenshot(activity, SCREENSHOT));
    }

    /** Starts the launcher activity named in the manifest and agrees to the consent dialog. */
    public static Activity launch() throws Exception {
        // startProcess comes first, so the provider and the host registrations exist before the
        // package manager is queried or the activity is created.
        Application app = startProcess();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Robolectric answers from the merged manifest; if several activities match, the first one
        // is launched.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        // setup drives create, start, post-create, resume and visible in one call; the idle after
        // it runs the posted work, so the consent dialog is already showing when agreeDialog looks
        // for it.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        idle();
        agreeDialog();
        assertNotNull(activity);
        return activity;
    }

    /**
     * What the phone does when the app's process starts: the other apps' stand-ins are installed,
     * and the app's providers are created on the main thread.
     */
    public static Application startProcess() {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh process: the database helper that an earlier test's process kept is dropped.
        try {
            // The static field is set to null through reflection, so the next access builds a new
            // helper bound to this test's application; if the field is renamed, the lookup fails
            // and the test stops with IllegalStateException.
            java.lang.reflect.Field helper = cn.dradaria.notepad.provider.DatabaseHelper.class
                    .getDeclaredField("sInstance");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Hosts.register(app);
        // Acquiring and closing a client makes the resolver instantiate the provider now, on this
        // thread, before any activity queries it.
        app.getContentResolver().acquireContentProviderClient(NotePadTable.AUTHORITY).close();
        return app;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, and waits for background work, until the condition holds (10 s at most). */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of a 100 ms sleep give roughly 10 s of real time; idle does not move the
        // looper clock, so the sleep exists for background threads.
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Like waitFor, but lets the main looper's clock run, so that the screen is laid out again
     * (frames) while replies stream in: 20 ms steps, 20 s at most.
     */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 1000 steps of 20 ms give 20 s of looper time at most.
        return await(20, 1000, condition);
    }

    /** Lets the main looper's clock run by the step, then checks, as often as given. */
    public static boolean await(long stepMillis, int steps, java.util.function.BooleanSupplier condition)
            throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            // idleFor advances the paused looper's clock, so delayed messages such as frames and
            // animations run; the real sleep that follows lets background threads progress. For
            // example, await(50, 100, c) allows 5 s.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(stepMillis));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(stepMillis);
        }
        return false;
    }

    /** Presses the positive button of the dialog on screen, as the user agreeing would. */
    public static void agreeDialog() {
        // Only the most recent dialog is checked; when none is showing the call does nothing, so
        // launch also works when no consent is asked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        Button button = null;
        // Both the AppCompat and the framework AlertDialog expose the positive button; any other
        // dialog type leaves button null, so nothing is pressed.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            button = ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        } else if (dialog instanceof android.app.AlertDialog) {
            button = ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        }
        if (button != null) {
            button.performClick();
            // Idling runs the work that the click handler posted, for example dismissing the
            // dialog.
            idle();
        }
    }

    /** The texts of the visible TextViews under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view ends the walk for its whole subtree, even for children whose own
        // visibility is VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are collected; empty texts are skipped. The
        // walk is depth-first, parent before children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, which a window that was never laid out
        // would give; the window is then drawn into a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File(path);
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
