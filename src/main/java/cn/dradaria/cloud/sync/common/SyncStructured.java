/*
 * One sync record as a ParcelableJson, mapped between local database columns (first keys) and
 * server JSON fields (second keys) by a DoubleKeyMap whose values give each field's DataType. A
 * record is filled either from a Cursor or from a server JSONObject, and always stored internally
 * under the server keys; it is then copied out to another ParcelableJson for the server or to
 * ContentValues under column names for the local database. Record identity is a token digested
 * from every server-key value, and both equals and hashCode use it.
 */
package cn.dradaria.cloud.sync.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.dradaria.cloud.utils.DataType;
import cn.dradaria.cloud.utils.DigestSignUtil;
import cn.dradaria.cloud.utils.DoubleKeyMap;
import cn.dradaria.cloud.utils.ParcelableJson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncStructured extends ParcelableJson implements Cloneable {
    private String mLocalMimeType;
    private String mServerMimeType;
    /**
     * Pairs each column name with a server key and a DataType; when it is null, both initData
     * methods return without reading anything.
     */
    private DoubleKeyMap<String, String, DataType> mKeyMap;
    private String mToken;
    //缓存的hashcode
    private int mHashCode = 0;

    public SyncStructured(String localMimeType, String serverMimeType, DoubleKeyMap<String, String,
            DataType> keyMap) {
        mLocalMimeType = localMimeType;
        mServerMimeType = serverMimeType;
        mKeyMap = keyMap;
    }

    public String getLocalMimeType() {
        return mLocalMimeType;
    }

    public String getServerMimeType() {
        return mServerMimeType;
    }

    /**
     * Resets the cached hash, then reads each mapped column; a failing column is printed and
     * skipped so the rest still load.
     */
    public void initData(Cursor cursor) {
        mHashCode = 0;
        if (mKeyMap == null) {
            return;
        }
        for (String key : mKeyMap.firstKeySet()) {
            try {
                putData(cursor, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initData(JSONObject json) {
        mHashCode = 0;
        if (mKeyMap == null) {
            return;
        }
        // A null JSON throws only when a key map is present, since that case returns first.
        Objects.requireNonNull(json);
        for (String key : mKeyMap.secondKeySet()) {
            try {
                putData(json, this, key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns silently for a column missing from the cursor or an unmapped key; empty strings and
     * null blobs are not stored, and Boolean columns are stored as the int the cursor returns.
     */
    private void putData(Cursor cursor, String firstKey) {
        DataType dataType = mKeyMap.getValueByFirstKey(firstKey);
        String secondKey = mKeyMap.getSecondKey(firstKey);
        int colIndex = cursor.getColumnIndex(firstKey);
        if (colIndex < 0) {
            return;
        }
        if (dataType == null || secondKey == null) {
            return;
        }
        switch (dataType) {
            case String:
                String value1 = cursor.getString(colIndex);
                if (!TextUtils.isEmpty(value1)) {
                    putData(secondKey, value1);
                }
                break;
            case Integer:
                int value2 = cursor.getInt(colIndex);
                putData(secondKey, value2);
                break;
            case Long:
                long value3 = cursor.getLong(colIndex);
                putData(secondKey, value3);
                break;
            case Boolean:
                int value4 = cursor.getInt(colIndex);
                putData(secondKey, value4);
                break;
            case Binary:
                byte[] value5 = cursor.getBlob(colIndex);
                if (value5 != null) {
                    putBinaryData(secondKey, value5);
                }
                break;

            default:
                // Thrown for an unknown type, but the catch in initData(Cursor) prints it and
                // moves on.
                throw new IllegalArgumentException("unsupport data type:" + dataType);
        }
    }

    /**
     * Reads from json into parcelableJson under the same server key; String and Binary are both
     * read as strings, and Integer and Boolean as ints.
     */
    private void putData(JSONObject json, ParcelableJson parcelableJson, String key) throws JSONException {
        DataType dataType = mKeyMap.getValueBySecondKey(key);
        if (!json.has(key)) {
            return;
        }
        if (dataType == null || key == null) {
            return;
        }
        switch (dataType) {
            case String:
            case Binary:
                String value1 = json.getString(key);
                if (!TextUtils.isEmpty(value1)) {
                    parcelableJson.putData(key, value1);
                }
                break;
            case Integer:
            case Boolean:
                int value2 = json.getInt(key);
                parcelableJson.putData(key, value2);
                break;
            case Long:
                long value3 = json.getLong(key);
                parcelableJson.putData(key, value3);
                break;

            default:
                throw new IllegalArgumentException("unsupport data type:" + dataType);
        }
    }

    /**
     * Reuses the JSON reader with roles swapped, this as the source (ParcelableJson is a
     * JSONObject here) and the given object as the target; the target is returned for chaining.
     */
    public ParcelableJson putDataToServerJsonObject(ParcelableJson json) {
        Objects.requireNonNull(json);
        for (String key : mKeyMap.secondKeySet()) {
            try {
                putData(this, json, key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public ContentValues putDataToLoaclContentValues(ContentValues values) {
        Objects.requireNonNull(values);
        for (String key : mKeyMap.secondKeySet()) {
            putToContentValues(values, key);
        }
        return values;
    }

    /**
     * Negative ints and longs count as absent, because -1 is the missing-key default; a stored -5
     * is skipped while 0 is kept, and empty strings are skipped too.
     */
    private void putToContentValues(ContentValues contentValues, String secondKey) {
        DataType dataType = mKeyMap.getValueBySecondKey(secondKey);
        String firtKey = mKeyMap.getFirstKey(secondKey);
        if (dataType == null) {
            return;
        }
        switch (dataType) {
            case String:
                String value1 = getString(secondKey);
                if (!TextUtils.isEmpty(value1)) {
                    contentValues.put(firtKey, value1);
                }
                break;
            case Integer:
            case Boolean:
                int value2 = getInt(secondKey, -1);
                if (value2 >= 0) {
                    contentValues.put(firtKey, value2);
                }
                break;
            case Long:
                long value3 = getLong(secondKey, -1);
                if (value3 >= 0) {
                    contentValues.put(firtKey, value3);
                }
                break;
            case Binary:
                byte[] value4 = getBinaryData(secondKey);
                if (value4 != null) {
                    contentValues.put(firtKey, value4);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Computed lazily from the token; a token whose hash is 0 is recomputed on every call.
     */
    @Override
    public int hashCode() {
        if (mHashCode == 0) {
            mHashCode = getToken().hashCode();
        }
        return mHashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof SyncStructured) {
            // Two records are equal when their tokens match.
            if (getToken().equals(((SyncStructured) o).getToken())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Double-checked so that the digest is built once; it maps every server key to its string
     * value and signs that map with DigestSignUtil.genSign. initData resets mHashCode but not
     * mToken, so the token keeps the values present at the first call.
     */
    public String getToken() {
        if (mToken == null) {
            synchronized (this) {
                if (mToken == null) {//保证多线程安全
                    Map<String, String> map = new HashMap<String, String>();
                    for (String k : mKeyMap.secondKeySet()) {
                        map.put(k, getString(k));
                    }
                    mToken = DigestSignUtil.genSign(map);
                }
            }
        }
        return mToken;
    }
}
