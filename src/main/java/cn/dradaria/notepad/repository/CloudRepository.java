/*
 * Backs the cloud recycle bin screens for notes: it pages deleted notes from the server through
 * the recycle-bin client, turns them into date groups for a RecycleViewModel, and carries out
 * permanent delete and restore requests. loadData stores the session and list view model in fields
 * that every later delete or restore call needs, so those calls return without doing anything
 * until a list load has run. Server work runs on the disk executor, and listeners post loading
 * flags, error codes and removals back to the view models. Restore first checks that attachment
 * files already sit in the cache, then moves them into app storage and writes the note and its
 * label through the content provider.
 */
package cn.dradaria.notepad.repository;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.common.attachment.AttachmentData;
import cn.dradaria.cloud.sync.common.attachment.AttachmentManager;
import cn.dradaria.cloud.sync.common.recyclebin.RecyclebinManager;
import cn.dradaria.cloud.utils.NBResponse;
import cn.dradaria.cloud.utils.SimpleListener;
import cn.dradaria.notepad.AppExecutors;
import cn.dradaria.notepad.bean.CloudErrorCode;
import cn.dradaria.notepad.bean.RecycleItemInfo;
import cn.dradaria.notepad.bean.RecycleNoteData;
import cn.dradaria.notepad.cloud.recyclebin.ChildItemInfo;
import cn.dradaria.notepad.cloud.recyclebin.NotePadGarbageData;
import cn.dradaria.notepad.cloud.recyclebin.SummaryData;
import cn.dradaria.notepad.expandable.ExpandableRecyclerView;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.utils.Constant;
import cn.dradaria.notepad.utils.FileHelper;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.Util;
import cn.dradaria.notepad.viewmodel.RecycleDetailsViewModel;
import cn.dradaria.notepad.viewmodel.RecycleViewModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import cn.dradaria.notepad.utils.NotesData;

/**
 * Kept as a process-wide singleton so the session and view model set by loadData carry over to
 * later delete and restore calls.
 */
public class CloudRepository {
    private static final String TAG = "CloudRepository";
    /**
     * Single shared instance built by getInstance; the Application passed on the first call is the
     * one kept from then on.
     */
    private static CloudRepository cloudRepository;
    private final RecyclebinManager mRecyclebinClient;
    private final AttachmentManager mAttachmentManager;
    private final Application application;
    /**
     * Page size for list requests. A page that returns at least this many entries (50 or more)
     * marks that more data may exist, and fewer ends paging.
     */
    private final int PAGE_SIZE = 50;
    /**
     * Resource string used as the SimpleDateFormat pattern for deletion dates. Dates formatted
     * with it are also compared as text, both to detect today and to group items.
     */
    private final String mFormatDataString;
    private final String mToday;
    /**
     * Set by loadData and read by the listeners and by every delete and restore method, which
     * return early while it is still null.
     */
    private RecycleViewModel viewModel;
    /**
     * Session from the most recent loadData call, reused for delete, restore and follow-up page
     * loads.
     */
    private String mCloudSession;
    private final int NOTEPAD_SYNCTYPE = 4;
    /**
     * Sync type sent with list, delete and restore calls, derived from NOTEPAD_SYNCTYPE. The raw
     * int is also passed to attachment downloads and matched in the collect summary.
     */
    private final SyncType mSyncType = SyncType.valueOf(NOTEPAD_SYNCTYPE);
    /**
     * Private preferences store read for the last sync version sent with delete requests; a
     * missing key yields 0.
     */
    private final SharedPreferences mSharedPreferences;
    /**
     * Count reported by the collect summary for this sync type. It keeps its previous value when
     * no entry matches or the count is 0.
     */
    private int mCollectNum;
    public static final int MSG_SHOW_TOAST = 1;
    public static final int MSG_RESTORE_SUCCESS = 2;
    public static final int MSG_RESTORE_FAILED = 3;
    public static final int MSG_CLEAR_COMPLETE = 4;
    public static final int MSG_LOAD_NOTEPAD_LIST_COMPLETE = 5;
    public static final int MSG_LOAD_NOTEPAD_LIST_FAILED = 6;
    /**
     * Error code that the server listeners pass through unchanged with the server message; every
     * other error code is mapped to a local failure code.
     */
    public static final int MSG_CLOUD_SESSION_INVALID = 1007;

    public CloudRepository(Application application) {
        Logs.i(TAG, "CloudRepository: ");
        this.application = application;
        mFormatDataString =
                application.getResources().getString(R.string.sync_notepad_format_data_string);
        mToday = application.getResources().getString(R.string.sync_notepad_today);
        // Both clients are created once here and shared by every request; the request methods
        // close the recycle-bin client after their calls.
        mRecyclebinClient = new RecyclebinManager(application);
        mAttachmentManager = new AttachmentManager(application);
        mSharedPreferences = application.getSharedPreferences(
                "notapad_sync_config", Context.MODE_PRIVATE);
    }

    public static synchronized CloudRepository getInstance(Application application) {
        // Synchronized check-then-create, so concurrent first callers get one instance.
        if (cloudRepository == null) {
            cloudRepository = new CloudRepository(application);
        }
        return cloudRepository;
    }

    /**
     * get notepad list from server by cloud session
     */
    public void loadData(String cloudSession, RecycleViewModel data) {
        // Both fields are written on the caller's thread before the background task starts, so the
        // listener and later delete or restore calls see this session and view model.
        this.mCloudSession = cloudSession;
        this.viewModel = data;
        // The list request and close run off the caller's thread. A RemoteException is only
        // printed, leaving the loading flag as it was.
        AppExecutors.getInstance().diskIO().execute(() -> {
            try {
                Logs.i(TAG, "loadData mCloudSession={}", cloudSession);
                // The page index comes from the view model, and the list listener advances it
                // after each handled page, so repeated calls walk the pages in order.
                mRecyclebinClient.list(cloudSession, mSyncType, data.getmPageIndex(), PAGE_SIZE,
                        mListNotePadListener, NotePadGarbageData.CREATOR);
                mRecyclebinClient.close();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Receives each page of the list request. A null list only clears the loading flag. Otherwise,
     * if the fragment has finished, it waits one second and checks again, dropping the page if it
     * is still finished. If not, it records whether more pages may follow, advances the page index
     * and passes the page to loadComplete. Any exception there clears the loading flag.
     */
    private final SimpleListener<List<NotePadGarbageData>> mListNotePadListener = new SimpleListener<List<NotePadGarbageData>>() {
        @Override
        public void onComplete(List<NotePadGarbageData> dataList) {
            Logs.i(TAG, "onComplete: dataList.size={}", dataList == null ? -1 : dataList.size());
            if (dataList == null) {
                viewModel.setPostIsLoading(false);
                return;
            }
            try {
                if (viewModel.isFragmentIsFinish()) {
                    Thread.sleep(1000L);
                    if (viewModel.isFragmentIsFinish()) {
                        Logs.i(TAG, "onComplete: isFragmentIsFinish is true");
                        return;
                    }
                }
                // Example: a full page of 50 entries sets has-more to true, so groupByDate will
                // request the next page; 49 entries set it to false and paging stops.
                viewModel.setmHasMoreData(dataList.size() >= PAGE_SIZE);
                viewModel.mPageIndexAdd();
                loadComplete(dataList, viewModel);

            } catch (Exception e) {
                e.printStackTrace();
                Logs.e(TAG, "mListNotePadListener onComplete", e);
                viewModel.setPostIsLoading(false);
            }

        }

        @Override
        public void onException(int errorCode, String errorMsg) {
            Logs.i(TAG, "mListNotePadListener errorCode={}, errorMsg={}", errorCode, errorMsg);
            // Loading is cleared first. An invalid session is reported under its own code so the
            // screen can tell it apart; any other code becomes the list-failed code with the
            // server message.
            viewModel.setPostIsLoading(false);
            if (errorCode == MSG_CLOUD_SESSION_INVALID) {
                viewModel.setErrorCode(new CloudErrorCode(MSG_CLOUD_SESSION_INVALID, errorMsg));
            } else {
                viewModel.setErrorCode(new CloudErrorCode(MSG_LOAD_NOTEPAD_LIST_FAILED, errorMsg));
            }

        }
    };

    /**
     * Converts one page of server entries into ChildItemInfo rows with display dates and keeps
     * only rows whose classify is 0. For kept rows whose cached files are missing, it fetches
     * attachments, then hands the kept rows to groupByDate. Download calls run inline on the
     * listener's thread before grouping.
     */
    private void loadComplete(List<NotePadGarbageData> dataList, RecycleViewModel viewModel) {
        ArrayList<ChildItemInfo> childList = new ArrayList<>();
        for (NotePadGarbageData info : dataList) {
            // Entries whose attachment flag reads "yes" while hasAttachMent reports false are
            // dropped before any parsing.
            if (!info.hasAttachMent() && "yes".equals(info.getAttachMent())) {
                Logs.i(TAG, " loadComplete not has AttachMent continue!");
                continue;
            }

            SimpleDateFormat sdfSource = new SimpleDateFormat(mFormatDataString, Locale.CHINA);
            // Deleted time is in seconds and is scaled to milliseconds; for example, 90 becomes
            // 90,000 ms.
            Date date = new Date(info.getDeletedTime() * 1000L);
            String modifyDate = sdfSource.format(date);
            String todayToString = sdfSource.format(new Date());
            // Dates are compared as formatted strings, so an entry whose formatted deletion date
            // equals the formatted current date gets the today string instead. How coarse the
            // match is depends entirely on the resource pattern.
            if (modifyDate.equals(todayToString)) {
                modifyDate = mToday;
            }
            ChildItemInfo childItemInfo = new ChildItemInfo(info.getServerID(), modifyDate, info.getCloudPath(), info.getItemJson());
            if (childItemInfo.getClassify() == 0) {
                childList.add(childItemInfo);
                // Same one-second wait and recheck as in the listener, so a page that arrives
                // while the screen is closing stops here without grouping or posting anything.
                if (viewModel.isFragmentIsFinish()) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        Logs.e(TAG, "loadComplete InterruptedException", e);
                    }
                    if (viewModel.isFragmentIsFinish()) {
                        Logs.i(TAG, "loadComplete: isFragmentIsFinish is true");
                        return;
                    }
                }
                // Attachments are fetched only when the row names a resource and at least one
                // expected cache file is missing.
                if (!TextUtils.isEmpty(childItemInfo.getResource()) && isNeedDownload(childItemInfo)) {
                    // From Android R on, downloading requires all-files access. Without it the row
                    // is still listed, but nothing is fetched.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Logs.i(TAG, "  onRequestPermissionsResult Environment.isExternalStorageManager() = " + Environment.isExternalStorageManager());
                        if (Environment.isExternalStorageManager()) {
                            downloadAttachments(childItemInfo);
                        }
                    } else {
                        downloadAttachments(childItemInfo);
                    }
                }
            } else {
                Logs.i(TAG, " loadComplete Classify not equals NOTEPAD_CLASSIFY_ALL continue! Classify={}", childItemInfo.getClassify());
            }


        }
        Logs.i(TAG, "loadComplete childList.size{}", childList.size());
        groupByDate(childList, viewModel);
    }

    /**
     * Reports whether any text, image or record file named by the row is absent from its cache
     * directory. It checks the three lists in that order and returns true at the first missing
     * file. Names that resolve outside their directory are skipped and never force a download;
     * empty lists give false.
     */
    private boolean isNeedDownload(ChildItemInfo info) {
        for (String textName : info.getTextList()) {
            File file = resolveInDir(Constant.CACHE_TEMP_DIR, textName);
            if (file == null) {
                continue;
            }
            if (!file.exists()) {
                Logs.i(TAG, "isNeedDownload textList path={}", textName);
                return true;
            }
        }
        for (String imageName : info.getImageList()) {
            File file = resolveInDir(Constant.CACHE_IMAGE_DIR, imageName);
            if (file == null) {
                continue;
            }
            if (!file.exists()) {
                Logs.i(TAG, "isNeedDownload imageList path={}", imageName);
                return true;
            }
        }
        for (String recordName : info.getRecordList()) {
            File file = resolveInDir(Constant.CACHE_RECORD_DIR, recordName);
            if (file == null) {
                continue;
            }
            if (!file.exists()) {
                Logs.i(TAG, "isNeedDownload recordList path={}", recordName);
                return true;
            }
        }
        return false;
    }

    /**
     * Joins a name onto a directory and returns the file only when its canonical path starts with
     * the directory's canonical path plus a separator. Example: dir /c with name a/b.txt gives
     * /c/a/b.txt, which is returned; name ../x gives /x, which fails the prefix test and yields
     * null. An IOException from canonicalisation also yields null, so callers must handle null.
     */
    private static File resolveInDir(String dir, String name) {
        File file = new File(dir + File.separator + name);
        try {
            // The trailing separator stops a sibling such as /c2 from matching a base of /c.
            String basePath = new File(dir).getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            Logs.e(TAG, "resolveInDir fail!! path={}", e, name);
            return null;
        }
        Logs.w(TAG, "resolveInDir path outside dir, path={}", name);
        return null;
    }

    /**
     * Moves a row's cached text, image and record files into the app's files directory under
     * user-0. Images go to its image subfolder and records to its record subfolder. Each file is
     * handled on its own: a name that resolves outside either directory is skipped, and a failed
     * move is logged without stopping the rest.
     */
    private void moveDownloadFile(ChildItemInfo info) {
        File data = new File(application.getFilesDir().getAbsolutePath(), "user-0");
        for (String textName : info.getTextList()) {
            try {
                File source = resolveInDir(Constant.CACHE_TEMP_DIR, textName);
                File target = resolveInDir(data.getAbsolutePath(), textName);
                if (source == null || target == null) {
                    continue;
                }
                // Files.move without options throws if the target already exists; that lands in
                // the catch and leaves the cached copy in place.
                Files.move(source.toPath(), target.toPath());
            } catch (IOException e) {
                e.printStackTrace();
                Logs.e(TAG, "moveDownloadFile: moveTextList fail!! path={}", e, textName);
            }
        }
        for (String imageName : info.getImageList()) {
            try {
                File source = resolveInDir(Constant.CACHE_IMAGE_DIR, imageName);
                File target = resolveInDir(data.getAbsolutePath() + File.separator + "image", imageName);
                if (source == null || target == null) {
                    continue;
                }
                Files.move(source.toPath(), target.toPath());
            } catch (IOException e) {
                e.printStackTrace();
                Logs.e(TAG, "moveDownloadFile: moveImageList fail!! path={}", e, imageName);
            }
        }
        for (String recordName : info.getRecordList()) {
            try {
                File source = resolveInDir(Constant.CACHE_RECORD_DIR, recordName);
                File target = resolveInDir(data.getAbsolutePath() + File.separator + "record", recordName);
                if (source == null || target == null) {
                    continue;
                }
                Files.move(source.toPath(), target.toPath());
            } catch (IOException e) {
                e.printStackTrace();
                Logs.e(TAG, "moveDownloadFile: moveRecordList fail!! path={}", e, recordName);
            }
        }


    }

    /**
     * Removes any cached text, image and record files named by the row, using the same directory
     * check as the download test, so names that escape their directory are left untouched. Missing
     * files are ignored, and delete results are not checked.
     */
    public static void deleteDownload(ChildItemInfo info) {
        for (String textName : info.getTextList()) {
            File file = resolveInDir(Constant.CACHE_TEMP_DIR, textName);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
        for (String imageName : info.getImageList()) {
            File file = resolveInDir(Constant.CACHE_IMAGE_DIR, imageName);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
        for (String recordName : info.getRecordList()) {
            File file = resolveInDir(Constant.CACHE_RECORD_DIR, recordName);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Downloads the row's cloud path through the attachment manager with an empty progress
     * callback. It then unzips each returned cache file into the temp cache directory and deletes
     * the archive. It stops at the first missing archive or failed unzip, leaving later archives
     * unprocessed. Exceptions are logged and nothing is returned, so only a later isNeedDownload
     * check shows whether the files arrived.
     */
    private void downloadAttachments(ChildItemInfo info) {
        try {
            Logs.i(TAG, "downloadAttachments: cloudPath={}", info.getmCloudPath());
            List<AttachmentData> attachmentList = mAttachmentManager.downloadAttachByCloudPaths(new String[]{info.getmCloudPath()}, NOTEPAD_SYNCTYPE,
                    (requestId, total, completed, percent) -> {

                    });
            if (attachmentList == null || attachmentList.size() == 0) {
                Logs.w(TAG, "downloadAttachments: json is null!!!");
                return;
            }
            for (AttachmentData attachmentData : attachmentList) {
                Logs.i(TAG, "downloadAttachments: CachePath={}", attachmentData.getCachePath());
                File file = new File(attachmentData.getCachePath());
                if (!file.exists()) {
                    Logs.w(TAG, "downloadAttachments: cacheFile not exists!!!");
                    return;
                }
                StringBuffer jsonBuilder = new StringBuffer();
                boolean isUnzip = FileHelper.unzip(Files.newInputStream(Paths.get(attachmentData.getCachePath())), new File(Constant.CACHE_TEMP_DIR), jsonBuilder);
                if (!isUnzip) {
                    Logs.w(TAG, "downloadAttachments: unzip cacheFile file!!!");
                    return;
                }
                // The archive is deleted only after a successful unzip, so a failed unzip leaves
                // it in the cache.
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(TAG, "downloadAttachments error: ", e);
        }
    }

    /**
     * Groups the page's rows into RecycleNoteData by deletion date, opening a new group whenever
     * the date text differs from the previous row's. Grouping therefore follows server order:
     * dates A, A, B, A yield three groups, with the last A kept apart from the first. The result
     * is posted on the main thread. If more pages may exist, the view model is asked to load again
     * with the stored session.
     */
    private void groupByDate(ArrayList<ChildItemInfo> childList, RecycleViewModel viewModel) {
        Logs.i(TAG, "groupByDate: before childList={}", childList);
        String flag = null;
        ArrayList<RecycleNoteData> group = new ArrayList<>();
        for (ChildItemInfo childInfo : childList) {
            // flag holds the previous group's date text. It starts as null, so the first row
            // always opens a new group.
            if (childInfo.getmDeleteDate().equals(flag)) {
                RecycleNoteData recycleNoteData = group.get(group.size() - 1);
                recycleNoteData.addChild(childInfo);
                continue;
            }
            RecycleNoteData recycleNoteData = new RecycleNoteData();
            recycleNoteData.setDeleteDateName(childInfo.getmDeleteDate());
            recycleNoteData.addChild(childInfo);
            int difference;
            // The today label is not a date in the resource pattern, so it maps straight to a
            // difference of 0 instead of going through the day calculation.
            if (mToday.equals(recycleNoteData.getDeleteDateName())) {
                difference = 0;
            } else {
                // Example: a date 3 days back gives a difference of 3, so the group below shows 57
                // remaining days, while today's group shows 60.
                difference = Util.getDaysDifference(recycleNoteData.getDeleteDateName());
            }
            // deleted notes are kept in the cloud recycle bin for 60 days
            recycleNoteData.setRemainingDates(60 - difference);
            flag = recycleNoteData.getDeleteDateName();
            group.add(recycleNoteData);
        }
        // Loading is cleared before the data is posted, and the post is queued on the main thread.
        // The log below may therefore run before it lands and show the previous value.
        viewModel.setPostIsLoading(false);
        // The value set is the group list built from this page alone.
        AppExecutors.getInstance().mainThread().execute(() -> viewModel.getData().setValue(group));

        Logs.i(TAG, "groupByDate: after data={}, recycleNoteData={}",
                viewModel.getData().getValue(), group);

        // Paging continues as a chain: each page ends here and, while the has-more flag is set,
        // starts the next request through the view model.
        if (viewModel.ismHasMoreData()) {
            Logs.i(TAG, "groupByDate loadMoreData");
            viewModel.loadData(mCloudSession);
        }
    }

    /**
     * Permanently deletes one recycle-bin item on the server, returning silently unless a prior
     * loadData set the session and list view model. The last sync version from preferences is sent
     * with the id. On success the item is removed from the list view model and the details view
     * model gets the clear-complete code. Failures become either the invalid-session code or a
     * toast code with the localized clear-failed text.
     */
    public void deleteNoteData(RecycleDetailsViewModel mRecycleDetailsViewModel, RecycleItemInfo info) {
        Logs.i(TAG, "deleteNoteData mCloudSession={}, viewModel={}, detailsViewModel={}, info={}", mCloudSession, viewModel, mRecycleDetailsViewModel, info);

        if (mCloudSession == null || viewModel == null) {
            return;
        }
        // Read on the caller's thread, so the request uses the version stored at the moment of the
        // call.
        long syncVersion = mSharedPreferences.getLong("last_sync_version_2", 0L);
        Logs.i(TAG, "deleteNoteData  syncVersion={}", syncVersion);
        long[] encryptServerIds = new long[1];
        encryptServerIds[0] = info.serverId;
        AppExecutors.getInstance().diskIO().execute(() -> {
            try {
                mRecyclebinClient.delete(mCloudSession, mSyncType, syncVersion, encryptServerIds,
                        new SimpleListener<NBResponse>() {
                            @Override
                            public void onComplete(NBResponse nbResponse) {
                                Logs.i(TAG, "deleteNoteData  onComplete nbResponse={}", nbResponse);
                                ArrayList<RecycleItemInfo> list = new ArrayList<>();
                                list.add(info);
                                viewModel.setDeleteInfo(list);
                                mRecycleDetailsViewModel.setErrorCode(new CloudErrorCode(MSG_CLEAR_COMPLETE, ""));
                            }

                            @Override
                            public void onException(int errorCode, String errorMsg) {
                                Logs.i(TAG, "deleteNoteData errorCode={}, errorMsg={}", errorCode, errorMsg);
                                if (errorCode == MSG_CLOUD_SESSION_INVALID) {
                                    mRecycleDetailsViewModel.setErrorCode(new CloudErrorCode(MSG_CLOUD_SESSION_INVALID, errorMsg));
                                } else {
                                    mRecycleDetailsViewModel.setErrorCode(new CloudErrorCode(MSG_SHOW_TOAST, application.getString(R.string.notepad_clear_failed)));

                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                Logs.e(TAG, "deleteNoteData  RemoteException", e);
                mRecycleDetailsViewModel.setErrorCode(new CloudErrorCode(MSG_SHOW_TOAST, application.getString(R.string.notepad_clear_failed)));
            }
            // Runs after the try and catch, so the client is closed both when the call returns and
            // when it throws.
            mRecyclebinClient.close();
        });

    }

    /**
     * Restores one item. It looks up the full ChildItemInfo for the server id in the view model's
     * grouped data. It fails with the restore-failed code if that data is empty, the id is not
     * found, or a needed attachment is still missing from the cache. Otherwise it sends the
     * restore request; on success it moves the cached files, writes the note with saveData,
     * removes the item from the list and gives the details view model the success code.
     */
    public void restoreNoteData(RecycleDetailsViewModel mRecycleDetailsViewModel, RecycleItemInfo itemInfos) {
        Logs.i(TAG, "restoreNoteData mCloudSession={}, viewModel={}, detailsViewModel={}, itemInfos={}", mCloudSession, viewModel, mRecycleDetailsViewModel, itemInfos);
        if (mCloudSession == null || viewModel == null) {
            return;
        }
        long syncVersion = mSharedPreferences.getLong("last_sync_version_2", 0L);
        Logs.i(TAG, "restoreNoteData  syncVersion={}", syncVersion);
        long[] encryptServerIds = new long[1];
        encryptServerIds[0] = itemInfos.serverId;
        AppExecutors.getInstance().diskIO().execute(() -> {
            try {
                ChildItemInfo childItemInfo = null;
                List<RecycleNoteData> recycleNoteDataList = viewModel.getTempData();
                if (recycleNoteDataList == null || recycleNoteDataList.size() <= 0) {
                    Logs.w(TAG, "restoreNoteData RecycleNoteData is null!!!");
                    mRecycleDetailsViewModel.setErrorCode(new CloudErrorCode(MSG_RESTORE_FAILED, application.getString(R.string.notepad_restore_fail)));
                    mRecyclebinClient.close();
                    return;
                }
                // The labelled break leaves both loops at the first child with a matching server
                // id; if ids repeat, the earliest group and child win.
                found:
                for (RecycleNoteData recycleNoteData : recycleNoteDataList) {
                    for (ChildItemInfo item : recycleNoteData.getChildren()) {
                        if (item.getmServerId() == itemInfos.serverId) {
                            childItemInfo = item;
                            break found;
                        }
                    }
                }
                if (childItemInfo == null) {
                    Logs.w(TAG, "restoreNoteData ChildItemInfo is null!!!");
                    mRecycleDetailsViewModel.setErrorCode(new CloudErrorCode(MSG_RESTORE_FAILED, application.getString(R.string.notepad_restore_fail)));
                    mRecyclebinClient.close();
                    return;
                }
                // Cached attachment files are checked before the restore request and moved into
                // note storage once it succeeds, so they are in place when the note row is written.
                if (!TextUtils.isEmpty(childItemInfo.getResource())) {
                    if (isNeedDownload(childItemInfo)) {
                        Logs.w(TAG, "restoreNoteData needDownload !!!");
                        mRecycleDetailsViewModel.setErrorCode(new CloudErrorCode(MSG_RESTORE_FAILED, application.getString(R.string.notepad_restore_fail)));
                        return;
                    }
                }
                // Copied into an effectively final local so the listener below can capture it.
                ChildItemInfo finalChildItemInfo = childItemInfo;
                mRecyclebinClient.restore(mCloudSession, mSyncType, encryptServerIds,
                        new SimpleListener<NBResponse>() {
                            @Override
                            public void onComplete(NBResponse nbResponse) {
                                Logs.i(TAG, "restoreNoteData  onComplete nbResponse={}", nbResponse);
                                if (!TextUtils.isEmpty(finalChildItemInfo.getResource())) {
                                    moveDownloadFile(finalChildItemInfo);
                                }
                                saveData(finalChildItemInfo);
                                ArrayList<RecycleItemInfo> list = new ArrayList<>();
                                list.add(itemInfos);
                                viewModel.setDeleteInfo(list);
                                mRecycleDetailsViewModel.setErrorCode(new CloudErrorCode(MSG_RESTORE_SUCCESS, application.getString(R.string.notepad_restore_success)));
                            }

                            @Override
                            public void onException(int errorCode, String errorMsg) {
                                Logs.i(TAG, "restoreNoteData errorCode={}, errorMsg={}", errorCode, errorMsg);
                                if (errorCode == MSG_CLOUD_SESSION_INVALID) {
                                    mRecycleDetailsViewModel.setErrorCode(new CloudErrorCode(MSG_CLOUD_SESSION_INVALID, errorMsg));
                                } else {
                                    mRecycleDetailsViewModel.setErrorCode(new CloudErrorCode(MSG_RESTORE_FAILED, application.getString(R.string.notepad_restore_fail)));

                                }
                            }
                        });
                mRecyclebinClient.close();

            } catch (Exception e) {
                e.printStackTrace();
                Logs.e(TAG, "restoreNoteData  RemoteException", e);
                mRecycleDetailsViewModel.setErrorCode(new CloudErrorCode(MSG_RESTORE_FAILED, application.getString(R.string.notepad_restore_fail)));
            }
            mRecyclebinClient.close();
        });
    }

    /**
     * Permanently deletes every selected row in one request. Each map value gives a group and
     * child position into the view model's grouped data. Those positions are turned into server
     * ids and RecycleItemInfo records, and the records drive the list removal on success. Results
     * and errors are reported on the list view model itself.
     */
    public void deleteNoteDataInfoMap(HashMap<Integer, ExpandableRecyclerView.ChildInfo> info) {
        Logs.i(TAG, "deleteNoteDataInfoMap mCloudSession={}, viewModel={}, selection={}, info={}", mCloudSession, viewModel, info);
        if (mCloudSession == null || viewModel == null) {
            return;
        }
        if (info.size() == 0) {
            return;
        }
        long syncVersion = mSharedPreferences.getLong("last_sync_version_2", 0L);
        Logs.i(TAG, "deleteNoteDataInfoMap  syncVersion={}", syncVersion);
        int size = info.size();
        // Sized to the map. It is filled only for entries whose positions are still in range, and
        // out-of-range entries are logged and skipped; the unfilled tail is cut before sending.
        long[] encryptServerIds = new long[size];
        int i = 0;
        int groupIndex;
        int childIndex;
        List<RecycleNoteData> recycleNoteDataLit = viewModel.getTempData();
        ArrayList<RecycleItemInfo> recycleItemInfos = new ArrayList<>();
        // Map iteration order sets the order of the ids sent and of the removal records, and
        // HashMap gives no fixed order.
        for (Map.Entry<Integer, ExpandableRecyclerView.ChildInfo> entry : info.entrySet()) {
            groupIndex = entry.getValue().group.getIndex();
            childIndex = entry.getValue().getIndex();
            // Both bounds are checked because the selection may point at rows in data that has
            // changed since it was made.
            if (recycleNoteDataLit.size() > groupIndex
                    && recycleNoteDataLit.get(groupIndex).getChildren().size() > childIndex) {
                long mServerId = recycleNoteDataLit.get(groupIndex).getChildren().get(childIndex).getmServerId();
                recycleItemInfos.add(new RecycleItemInfo(mServerId, groupIndex, childIndex));
                encryptServerIds[i++] = mServerId;
            } else {
                Logs.w(TAG, "deleteNoteDataInfoMap ArrayIndexOutOfBoundsException: groupIndex={}, childIndex={}, tempData={}",
                        groupIndex, childIndex, recycleNoteDataLit);
            }
        }
        if (encryptServerIds.length == 0 || recycleItemInfos.isEmpty()) {
            Logs.w(TAG, "deleteNoteDataInfoMap recycleItemInfos is empty!!!");
            return;
        }
        // Example: three selected entries with one out of range give i = 2, so a two-element array
        // is sent rather than one padded with a zero id.
        final long[] sentServerIds = Arrays.copyOf(encryptServerIds, i);
        AppExecutors.getInstance().diskIO().execute(() -> {
            try {
                mRecyclebinClient.delete(mCloudSession, mSyncType, syncVersion, sentServerIds,
                        new SimpleListener<NBResponse>() {
                            @Override
                            public void onComplete(NBResponse nbResponse) {
                                Logs.i(TAG, "deleteNoteDataInfoMap  onComplete nbResponse={}", nbResponse);
                                viewModel.setDeleteInfo(recycleItemInfos);
                                viewModel.setErrorCode(new CloudErrorCode(MSG_CLEAR_COMPLETE, ""));
                            }

                            @Override
                            public void onException(int errorCode, String errorMsg) {
                                Logs.i(TAG, "deleteNoteDataInfoMap errorCode={}, errorMsg={}", errorCode, errorMsg);
                                if (errorCode == MSG_CLOUD_SESSION_INVALID) {
                                    viewModel.setErrorCode(new CloudErrorCode(MSG_CLOUD_SESSION_INVALID, errorMsg));
                                } else {
                                    viewModel.setErrorCode(new CloudErrorCode(MSG_SHOW_TOAST, application.getString(R.string.notepad_clear_failed)));

                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                Logs.e(TAG, "deleteNoteDataInfoMap  RemoteException", e);
                viewModel.setErrorCode(new CloudErrorCode(MSG_SHOW_TOAST, application.getString(R.string.notepad_clear_failed)));
            }

            mRecyclebinClient.close();
        });
    }

    /**
     * Restores the selected items as one server request, after checking every item's cached
     * attachments; they are moved once the request succeeds.
     */
    public void restoreSelectedItemsInfoMap(HashMap<Integer, ExpandableRecyclerView.ChildInfo> info) {
        Logs.i(TAG, "restoreSelectedItemsInfoMap mCloudSession={}, viewModel={}, detailsViewModel={}, itemInfos={}", mCloudSession, viewModel, info);
        if (mCloudSession == null || viewModel == null) {
            return;
        }
        if (info.size() == 0) {
            return;
        }
        long syncVersion = mSharedPreferences.getLong("last_sync_version_2", 0L);
        Logs.i(TAG, "restoreSelectedItemsInfoMap  syncVersion={}", syncVersion);
        int size = info.size();
        long[] encryptServerIds = new long[size];

        int i = 0;
        int groupIndex;
        int childIndex;
        List<RecycleNoteData> recycleNoteDataLit = viewModel.getTempData();
        ArrayList<RecycleItemInfo> recycleItemInfos = new ArrayList<>();
        ArrayList<ChildItemInfo> childItemInfos = new ArrayList<>();
        // The server ids, removal records and full rows are filled together, so the three stay in
        // the same order for sending, list removal and local saving.
        for (Map.Entry<Integer, ExpandableRecyclerView.ChildInfo> entry : info.entrySet()) {
            groupIndex = entry.getValue().group.getIndex();
            childIndex = entry.getValue().getIndex();

            if (recycleNoteDataLit.size() > groupIndex
                    && recycleNoteDataLit.get(groupIndex).getChildren().size() > childIndex) {
                ChildItemInfo childItemInfo = recycleNoteDataLit.get(groupIndex).getChildren().get(childIndex);
                long mServerId = childItemInfo.getmServerId();
                recycleItemInfos.add(new RecycleItemInfo(mServerId, groupIndex, childIndex));
                childItemInfos.add(childItemInfo);
                encryptServerIds[i++] = mServerId;
            } else {
                Logs.w(TAG, "restoreSelectedItemsInfoMap ArrayIndexOutOfBoundsException: groupIndex={}, childIndex={}, tempData={}",
                        groupIndex, childIndex, recycleNoteDataLit);
            }
        }
        // Reached only when no selected position was in range, since the map is known to be
        // non-empty here.
        if (encryptServerIds.length == 0 || recycleItemInfos.isEmpty() || childItemInfos.isEmpty()) {
            Logs.w(TAG, "restoreSelectedItemsInfoMap recycleItemInfos is empty!!!");
            return;
        }
        // As in the delete path, the id array is trimmed to the i entries actually filled.
        final long[] sentServerIds = Arrays.copyOf(encryptServerIds, i);
        AppExecutors.getInstance().diskIO().execute(() -> {
            try {
                for (ChildItemInfo childItemInfo : childItemInfos) {
                    if (!TextUtils.isEmpty(childItemInfo.getResource())) {
                        // The first item with a missing file aborts the whole batch before the
                        // request; no file has been moved yet.
                        if (isNeedDownload(childItemInfo)) {
                            Logs.w(TAG, "restoreSelectedItemsInfoMap needDownload !!!");
                            viewModel.setErrorCode(new CloudErrorCode(MSG_RESTORE_FAILED, application.getString(R.string.notepad_restore_fail)));
                            return;
                        }
                    }
                }
                // One listener handles the whole batch: success moves files and saves every row,
                // while any error leaves every cached file where it was.
                mRecyclebinClient.restore(mCloudSession, mSyncType, sentServerIds,
                        new SimpleListener<NBResponse>() {
                            @Override
                            public void onComplete(NBResponse nbResponse) {
                                Logs.i(TAG, "restoreSelectedItemsInfoMap  onComplete nbResponse={}", nbResponse);
                                for (ChildItemInfo childItemInfo : childItemInfos) {
                                    if (!TextUtils.isEmpty(childItemInfo.getResource())) {
                                        moveDownloadFile(childItemInfo);
                                    }
                                    saveData(childItemInfo);
                                }
                                Logs.i(TAG, "restoreSelectedItemsInfoMap  onComplete recycleItemInfos={}", recycleItemInfos);
                                viewModel.setDeleteInfo(recycleItemInfos);
                                viewModel.setErrorCode(new CloudErrorCode(MSG_RESTORE_SUCCESS, application.getString(R.string.notepad_restore_success)));
                            }

                            @Override
                            public void onException(int errorCode, String errorMsg) {
                                Logs.i(TAG, "restoreSelectedItemsInfoMap errorCode={}, errorMsg={}", errorCode, errorMsg);
                                if (errorCode == MSG_CLOUD_SESSION_INVALID) {
                                    viewModel.setErrorCode(new CloudErrorCode(MSG_CLOUD_SESSION_INVALID, errorMsg));
                                } else {
                                    viewModel.setErrorCode(new CloudErrorCode(MSG_RESTORE_FAILED, application.getString(R.string.notepad_restore_fail)));

                                }
                            }
                        });

                mRecyclebinClient.close();
            } catch (Exception e) {
                e.printStackTrace();
                Logs.e(TAG, "restoreSelectedItemsInfoMap  RemoteException", e);
                viewModel.setErrorCode(new CloudErrorCode(MSG_RESTORE_FAILED, application.getString(R.string.notepad_restore_fail)));
            }
            mRecyclebinClient.close();
        });
    }

    /**
     * Writes a restored note back through the notes content provider and, when the reminder time
     * is still in the future, sets its alarm. Most columns come straight from the row, and modify
     * is set to 1. If the row has a label, it is matched by title against existing label rows. The
     * note's extra_1 gets that row's id, or the id of a newly inserted label row when none
     * matches.
     */
    private void saveData(ChildItemInfo info) {
        Logs.i(TAG, "saveData getResource={}, getTextList={}", info.getResource(), info.getTextList());

        ContentValues values = new ContentValues();
        values.put("title", info.getTitle());
        // With a resource and at least one text file, the first text file name is stored as
        // content instead of the row's own content.
        if (!TextUtils.isEmpty(info.getResource()) && info.getTextList().size() > 0) {
            values.put("content", info.getTextList().get(0));
        } else {
            values.put("content", info.getContent());
        }
        values.put("resource", info.getResource());
        values.put("mode", info.getMode());
        values.put("modified", info.getModifyDate());
        values.put("classify", info.getClassify());
        int remind = info.getRemind();
        long remindTime = info.getRemindTime();
        // Reminders are kept only when enabled and still ahead of now. A past reminder is dropped,
        // so no remind columns are written and no alarm is set below.
        if (remind == 1 && remindTime > System.currentTimeMillis()) {
            values.put("remind", remind);
            values.put("remind_time", remindTime);
        }
        values.put("top", info.getTop());
        values.put("server_id", info.getmServerId());
        values.put("modify", 1);
        if (!TextUtils.isEmpty(info.getLabel())) {
            String selection;

            String label = info.getLabel();
            String[] projection = new String[]{
                    "_id",
                    "title"
            };
            // Selects label rows that are not deleted and have attachment set to 1; the last
            // condition excludes the to-do default classify value.
            selection = "classify =? AND deleted =? AND attachment =? AND classify !=? ";
            String[] selectionArgs = {
                    String.valueOf(NotesData.NOTEPAD_CLASSIFY_LABEL), "0", "1", String.valueOf(NotesData.NOTEPAD_TODO_DEFAULT_CLASSIFY)
            };
            try (Cursor cursor = application.getContentResolver().query(
                    NotePadTable.Notes.CONTENT_URI, projection, selection, selectionArgs,
                    null)) {
                if (cursor != null && cursor.getCount() != 0) {
                    boolean sameLabelExist = false;
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        String title = cursor.getString(cursor.getColumnIndex("title"));

                        // The three preset label names are swapped for their tip strings before
                        // being compared with stored titles. The swapped value is also the title a
                        // new label row is created with.
                        if (application.getString(R.string.notepad_label_unclassified).equals(label)) {
                            label = application.getString(R.string.notepad_label_tip_unclassified);
                        } else if (application.getString(R.string.notepad_label_life).equals(label)) {
                            label = application.getString(R.string.notepad_label_tip_life);
                        } else if (application.getString(R.string.notepad_label_work).equals(label)) {
                            label = application.getString(R.string.notepad_label_tip_work);
                        }
                        // If several rows share the title, each match overwrites extra_1, so the
                        // last matching row's id is stored.
                        if (label.equals(title)) {
                            sameLabelExist = true;
                            Logs.d(TAG, "id={}, title={}", id, title);
                            values.put("extra_1", id);
                        }
                    }
                    // When no title matches, a new label row is created with classify 1000. If
                    // that insert fails, insertNoteLabel returns -1 and that value goes into
                    // extra_1.
                    if (!sameLabelExist) {
                        ContentValues labelValues = new ContentValues();
                        labelValues.put("title", label);
                        labelValues.put("content", label);
                        labelValues.put("classify", 1000);
                        int newLabelId = insertNoteLabel(labelValues);
                        values.put("extra_1", newLabelId);
                    }


                } else {
                    // When no label rows exist at all, no label is created and extra_1 stays
                    // unset.
                    Logs.i(TAG, "cursor null");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logs.w(TAG, "info.getLabel() is null");
        }
        Logs.i(TAG, "insert");
        Uri uri = application.getContentResolver().insert(NotePadTable.Notes.CONTENT_URI, values);
        // The id parsed from the returned URI is what the reminder alarm is keyed by.
        int noteId = (int) ContentUris.parseId(uri);
        if (remind == 1 && remindTime > System.currentTimeMillis()) {
            Util.setRemindAlarm(application, remindTime, noteId);
        }

    }

    /**
     * Inserts a label row and returns its id parsed from the resulting URI, or -1 when the insert
     * or the parse throws.
     */
    private int insertNoteLabel(ContentValues values) {
        try {
            Uri uri = application.getContentResolver().insert(NotePadTable.Notes.CONTENT_URI, values);
            return (int) ContentUris.parseId(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getmCollectNum() {
        return mCollectNum;
    }

    public void setmCollectNum(int mCollectNum) {
        this.mCollectNum = mCollectNum;
    }

    /**
     * Requests the recycle-bin summary on the disk executor. The result is handled by
     * mCollectListener, which updates mCollectNum.
     */
    private void getCollectSum(String cloudSession) {
        AppExecutors.getInstance().diskIO().execute(() -> {
            try {
                mRecyclebinClient.collect(cloudSession, mCollectListener, SummaryData.CREATOR);
                mRecyclebinClient.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Takes the count from the first summary entry for this sync type that has a nonzero count,
     * then stops. Errors are ignored, leaving the count unchanged.
     */
    private final SimpleListener<List<SummaryData>> mCollectListener = new SimpleListener<List<SummaryData>>() {
        @Override
        public void onComplete(List<SummaryData> dataList) {
            for (SummaryData data : dataList) {
                if (data.getType() == NOTEPAD_SYNCTYPE && data.getCount() != 0) {
                    mCollectNum = data.getCount();
                    break;
                }
            }
        }

        @Override
        public void onException(int i, String s) {

        }
    };

}
