/*
 * Collects ContentProviderOperations, grouped by the authority of each operation's URI, and
 * applies each group with one ContentResolver.applyBatch call. Callers add operations and may
 * check batchSizeEnough to decide when to flush. They then call execute, which runs every group
 * and empties its list while leaving the authority key in the map.
 */
package cn.dradaria.cloud.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BatchOperation {
    /**
     * batchSizeEnough becomes true only above this total, for example at 101 queued operations
     * across all authorities.
     */
    public static final int BATCH_OP_COUNT = 100;

    private final ContentResolver mResolver;
    // A map of a ContentProvider authority to an
    // ArrayList of operations for that provider.
    private final Map<String, ArrayList<ContentProviderOperation>> mOperationMap;

    public BatchOperation(ContentResolver resolver) {
        mResolver = resolver;
        mOperationMap = new HashMap<String, ArrayList<ContentProviderOperation>>();
    }

    public synchronized Set<String> getAuthoritys() {
        return mOperationMap.keySet();
    }

    protected synchronized void clearAuthoritys() {
        mOperationMap.clear();
    }

    /**
     * Sums the queued operations over every authority, so 60 for one authority and 41 for another
     * give 101.
     */
    public int size() {
        int count = 0;
        Collection<ArrayList<ContentProviderOperation>> list = mOperationMap
                .values();
        for (ArrayList<ContentProviderOperation> ops : list) {
            count += ops.size();
        }
        return count;
    }

    public boolean batchSizeEnough() {
      return size() > BATCH_OP_COUNT;
    }

    public synchronized int getOperationSize(String authority) {
        ArrayList<ContentProviderOperation> list = mOperationMap.get(authority);
        return list == null ? 0 : list.size();
    }

    /**
     * Returns the new operation's index within its authority's list, so the first operation for an
     * authority returns 0. A null operation is not queued and returns -1.
     */
    public synchronized int add(ContentProviderOperation cpo) {
        if (cpo != null) {
            String authority = cpo.getUri().getAuthority();
            ArrayList<ContentProviderOperation> operationList = mOperationMap
                    .get(authority);
            if (operationList == null) {
                operationList = new ArrayList<ContentProviderOperation>();
                mOperationMap.put(authority, operationList);
            }
            operationList.add(cpo);
            return operationList.size() - 1;
        }
        return -1;
    }

    /**
     * The list is cleared after the batch whether it succeeded or not, so operations that failed
     * are logged and dropped rather than retried on the next execute. On success the returned list
     * holds each result's URI in result order.
     */
    protected synchronized List<Uri> innerexecute(String authority) {
        ArrayList<ContentProviderOperation> operationList = mOperationMap
                .get(authority);
        if (operationList.size() == 0) {
            return Collections.emptyList();
        }
        List<Uri> rs = new ArrayList<Uri>();
        try {
            ContentProviderResult[] results = mResolver.applyBatch(authority,
                    operationList);
            if (results != null && results.length > 0) {
                for (ContentProviderResult cpr : results) {
                    rs.add(cpr.uri);
                }
            }
        } catch (OperationApplicationException e) {
            LogUtil.e("storing data failed1" + e);
        } catch (RemoteException e) {
            LogUtil.e("storing data failed2" + e);
        }

        operationList.clear();
        return rs;
    }

    public void execute() {
        // The URIs returned for each authority are not kept here. An authority whose list is empty
        // returns early without calling the provider.
        for (String authority : getAuthoritys()) {
            innerexecute(authority);
        }
    }
}
