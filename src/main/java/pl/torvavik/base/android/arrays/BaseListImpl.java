package pl.torvavik.base.android.arrays;

import java.util.LinkedHashSet;

/**
 * Values without repeats, in the order first added: what a multi-select preference takes as its
 * selected values.
 */
public class BaseListImpl<T> extends LinkedHashSet<T> {

    private static final long serialVersionUID = 1L;

    public BaseListImpl() {
        super();
    }
}
