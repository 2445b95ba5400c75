/*
 * Two-int operation base whose default DoSomething always returns 0.
 */
package pl.torvavik.base.common.reflective;

public abstract class BinaryOperation {

    public int DoSomething(int v1, int v2) {
        return 0;
    }

}
