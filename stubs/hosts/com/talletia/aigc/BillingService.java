/*
 * Stand-in for the vendor billing app's service (com.talletia.aigc/.BillingService), written from
 * the app's caller (BillingServiceManager). It keeps one account: nobody is logged in and there
 * are no points, so it answers unpaid. Only a test's own call to payForTest logs a user in with
 * points. billingStatus checks the points against the tokens asked for, processPayment takes the
 * tokens off, and where the caller asks for guides (no_login_guide / no_recharge_guide false) the
 * guide the billing app would open is noted in GUIDES.
 */
package com.talletia.aigc;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The billing service of the phone, as the AI dialog binds it.
 */
public class BillingService extends Service {
    private static BillingService sLatest;

    /** The guides ("user_login", "user_recharge") the billing app was asked to open. */
    public static final List<String> GUIDES = new CopyOnWriteArrayList<>();
    /** The processPayment requests received. */
    public static final List<Bundle> PAYMENTS = new CopyOnWriteArrayList<>();

    private final List<IBillingCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile String userId;
    private volatile int points;

    /** A test's own payment: logs the user in with the given points and tells the callbacks. */
    public static void payForTest(String userId, int points) throws RemoteException {
        BillingService service = sLatest;
        service.userId = userId;
        service.points = points;
        Bundle state = new Bundle();
        state.putBoolean("user_longin_result", true);
        state.putString("longin_state", "longin_in");
        for (IBillingCallback callback : new ArrayList<>(service.callbacks)) {
            callback.onUserLoginStateChanged(state);
        }
    }

    /** Points left on the account. */
    public static int points() {
        return sLatest.points;
    }

    private final IBillingManager.Stub binder = new IBillingManager.Stub() {
        @Override
        public Bundle call(String method, Bundle args) {
            Bundle result = new Bundle();
            boolean logged = userId != null;
            result.putBoolean("user_logged", logged);
            if ("getUserInfo".equals(method) || "billingStatus".equals(method)) {
                if (!logged && !args.getBoolean("no_login_guide")) {
                    GUIDES.add("user_login");
                }
                result.putString("user_id", userId);
                result.putString("user_name", userId);
            }
            if ("billingStatus".equals(method)) {
                boolean enough = logged && points >= args.getInt("ai_func_tokens");
                if (logged && !enough && !args.getBoolean("no_recharge_guide")) {
                    GUIDES.add("user_recharge");
                }
                result.putBoolean("billing_status", enough);
                result.putInt("points", points);
            } else if ("processPayment".equals(method) && logged) {
                PAYMENTS.add(new Bundle(args));
                points = Math.max(0, points - args.getInt("ai_func_tokens"));
                result.putBoolean("payment_result", true);
            } else if ("startActivity".equals(method)) {
                GUIDES.add(args.getString("activity"));
            }
            return result;
        }

        @Override
        public void registerCallback(IBillingCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void unregisterCallback(IBillingCallback callback) {
            callbacks.remove(callback);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sLatest = this;
        GUIDES.clear();
        PAYMENTS.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
