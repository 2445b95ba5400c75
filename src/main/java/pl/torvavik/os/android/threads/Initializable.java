/*
 * Lets an object report whether it is initialized, and holds code constants plus an annotation
 * used to mark invalidation-reason ints.
 */
package pl.torvavik.os.android.threads;

public interface Initializable<T> {
    boolean isInitialized();
    interface IntCodes {
        int FIRST = 0x1;
        int SECOND = 0x2;
        int THIRD = 0x3;
        int FOURTH = 0x4;
    }

    @interface InvalidationReason {
        int UNKNOWN = -1;
        int CHANGED = 1;

    }


}
