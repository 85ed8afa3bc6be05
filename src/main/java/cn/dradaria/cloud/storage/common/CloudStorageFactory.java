/*
 * Public entry point that hands out the shared, reference-counted engine for a type; the
 * one-argument form uses BAIDU_PCS.
 */
package cn.dradaria.cloud.storage.common;

import android.content.Context;

public class CloudStorageFactory {

    public static CloudStorage get(Context context, StorageEngineType type) {
        return CloudStorageEngine.get(context, type);
    }

    @Deprecated
    public static CloudStorage get(Context context) {
        return get(context, StorageEngineType.BAIDU_PCS);
    }

}
