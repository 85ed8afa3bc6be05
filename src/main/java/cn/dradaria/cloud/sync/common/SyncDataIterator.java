package cn.dradaria.cloud.sync.common;

import java.util.List;

/**
 * SyncItemIterator will be hold in storage module, when the client
 * ask for new item data, the iterator can generate the information.
 *
 * @param <T> iterator data type.
 *
 */
public interface SyncDataIterator<T> {
    /**
     * Check the iterator is not just complete iteration for data.
     *
     * @return true if this enumeration object contains more elements;
     */
    boolean hasNext();

    /**
     * Get next items from storage layer.
     *
     * @param windowSize
     *            expected data return array size.
     * @return list of T, whose real count will not exceed the windowSize.
     */
    List<T> getNext(int windowSize);

    /**
     * Get current enumeration has how many items.
     *
     * @return items count in this enumeration.
     */
    long getCount();

    /**
     * Close current enumeration.
     */
    void close();
}
