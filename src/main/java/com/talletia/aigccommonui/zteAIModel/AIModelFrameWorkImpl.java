/*
 * Connects to a separate AI model service through a bound Android service and exposes it as
 * IAIGCApi. Binding starts in the constructor, but the proxy arrives only later in
 * onServiceConnected. Calls made before then return 0 or null, and chatCreate also reports the
 * failure to its callback. Text streamed back by the service is re-sent to the caller one
 * character at a time. isBound is shared by the connection callbacks and unbindService, and it
 * decides whether a lost connection is bound again.
 */
package com.talletia.aigccommonui.zteAIModel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.talletia.aigccommonui.util.Logs;
import com.talletia.aimodel.IResponseCallback;
import com.talletia.aimodel.IVendorAIModelService;

public class AIModelFrameWorkImpl implements IAIGCApi {
    private static final String TAG = "AIModelFrameWorkImpl";
    private IVendorAIModelService mService;
    private boolean isBound = false;
    private final Context mContext;
    private final int DEFAULT_TIME_DELAY = 50;
    private final String packageName;

    public AIModelFrameWorkImpl(Context context) {
        this.packageName = context.getPackageName();
        this.mContext = context;

        bindService();
    }

    private void bindService() {
        Logs.i(TAG, "bindService isBound={}", isBound);
        // isBound becomes true only in onServiceConnected. BIND_AUTO_CREATE starts the service if
        // it is not already running.
        if (!isBound) {
            // 绑定服务
            ComponentName mComponent = new ComponentName("com.talletia.aimodel", "com.talletia.aimodel.VendorAIModelService");
            Intent intent = new Intent();
            intent.setAction("com.talletia.aimodel.IVendorAIModelService");
            intent.setComponent(mComponent);
            mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbindService() {
        Logs.i(TAG, "unbindService isBound={}", isBound);
        if (isBound) {
            // Cleared before unbinding so that onServiceDisconnected, which rebinds only while
            // isBound is true, does not bind again.
            isBound = false;
            mContext.unbindService(mConnection);
        }
    }

    @Override
    public int queryRemainToken() {
        int result = 0;
        // Copied to a local so the null check and the call use the same proxy, even if a
        // disconnect clears mService in between.
        IVendorAIModelService service = mService;

        // A missing connection and a RemoteException both fall through to the warning below and
        // return 0.
        if (service != null) {
            try {
                result = service.queryRemainToken("WenxinYiyanSpeedTextModel");
                return result;
            } catch (RemoteException e) {
                Logs.e(TAG, "queryRemainToken ", e);
            }
        }

        Logs.w(TAG, "queryRemainToken: mService is null!!!");
        return result;
    }

    @Override
    public String chatCreate(String text) {
        return null;
    }

    @Override
    public String chatCreate(String text, IAIGCResponseCallback callback, boolean isNeedContext) {
        String result = null;
        IVendorAIModelService service = mService;

        if (service != null) {
            try {
                // The scene is this app's package name when isNeedContext is true, else the text
                // "Creative Writing". The service's trailing flag is always passed as true.
                result = service.performStringInference("WenxinYiyanSpeedTextModel", text, new IResponseCallback.Stub() {
                    // Splits each chunk into characters: "abc" with isEnd true gives
                    // onSuccess("a", false), ("b", false) and ("c", true), each followed by a 50
                    // ms sleep. A true return from the caller drops the rest of the chunk and
                    // returns true to the service. An empty or null chunk is forwarded once,
                    // unchanged.
                    @Override
                    public boolean onSuccess(String charStr, boolean isEnd) {
                        Logs.i(TAG, "onSuccess isEnd={}, result={}", isEnd, charStr);

                        if (!TextUtils.isEmpty(charStr)) {
                            for (int i = 0; i < charStr.length(); i++) {
                                String s = charStr.substring(i, i + 1);
                                if (callback.onSuccess(s, i == charStr.length() - 1 ? isEnd : false)) {
                                    return true;
                                }

                                SystemClock.sleep(DEFAULT_TIME_DELAY);
                            }

                            return false;
                        } else {
                            return callback.onSuccess(charStr, isEnd);
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        callback.onFailure(errorMessage);
                    }
                }, isNeedContext ? packageName : "Creative Writing", true);

                Logs.i(TAG, "chatCreate modelName={}, isNeedContext={}, result={}", "WenxinYiyanSpeedTextModel", isNeedContext, result);
                return result;

            } catch (RemoteException e) {
                Logs.e(TAG, "chatCreate ", e);
            }
        }

        // Also reached after a RemoteException. The result is null in both cases, and the
        // caller is told through onFailure so its reply does not wait for ever.
        Logs.w(TAG, "chatCreate callback: mService is null!!! text={}", text);
        callback.onFailure("AI model service is not connected");
        return result;
    }


    /**
     * Initialised as a field, so it already exists when the constructor calls bindService.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logs.i(TAG, "onServiceConnected  className={}, service={}", className, service);
            // 在此处所有IPC方法均可使用
            mService = IVendorAIModelService.Stub.asInterface(service);
            AIModelFrameWorkImpl.this.isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logs.i(TAG, "onServiceDisconnected className={}", className);
            // 服务断开连接检查
            mService = null;
            // Rebinds only when the connection was live and was not ended by unbindService.
            // Clearing isBound first lets the guard in bindService pass.
            if (AIModelFrameWorkImpl.this.isBound) {
                AIModelFrameWorkImpl.this.isBound = false;
                bindService();
            }
        }
    };
}
