package pl.torvavik.os.android.threads;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Class for thread registering for application.
 * Class holds only weak references to registered threads.
 */
public class ThreadRegistry {

    /**
     * hashmap for holding weak references for associated string ids
     */
    private HashMap<String, WeakReference<Thread>> threadsById = new HashMap<>();

    /**
     *
     * Add a new thread to registry with associated id. Only weak reference will be kept.
     *
     * @param id        id of thread to be registered
     * @param thread    thread to be registered
     */
    public void add(String id,Thread thread){
        WeakReference<Thread> threadWeakReference = new WeakReference<>(thread);
        // Registering the same id again replaces the earlier entry. A collected thread leaves its
        // entry in the map.
        threadsById.put(id,threadWeakReference);
    }

    /**
     * Get thread by id.
     *
     * @param id    if of thread to be retrieved
     * @return      reference to thread or null
     */
    public Thread get(String id){
        WeakReference<Thread> threadWeakReference = threadsById.get(id);
        // This returns null both for an unknown id and for a thread that has been
        // garbage-collected.
        return  threadWeakReference != null ? threadWeakReference.get() : null;
    }

}
