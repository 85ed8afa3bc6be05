/*
 * Callback that lets a call-state listener pause its owner's playback or recording.
 */
package cn.dradaria.notepad.engine.phonestatelistener;

public interface IPhoneStateListener {
    void pausePlayingOrRecording();
}
