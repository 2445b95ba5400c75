package pl.torvavik.base.common.arrays;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks an array from its last element to its first without copying it.
 */
public class ArrayReversal {

    /**
     * For use in a for-each loop: {"a", "b"} gives "b", then "a".
     */
    public static <T> Iterable<T> reversed(final T[] array) {
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return new Iterator<T>() {
                    private int index = array.length - 1;

                    @Override
                    public boolean hasNext() {
                        return index >= 0;
                    }

                    @Override
                    public T next() {
                        if (index < 0) {
                            throw new NoSuchElementException();
                        }
                        return array[index--];
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }
}
