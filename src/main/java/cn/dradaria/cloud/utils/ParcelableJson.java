package cn.dradaria.cloud.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject that crosses a binder as its JSON text. The lenient getters return null or the
 * given default for a missing key; the one-argument getInt and getLong keep the JSONObject
 * contract and throw.
 */
public class ParcelableJson extends JSONObject implements Parcelable {

    public ParcelableJson() {
        super();
    }

    public ParcelableJson(String json) throws JSONException {
        super(json);
    }

    /**
     * Returns the value as a string, or null when the key is absent or JSON null.
     */
    @Override
    public String getString(String name) {
        Object value = opt(name);
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return value.toString();
    }

    /**
     * Returns the array, or null when the key is absent or holds no array.
     */
    @Override
    public JSONArray getJSONArray(String name) {
        return optJSONArray(name);
    }

    public int getInt(String name, int defValue) {
        return optInt(name, defValue);
    }

    public long getLong(String name, long defValue) {
        return optLong(name, defValue);
    }

    public void putData(String name, String value) {
        try {
            put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putData(String name, int value) {
        try {
            put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putData(String name, long value) {
        try {
            put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the bytes as NO_WRAP Base64 text.
     */
    public void putBinaryData(String name, byte[] value) {
        if (value == null) {
            return;
        }
        putData(name, Base64.encodeToString(value, Base64.NO_WRAP));
    }

    /**
     * Reverses putBinaryData; null when the key is absent.
     */
    public byte[] getBinaryData(String name) {
        String value = getString(name);
        if (value == null) {
            return null;
        }
        try {
            return Base64.decode(value, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toString());
    }

    public static final Parcelable.Creator<ParcelableJson> CREATOR = new Parcelable.Creator<ParcelableJson>() {
        @Override
        public ParcelableJson createFromParcel(Parcel source) {
            String json = source.readString();
            if (json == null) {
                return new ParcelableJson();
            }
            try {
                return new ParcelableJson(json);
            } catch (JSONException e) {
                e.printStackTrace();
                return new ParcelableJson();
            }
        }

        @Override
        public ParcelableJson[] newArray(int size) {
            return new ParcelableJson[size];
        }
    };
}
