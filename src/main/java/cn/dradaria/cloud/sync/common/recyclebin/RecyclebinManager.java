/*
 * Client-side facade that gets the remote service from IPCClient.getService and turns its Binder
 * calls into listener callbacks. Each public method forwards its arguments, converting SyncType to
 * an int, and passes a fresh callback object that parses the returned JSON with a creator and
 * hands the result to a SimpleListener. collect and list build a list of items through
 * GarbageDataListCreator, while clear, restore, restoreMulti and delete parse an NBResponse.
 */
package cn.dradaria.cloud.sync.common.recyclebin;

import android.content.Context;
import android.os.RemoteException;

import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.NBResponse;
import cn.dradaria.cloud.utils.ParcelableJson;
import cn.dradaria.cloud.utils.SimpleListener;
import cn.dradaria.cloud.utils.ipcclient.IPCClient;

import java.util.List;

import org.json.JSONException;

public class RecyclebinManager extends IPCClient<IRecyclebinManager> {

    /**
     * Intent action that RecyclebinServiceHandler uses to locate the service.
     */
    public final static String ACTION = "nubia.cloud.sync.RecyclebinManager";

    public RecyclebinManager(Context context) {
        // The handler supplies the service Intent and converts the connected Binder into an
        // IRecyclebinManager.
        super(context, new RecyclebinServiceHandler(context));
    }

    public <Result>void collect(String module, SimpleListener<List<Result>> listener, Jsonable.Creator<Result> creator) throws RemoteException {
        try {
            // The caller's per-item creator is wrapped so the callback receives one List built
            // from the response's data array; parse failures yield an empty or shorter list
            // instead of an error.
            GarbageDataListCreator<Result> innerCreator = new GarbageDataListCreator<>(creator);
            getService().collect(module, new IRecyclebinCallbackIml<>(listener, innerCreator));
        } catch (RemoteException e) {
            // The base class is told of the failure before the exception is rethrown to the
            // caller.
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    public <Result> void list(String module, SyncType syncType, int start, int count, SimpleListener<List<Result>> listener, Jsonable.Creator<Result> creator) throws RemoteException {
        try {
            GarbageDataListCreator<Result> innerCreator = new GarbageDataListCreator<>(creator);
            // syncType must be non-null, since intValue is called on it before the remote call is
            // made.
            getService().list(module, syncType.intValue(), start, count, new IRecyclebinCallbackIml<>(listener, innerCreator));
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    public <Result>void clear(String module, SyncType syncType, SimpleListener<NBResponse> listener) throws RemoteException {
        try {
            // These mutating calls ignore the Result type parameter and always deliver an
            // NBResponse to the listener.
            getService().clear(module, syncType.intValue(), new IRecyclebinCallbackIml<>(listener, NBResponse.CREATOR));
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    public <Result>void restore(String module, SyncType syncType, long[] ids, SimpleListener<NBResponse> listener) throws RemoteException {
        try {
            getService().restore(module, syncType.intValue(), ids, new IRecyclebinCallbackIml<>(listener, NBResponse.CREATOR));
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    public <Result>void restoreMulti(String module, SyncType syncType, long modificationTime, long[] ids, SimpleListener<NBResponse> listener) throws RemoteException {
        try {
            getService().restoreMulti(module, syncType.intValue(), modificationTime, ids, new IRecyclebinCallbackIml<>(listener, NBResponse.CREATOR));
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    public <Result>void delete(String module, SyncType syncType, long modificationTime, long[] ids, SimpleListener<NBResponse> listener) throws RemoteException {
        try {
            getService().delete(module, syncType.intValue(), modificationTime, ids, new IRecyclebinCallbackIml<>(listener, NBResponse.CREATOR));
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }





    /**
     * Binder stub in this process that the service calls back; each request creates its own
     * instance holding that request's listener and creator.
     */
    private static class IRecyclebinCallbackIml<Result> extends IRecyclebinCallback.Stub {
        private final SimpleListener<Result> mListener;
        private final Jsonable.Creator<Result> mCreator;

        public IRecyclebinCallbackIml(SimpleListener<Result> listener, Jsonable.Creator<Result> creator) {
            mListener = listener;
            mCreator = creator;
        }


        @Override
        public void onException(int errorCode, String message) {
            // A null listener makes both callbacks do nothing.
            if (mListener != null) {
                mListener.onException(errorCode, message);
            }
        }

        @Override
        public void onComplete(ParcelableJson json) {
            if (mListener != null) {
                try {
                    // The creator receives the JSON from the parcel, which is null if the service
                    // sent null; if creation throws JSONException it is only printed and the
                    // listener gets no call.
                    mListener.onComplete(mCreator.createFromJson(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
