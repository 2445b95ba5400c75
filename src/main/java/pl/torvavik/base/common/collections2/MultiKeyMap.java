/*
 * Stores each value under two independent keys, one in each of two HashMaps, and gives out
 * read-only views of both.
 */
package pl.torvavik.base.common.collections2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * class allows to map O1 - O2
 * and allows acces to mapped instances
 */

public class MultiKeyMap<K1, K2,V> implements DualKeyMap<K1, K2, V>{

    private final Map<K1,V> map1;
    private final Map<K2,V> map2;

    @Override
    public Map<K1, V> getMap1() {
        return Collections.unmodifiableMap(map1);
    }

    @Override
    public Map<K2, V> getMap2() {
        return Collections.unmodifiableMap(map2);
    }

    public MultiKeyMap() {
        this.map1 = new HashMap<K1,V>();
        this.map2 = new HashMap<K2,V>();
    }

    /**
     * The two maps are written separately: reusing key1 with a new key2 leaves the old key2 still
     * mapped to the old value.
     */
    @Override
    public void put(K1 key1, K2 key2, V value) {
        map1.put(key1, value);
        map2.put(key2, value);
    }
}
