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
    }
}
