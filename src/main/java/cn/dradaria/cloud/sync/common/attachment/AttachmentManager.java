/*
 * Client-side entry point for requesting attachment downloads from a separate service over Binder.
 * Each request wraps the caller's DownloadListener in a callback stub and sends it with the IDs or
 * paths through the IAttachmentManager obtained from the base IPC client. The reply's result array
 * is parsed into AttachmentData records, and progress arrives later through the stub.
 */
package cn.dradaria.cloud.sync.common.attachment;

import android.content.Context;
import android.os.RemoteException;

import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.ParcelableJson;
import cn.dradaria.cloud.utils.ipcclient.IPCClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AttachmentManager extends IPCClient<IAttachmentManager> {

    /**
     * Action of the intent AttachServiceHandler binds with.
     */
    public static final String ACTION = "nubia.cloud.sync.AttachmentManager";
    /**
     * Key of the JSON array of records in the service's reply.
     */
    public static final String RESULT_KEY = "result";

    public AttachmentManager(Context context) {
        super(context, new AttachServiceHandler(context));
    }

    /**
     * A RemoteException is first passed to the base client's hook and then rethrown to the caller.
     */
    public List<AttachmentData> downloadAttachByServerIds(long[] serverIds, int priority,
                                                          DownloadListener<AttachmentData> callback) throws RemoteException {
        try {
            return getResultList(getService().downloadAttachBySrverIds(serverIds, priority, new IAttachCallbackIml<>(callback, AttachmentData.CREATOR)));
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }

    }

    /**
     * Returns null when there is no reply or no result array. Each element is re-parsed from its
     * string form, and a JSONException ends the loop: with three elements and a bad second one,
     * the list holds just the first.
     */
    private List<AttachmentData> getResultList(ParcelableJson result) {
        if (result == null) {
            return null;
        }
        JSONArray resultArray = result.getJSONArray(RESULT_KEY);
        if (resultArray == null) {
            return null;
        } else {
            List<AttachmentData> list = new ArrayList<>();
            try {
                for (int i = 0; i < resultArray.length(); ++i) {
                    AttachmentData attachmentData = new AttachmentData(new ParcelableJson(resultArray.get(i).toString()));
                    list.add(attachmentData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }
    }

    public List<AttachmentData> downloadAttachByCloudPaths(String[] paths, int priority,
                                                           DownloadListener<AttachmentData> listener) throws RemoteException {
        try {
            return getResultList(getService().downloadAttachByCloudPaths(paths, priority, new IAttachCallbackIml<>(listener, AttachmentData.CREATOR)));
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    /**
     * Binder stub the service calls back on. It converts each JSON result through the creator
     * before handing it to the listener; with a null listener, updates are ignored.
     */
    private static class IAttachCallbackIml<Result> extends IAttachCallback.Stub {

        private final DownloadListener<Result> mListener;
        private final Jsonable.Creator<Result> mCreator;

        public IAttachCallbackIml(DownloadListener<Result> listener, Jsonable.Creator<Result> creator) {
            mListener = listener;
            mCreator = creator;
        }

        @Override
        public void onStatus(int status, long total, long process, ParcelableJson result) throws RemoteException {
            if (mListener != null) {
                try {
                    mListener.onStatus(status, total, process, mCreator.createFromJson(result));
                } catch (JSONException e) {
                    // A result that fails to parse is only logged, so that update never reaches
                    // the listener.
                    e.printStackTrace();
                }
            }
        }
    }

}
