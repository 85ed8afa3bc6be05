/*
 * Client side of a remote IStorageEngine service, reached through the IPCClient base. Instances
 * are shared per StorageEngineType and reference-counted: get adds a reference, and each close
 * removes one, releasing the connection when the count reaches zero. Most request methods wrap the
 * remote call in a Runnable handed to summitTask, fetch the service with getService, and pass a
 * StorageEngineCallback subclass whose single overridden hook forwards the result to the caller's
 * SimpleListener. Transfer operations instead pass a FileTaskCallbackIml that is reused for each
 * ProgressListener. switchToTransferPage and getStorageEngineVersion run directly in the calling
 * method instead of through summitTask.
 */
package cn.dradaria.cloud.storage.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import cn.dradaria.cloud.storage.common.account.AuthReq;
import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadListRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryProgressRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryStatusRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadRes;
import cn.dradaria.cloud.storage.common.bean.DiffRes;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToInfo;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.MetaRes;
import cn.dradaria.cloud.storage.common.bean.QuotaRes;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.storage.common.bean.ThumbnailRes;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ProgressListener;
import cn.dradaria.cloud.utils.SimpleListener;
import cn.dradaria.cloud.utils.ipcclient.IPCClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudStorageEngine extends IPCClient<IStorageEngine> implements CloudStorage {
    public static final String ACTION = "nubia.cloud.action.StorageManager";
    /**
     * Package that the transfer-page intent is limited to, so the intent resolves only to an
     * activity of that app.
     */
    public static final String AppPackageName = "com.talletia.cloud";
    /**
     * Intent action of the transfer management screen that switchToTransferPage opens.
     */
    private static final String TRANSFER_MANAGE_ACTION = "nubia.cloud.action.TransferManager";
    /**
     * Holds one FileTaskCallbackIml per ProgressListener, matched by the listener's
     * equals/hashCode. Repeated transfer calls with the same listener therefore hand the service
     * the same callback object. The map is cleared when the last reference is closed.
     */
    private final Map<ProgressListener<FileTransferTask>, FileTaskCallbackIml> mListenerMap = new HashMap<>();

    /**
     * Context from the first get for this engine's type; it sets the log switches and supplies the
     * package name in debug messages.
     */
    private final Context mContext;
    /**
     * Number of get calls not yet balanced by close; it starts at zero in the constructor and get
     * raises it before returning the instance.
     */
    private final AtomicInteger mReferenceCount;

    /**
     * One shared engine per StorageEngineType, created lazily in get and accessed only while get
     * holds the class lock.
     */
    private static Map<StorageEngineType, CloudStorageEngine> sInstances = new HashMap<>();

    /**
     * Private so that instances come only from get; the handler passed to the IPCClient base is
     * built from the same context and type.
     */
    private CloudStorageEngine(Context context, StorageEngineType type) {
        super(context, new IStorageEngineHandler(context, type));
        mContext = context;
        mReferenceCount = new AtomicInteger(0);
        LogUtil.initLogSwitch(context);
    }

    /**
     * Logs one fixed debug message with no exception detail; the remote-call catch blocks use it
     * as their only reaction, so the caller's listener is not called from those catch blocks.
     */
    private void showError() {
        LogUtil.d("error code is -3002 exception is remote exception");
    }

    /**
     * Returns the shared engine for type, creating it on the first request, and adds one reference
     * on every call. Because the map is keyed only by type, a later call with a different context
     * gets the engine built from the first context. Example: get(a, BAIDU_PCS) and then get(b,
     * BAIDU_PCS) return the same instance with a count of 2, and it uses a's context.
     */
    static CloudStorageEngine get(Context context, StorageEngineType type) {
        synchronized (CloudStorageEngine.class) {
            CloudStorageEngine instance = sInstances.get(type);
            if (instance == null) {
                synchronized (CloudStorageEngine.class) {
                    instance = sInstances.get(type);
                    if (instance == null) {
                        instance = new CloudStorageEngine(context, type);
                        sInstances.put(type, instance);
                    }
                }
            }
            // Every caller, whether it created the instance or reused it, adds one reference that
            // its own close must release.
            instance.mReferenceCount.getAndIncrement();
            if (LogUtil.DEBUG) {
                LogUtil.d("get CloudStorage from:" + instance.mContext.getPackageName() + " reference:"
                        + instance.mReferenceCount.get() + " type:" + type);
            }
            return instance;
        }
    }

    @Override
    public void close() {
        // Each close balances one get. The close that takes the count to zero releases the
        // connection and the transfer callbacks. Example: after two get calls, the second close
        // releases the connection.
        if (mReferenceCount.get() > 0 && mReferenceCount.decrementAndGet() == 0) {
            super.close();
            // Cleared under the instance lock that convertFileTaskCallback also holds, so a
            // callback cannot be inserted while the map is being cleared.
            synchronized (this) {
                mListenerMap.clear();
            }
        }
        // Logged on every close, including extra closes that found the count already at zero and
        // changed nothing.
        if (LogUtil.DEBUG) {
            LogUtil.d("close CloudStorage from:" + mContext.getPackageName() + " reference:"
                    + mReferenceCount.get());
        }
    }

    @Override
    public void loginPCS(AuthReq authReq, final SimpleListener<PCSAccountInfo> simpleRequest) {
        final AuthReq req = authReq;
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The account info the service reports through onLogin is handed straight to
                    // the caller's listener.
                    getService().loginPCS(req, new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onLogin(PCSAccountInfo pcsAccountInfo) {
                            simpleRequest.onComplete(pcsAccountInfo);
                        }});
                } catch (Exception e) {
                }
            }});
    }

    @Override
    public void getQuota(final SimpleListener<QuotaRes> simpleRequest) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    getService().getQuota(new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onGetQuota(QuotaRes quotaRes) {
                            // A failure inside the listener is printed here instead of escaping
                            // from the callback method that the service invokes.
                            try {
                            simpleRequest.onComplete(quotaRes);
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    showError();
                }
            }});
    }

    @Override
    public void updateQuota(final SimpleListener<QuotaRes> simpleRequest, final long quota) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same flow as getQuota, but the new quota value follows the callback, and the
                    // result returns through the same onGetQuota hook.
                    getService().updateQuota(new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onGetQuota(QuotaRes quotaRes) {
                            try {
                                simpleRequest.onComplete(quotaRes);
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }, quota);
                } catch (Exception e) {
                    showError();
                }
            }});
    }

    @Override
    public void deleteFiles(final List<String> files, final SimpleListener<SimpleRes> simpleRequest) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The path list is passed through as given; the outcome comes back as a
                    // SimpleRes through onDeleteFiles.
                    getService().deleteFiles(files, new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onDeleteFiles(SimpleRes res) {
                            simpleRequest.onComplete(res);
                        }
                    });
                } catch (Exception e) {
                    showError();
                }
            }});
    }

    @Override
    public void makeDir(final String dir, final SimpleListener<FileInfoRes> simpleRequest) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The directory string goes to the service unchanged, and the created entry's
                    // info returns through onMakeDir.
                    getService().makeDir(dir, new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onMakeDir(FileInfoRes res) {
                            simpleRequest.onComplete(res);
                        }
                    });
                } catch (Exception e) {
                    showError();
                }
            }});
    }

    @Override
    public void getFileMeta(final String path, final boolean showDir, final SimpleListener<MetaRes> simpleRequest) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // showDir is forwarded unchanged, and the metadata returns through
                    // onGetFileMeta.
                    getService().getFileMeta(path, showDir, new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onGetFileMeta(MetaRes res) {
                            simpleRequest.onComplete(res);
                        }
                    });
                } catch (Exception e) {
                    showError();
                }
            }});
    }

    @Override
    public void getFileList(final String sortBy, final String dir, final String order, final SimpleListener<ListInfoRes> simpleRequest) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The service takes the sort key first, then the directory, then the order.
                    getService().getFileList(sortBy, dir, order, new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onGetFileList(ListInfoRes res) {
                            simpleRequest.onComplete(res);
                        }
                    });
                } catch (Exception e) {
                    showError();
                }
            }});
    }

    @Override
    public void queryRemoteFileList(final String dir, final String sortBy, final String order, final SimpleListener<ListInfoRes> simpleRequest) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The parameters arrive with the directory first but are sent with the sort
                    // key first, matching getFileList. Through the CloudStorage interface, a
                    // caller's (path, by, order) becomes the service's (by, path, order).
                    getService().queryRemoteFileList(sortBy, dir, order, new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onGetFileList(ListInfoRes res) {
                            simpleRequest.onComplete(res);
                        }
                    });
                } catch (Exception e) {
                    showError();
                }
            }});
    }

    @Override
    public void getMediaStreamList(final MediaType fileType, final int size, final int offset, final SimpleListener<ListInfoRes> simpleRequest) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The media type enum is sent as its integer value. The list may arrive
                    // through onGetFileList or onStreamWithMediaType, and both hooks feed the same
                    // listener.
                    getService().getMediaStreamList(fileType.intValue(), size, offset, new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onGetFileList(ListInfoRes res) {
                            simpleRequest.onComplete(res);
                        }

                        @Override
                        public void onStreamWithMediaType(ListInfoRes res) {
                            simpleRequest.onComplete(res);
                        }
                    });
                } catch (Exception e) {
                    showError();
                }
            }});
    }

    @Override
    public void moveFiles(final List<FromToInfo> fromToInfos, final SimpleListener<FromToRes> simpleRequest) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // Move, rename and copy share this shape and differ only in the service method
                    // and the result hook they override.
                    getService().moveFiles(fromToInfos, new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onMoveFiles(FromToRes res) {
                            simpleRequest.onComplete(res);
                        }
                    });
                } catch (Exception e) {
                    showError();
                }
            }});
    }

    @Override
    public void renameFiles(final List<FromToInfo> fromToInfos, final SimpleListener<FromToRes> simpleRequest) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    getService().renameFiles(fromToInfos, new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onRenameFiles(FromToRes res) {
                            simpleRequest.onComplete(res);
                        }
                    });
                } catch (Exception e) {
                    showError();
                }
            }});
    }

    @Override
    public void copyFiles(final List<FromToInfo> fromToInfos, final SimpleListener<FromToRes> simpleRequest) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    getService().copyFiles(fromToInfos, new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onCopyFiles(FromToRes res) {
                            simpleRequest.onComplete(res);
                        }
                    });
                } catch (Exception e) {
                    showError();
                }
            }});
    }

    @Override
    public void search(final String sortBy, final String dir, final boolean needDetail, final boolean fuzzyMatch, final SimpleListener<ListInfoRes> simpleRequest) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // needDetail and fuzzyMatch are forwarded as given, and matches return as a
                    // ListInfoRes through onSearch.
                    getService().search(sortBy, dir, needDetail, fuzzyMatch, new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onSearch(ListInfoRes res) {
                            simpleRequest.onComplete(res);
                        }
                    });
                } catch (Exception e) {
                    showError();
                }
            }});
    }

    @Override
    public void thumbnail(final String path, final int type, final int width, final int height, final SimpleListener<ThumbnailRes> simpleRequest) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The type, width and height are forwarded without range checks, so any limits
                    // are up to the service.
                    getService().thumbnail(path, type, width, height, new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onThumbnail(ThumbnailRes res) {
                            simpleRequest.onComplete(res);
                        }
                    });
                } catch (Exception e) {
                    showError();
                }
            }});
    }

    @Override
    public void diffWithCursor(final String cursor, final SimpleListener<DiffRes> simpleRequest) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cursor string is passed through as given, and the changes return through
                    // onDiffWithCursor.
                    getService().diffWithCursor(cursor, new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onDiffWithCursor(DiffRes res) {
                            simpleRequest.onComplete(res);
                        }
                    });
                } catch (Exception e) {
                    showError();
                }
            }});
    }

    @Override
    public void addCloudDownloadTask(final String originUrl, final String remotePath,
                                     final long modifyMtime, final long originMtime, final String callBackUrl,
                                     final SimpleListener<CloudDownloadRes> simpleRequest) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // All five request values keep their order in the remote call, with the
                    // callback last.
                    getService().addCloudDownloadTask(originUrl, remotePath, modifyMtime,
                            originMtime, callBackUrl, new StorageEngineCallback(simpleRequest) {
                                @Override
                                public void onAddCloudDownloadTask(CloudDownloadRes res) {
                                    simpleRequest.onComplete(res);
                                }
                            });
                } catch (Exception e) {
                    showError();
                }
            }});
    }

    @Override
    public void getCloudDownloadTaskList(final int start, final int limit, final int orderBy, final boolean desc,
                                         final SimpleListener<CloudDownloadListRes> simpleRequest) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The paging and sorting values are forwarded as given, and the task list
                    // returns through onGetCloudDownloadTaskList.
                    getService().getCloudDownloadTaskList(start, limit, orderBy, desc, new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onGetCloudDownloadTaskList(CloudDownloadListRes res) {
                            simpleRequest.onComplete(res);
                        }
                    });
                } catch (Exception e) {
                    showError();
                }
            }});
    }

    @Override
    public void queryCloudDownloadTaskStatus(final List<String> taskIds, final SimpleListener<CloudDownloadQueryStatusRes> simpleRequest) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The task ids go in one batch, and the statuses return together as one
                    // CloudDownloadQueryStatusRes.
                    getService().queryCloudDownloadTaskStatus(taskIds, new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onQueryCloudDownloadTaskStatus(CloudDownloadQueryStatusRes res) {
                            simpleRequest.onComplete(res);
                        }
                    });
                } catch (Exception e) {
                    showError();
                }
            }});
    }

    @Override
    public void queryCloudDownloadTaskProgress(final List<String> taskIds, final SimpleListener<CloudDownloadQueryProgressRes> simpleRequest) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same batch shape as the status query, but the result returns through
                    // onQueryCloudDownloadTaskProgress.
                    getService().queryCloudDownloadTaskProgress(taskIds, new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onQueryCloudDownloadTaskProgress(CloudDownloadQueryProgressRes res) {
                            simpleRequest.onComplete(res);
                        }
                    });
                } catch (Exception e) {
                    showError();
                }
            }});
    }

    @Override
    public void cancelCloudDownloadTask(final String taskId, final SimpleListener<CloudDownloadRes> simpleRequest) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // One task id per call, and the result returns as a CloudDownloadRes, the same
                    // type addCloudDownloadTask delivers.
                    getService().cancelCloudDownloadTask(taskId, new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onCancelCloudDownloadTask(CloudDownloadRes res) {
                            simpleRequest.onComplete(res);
                        }
                    });
                } catch (Exception e) {
                    showError();
                }
            }});
    }

    @Override
    public void getFileTaskList(final SimpleListener<List<FileTransferTask>> simpleRequest, final ProgressListener<FileTransferTask> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The service gets two callbacks: the StorageEngineCallback delivers the
                    // finished task list to simpleRequest, and the FileTaskCallbackIml mapped to
                    // listener reports to the ProgressListener.
                    getService().getFileTaskList(new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onGetFileTaskListFinished(List<FileTransferTask> res) {
                            simpleRequest.onComplete(res);
                        }
                    }, convertFileTaskCallback(listener));
                } catch (Exception e) {
                    // Failures in the transfer methods are printed with their stack trace instead
                    // of going through showError.
                    e.printStackTrace();
                }
            }});
    }

    @Override
    public void downloadFile(final List<FileTransferTask> fileTaskList, final ProgressListener<FileTransferTask> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // There is no completion listener here: all feedback goes to the
                    // ProgressListener through its shared FileTaskCallbackIml, so a null listener
                    // sends the service a null callback.
                    getService().downloadFile(fileTaskList, convertFileTaskCallback(listener));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }});
    }

    @Override
    public void uploadFile(final List<FileTransferTask> fileTaskList, final ProgressListener<FileTransferTask> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uploads use the same callback object as downloads for the same listener, so
                    // one ProgressListener can follow both directions.
                    getService().uploadFile(fileTaskList, convertFileTaskCallback(listener));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }});
    }

    @Override
    public void cloudMatch(final FileTransferTask fileTask, final FileTransferTask.UpDownloadPolicy policy, final SimpleListener<FileInfoRes> simpleRequest) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The policy enum is sent as its integer value, and the matched file info
                    // returns through onCloudMatch.
                    getService().cloudMatch(fileTask, policy.intValue(), new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onCloudMatch(FileInfoRes res) {
                            simpleRequest.onComplete(res);
                        }
                    });
                } catch (Exception e) {
                    showError();
                }
            }});
    }

    @Override
    public void pauseTask(final FileTransferTask fileTask, final ProgressListener<FileTransferTask> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reusing the callback mapped to listener means pause, restart and remove
                    // report through the same object that an earlier download or upload with this
                    // listener received.
                    getService().pauseTask(fileTask, convertFileTaskCallback(listener));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }});
    }

    @Override
    public void restartTask(final FileTransferTask fileTask, final ProgressListener<FileTransferTask> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same lookup as pauseTask, so a restarted task keeps reporting to the
                    // listener's existing callback.
                    getService().restartTask(fileTask, convertFileTaskCallback(listener));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }});
    }

    @Override
    public void removeTask(final FileTransferTask fileTask, final ProgressListener<FileTransferTask> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // Removal also reports through the shared callback; the map entry for listener
                    // stays until the last close clears the map.
                    getService().removeTask(fileTask, convertFileTaskCallback(listener));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }});
    }

    @Override
    public void pauseAllTask(final FileTaskType taskType, final ProgressListener<FileTransferTask> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The task type enum is sent as its integer value; restartAllTask and
                    // removeAllTask do the same.
                    getService().pauseAllTask(taskType.intValue(), convertFileTaskCallback(listener));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }});
    }

    @Override
    public void removeAllTask(final FileTaskType taskType, final ProgressListener<FileTransferTask> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    getService().removeAllTask(taskType.intValue(), convertFileTaskCallback(listener));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }});
    }

    @Override
    public void restartAllTask(final FileTaskType taskType, final ProgressListener<FileTransferTask> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    getService().restartAllTask(taskType.intValue(), convertFileTaskCallback(listener));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }});
    }

    @Override
    public boolean switchToTransferPage(Activity activity, int requestCode) {
        // Needs no service connection; the result starts as true and becomes false only when
        // startActivityForResult throws, for example when no activity in that package handles the
        // action.
        boolean isSwitched = true;
        final Intent intent = new Intent(TRANSFER_MANAGE_ACTION);
        intent.setPackage(AppPackageName);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            isSwitched = false;
        }
        return isSwitched;
    }

    /**
     * Returns the callback already mapped to listener, or creates and stores one on first use;
     * synchronized so that two threads with the same new listener cannot create two callbacks.
     * Example: downloadFile(list, L) followed by pauseTask(t, L) hands the service the same
     * FileTaskCallbackIml. A null listener yields null, logged only in debug builds.
     */
    private synchronized FileTaskCallbackIml convertFileTaskCallback(ProgressListener<FileTransferTask> listener) {
        if (listener != null) {
            if (mListenerMap.containsKey(listener)) {
                return mListenerMap.get(listener);
            } else {
                FileTaskCallbackIml callbackIml = new FileTaskCallbackIml(listener);
                mListenerMap.put(listener, callbackIml);
                return callbackIml;
            }
        } else {
            if(LogUtil.DEBUG){
                LogUtil.e("listener is null");
            }
            return null;
        }
    }

    @Override
    public void checkCloudFilesExit(final List<String> list, final SimpleListener<ListInfoRes> simpleRequest) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The list is forwarded as given, and the result returns as a ListInfoRes
                    // through onCheckCloudFilesExit.
                    getService().checkCloudFilesExit(list, new StorageEngineCallback(simpleRequest) {
                        @Override
                        public void onCheckCloudFilesExit(ListInfoRes res) {
                            simpleRequest.onComplete(res);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getStorageEngineVersion() {
        // Runs in the calling method instead of through summitTask, so the value is returned
        // directly; -1 means the remote call threw RemoteException.
        int version = -1;
        try {
            version = getService().getStorageEngineVersion();
        }catch(RemoteException e){
            e.printStackTrace();
        }
        return version;
    }

}
