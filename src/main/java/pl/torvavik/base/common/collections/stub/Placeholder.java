/*
 * Declares an empty public class that holds no state and defines no behaviour.
 */
package pl.torvavik.base.common.collections.stub;

public class Placeholder {
}
