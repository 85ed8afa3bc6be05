/*
 * Holds the string name of the custom permission for reading and writing notes.
 */
package cn.dradaria.notepad.preset;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String READ_AND_WRITE_NOTEPAD = "android.permission.READ_AND_WRITE_NOTEPAD";

        public permission() {
        }
    }
}
