/*
 * Declares a read/write lock contract in which upgrade returns the count of released read holds,
 * and downgrade takes that count back.
 */
package pl.torvavik.projects.android.datezone.dao.basic;

public interface ILock<C> {

    void lockForRead();

    void releaseReadLock();

    void lockForWrite();

    void releaseWriteLock();

    boolean isWriteLockedByCurrentThread();

    boolean isLockedForWrite();

    int upgradeToWriteLock();

    void downgradeToReadLock(int prevReadCount);
}
