package com.talletia.cloud;

import cn.dradaria.cloud.utils.ParcelableJson;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud server behind the cloud app (com.talletia.cloud): an in-memory store of
 * the notes module's items. Every change raises the store's version, so a client that sends the
 * version it last saw gets the items changed since. Deleted items go to the recycle bin, where
 * they can be restored or deleted for good.
 */
public final class CloudServer {
    public static final int LIVE = 0;
    public static final int BIN = 1;
    public static final int GONE = 2;

    /** One item as the server keeps it. */
    static final class Item {
        final long id;
        long version;
        int state = LIVE;
        /** The item's content as pushed: Base64 of the content JSON. */
        String content;
        /** The media zip uploaded with the item, or null. */
        byte[] media;
        /** Deletion time in seconds. */
        long deleteTime;

        Item(long id) {
            this.id = id;
        }

        String cloudPath() {
            return "/notepad/" + id + "/media.zip";
        }
    }

    private final Map<Long, Item> mItems = new LinkedHashMap<>();
    private long mVersion;
    private long mNextId = 1001;

    public synchronized long version() {
        return mVersion;
    }

    /** Adds an item as another device would; contentJson is the module's content JSON. */
    public synchronized long add(ParcelableJson contentJson, byte[] media) {
        Item item = new Item(mNextId++);
        mItems.put(item.id, item);
        store(item, android.util.Base64.encodeToString(contentJson.toString().getBytes(),
                android.util.Base64.NO_WRAP), media);
        return item.id;
    }

    /** The decoded content JSON of a live item, or null. */
    public synchronized ParcelableJson content(long id) {
        Item item = mItems.get(id);
        if (item == null || item.state != LIVE) {
            return null;
        }
        try {
            return new ParcelableJson(new String(android.util.Base64.decode(item.content,
                    android.util.Base64.NO_WRAP)));
        } catch (JSONException e) {
            return null;
        }
    }

    public synchronized byte[] media(long id) {
        Item item = mItems.get(id);
        return item == null ? null : item.media;
    }

    /** Ids of the items in the given state, in the order they were added. */
    public synchronized List<Long> ids(int state) {
        List<Long> ids = new ArrayList<>();
        for (Item item : mItems.values()) {
            if (item.state == state) {
                ids.add(item.id);
            }
        }
        return ids;
    }

    /** Moves a live item into the recycle bin, deleted at the given time (seconds). */
    public synchronized boolean trash(long id, long deleteTimeSeconds) {
        Item item = mItems.get(id);
        if (item == null || item.state != LIVE) {
            return false;
        }
        item.state = BIN;
        item.deleteTime = deleteTimeSeconds;
        item.version = ++mVersion;
        return true;
    }

    /**
     * Applies one pushed item (local_id, server_id, deleted, content, attachments) and returns its
     * server id; media is the zip read from the item's attachment, or null.
     */
    synchronized long push(ParcelableJson raw, byte[] media) throws JSONException {
        long serverId = raw.getLong("server_id", 0);
        Item item = mItems.get(serverId);
        if (raw.getInt("deleted", 0) == 1) {
            if (item != null) {
                trash(serverId, System.currentTimeMillis() / 1000);
            }
            return serverId;
        }
        if (item == null || item.state == GONE) {
            item = new Item(mNextId++);
            mItems.put(item.id, item);
        }
        item.state = LIVE;
        store(item, raw.getString("content"), media);
        return item.id;
    }

    private void store(Item item, String content, byte[] media) {
        item.content = content;
        item.media = media;
        item.version = ++mVersion;
    }

    /** Items changed after the given version, as pulled items; removed ones say deleted 1. */
    synchronized List<ParcelableJson> changesSince(long since) throws JSONException {
        List<ParcelableJson> changes = new ArrayList<>();
        for (Item item : mItems.values()) {
            if (item.version <= since) {
                continue;
            }
            ParcelableJson json = new ParcelableJson();
            json.put("server_id", item.id);
            if (item.state != LIVE) {
                json.put("deleted", 1);
            } else {
                json.put("deleted", 0);
                json.put("content", item.content);
                if (item.media != null) {
                    json.put("attachments", new JSONArray().put(new ParcelableJson()
                            .put("key", "media").put("cloud_path", item.cloudPath())));
                }
            }
            changes.add(json);
        }
        return changes;
    }

    /** One page (1-based) of recycle-bin entries, the latest deletions first. */
    synchronized List<ParcelableJson> binPage(int page, int count) throws JSONException {
        List<Item> bin = new ArrayList<>();
        for (Item item : mItems.values()) {
            if (item.state == BIN) {
                bin.add(item);
            }
        }
        bin.sort(Comparator.comparingLong((Item item) -> item.deleteTime).reversed());
        List<ParcelableJson> entries = new ArrayList<>();
        for (int i = Math.max(0, (page - 1) * count); i < Math.min(bin.size(), page * count); i++) {
            Item item = bin.get(i);
            ParcelableJson json = new ParcelableJson();
            json.put("server_id", item.id);
            json.put("deleted", 0);
            json.put("content", item.content);
            json.put("delete_time", item.deleteTime);
            if (item.media != null) {
                json.put("attachment", new JSONArray().put(new ParcelableJson()
                        .put("cloud_path", item.cloudPath())).toString());
            }
            entries.add(json);
        }
        return entries;
    }

    synchronized int binCount() {
        return ids(BIN).size();
    }

    /** Brings items from the recycle bin back; returns how many came back. */
    synchronized int restore(long[] ids) {
        int restored = 0;
        for (long id : ids) {
            Item item = mItems.get(id);
            if (item != null && item.state == BIN) {
                item.state = LIVE;
                item.version = ++mVersion;
                restored++;
            }
        }
        return restored;
    }

    /** Deletes items in the recycle bin for good; null ids empties the bin. */
    synchronized int delete(long[] ids) {
        int deleted = 0;
        for (Item item : mItems.values()) {
            if (item.state != BIN) {
                continue;
            }
            boolean chosen = ids == null;
            for (int i = 0; !chosen && i < ids.length; i++) {
                chosen = ids[i] == item.id;
            }
            if (chosen) {
                item.state = GONE;
                item.media = null;
                deleted++;
            }
        }
        return deleted;
    }

    /** The media zip stored under a cloud path, with its item's id; null when there is none. */
    synchronized Item byCloudPath(String cloudPath) {
        for (Item item : mItems.values()) {
            if (item.media != null && item.cloudPath().equals(cloudPath)) {
                return item;
            }
        }
        return null;
    }

    synchronized Item get(long id) {
        return mItems.get(id);
    }
}
