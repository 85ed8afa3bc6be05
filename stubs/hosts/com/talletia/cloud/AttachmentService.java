package com.talletia.cloud;

import cn.dradaria.cloud.sync.common.SyncUtils;
import cn.dradaria.cloud.sync.common.attachment.IAttachCallback;
import cn.dradaria.cloud.sync.common.attachment.IAttachmentManager;
import cn.dradaria.cloud.utils.ParcelableJson;

import org.json.JSONArray;

import java.io.File;

/**
 * Stand-in for the cloud app's AttachmentManager service (nubia.cloud.sync.AttachmentManager):
 * fetches the media zip stored on the server under a cloud path or server id, writes it into the
 * cloud app's download cache and answers with where it lies (ServerID, Key, Cloudpath, CachePath),
 * reporting each file as done through the callback.
 */
final class AttachmentService extends IAttachmentManager.Stub {
    static final int DONE = 0x6a;
    private final CloudApp mCloud;

    AttachmentService(CloudApp cloud) {
        mCloud = cloud;
    }

    @Override
    public ParcelableJson downloadAttachBySrverIds(long[] serverIds, int priority, IAttachCallback callback) {
        CloudServer.Item[] items = new CloudServer.Item[serverIds.length];
        for (int i = 0; i < serverIds.length; i++) {
            items[i] = mCloud.server().get(serverIds[i]);
        }
        return download(items, callback);
    }

    @Override
    public ParcelableJson downloadAttachByCloudPaths(String[] paths, int priority, IAttachCallback callback) {
        CloudServer.Item[] items = new CloudServer.Item[paths.length];
        for (int i = 0; i < paths.length; i++) {
            items[i] = mCloud.server().byCloudPath(paths[i]);
        }
        return download(items, callback);
    }

    private ParcelableJson download(CloudServer.Item[] items, IAttachCallback callback) {
        try {
            File dir = new File(SyncUtils.getAttachmentCachePath(CloudApp.PACKAGE, SyncUtils.DOWNLOAD));
            JSONArray result = new JSONArray();
            for (CloudServer.Item item : items) {
                byte[] media = item == null ? null : item.media;
                if (media == null) {
                    continue;
                }
                File zip = CloudApp.writeZip(dir, item.id, media);
                ParcelableJson data = new ParcelableJson();
                data.put("ServerID", item.id);
                data.put("Key", "media");
                data.put("Cloudpath", item.cloudPath());
                data.put("CachePath", zip.getAbsolutePath());
                result.put(data);
                if (callback != null) {
                    callback.onStatus(DONE, media.length, media.length, data);
                }
            }
            return (ParcelableJson) new ParcelableJson().put("result", result);
        } catch (Exception e) {
            return null;
        }
    }
}
