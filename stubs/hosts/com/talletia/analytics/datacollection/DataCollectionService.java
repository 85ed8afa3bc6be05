/*
 * Stand-in for the vendor analytics app's service
 * (com.talletia.analytics/.datacollection.DataCollectionService), written from the app's caller
 * (ZteTrackManager), which wraps the binder in a Messenger. Like a service in its own process,
 * it takes each Message out of the Binder call's Parcel (IMessenger "send") and keeps the event
 * Bundle.
 */
package com.talletia.analytics.datacollection;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The analytics collector of the phone.
 */
public class DataCollectionService extends Service {
    /** The events received. */
    public final List<Bundle> events = new CopyOnWriteArrayList<>();

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code != FIRST_CALL_TRANSACTION) {
                return false;
            }
            data.enforceInterface("android.os.IMessenger");
            Message message = data.readTypedObject(Message.CREATOR);
            events.add(message.getData());
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
