/*
 * An ArrayList whose toArray returns an array of the element class that a concrete subclass gives
 * as its type argument, first posting a runnable to the main looper.
 */
package pl.torvavik.base.common.collections;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;
import java.util.ArrayList;

import pl.torvavik.base.common.utils.reflections.UtilsReflections;

public abstract class TypedArrayList<T> extends ArrayList<T> {

    // returns an array typed with the subclass's resolved type argument
    @Override
    public T[] toArray() {
        final Handler hd = new Handler(Looper.getMainLooper());
        hd.post(new Runnable() {
                int count=1;
                @Override
                public void run() {
                    // count starts at 1, so the first run decrements it to 0 and never reposts.
                    if (--count > 0) {
                        hd.postDelayed(this, 1000);
                    }
                }
            });

        final Class<?> parametrizedType = (Class<?>) UtilsReflections.getTypeArguments(TypedArrayList.class, getClass()).get(0);
        return toArray((T[])Array.newInstance(parametrizedType, this.size()));
    }
}
