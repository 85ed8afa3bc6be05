/*
 * Watches telephony call-state changes and asks its IPhoneStateListener to pause playback or
 * recording whenever a call starts ringing or goes off-hook.
 */
package cn.dradaria.notepad.engine.phonestatelistener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class NotePadPhoneStateListener extends PhoneStateListener {

    /**
     * Must be non-null, because onCallStateChanged calls it without a check.
     */
    private IPhoneStateListener mListener;

    public NotePadPhoneStateListener(IPhoneStateListener listener) {
        mListener = listener;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (TelephonyManager.CALL_STATE_RINGING == state
                || TelephonyManager.CALL_STATE_OFFHOOK == state) {
            // pause current playing or recording
            mListener.pausePlayingOrRecording();
        }
        // Idle and other states pass straight to the base class without pausing anything.
        super.onCallStateChanged(state, incomingNumber);
    }

}
