/*
 * Groups values into a list per key. add creates a key's ArrayList on first use and appends to it,
 * and the other methods read or change that same list.
 */
package pl.torvavik.base.common.collections2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MultiValueMap {

    HashMap<Object, ArrayList<Object>> buckets = new HashMap<Object, ArrayList<Object>>();

    public MultiValueMap() {
        super();
    }

    public void add(Object key, Object value){
        ArrayList bucket = null;
        if(buckets.containsKey(key)){
            // key allready exists
            bucket = buckets.get(key);

        } else {
            // add new key
            bucket = new ArrayList();
            buckets.put(key, bucket);
        }

        bucket.add(value);
    }

    /**
     * Returns the live list, not a copy, or null for an unknown key.
     */
    public ArrayList getBucket(Object key){
        ArrayList bucket = buckets.get(key);
        return bucket;
    }

    /**
     * Only a bucket added under that Class object is found. The first value is removed and
     * returned, but a null first value is returned and left in place.
     */
    public <K> K removeFirst(Class<K> key){
        ArrayList bucket = getBucket(key);
        K r = null;
        if(bucket!=null && !bucket.isEmpty()){
            r = (K)bucket.get(0);
            if(r!=null){
                bucket.remove(r);
            }
        }
        return r;
    }


    /**
     * Returns null, not an empty iterator, when the key has no bucket.
     */
    public Iterator getIterator(Object key){
        ArrayList bucket = getBucket(key);
        Iterator i = null;
        if(bucket!=null){
            i = bucket.iterator();
        }
        return i;
    }

}
