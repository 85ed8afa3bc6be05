package cn.dradaria.notepad;

import android.app.Application;

/**
 * Stand-in for the phone around the app: registers the other apps' stand-ins (in stubs/hosts)
 * with Robolectric, as if they were installed.
 */
public final class Hosts {
    private Hosts() {
    }

    public static void register(Application app) {
        // The AI writing dialog's hosts: AI model service, billing, chat records, analytics.
        com.talletia.aigc.AigcHosts.register(app);
        // The cloud app: sync, attachments, recycle bin, attachment cache provider.
        com.talletia.cloud.CloudApp.register(app);
        // The phone's media provider (MediaStore).
        org.robolectric.Robolectric.setupContentProvider(com.android.providers.media.MediaProvider.class,
                android.provider.MediaStore.AUTHORITY);
        // The phone's shared storage, with the standard public folders that the app writes into.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("emulated");
        for (String dir : new String[] {android.os.Environment.DIRECTORY_DCIM, android.os.Environment.DIRECTORY_PICTURES}) {
            new java.io.File(android.os.Environment.getExternalStorageDirectory(), dir).mkdirs();
        }
        // As on a new phone, all-files access is refused until the user grants it in the settings.
        org.robolectric.Shadows.shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                app.getPackageName(), android.app.AppOpsManager.MODE_DEFAULT);
    }
}
