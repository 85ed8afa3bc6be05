/*
 * Adapts a remote ClosableEnumeration into a SyncDataIterator of typed objects, converting each
 * ParcelableJson in a batch with the supplied creator. Remote failures are printed and turned into
 * neutral results instead of exceptions. A null enumeration behaves as an empty one.
 */
package cn.dradaria.cloud.sync.common;

import android.os.RemoteException;

import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.ParcelableJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

class ClosableEnumeration2Iterator<T> implements SyncDataIterator<T>{
    private final ClosableEnumeration mEnumeration;

    private final Jsonable.Creator<T> mCreator;

    public ClosableEnumeration2Iterator(ClosableEnumeration enumeration, Jsonable.Creator<T> creator) {
        mEnumeration = enumeration;
        mCreator = creator;
    }

    @Override
    public boolean hasNext() {
        try {
            // A RemoteException reads as the end of the data.
            return (mEnumeration != null && mEnumeration.hasNext());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public long getCount() {
        if(mEnumeration != null) {
            try {
                return mEnumeration.getCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public List<T> getNext(int batchSize) {
        if(mEnumeration != null) {
            try {
                List<ParcelableJson> fromServer = mEnumeration.getNext(batchSize);
                // A null batch from the remote side becomes an empty list.
                if (fromServer == null) {
                    return Collections.emptyList();
                }
                List<T> result = new ArrayList<>(fromServer.size());
                for(int i = 0, size = fromServer.size(); i < size; ++i) {
                    // An entry that fails to convert is dropped, so the result can be shorter than
                    // the batch received; for example, 10 entries with one bad one give 9.
                    try {
                        result.add(mCreator.createFromJson(fromServer.get(i)));
                    } catch (JSONException e) {
					}
                }
                return result;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Reached for a null enumeration or after a RemoteException; callers cannot tell either
        // case from an exhausted sequence.
        return Collections.emptyList();
    }

    @Override
    public void close() {
        if(mEnumeration != null) {
            try {
                mEnumeration.close();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
