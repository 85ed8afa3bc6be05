/*
 * Represents one recycle-bin record built from ParcelableJson. The superclass reads the shared
 * fields, NotePadSyncItem holds the note's JSON content, and the constructor pulls the attachment
 * cloud path from an optional JSON array string. CREATOR lets the Jsonable machinery build
 * instances through that constructor.
 */
package cn.dradaria.notepad.cloud.recyclebin;

import android.text.TextUtils;

import cn.dradaria.cloud.sync.common.recyclebin.GarbageData;
import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.ParcelableJson;
import cn.dradaria.notepad.cloud.NotePadSyncItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotePadGarbageData extends GarbageData{

    private NotePadSyncItem mSyncItem;
    private static final String KEY_ATTACHMENT = "attachment";
    private static final String KEY_CLOUD_PATH = "cloud_path";

    private boolean mHasAttach;
    private String mCloudPath;

    public static final Jsonable.Creator<NotePadGarbageData> CREATOR = new Jsonable.Creator<NotePadGarbageData>() {
        @Override
        public NotePadGarbageData createFromJson(ParcelableJson from) throws JSONException {
            NotePadGarbageData item = new NotePadGarbageData(from);
            return item;
        }

        @Override
        public NotePadGarbageData[] newArray(int size) {
            return new NotePadGarbageData[size];
        }
    };

    public NotePadGarbageData(ParcelableJson jsonData) throws JSONException {
        super(jsonData);
        mSyncItem = new NotePadSyncItem(jsonData);
        // Any failure while parsing the attachment is caught and printed, so construction still
        // succeeds; mHasAttach stays false in that case because it is set only after the loop.
        try{
            String jsonAttach = jsonData.getString(KEY_ATTACHMENT);
            if(TextUtils.isEmpty(jsonAttach))
                mHasAttach = false;
            else {
                JSONArray array = new JSONArray(jsonAttach);
                // Each pass overwrites mCloudPath, so with two attachments the second one's path
                // is kept. An empty array still sets mHasAttach to true and leaves mCloudPath
                // null.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    mCloudPath = obj.getString(KEY_CLOUD_PATH);
                }
                mHasAttach = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when the sync item has no JSON content.
     */
    public String getTitle(){
       if(mSyncItem.getJsonContent() != null)
           return mSyncItem.getJsonContent().getString("title");
       return "";
    }

    public String getCloudPath() {
        return mCloudPath;
    }

    public ParcelableJson getItemJson(){
        return mSyncItem.getJsonContent();
    }

    public boolean hasAttachMent(){
      return mHasAttach;
    }

    public String getAttachMent(){
        if(mSyncItem.getJsonContent() != null)
            return mSyncItem.getJsonContent().getString(KEY_ATTACHMENT);
        return "";
    }
}
