package pl.torvavik.base.common.collections;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects objects in insertion order and gives them back as an array typed after its elements.
 */
public class ObjectBuffer<R> {

    private Object[] elements;
    private int count;

    /**
     * @param initialCapacity elements held before the first growth
     */
    public ObjectBuffer(int initialCapacity) {
        this.elements = new Object[initialCapacity];
    }

    /**
     * Appends the element. A null is not stored, since it has no class to type the array with.
     */
    public void insert(R element) {
        if (element == null) {
            return;
        }
        if (count == elements.length) {
            elements = Arrays.copyOf(elements, Math.max(1, elements.length * 2));
        }
        elements[count++] = element;
    }

    public int size() {
        return count;
    }

    /**
     * The elements in an array whose component type is the nearest class all of them share, so
     * ExMessageRunnable elements give an ExMessageRunnable[] that callers can take as R[] (an
     * Object[] would fail their cast). Elements sharing no class but Object give an array of an
     * interface of the first element that all of them implement, e.g. Runnable[].
     * @return the array, or null when nothing was inserted, there being no element to take the
     * type from
     */
    @SuppressWarnings("unchecked")
    public R[] toArray() {
        if (count == 0) {
            return null;
        }
        Class<?> componentType = elements[0].getClass();
        for (int i = 1; i < count; i++) {
            while (!componentType.isInstance(elements[i])) {
                componentType = componentType.getSuperclass();
            }
        }
        if (componentType == Object.class) {
            componentType = getSharedInterface(elements[0].getClass());
        }
        R[] array = (R[]) Array.newInstance(componentType, count);
        System.arraycopy(elements, 0, array, 0, count);
        return array;
    }

    /**
     * The first interface of the class or its superclasses, the interfaces they extend included,
     * that every element implements; Object when there is none.
     */
    private Class<?> getSharedInterface(Class<?> fromClass) {
        List<Class<?>> interfaces = new ArrayList<Class<?>>();
        for (Class<?> c = fromClass; c != null; c = c.getSuperclass()) {
            interfaces.addAll(Arrays.asList(c.getInterfaces()));
        }
        for (int i = 0; i < interfaces.size(); i++) {
            Class<?> candidate = interfaces.get(i);
            if (isSharedByAll(candidate)) {
                return candidate;
            }
            interfaces.addAll(Arrays.asList(candidate.getInterfaces()));
        }
        return Object.class;
    }

    private boolean isSharedByAll(Class<?> type) {
        for (int i = 0; i < count; i++) {
            if (!type.isInstance(elements[i])) {
                return false;
            }
        }
        return true;
    }
}
