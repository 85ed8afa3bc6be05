package com.talletia.cloud;

import cn.dradaria.cloud.sync.common.recyclebin.IRecyclebinCallback;
import cn.dradaria.cloud.sync.common.recyclebin.IRecyclebinManager;
import cn.dradaria.cloud.utils.ParcelableJson;

import org.json.JSONArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the cloud app's RecyclebinManager service (nubia.cloud.sync.RecyclebinManager):
 * lists, restores and deletes the server's deleted notes. The module argument is the session the
 * cloud app gave the recycle bin; an unknown or expired one is answered with 1007. Answers come
 * through the callback from the cloud app's own thread, after the call has returned.
 */
final class RecyclebinService extends IRecyclebinManager.Stub {
    private final CloudApp mCloud;
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    RecyclebinService(CloudApp cloud) {
        mCloud = cloud;
    }

    private interface Answer {
        ParcelableJson run() throws Exception;
    }

    private void answer(String session, IRecyclebinCallback callback, Answer answer) {
        mWorker.execute(() -> {
            try {
                if (!mCloud.isValid(session)) {
                    callback.onException(CloudApp.SESSION_INVALID, "cloud session invalid");
                    return;
                }
                callback.onComplete(answer.run());
            } catch (Exception e) {
                try {
                    callback.onException(-1, String.valueOf(e));
                } catch (Exception ignored) {
                    // The caller is gone.
                }
            }
        });
    }

    private static ParcelableJson result(int count) throws Exception {
        return (ParcelableJson) new ParcelableJson().put("code", 0).put("count", count);
    }

    @Override
    public void list(String module, int syncType, int start, int count, IRecyclebinCallback callback) {
        answer(module, callback, () -> (ParcelableJson) new ParcelableJson().put("data",
                new JSONArray(mCloud.server().binPage(start, count))));
    }

    @Override
    public void clear(String module, int syncType, IRecyclebinCallback callback) {
        answer(module, callback, () -> result(mCloud.server().delete(null)));
    }

    @Override
    public void restore(String module, int syncType, long[] recycleIds, IRecyclebinCallback callback) {
        answer(module, callback, () -> result(mCloud.server().restore(recycleIds)));
    }

    @Override
    public void collect(String module, IRecyclebinCallback callback) {
        answer(module, callback, () -> (ParcelableJson) new ParcelableJson().put("data", new JSONArray()
                .put(new ParcelableJson().put("data_type", 4).put("sync_version", mCloud.server().version())
                        .put("total", mCloud.server().binCount()))));
    }

    @Override
    public void delete(String module, int syncType, long modificationTime, long[] recycleIds,
            IRecyclebinCallback callback) {
        answer(module, callback, () -> result(mCloud.server().delete(recycleIds)));
    }

    @Override
    public void restoreMulti(String module, int syncType, long modificationTime, long[] recycleIds,
            IRecyclebinCallback callback) {
        restore(module, syncType, recycleIds, callback);
    }
}
