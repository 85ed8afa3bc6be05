package com.talletia.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import cn.dradaria.cloud.service.common.ModuleConfig;
import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.sync.common.ClosableEnumeration;
import cn.dradaria.cloud.sync.common.ISyncStorage;
import cn.dradaria.cloud.sync.common.SyncUtils;
import cn.dradaria.cloud.utils.ParcelableJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the cloud app (com.talletia.cloud) on the phone: it holds the signed-in account,
 * the recycle-bin sessions it hands to modules, and its server ({@link CloudServer}, a store per
 * account). It finds the
 * sync modules by the action they declare, binds them and runs their sync (last version, pulled
 * items, pulled attachments, dirty data, push result), and serves the services and the provider
 * the modules' client library binds: SyncManager, AttachmentManager, RecyclebinManager and
 * com.talletia.cloud.syncservice.
 */
public final class CloudApp {
    public static final String PACKAGE = "com.talletia.cloud";
    /** The action a sync module's service declares so the cloud app finds it. */
    public static final String ACTION_SYNC_MODULE = "cn.dradaria.cloud.action.SYNC_MODULE";
    public static final String KEY_CLOUD_SESSION = "cloud_session";
    static final int SESSION_INVALID = 1007;

    private static CloudApp sInstance;

    final Application mApp;
    private final java.util.Map<String, CloudServer> mServers = new java.util.HashMap<>();
    private final Set<String> mSessions = new HashSet<>();
    private int mSessionCount;
    private volatile String mAccount = "owner@cloud";
    final SyncManagerService mSyncManager = new SyncManagerService(this);
    private final List<ParcelableJson> mPushResult = new ArrayList<>();

    private CloudApp(Application app) {
        mApp = app;
    }

    /** Installs the cloud app on the phone: its package, services and provider. */
    public static void register(Application app) {
        sInstance = new CloudApp(app);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        bind(app, "nubia.cloud.sync.SyncManager", sInstance.mSyncManager);
        bind(app, "nubia.cloud.sync.AttachmentManager", new AttachmentService(sInstance));
        bind(app, "nubia.cloud.sync.RecyclebinManager", new RecyclebinService(sInstance));
        Robolectric.setupContentProvider(AttachmentDataProvider.class, AttachmentDataProvider.AUTHORITY);
    }

    private static void bind(Application app, String action, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setPackage(PACKAGE), new ComponentName(PACKAGE, action), binder);
    }

    public static CloudApp get() {
        return sInstance;
    }

    /** Signs another account in (null signs out). */
    public void setAccount(String account) {
        mAccount = account;
    }

    String account() {
        return mAccount;
    }

    /** The server's store of the signed-in account. */
    public synchronized CloudServer server() {
        return mServers.computeIfAbsent(String.valueOf(mAccount), a -> new CloudServer());
    }

    /** A new recycle-bin session, as the cloud app passes to a module's recycle bin. */
    public synchronized String openSession() {
        String session = "session-" + (++mSessionCount);
        mSessions.add(session);
        return session;
    }

    /** Every session handed out so far expires. */
    public synchronized void expireSessions() {
        mSessions.clear();
    }

    synchronized boolean isValid(String session) {
        return mSessions.contains(session);
    }

    /** The sync module of the given type declared on the phone, read from its meta-data. */
    public SyncModule findModule(int syncType) {
        List<ResolveInfo> found = mApp.getPackageManager().queryIntentServices(
                new Intent(ACTION_SYNC_MODULE), PackageManager.GET_META_DATA);
        for (ResolveInfo info : found) {
            SyncModule module = new SyncModule(
                    ModuleConfig.create(mApp, info.serviceInfo, ACTION_SYNC_MODULE));
            if (module.getIntSyncType() == syncType) {
                module.setNameDescripiton(mApp);
                return module;
            }
        }
        return null;
    }

    /** The intent the cloud app opens a module's recycle bin with, carrying a new session. */
    public Intent recyclebinIntent(SyncModule module) {
        return new Intent(module.getRecyclebinIntent()).putExtra(KEY_CLOUD_SESSION, openSession());
    }

    /** Runs one sync of the module against the server, binding the module's service for it. */
    public synchronized void sync(SyncModule module) throws Exception {
        Intent intent = module.getIntent();
        Class<? extends Service> cls =
                Class.forName(module.getModuleClassName()).asSubclass(Service.class);
        ServiceController<? extends Service> controller =
                Robolectric.buildService(cls, intent).create();
        try {
            ISyncStorage storage = ISyncStorage.Stub.asInterface(controller.get().onBind(intent));
            CloudServer server = server();
            long since = storage.getLastSyncVersion(mAccount);
            long version = server.version();
            storage.onServerItemsPulled(version, new JsonEnumeration(server.changesSince(since)));
            pullAttachments(server, module, storage, since);
            long pushed = push(server, module, storage.getDirtyData());
            storage.onPushComplete(pushed, new JsonEnumeration(mPushResult));
        } finally {
            controller.destroy();
        }
    }

    /** Writes the media zips of the pulled items into the download cache and hands them over. */
    private void pullAttachments(CloudServer server, SyncModule module, ISyncStorage storage,
            long since) throws Exception {
        File dir = new File(SyncUtils.getAttachmentCachePath(module.getToken(), SyncUtils.DOWNLOAD));
        List<ParcelableJson> infos = new ArrayList<>();
        for (ParcelableJson change : server.changesSince(since)) {
            long serverId = change.getLong("server_id");
            byte[] media = change.has("attachments") ? server.media(serverId) : null;
            if (media == null) {
                continue;
            }
            File zip = writeZip(dir, serverId, media);
            ContentValues row = new ContentValues();
            row.put("sync_type", module.getIntSyncType());
            row.put("local_id", 0);
            row.put("server_id", serverId);
            row.put("key", "media");
            row.put("cache_path", zip.getAbsolutePath());
            mApp.getContentResolver().insert(AttachmentDataProvider.URI, row);
            ParcelableJson info = new ParcelableJson();
            info.put("server_id", serverId);
            info.put("attachments", new JSONArray().put(new ParcelableJson().put("key", "media")
                    .put("local_path", "").put("cache_path", zip.getAbsolutePath())));
            infos.add(info);
        }
        if (infos.isEmpty()) {
            return;
        }
        // The module returns the attachments it has taken; they leave the cache.
        ClosableEnumeration taken = storage.onAttachmentsPulled(new JsonEnumeration(infos));
        while (taken != null && taken.hasNext()) {
            for (ParcelableJson done : taken.getNext(10)) {
                String serverId = String.valueOf(done.getLong("server_id"));
                try (android.database.Cursor c = mApp.getContentResolver().query(
                        AttachmentDataProvider.URI, new String[]{"cache_path"},
                        "server_id = ? AND local_id = 0", new String[]{serverId}, null)) {
                    while (c.moveToNext()) {
                        new File(c.getString(0)).delete();
                    }
                }
                mApp.getContentResolver().delete(AttachmentDataProvider.URI,
                        "server_id = ? AND local_id = 0", new String[]{serverId});
            }
        }
    }

    static File writeZip(File dir, long serverId, byte[] media) throws Exception {
        dir.mkdirs();
        File zip = new File(dir, serverId + ".zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(media);
        }
        return zip;
    }

    /** Uploads the module's dirty items; returns the server version after the push. */
    private long push(CloudServer server, SyncModule module, ClosableEnumeration dirty)
            throws RemoteException, JSONException {
        mPushResult.clear();
        while (dirty != null && dirty.hasNext()) {
            for (ParcelableJson item : dirty.getNext(10)) {
                long localId = item.getLong("local_id", 0);
                long serverId;
                try {
                    byte[] media = readMedia(item);
                    serverId = server.push(item, media);
                    if (media != null) {
                        ContentValues row = new ContentValues();
                        row.put("sync_type", module.getIntSyncType());
                        row.put("local_id", localId);
                        row.put("server_id", serverId);
                        row.put("key", "media");
                        mApp.getContentResolver().insert(AttachmentDataProvider.URI, row);
                    }
                } catch (Exception e) {
                    serverId = -1;
                }
                mPushResult.add((ParcelableJson) new ParcelableJson().put("local_id", localId)
                        .put("server_id", serverId));
            }
        }
        if (dirty != null) {
            dirty.close();
        }
        return server.version();
    }

    /** The bytes of the item's "media" attachment, read from the path the module gave. */
    private static byte[] readMedia(ParcelableJson item) throws Exception {
        JSONArray attachments = item.getJSONArray("attachments");
        for (int i = 0; attachments != null && i < attachments.length(); i++) {
            ParcelableJson attachment = new ParcelableJson(attachments.get(i).toString());
            if ("media".equals(attachment.getString("key"))) {
                return Files.readAllBytes(new File(attachment.getString("cache_path")).toPath());
            }
        }
        return null;
    }
}
