/*
 * Connects this app to a billing service in another package through a bound Android service and
 * sends it login, balance, payment and screen-launch requests as named `call` invocations that
 * carry Bundle arguments. The constructor binds the service. Once connected, the service fetches
 * the user once without a login guide and registers a callback, and that callback refreshes or
 * clears the shared `Constant.userId` and `Constant.userName` as the login state changes. Every
 * public request first checks `mService`, so a request made before the connection exists only
 * logs. `unbindService` clears `isBound` first, so the disconnect handler does not rebind
 * afterwards.
 */
package com.talletia.aigccommonui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.talletia.aigc.IBillingCallback;
import com.talletia.aigc.IBillingManager;
import com.talletia.aigccommonui.util.AIGCUtil;
import com.talletia.aigccommonui.util.Logs;

public class BillingServiceManager {
    private static final String TAG = "BillingServiceManager";

    private Context applicationContext;
    private IBillingManager mService;
    private boolean isBound = false;
    private String packageName;
    private String appName;
    private String appNameAlias;

    /**
     * Reads the app name, alias and package once; `deductAmount` sends these values with every
     * payment request.
     */
    public BillingServiceManager(Context applicationContext) {
        appName = AIGCUtil.getAppName(applicationContext);
        appNameAlias = AIGCUtil.getAppNameAlias(applicationContext);
        packageName = applicationContext.getPackageName();
        Logs.i(TAG, "BillingServiceManager  appName={}, appNameAlias={}, packageName={}", appName, appNameAlias, packageName);

        // The context has to be stored before `bindService` runs, because `bindService` binds
        // through this field.
        this.applicationContext = applicationContext;
        bindService();
    }

    /**
     * A remote callback stub registered with the service. A successful login triggers a full
     * refresh with the login guide allowed, and a failed login clears the shared user fields.
     */
    private IBillingCallback userLoginStatusCallback = new IBillingCallback.Stub() {
        @Override
        public void onUserLoginResult(Bundle result) throws RemoteException {
            if (result != null) {
                boolean isLoginSuccess = result.getBoolean("user_longin_result");
                String rechargeState = result.getString("longin_state");
                // The three values read here are only logged; only the success flag decides what
                // happens.
                int type = result.getInt("recharge_result");
                Logs.i(TAG, "onUserLoginResult user_longin_result={}, longin_state={}, rechargeState={}", isLoginSuccess, rechargeState, type);
                if(isLoginSuccess) {
                    refreshUserStatus(false);
                } else {
                    Constant.userId = "";
                    Constant.userName = "";
                }
            } else {
                Logs.i(TAG, "onUserLoginResult result is null");
            }
        }

        @Override
        public void onUserLoginStateChanged(Bundle result) throws RemoteException {
            if (result != null) {
                boolean isLoginSuccess = result.getBoolean("user_longin_result");
                String rechargeState = result.getString("longin_state");
                int type = result.getInt("recharge_result");
                Logs.i(TAG, "onUserLoginStateChanged user_longin_result={}, longin_state={}，rechargeState={}", isLoginSuccess, rechargeState, type);

                // The fields are cleared only for a failure whose state string is "longin_out".
                // The two conditions here exclude each other, so at most one branch runs, and any
                // other combination leaves the user fields unchanged.
                if(!isLoginSuccess && TextUtils.equals(rechargeState, "longin_out")) {
                    Constant.userId = "";
                    Constant.userName = "";
                }
                if(isLoginSuccess || TextUtils.equals(rechargeState, "longin_in")) {
                    refreshUserStatus(false);
                }
            } else {
                Logs.i(TAG, "onUserLoginStateChanged result is null");
            }

        }
    };

    /**
     * Does nothing while disconnected; `onServiceConnected` calls it right after setting
     * `mService`.
     */
    private void registerLoginCallback() {
        Logs.i(TAG, "registerLoginCallback");
        if (mService != null) {
            try {
                mService.registerCallback(userLoginStatusCallback);
            } catch (RemoteException e) {
                Logs.e(TAG, "registerLoginCallback ", e);
            }
        }
    }

    /**
     * Called from `unbindService` before the unbind, while `mService` still refers to the proxy.
     */
    private void unregisterLoginCallback() {
        Logs.i(TAG, "unregisterLoginCallback");
        if (mService != null) {
            try {
                mService.unregisterCallback(userLoginStatusCallback);
            } catch (RemoteException e) {
                Logs.e(TAG, "registerLoginCallback ", e);
            }
        }
    }

    // 服务连接
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logs.i(TAG, "onServiceConnected className={}, service={}", className, service);
            // Turns the raw binder into the `IBillingManager` proxy that all later `call` requests
            // go through.
            mService = IBillingManager.Stub.asInterface(service);
            isBound = true;
            // This first fetch is quiet: it sends no_login_guide=true, so opening the dialog
            // shows no login guide.
            refreshUserStatus(true);
            registerLoginCallback();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logs.i(TAG, "onServiceDisconnected  className={}", className);
            // Cleared so that every public request takes its "not connection" branch instead of
            // using a dead proxy.
            mService = null;

            // A true `isBound` means `unbindService` was not called, so the connection was lost
            // rather than released. `isBound` is reset first because `bindService` skips its work
            // while it is true.
            if (isBound) {
                isBound = false;
                bindService();
            }
        }
    };

    /**
     * 绑定服务
     */
    public synchronized void bindService(){
        Logs.i(TAG, "bindService isBound={}", isBound);
        if (!isBound) {
            Intent intent = new Intent();
            // The explicit component binds this exact service in the com.talletia.aigc package.
            intent.setComponent(new ComponentName("com.talletia.aigc", "com.talletia.aigc.BillingService"));
            // `BIND_AUTO_CREATE` starts the remote service if it is not already running.
            applicationContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Runs in this order: clear the flag, unregister the callback, then unbind.
     */
    public synchronized void unbindService(){
        Logs.i(TAG, "unbindService  isBound={}", isBound);
        if (isBound) {
            isBound = false;
            unregisterLoginCallback();
            applicationContext.unbindService(mConnection);
        }
    }

    /**
     * 刷新用户信息
     */
    public void refreshUserStatus(boolean isQuiet) {
        Logs.i(TAG, "refreshUserStatus");
        if (mService != null) {
            AppExecutors.getInstance().networkIO().execute(() -> {
                Bundle bundle = new Bundle();
                bundle.putBoolean("no_login_guide", isQuiet);
                try {
                    // A `RemoteException` leaves `Constant` as it was.
                    Bundle result = mService.call("getUserInfo", bundle);
                    boolean isLogged = result.getBoolean("user_logged");
                    String userId = result.getString("user_id");
                    String userName = result.getString("user_name");
                    Logs.i(TAG, "refreshUserStatus: userLogged={}, user_id={}, user_name={}", isLogged, userId, userName);
                    if (isLogged) {
                        Constant.userId = userId;
                        Constant.userName = userName;
                    } else {
                        Constant.userId = "";
                        Constant.userName = "";
                    }
                } catch (RemoteException e) {
                    Logs.e(TAG, "refreshUserStatus ", e);
                }

            });
        } else {
            Logs.i(TAG, "refreshUserStatus: mService not connection!!!");
        }
    }

    /**
     * Unlike `refreshUserStatus`, this runs on the caller's thread and allows the login guide. It
     * returns the service's Bundle, or null when the service is disconnected or the call throws.
     */
    public Bundle getUserInfo() {
        if (mService != null) {
            try {
                Bundle bundle = new Bundle();
                bundle.putBoolean("no_login_guide", false);
                return mService.call("getUserInfo", bundle);
            } catch (RemoteException e) {
                Logs.e(TAG, "getUserInfo ", e);
            }
        } else {
            Logs.i(TAG, "getUserInfo: mService not connection!!!");
        }
        return null;
    }

    /**
     * For example, `deductAmount(250, "summary", "Summary")` sends `ai_func_count` as 1 and
     * `ai_func_tokens` as 250. The user id is whatever the last refresh stored in
     * `Constant.userId`, and both guides are suppressed.
     */
    public void deductAmount(int aiFuncCount, String appFuncName, String appFuncNameAlias) {
        if (mService != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("pay_after", true);
            bundle.putString("user_id", Constant.userId);
            bundle.putInt("ai_func_count", 1);
            bundle.putInt("ai_func_tokens", aiFuncCount);
            bundle.putString("app_name", appName);
            bundle.putString("app_name_alias", appNameAlias);
            bundle.putString("app_package", packageName);
            bundle.putBoolean("no_login_guide", true);
            bundle.putBoolean("no_recharge_guide", true);
            bundle.putString("aigc_model", "WenxinYiyanSpeedTextModel");
            bundle.putString("app_func_name", appFuncName);
            bundle.putString("app_func_name_alias", appFuncNameAlias);
            try {
                // The Bundle returned by `processPayment` is discarded, so a caller cannot tell
                // whether the deduction succeeded.
                mService.call("processPayment", bundle);
            } catch (RemoteException e) {
                Logs.e(TAG, "deductAmount: ", e);
            }
        } else {
            Logs.w(TAG, "deductAmount mService  mService not connection!!!");
        }
    }

    /**
     * 检查扣费情况
     */
    public Bundle checkBalance() {
        if (mService != null) {
            Bundle bundle = new Bundle();
            bundle.putString("user_id", Constant.userId);
            bundle.putString("aigc_model", "WenxinYiyanSpeedTextModel");
            bundle.putInt("ai_func_count", 1);
            bundle.putInt("ai_func_tokens", 1);
            bundle.putBoolean("no_login_guide", false);
            bundle.putBoolean("no_recharge_guide", false);
            try {
                Bundle result = mService.call("billingStatus", bundle);
                return result;
            } catch (RemoteException e) {
                Logs.e(TAG, "checkBalance: ", e);
            }
        } else {
            Logs.w(TAG, "checkBalance mService not connection!!!");
        }
        return null;
    }

    /**
     * 拉起用户登录界面
     */
    public void startUserLoginActivity() {
        if (mService != null) {
            Bundle bundle = new Bundle();
            bundle.putString("activity", "user_login");
            try {
                mService.call("startActivity", bundle);
            } catch (RemoteException e) {
                Logs.e(TAG, "startUserLoginActivity ", e);
            }
        } else {
            Logs.w(TAG, "startUserLoginActivity mService is null !!!");
        }
    }

    /**
     * 拉起充值界面
     */
    public void startRechargeActivity() {
        if (mService != null) {
            Bundle bundle = new Bundle();
            bundle.putString("activity", "user_recharge");
            try {
                mService.call("startActivity", bundle);
            } catch (RemoteException e) {
                Logs.e(TAG, "startRechargeActivity ", e);
            }
        } else {
            Logs.w(TAG, "startRechargeActivity mService is null!!!");
        }
    }
}
