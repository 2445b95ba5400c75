/*
 * Builds a map with a fixed set of MoPub slot keys from an arbitrary parameter map. The result
 * first gets all fourteen slot keys with null values in a set order. Then each incoming entry
 * whose key contains a slot name writes its value into that slot. Entries that match no slot are
 * left out, and a null paramMap yields the all-null map.
 */
package pl.torvavik.os.android.ads.cepheus.anads;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AdsMapper {
    public static Map<String,String> getMoPubMap(Context appContext, Map<String,String> paramMap) {
        Map<String,String> moPubMap=new LinkedHashMap<>();
        // Pre-filling fixes the iteration order of the LinkedHashMap to the order in putMoPubNull,
        // because put on an existing key keeps its position; every slot stays present even when
        // nothing fills it.
        putMoPubNull(moPubMap);
        if(paramMap!=null) {
            Set<Map.Entry<String,String>> paramEntries=paramMap.entrySet();
            for(Map.Entry<String,String> curEntry:paramEntries) {
                String key=curEntry.getKey();
                String value=curEntry.getValue();
                // Keys are matched by substring and the first matching branch wins; for example,
                // "x_mopub_i1p_y" fills mopub_i1p. If several entries match one slot, the last one
                // in paramMap's iteration order overwrites the others. Keys must be non-null
                // because contains is called on each.
                if(key.contains("mopub_b1t")) {
                    moPubMap.put("mopub_b1t",value);
                } else if(key.contains("mopub_b2t")) {
                    moPubMap.put("mopub_b2t",value);
                } else if(key.contains("mopub_b1b")) {
                    moPubMap.put("mopub_b1b",value);
                } else if(key.contains("mopub_b2b")) {
                    moPubMap.put("mopub_b2b",value);
                } else if(key.contains("mopub_i1p")) {
                    moPubMap.put("mopub_i1p",value);
                } else if(key.contains("mopub_i2p")) {
                    moPubMap.put("mopub_i2p",value);
                } else if(key.contains("mopub_i1l")) {
                    moPubMap.put("mopub_i1l",value);
                } else if(key.contains("mopub_i2l")) {
                    moPubMap.put("mopub_i2l",value);
                } else if(key.contains("mopub_rw1")) {
                    moPubMap.put("mopub_rw1",value);
                } else if(key.contains("mopub_nrw1p")) {
                    moPubMap.put("mopub_nrw1p",value);
                } else if(key.contains("mopub_nrw1l")) {
                    moPubMap.put("mopub_nrw1l",value);
                } else if(key.contains("mopub_n1")) {
                    moPubMap.put("mopub_n1",value);
                } else if(key.contains("mopub_n2")) {
                    moPubMap.put("mopub_n2",value);
                } else if(key.contains("mopub_cr1")) {
                    moPubMap.put("mopub_cr1",value);
                }
            }
        }
        return moPubMap;
    }
    /**
     * A null target is ignored; otherwise each slot key is set to null in this order.
     */
    private static void putMoPubNull(Map<String,String> targetMap) {
        if(targetMap!=null) {
            targetMap.put("mopub_b1t",null);
            targetMap.put("mopub_b2t",null);
            targetMap.put("mopub_b1b",null);
            targetMap.put("mopub_b2b",null);
            targetMap.put("mopub_i1p",null);
            targetMap.put("mopub_i2p",null);
            targetMap.put("mopub_i1l",null);
            targetMap.put("mopub_i2l",null);
            targetMap.put("mopub_rw1",null);
            targetMap.put("mopub_nrw1p",null);
            targetMap.put("mopub_nrw1l",null);
            targetMap.put("mopub_n1", null);
            targetMap.put("mopub_n2",null);
            targetMap.put("mopub_cr1",null);
        }
    }
}
