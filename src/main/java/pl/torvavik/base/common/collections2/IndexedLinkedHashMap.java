/*
 * Extends a LinkedHashMap with a second map from a running integer index to each key, so entries
 * can be fetched by the order their keys were first added. put hands out the next counter value,
 * and putAll and the copy constructor route through put so their entries get indices too. remove
 * drops a key's index without renumbering the rest, so indices can have gaps. clear empties both
 * maps and restarts the counter at 0. Index lookups read indexToKey directly, while getIndexOfKey
 * scans it.
 */
package pl.torvavik.base.common.collections2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import android.support.annotation.Nullable;

public class IndexedLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

    private static final int DEFAULT_CAPACITY = 20;

    /**
     * Indices are never reused after a remove: after put a, b, c and remove b, the indices left
     * are 0 and 2.
     */
    HashMap<Integer, K> indexToKey;

    /**
     * Next index to hand out; only clear sets it back to 0.
     */
    int insertionCounter = 0;

    public IndexedLinkedHashMap(int size) {
        super(size);
        indexToKey = new HashMap<Integer, K>(size);
    }

    public IndexedLinkedHashMap() {
        this(DEFAULT_CAPACITY);
    }

    public IndexedLinkedHashMap(Map<? extends K, ? extends V> map) {
        // A null map gives an empty map at the default capacity of 20 instead of an exception.
        this(map != null ? map.size() : DEFAULT_CAPACITY);
        if(map!=null) {
            putAll(map);
        }
    }

    @Override
    public V put(K key, V value) {
        V prevValue = super.put(key, value);
        // A key that was absent, or that held null, gets the next index; put(a), put(b), put(a)
        // leaves a at 0 and b at 1.
        if (prevValue == null) {
            indexToKey.put(insertionCounter++, key);
        }
        return prevValue;
    }

    /**
     * Each entry goes through put, so it gets its index: HashMap's own putAll (as on the JVM and
     * Android 7 on) stores the entries without calling put.
     */
    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The key's index goes with it, so putting the key again gives it a new index.
     */
    @Override
    public V remove(Object key) {
        V removed = super.remove(key);
        // values().remove deletes the first index entry whose key equals the removed key.
        indexToKey.values().remove(key);
        return removed;
    }

    @Override
    public void clear() {
        super.clear();
        indexToKey.clear();
        insertionCounter = 0;
    }

    @Nullable
    public V getValueByIndex(int index) {
        K keyByIndex = getKeyByIndex(index);
        // Null comes back both for an unused index and for a key whose value is null.
        return keyByIndex != null ? super.get(keyByIndex) : null;
    }

    @Nullable
    public K getKeyByIndex(int index) { return indexToKey.get(index); }

    @Nullable
    public Integer getIndexOfKey(K key) {
        Integer result = null;
        Set<Map.Entry<Integer,K>> entries = indexToKey.entrySet();
        // Linear scan over every index, returning null when the key has none.
        for (Iterator<Map.Entry<Integer, K>> iterator = entries.iterator(); iterator.hasNext(); ) {
            Map.Entry<Integer, K> next = iterator.next();
            K nextValue = next.getValue();
            Integer index = next.getKey();
            if (nextValue.equals(key)) {
                result = index;
                break;
            }
        }
        return result;
    }
}
