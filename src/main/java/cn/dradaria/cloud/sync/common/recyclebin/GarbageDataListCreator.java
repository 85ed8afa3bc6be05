/*
 * Turns a JSON object whose data key holds an array into a list, handing each array element to a
 * wrapped per-item creator. Parsing errors never reach the caller: a malformed envelope yields an
 * empty list, and a bad element is skipped.
 */
package cn.dradaria.cloud.sync.common.recyclebin;

import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.ParcelableJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarbageDataListCreator<T> implements Jsonable.Creator<List<T>> {

    private final static String KEY_DATA = "data";

    private final Jsonable.Creator<T> mCreator;

    public GarbageDataListCreator(Jsonable.Creator<T> creator) {
        mCreator = creator;
    }

    @Override
    public List<T> createFromJson(ParcelableJson json)  {
        try {
            return handlerJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when the envelope is missing or malformed; callers get an immutable empty list
        // rather than null.
        return Collections.emptyList();
    }

    @Override
    public List<T> [] newArray(int size) {
        throw new UnsupportedOperationException();
    }

    private List<T> handlerJson(ParcelableJson json) throws JSONException {
        if (json.has(KEY_DATA)) {
            JSONArray array = json.getJSONArray(KEY_DATA);
            if (array != null) {
                return handlerJsonArray(array);
            }
        }
        // Covers both a missing data key and a null array, so control ends in the empty-list
        // fallback of createFromJson.
        throw new JSONException("data error");
    }

    private List<T> handlerJsonArray(JSONArray array) throws JSONException {
        List<T> ts = new ArrayList<>();
        for (int i=0, size = array.length(); i < size; i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            // A failing element is printed and dropped, so an array of ok, bad, ok yields a list
            // of two items.
            try {
                // Each element is turned back into text and parsed again as ParcelableJson, since
                // that is the type the item creator accepts.
                ts.add(mCreator.createFromJson(new ParcelableJson(jsonObject.toString())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ts;
    }

}
