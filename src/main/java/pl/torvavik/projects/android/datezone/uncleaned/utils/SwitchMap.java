/*
 * Runs the action registered for the first key that equals the given value, found by a linear scan
 * of the keys; an unmatched value runs nothing.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import java.util.HashMap;

public final class SwitchMap<T> {
    private final HashMap<T, Runnable> actions;

    public SwitchMap() {
        actions = new HashMap<T, Runnable>(0);
    }

    public void addCase(T obj, Runnable action) {
        actions.put(obj, action);
    }

    public void SWITCH(T obj) {
        for (T key : actions.keySet()) {
            if (obj.equals(key)) {
                actions.get(key).run();
                break;
            }
        }
    }
}
