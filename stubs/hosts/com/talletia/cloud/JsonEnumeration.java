package com.talletia.cloud;

import cn.dradaria.cloud.sync.common.ClosableEnumeration;
import cn.dradaria.cloud.utils.ParcelableJson;

import java.util.ArrayList;
import java.util.List;

/** Stand-in part of the cloud app: hands a list of JSON items to a module in batches. */
final class JsonEnumeration extends ClosableEnumeration.Stub {
    private final List<ParcelableJson> mItems;
    private int mIndex;

    JsonEnumeration(List<ParcelableJson> items) {
        mItems = new ArrayList<>(items);
    }

    @Override
    public boolean hasNext() {
        return mIndex < mItems.size();
    }

    @Override
    public long getCount() {
        return mItems.size();
    }

    @Override
    public List<ParcelableJson> getNext(int batchSize) {
        int end = Math.min(mItems.size(), mIndex + Math.max(0, batchSize));
        List<ParcelableJson> batch = new ArrayList<>(mItems.subList(mIndex, end));
        mIndex = end;
        return batch;
    }

    @Override
    public void close() {
        mIndex = mItems.size();
    }
}
