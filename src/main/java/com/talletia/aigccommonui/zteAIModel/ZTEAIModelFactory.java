/*
 * Picks an IAIGCApi implementation by model name: a case-insensitive match on one fixed name gives
 * a new WXYYModelImpl, and any other name gives a new AIModelFrameWorkImpl, both built on the
 * application context.
 */
package com.talletia.aigccommonui.zteAIModel;

import android.content.Context;

public class ZTEAIModelFactory {
    private final Context mContext;

    public ZTEAIModelFactory(Context context) {
        this.mContext = context;
    }

    public IAIGCApi createModel(String modelName) {
        if (modelName.equalsIgnoreCase("WenxinYiyanTextModel")) {
            return new WXYYModelImpl(mContext.getApplicationContext());
        }

        return new AIModelFrameWorkImpl(mContext.getApplicationContext());
    }
}
