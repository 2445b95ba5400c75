package pl.torvavik.os.android.ads.cepheus.anads;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One module of the ads delegate: the key strings of a group (MoPub units, SDK keys, test units, ...)
 * mapped to their values, kept in the order they were put.
 */
public class Modules {

    private final Map<String, String> _values = new LinkedHashMap<>();

    public Modules() {
    }

    /**
     * Copies the given map; a null map gives an empty module.
     */
    public Modules(Map<String, String> values) {
        if (values != null) {
            _values.putAll(values);
        }
    }

    /**
     * A later put of the same key replaces the earlier value.
     */
    public void put(String key, String value) {
        _values.put(key, value);
    }

    public String get(String key) {
        return _values.get(key);
    }

    /**
     * True for a key that was put with a value; a key put with null counts as absent.
     */
    public boolean contains(String key) {
        return _values.get(key) != null;
    }
}
