/*
 * Keeps two reverse maps between the key pairs so that either key finds the other, and stores the
 * value under the first key; put keeps each key in at most one pair.
 */
package cn.dradaria.cloud.utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Maps pairs of keys (for example a local column name and a server JSON key) to one value, and
 * looks the value and the other key up from either key.
 */
public class DoubleKeyMap<K1, K2, V> {

    private final Map<K1, K2> mFirstToSecond = new LinkedHashMap<>();
    private final Map<K2, K1> mSecondToFirst = new LinkedHashMap<>();
    private final Map<K1, V> mValues = new HashMap<>();

    public void put(K1 firstKey, K2 secondKey, V value) {
        // If firstKey was paired before, its old second key is removed from the reverse map; for
        // example, put(a,x) then put(a,y) leaves only a↔y.
        K2 oldSecond = mFirstToSecond.put(firstKey, secondKey);
        if (oldSecond != null) {
            mSecondToFirst.remove(oldSecond);
        }
        K1 oldFirst = mSecondToFirst.put(secondKey, firstKey);
        // If secondKey belonged to another first key, that pair and its value are dropped; for
        // example, put(a,x) then put(b,x) leaves only b↔x.
        if (oldFirst != null && !oldFirst.equals(firstKey)) {
            mFirstToSecond.remove(oldFirst);
            mValues.remove(oldFirst);
        }
        mValues.put(firstKey, value);
    }

    /**
     * Iterates the first keys in the order they were first inserted; the set is a live view of the
     * internal map.
     */
    public Set<K1> firstKeySet() {
        return mFirstToSecond.keySet();
    }

    public Set<K2> secondKeySet() {
        return mSecondToFirst.keySet();
    }

    public V getValueByFirstKey(K1 firstKey) {
        return mValues.get(firstKey);
    }

    /**
     * Returns null both for an unknown second key and for a value stored as null.
     */
    public V getValueBySecondKey(K2 secondKey) {
        K1 firstKey = mSecondToFirst.get(secondKey);
        return firstKey == null ? null : mValues.get(firstKey);
    }

    public K2 getSecondKey(K1 firstKey) {
        return mFirstToSecond.get(firstKey);
    }

    public K1 getFirstKey(K2 secondKey) {
        return mSecondToFirst.get(secondKey);
    }
}
