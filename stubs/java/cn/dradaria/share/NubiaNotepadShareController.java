/*
 * Stand-in for cn.dradaria.share.NubiaNotepadShareController of the vendor share library, written
 * from its callers in this project. The vendor share service is another app and is not part of
 * this project: the controller only holds the listener, and nothing asks it for a share image.
 */
package cn.dradaria.share;

import android.content.Context;

/**
 * Links a note's share screen with the vendor share service.
 */
public class NubiaNotepadShareController {
    private OnHandlerShareDataListener mListener;

    /**
     * Told when the share service wants the share image.
     */
    public interface OnHandlerShareDataListener {
        void onGenerateShareImage();
    }

    public NubiaNotepadShareController() {
    }

    public void setHandleShareDataListener(OnHandlerShareDataListener listener) {
        mListener = listener;
    }

    /** Prepares the link to the service; there is no service here to link to. */
    public void initConnection() {
    }

    /** Starts the service; there is no service here to start. */
    public void startService(Context context) {
    }

    /** Ends the link and drops the listener. */
    public void exitService(Context context) {
        mListener = null;
    }
}
