package pl.torvavik.projects.android.datezone.dao;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import pl.torvavik.base.common.collections2.IndexedLinkedHashMap;

@SuppressWarnings("Convert2Lambda")
public class Countries {
    private Map<String, Country> _countriesMap;
    private final Locale _defaultLocale;
    /**
     * Compared against the lower-cased country code.
     */
    private static final String COUNTRY_CODE_PL = "pl";
    private Map<String, Region> _tempRegionsMap;
    private static Countries _countriesInstance;

    public Map<String, Country> getCountries() {
        return _countriesMap;

    }

    /**
     * @param stringCountryMap countries map
     */
    public void setCountries(Map<String, Country> stringCountryMap) {
        _countriesMap = stringCountryMap;
    }


    /**
     * Hidden constructor
     *
     * @param generate should the countries map be generated
     */

    private Countries(boolean generate) {
        // Case-insensitive by default. When generating, it is replaced by a ConcurrentHashMap
        // keyed by display name, which is case-sensitive and unordered.
        _countriesMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // Copied into every Polish country entry by setPL.
        _tempRegionsMap = new IndexedLinkedHashMap<>();
        // bring the default system locale
        _defaultLocale = Locale.getDefault();

        if (generate) {
            _countriesMap = generateCountriesTreeMap(_defaultLocale);
        }
    }

    /**
     * The context is not used; this overload always asks for generation.
     */
    public static Countries getInstance(Context context) {
        return getInstance(true);
    }

    public static Countries getInstance() {
        return getInstance(false);
    }

    /**
     * @param generate should the countries map be generated on first creation
     * @return the single instance
     */

    public static Countries getInstance(boolean generate) {
        // The generate flag matters only on the first call; later calls return the existing
        // instance whatever they pass.
        if (_countriesInstance != null) {
            return _countriesInstance;
        }
        _countriesInstance = new Countries(generate);

        return _countriesInstance;
    }

    /**
     * Generate a map of regions for a country
     * @param country country
     * @return region map
     */
    @NonNull
    private Map<String, Region> generateRegionsIndexedMap(Country country) {
        switch (country.getCountryCode().toLowerCase()) {
            case COUNTRY_CODE_PL: {
                return setPL();
            }

            default: {
                return new IndexedLinkedHashMap<>();
            }
        }
    }

    /**
     * Return instance with PL regions
     * @return map
     */
    private Map<String, Region> setPL(){
        return new IndexedLinkedHashMap<>(_tempRegionsMap);
    }
    /**
     * Generate ConcurrentHashMap of Country from all countries in JDK
     *
     * @param defaultLocale locale
     * @return map
     */
    private ConcurrentHashMap<String, Country> generateCountriesTreeMap(Locale defaultLocale) {
        ConcurrentHashMap<String, Country> countriesMap = new ConcurrentHashMap<>();

        // retrieve all the countries using getISOCountries and build a Country object for each.
        // the key is the country name, the value the Country
        for (String iso : Locale.getISOCountries()) {
            // create a new locale corresponding to the ISO country code in use
            Locale l = new Locale(defaultLocale.getLanguage(), iso);
            Country tempC = new Country();
            tempC.setCountryCode(iso.toLowerCase());
            // set the calling locale name as country name from language of locale!
            tempC.setCountryName(l.getDisplayCountry());
            tempC.setRegions(generateRegionsIndexedMap(tempC));
            // put in the map
            countriesMap.put(tempC.getCountryName(), tempC);
        }
        return countriesMap;
    }

    public static HashMap<String, Country> generateSortedCountryHashMap(TreeMap<String, Country> generateCountryTreeMap) {
        HashMap<String, Country> tempHashMap = new HashMap<>();
        for (Map.Entry<String, Country> c : generateCountryTreeMap.entrySet()) {
            tempHashMap.put(c.getKey(), c.getValue());
        }
        return tempHashMap;
    }

    public static <K, V extends Comparable<? super V>> SortedSet<Map.Entry<K, V>> entriesSortedByValues(Map<K, V> map) {
        SortedSet<Map.Entry<K, V>> sortedEntries = new TreeSet<Map.Entry<K, V>>(
                new Comparator<Map.Entry<K, V>>() {
                    @Override
                    public int compare(Map.Entry<K, V> e1, Map.Entry<K, V> e2) {
                        int res = e1.getValue().compareTo(e2.getValue());
                        // Never returning 0 keeps entries with equal values as separate elements.
                        // As a result, the set cannot locate an entry by comparison.
                        return res != 0 ? res : 1; // Special fix to preserve items with equal values
                    }
                }
        );
        sortedEntries.addAll(map.entrySet());
        return sortedEntries;
    }


    /**
     * Sort the map by country name.
     *
     * @param unsortMap map
     * @return map sorted
     */
    public static Map<String, Country> sortByComparator(Map<String, Country> unsortMap) {

        // Convert Map to List
        List<Map.Entry<String, Country>> list =
                new LinkedList<>(unsortMap.entrySet());

        // Sort list with comparator, to compare the Map values
        Collections.sort(list, new Comparator<Map.Entry<String, Country>>() {
            @Override
            public int compare(final Map.Entry<String, Country> o1,
                               final Map.Entry<String, Country> o2) {
                // Collections.sort is stable, and the LinkedHashMap below keeps the sorted order.
                return (o1.getValue()).getCountryName().compareTo(o2.getValue().getCountryName());
            }
        });

        // Convert sorted map back to a Map
        Map<String, Country> sortedMap = new LinkedHashMap<>();
        for (Iterator<Map.Entry<String, Country>> it = list.iterator(); it.hasNext();) {
            Map.Entry<String, Country> entry = it.next();
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    /**
     * Sorts the map by the string form of its keys
     *
     * @param unsortedMap map
     * @param <K> type
     * @param <V> type
     * @return same
     */
    private <K, V> Map<K, V> sortMapOnKeyIndex(Map<K, V> unsortedMap) {

        // use comparator to sort the map
        Map<K, V> treeMap = new TreeMap<>(
                new Comparator<K>() {
                    @Override
                    public int compare(K lhs, K rhs) {
                    // Keys whose strings are equal collapse into one entry.
                    return lhs.toString().compareTo(rhs.toString());
                }
        });

        treeMap.putAll(unsortedMap);

        return treeMap;
    }

    /**
     * Creates a new map with the same values keyed by their country code
     *
     * @param originalMap original
     * @return new map
     */
    public static Map<String, Country> remapToCC(final Map<String, Country> originalMap) {
        Map<String, Country> sortedMap = new LinkedHashMap<>();
        for (Iterator<Map.Entry<String, Country>> it = originalMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Country> entry = it.next();
            // Keyed by country code in the source's iteration order; a repeated code keeps the
            // later country.
            sortedMap.put(entry.getValue().getCountryCode(), entry.getValue());
        }
        return sortedMap;
    }

    public static <V> String[] convertMapKeysToStringList(Map<String, V> countriesMap) {
        String[] popupEntries;
        if (countriesMap != null) {
            // A null map gives an empty array.
            popupEntries = countriesMap.keySet().toArray(new String[countriesMap.size()]);
        } else {
            popupEntries = new String[]{};
        }
        return popupEntries;
    }

    /**
     * Code matching ignores case. A code that no country in the list has gives -1.
     */
    public static int getIndex(String country_code, ArrayList<Country> countries) {
        int pos = -1;
        for (Country c : countries) {
            pos++;
            if (c.getCountryCode().toLowerCase().equals(country_code.toLowerCase())) {
                return pos;
            }
        }
        return -1;
    }
}
