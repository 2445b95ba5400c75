/*
 * Implements ILock on one ReentrantReadWriteLock. Its release methods do nothing when the current
 * thread holds no hold, and an upgrade/downgrade pair turns read holds into a write hold and back.
 */
package pl.torvavik.projects.android.datezone.dao.basic;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Lock<C> implements ILock<C> {
    private ReentrantReadWriteLock _lock;

    public Lock() {
        _lock = new ReentrantReadWriteLock();
    }

    @Override
    public void lockForWrite() {
        if (isWriteLockedByCurrentThread()) {
            _lock.writeLock().getHoldCount();
        } else if (_lock.isWriteLocked()) {
        }
        // Blocks until the write lock is free. A thread that already holds it re-enters and adds
        // one hold.
        _lock.writeLock().lock();
        if (isWriteLockedByCurrentThread()) {
        }
    }

    @Override
    public void releaseWriteLock() {
        // Checking the hold count first avoids the IllegalMonitorStateException that unlocking an
        // unheld lock throws. Each call drops one hold.
        int reentrantCount = _lock.writeLock().getHoldCount();

        if (reentrantCount != 0) {
            _lock.writeLock().unlock();
        }
    }

    @Override
    public void lockForRead() {
        _lock.readLock().lock();
    }

    @Override
    public void releaseReadLock() {
        // Uses the current thread's read hold count, so a thread with no read hold returns without
        // doing anything.
        int reentrantCount = readLockCountByCurrent();
        if (reentrantCount != 0) {
            _lock.readLock().unlock();
        }
    }

    @Override
    public boolean isLockedForWrite() {
        return _lock.isWriteLocked();
    }

    @Override
    public boolean isWriteLockedByCurrentThread() {
        return _lock.writeLock().isHeldByCurrentThread();
    }

    public int readLockCountByCurrent() {
        return _lock.getReadHoldCount();
    }

    public int writeLockCountByCurrent() {
        return _lock.getWriteHoldCount();
    }

    @Override
    public int upgradeToWriteLock() {
        // All read holds must be released first because ReentrantReadWriteLock cannot upgrade a
        // read hold to a write hold. The count is returned so downgradeToReadLock can restore it.
        // Another thread may take the lock between the releases and lockForWrite.
        int readHoldsCount = readLockCountByCurrent();
        for (int i = 0; i < readHoldsCount; i++) {
            releaseReadLock();
        }
        lockForWrite();
        return readHoldsCount;
    }

    @Override
    public void downgradeToReadLock(int prevReadCount) {
        // Read holds are taken again before the write hold is released, which the lock allows, so
        // the thread is never left without a lock. For example, an upgrade that returns 2 followed
        // by downgradeToReadLock(2) leaves two read holds.
        for (int i = 0; i < prevReadCount; i++) {
            lockForRead();
        }
        releaseWriteLock();
    }
}
