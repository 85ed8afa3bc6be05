/*
 * Opens About from the launcher's options menu and checks that the version line shows the build's
 * version name. It also checks that both link views start a browser view intent.
 */
package cn.dradaria.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.dradaria.notepad.preset.BuildConfig;
import cn.dradaria.notepad.preset.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About, from the launcher's options menu. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsTheVersionAndOpensItsLinks() throws Exception {
        Activity launcher = AppStart.launch();
        shadowOf(launcher).clickMenuItem(R.id.menu_notepad_main_about);
        // The menu click only records the intent, so the About activity is built from it by hand.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        Activity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        // The expected text is the version label followed directly by the version name, with no
        // separator.
        assertTrue(AppStart.visibleTexts(about.getWindow().getDecorView()).contains(
                about.getString(R.string.about_version) + BuildConfig.VERSION_NAME));

        for (int link : new int[] {R.id.access_privacy_policy, R.id.icp_case_number}) {
            about.findViewById(link).performClick();
            Intent view = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // startsWith accepts both http and https, and the data uri serves as the failure
            // message.
            assertTrue(view.getData().toString(), view.getData().getScheme().startsWith("http"));
        }
    }
}
