/*
 * Wraps a service reply's JSON and reads its code and message keys on demand; CREATOR rebuilds the
 * response from JSON.
 */
package cn.dradaria.cloud.utils;

import org.json.JSONException;

/**
 * A generic reply of the cloud service: an optional code and message plus the raw JSON.
 */
public class NBResponse implements Jsonable {

    private static final String KEY_CODE = "code";
    private static final String KEY_MESSAGE = "message";

    private final ParcelableJson mJson;

    public NBResponse(ParcelableJson json) {
        // A null argument becomes an empty ParcelableJson, so the getters never see a null mJson.
        mJson = json != null ? json : new ParcelableJson();
    }

    public int getCode() {
        // 0 is passed as the fallback value for the code.
        return mJson.getInt(KEY_CODE, 0);
    }

    public String getMessage() {
        return mJson.getString(KEY_MESSAGE);
    }

    @Override
    public ParcelableJson toJson() throws JSONException {
        // Returns the wrapped object itself, so later changes to it are seen by this response.
        return mJson;
    }

    @Override
    public String toString() {
        return "NBResponse" + mJson;
    }

    public static final Jsonable.Creator<NBResponse> CREATOR = new Jsonable.Creator<NBResponse>() {
        @Override
        public NBResponse createFromJson(ParcelableJson json) throws JSONException {
            return new NBResponse(json);
        }

        @Override
        public NBResponse[] newArray(int size) {
            return new NBResponse[size];
        }
    };
}
