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
    }
}
