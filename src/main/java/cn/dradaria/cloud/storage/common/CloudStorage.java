/*
 * Declares the cloud storage API that callers get from the factory: IStorage, plus remote listing,
 * opening the transfer page and a version query.
 */
package cn.dradaria.cloud.storage.common;

import android.app.Activity;

import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.utils.SimpleListener;

public interface CloudStorage extends IStorage {

    void queryRemoteFileList(String path, String by, String order, SimpleListener<ListInfoRes> simpleRequest);

    boolean switchToTransferPage(Activity activity, int requestCode);

    int getStorageEngineVersion();
}
