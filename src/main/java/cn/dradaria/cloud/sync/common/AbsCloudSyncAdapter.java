/*
 * Bridges the remote ISyncStorage binder interface to four typed callbacks that subclasses
 * implement. Outbound iterators are wrapped in Iterator2ClosableEnumeration so the remote side can
 * read them. Inbound ClosableEnumerations are wrapped in ClosableEnumeration2Iterator, which turns
 * each JSON entry into an object with a matching creator. That creator is IDMap.CREATOR for push
 * results, AttachmentInfo.CREATOR for attachments, and the constructor's creator for sync items.
 */
package cn.dradaria.cloud.sync.common;

import android.os.RemoteException;

import cn.dradaria.cloud.utils.Jsonable;

public abstract class AbsCloudSyncAdapter<T extends SyncItem> extends ISyncStorage.Stub{
    /**
     * Builds a T from each JSON entry of pulled server items; only onServerItemsPulled uses it.
     */
    private Jsonable.Creator<T> mSyncItemCreator;

    public AbsCloudSyncAdapter(Jsonable.Creator<T> creator) {
        mSyncItemCreator = creator;
    }
    /**************************************************
     *           Sync progress callbacks               *
     **************************************************/

    /**
     * 查询最新的修改过LocalModifyTime的本地数据
     * @return 需要同步到服务器的本地数据列表
     */
    protected abstract SyncDataIterator<T> onQueryDirtyData();

    /**
     * 同步完成回调
     * @param iterator 已同步成功的数据IDMap迭代器
     */
    protected abstract void onSyncComplete(long localModifyTime, SyncDataIterator<IDMap> iterator);

    /**
     * 从服务器下载增量更新的数据
     */
    protected abstract void onUpdateData(long localModifyTime, SyncDataIterator<T> iterator);

    /**
     * 抓取指定的附件
     */
    protected abstract SyncDataIterator<AttachmentInfo> onUpdateAttachment(SyncDataIterator<AttachmentInfo> iterator);


    /**************************************************
     *               implement interfaces              *
     **************************************************/

    @Override
    public ClosableEnumeration getDirtyData() throws RemoteException {
        return new Iterator2ClosableEnumeration<>(onQueryDirtyData());
    }
    @Override
    public void onPushComplete(long localModifyTime, ClosableEnumeration dataIDMaps) throws RemoteException {
        // Each pushed entry arrives as JSON and is decoded into a local_id and server_id pair.
        onSyncComplete(localModifyTime, new ClosableEnumeration2Iterator<IDMap>(dataIDMaps, IDMap.CREATOR));
    }
    @Override
    public void onServerItemsPulled(long localModifyTime, ClosableEnumeration dataList) throws RemoteException {
        onUpdateData(localModifyTime, new ClosableEnumeration2Iterator<T>(dataList, mSyncItemCreator));
    }
    @Override
    public ClosableEnumeration onAttachmentsPulled(ClosableEnumeration attachmentList) throws RemoteException {
        // The incoming attachments are passed to the subclass, and the iterator it returns goes
        // back to the remote caller as a ClosableEnumeration.
        return new Iterator2ClosableEnumeration<>(onUpdateAttachment(new ClosableEnumeration2Iterator<AttachmentInfo>(attachmentList, AttachmentInfo.CREATOR)));
    }

    /**
     * 同步发生异常时的回调，默认不做处理
     * @param syncObj 同步数据对象标识
     * @param syncException 发生的异常类型
     */
    @Override
    public void onException(String syncObj, String syncException) {}
}
