/*
 * Stand-in for android.zte.aimodel.ResponseCallback of the vendor AI model framework, written
 * from its callers in this project.
 */
package android.zte.aimodel;

/**
 * Receives a model's answer in chunks.
 */
public interface ResponseCallback {
    /**
     * A chunk of the answer; isEnd marks the last one. Returning true asks the sender to stop.
     */
    boolean onSuccess(String result, boolean isEnd);

    void onFailure(String errorMessage);
}
