/*
 * Compares two HashMaps by key or by value. The two findH2duplicates methods walk h1's entries and
 * collect each key or value that also appears in h2, logging each match at debug level. The set
 * methods copy h1's keys or values into a new HashSet and then add, remove or keep h2's. Neither
 * input map is changed, and duplicate values collapse in the sets.
 */
package pl.torvavik.base.common.collections2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * Class that performs set operations on keys and values of two maps
 * @param <K> key class
 * @param <V> value class
 */
public class MapSetOps<K, V> {

    /**
     * containsValue scans h2's values once per h1 entry. A value shared by several h1 keys is
     * added once per key, so h1 {a=1, b=1} and h2 {c=1} give [1, 1].
     */
    public List<V> findH2duplicatesByValue(HashMap<K, V> h1, HashMap<K, V> h2) {
        List<V> result = new ArrayList<V>();
        for (Map.Entry<K, V> entry2 : h1.entrySet()) {
            //if h2 contains
            if (h2.containsValue(entry2.getValue())) {
                result.add(entry2.getValue());
                // The log line shows the h1 key, not the matching value.
                RootLogger.get().getRootLogger().debug("Found Duplicate -> " + entry2.getKey());
            }
        }
        return result;
    }

    public List<K> findH2duplicatesByKey(HashMap<K, V> h1, HashMap<K, V> h2) {
        List<K> result = new ArrayList<K>();
        for (Map.Entry<K, V> entry2 : h1.entrySet()) {
            //if h2 contains
            if (h2.containsKey(entry2.getKey())) {
                result.add(entry2.getKey());
                RootLogger.get().getRootLogger().debug("Found Duplicate -> " + entry2.getKey());
            }
        }
        return result;
    }

    public Set<K> getKeyUnion(HashMap<K, V> h1, HashMap<K, V> h2) {
        Set<K> n = new HashSet<K>(h1.keySet());
        n.addAll(h2.keySet());
        return n;
    }

    /**
     * Keys in h1 but not in h2: h1 {a, b} and h2 {b, c} give {a}.
     */
    public Set<K> getKeyDiff(HashMap<K, V> h1, HashMap<K, V> h2) {
        Set<K> n = new HashSet<K>(h1.keySet());
        n.removeAll(h2.keySet());
        return n;
    }

    public Set<K> getKeyIntersect(HashMap<K, V> h1, HashMap<K, V> h2) {
        Set<K> n = new HashSet<K>(h1.keySet());
        n.retainAll(h2.keySet());
        return n;
    }

    public Set<V> getValUnion(HashMap<K, V> h1, HashMap<K, V> h2) {
        Set<V> n = new HashSet<V>(h1.values());
        n.addAll(h2.values());
        return n;
    }

    /**
     * Every copy of a value found in h2 is removed: h1 values {1, 2, 2} and h2 values {2} give
     * {1}.
     */
    public Set<V> getValDiff(HashMap<K, V> h1, HashMap<K, V> h2) {
        Set<V> n = new HashSet<V>(h1.values());
        n.removeAll(h2.values());
        return n;
    }

    public Set<V> getValIntersect(HashMap<K, V> h1, HashMap<K, V> h2) {
        Set<V> n = new HashSet<V>(h1.values());
        n.retainAll(h2.values());
        return n;
    }
}
