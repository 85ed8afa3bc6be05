/*
 * Lazily created process-wide Observable whose notifyObservers does nothing when nobody listens
 * and otherwise marks itself changed, so every call is delivered.
 */
package cn.dradaria.notepad.observer;

import java.util.Observable;

public class NotePadRecordPlayObsever extends Observable {

    private volatile static NotePadRecordPlayObsever mInstance;

    public synchronized static NotePadRecordPlayObsever getInstance() {
        if (mInstance == null) {
            mInstance = new NotePadRecordPlayObsever();
        }
        return mInstance;
    }

    @Override
    public void notifyObservers(Object object) {
        if (countObservers() == 0) {
            return;
        }
        try {
            // Without this flag the base class delivers nothing.
            setChanged();
            super.notifyObservers(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
