/*
 * Lets a bean turn itself into a ParcelableJson with toJson, while a Creator rebuilds beans from
 * that JSON and makes typed arrays, much like Parcelable.Creator.
 */
package cn.dradaria.cloud.utils;

import org.json.JSONException;

/**
 * A bean that has a JSON form, so it can cross a binder inside a ParcelableJson.
 */
public interface Jsonable {

    ParcelableJson toJson() throws JSONException;

    /**
     * Builds beans back from their JSON form.
     */
    interface Creator<T> {
        T createFromJson(ParcelableJson json) throws JSONException;

        T[] newArray(int size);
    }
}
