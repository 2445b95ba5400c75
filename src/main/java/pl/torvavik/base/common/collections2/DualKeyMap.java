package pl.torvavik.base.common.collections2;

import java.util.Map;

/**
 * Maps a value under two keys of different types at once, each key type in its own map.
 */
public interface DualKeyMap<K1, K2, V> {

    Map<K1, V> getMap1();

    Map<K2, V> getMap2();

    /**
     * Puts the value under key1 in the first map and under key2 in the second.
     */
    void put(K1 key1, K2 key2, V value);
}
