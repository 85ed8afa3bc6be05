/*
 * Stand-in for the vendor analytics app's service
 * (com.talletia.analytics/.datacollection.DataCollectionService), written from the app's caller
 * (ZteTrackManager): a Messenger service that keeps the event Bundles it is sent. (Under
 * Robolectric a Messenger's send is recorded by its shadow, ShadowMessenger.getLastMessageSent.)
 */
package com.talletia.analytics.datacollection;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The analytics collector of the phone.
 */
public class DataCollectionService extends Service {
    /** The events received. */
    public final List<Bundle> events = new CopyOnWriteArrayList<>();

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        events.add(new Bundle(msg.getData()));
        return true;
    }));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
