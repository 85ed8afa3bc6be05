/*
 * Implements IAIGCApi on top of a ZTEAIModelManager instance and sends every request under one
 * fixed model name, with the application context and its package name. Streamed replies are
 * forwarded to the caller one character at a time with a pause, in the same way as
 * AIModelFrameWorkImpl.
 */
package com.talletia.aigccommonui.zteAIModel;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.zte.aimodel.ResponseCallback;
import android.zte.aimodel.ZTEAIModelManager;

import com.talletia.aigccommonui.util.Logs;

public class WXYYModelImpl implements IAIGCApi {
    private static final String TAG = "WXYYModelImpl";
    private final Context applicationContext;
    private final ZTEAIModelManager zAiModelManager;
    private final String DEFAULT_INTERVAL_CHAR = "";
    private final int DEFAULT_TIME_DELAY = 50;

    public WXYYModelImpl(Context context) {
        this.zAiModelManager = new ZTEAIModelManager();
        this.applicationContext = context;
    }

    @Override
    public int queryRemainToken() {
        return zAiModelManager.queryRemainToken("WenxinYiyanTextModel");
    }

    @Override
    public String chatCreate(String text, IAIGCResponseCallback callback, boolean isNeedContext) {
        // Each chunk is split into characters, with a DEFAULT_TIME_DELAY pause after each one.
        // Only the last character carries the chunk's isEnd. A true return from the caller stops
        // the chunk, and that true is returned to the manager.
        String textModel = zAiModelManager.performInference("WenxinYiyanTextModel", text, applicationContext, applicationContext.getPackageName(), new ResponseCallback() {
            @Override
            public boolean onSuccess(String result, boolean isEnd) {
                if (!TextUtils.isEmpty(result)) {
                    for (int i = 0; i < result.length(); i++) {
                        String s = result.substring(i, i + 1);
                        if (callback.onSuccess(s, i == result.length() - 1 ? isEnd : false)) {
                            return true;
                        }
                        SystemClock.sleep(DEFAULT_TIME_DELAY);
                    }
                    return false;
                } else {
                    return callback.onSuccess(result, isEnd);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                callback.onFailure(errorMessage);
            }
        }, true);

        Logs.i(TAG, "chatCreate textModel={}", textModel);
        return textModel;
    }

    @Override
    public String chatCreate(String text) {
        // Passes a null callback and false as the last argument, and returns the manager's result
        // directly.
        return zAiModelManager.performInference("WenxinYiyanTextModel", text, applicationContext, applicationContext.getPackageName(), null, false);
    }
}
