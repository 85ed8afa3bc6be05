package cn.dradaria.cloud.sync.common;

import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.ParcelableJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Because ClosableEnumeration is working as Binder between two process, so we cannot transfer
 * any custom data struct. but Enumeration should be generic type, so we add this class.
 *
 * @param <T>
 */
class Iterator2ClosableEnumeration<T extends Jsonable> extends ClosableEnumeration.Stub {
    /** Internal class do not allow external use. */
    public Iterator2ClosableEnumeration(SyncDataIterator<T> iterator) {
        mIterator = iterator;
    }

    @Override
    public boolean hasNext() {
        // A null iterator behaves as an empty set: no next item, count 0, and getNext returns
        // null.
        return mIterator != null && mIterator.hasNext();
    }

    @Override
    public long getCount() {
        return mIterator == null ? 0L : mIterator.getCount();
    }

    @Override
    public List<ParcelableJson> getNext(int count) {
        if (mIterator == null) {
            return null;
        }

        // Items whose toJson throws JSONException are dropped, so the result can be shorter than
        // the items read; asking for 10 with one failure gives 9.
        List<T> content = mIterator.getNext(count);

        int size = content.size();
        List<ParcelableJson> numbers = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            try {
                ParcelableJson json = content.get(i).toJson();
                numbers.add(json);
            } catch (JSONException ignore) {
            }
        }
        return numbers;
    }

    @Override
    public void close() {
        if (mIterator != null) {
            mIterator.close();
        }
    }

    /** Real implementation of the enumeration data set. */
    private final SyncDataIterator<T> mIterator;
}
