/*
 * Stand-in for android.zte.aimodel.ZTEAIModelManager of the vendor AI model framework, written
 * from its callers in this project. The framework's model service is not part of this system, so
 * the manager answers as one that has no model: no tokens, and every inference fails.
 */
package android.zte.aimodel;

import android.content.Context;

/**
 * Entry to the system's AI models.
 */
public class ZTEAIModelManager {
    /** The message passed to onFailure. */
    private static final String NO_SERVICE = "AI model service not available";

    public ZTEAIModelManager() {
    }

    /** Tokens left for the model: none here. */
    public int queryRemainToken(String modelName) {
        return 0;
    }

    /**
     * Runs the model on the text. Here it reports the failure to the callback (when there is
     * one) and returns null.
     */
    public String performInference(String modelName, String text, Context context, String packageName,
            ResponseCallback callback, boolean streaming) {
        if (callback != null) {
            callback.onFailure(NO_SERVICE);
        }
        return null;
    }
}
