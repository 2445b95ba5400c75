package pl.torvavik.projects.android.datezone.dao.basic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.utils.StackTraceInfo;

/**
 * A child takes its lock from the parent passed at construction; a top container needs setLock.
 */
public abstract class Container<C extends IContainer<C>> implements IContainer<C> {

    @Nullable
    private ILock _lock;
    private boolean _onInitCalled;

    @Override
    public void setLock(ILock lock) {
        _lock = lock;
    }

    /**
     * Get lock Instance from container or throw NullPointerException if not set.
     *
     * @return Lock instance or throw NullPointerException exception
     * @throws NullPointerException If Lock is not set this Exception is thrown.
     */
    @Override
    public @NonNull
    ILock getLock() throws NullPointerException {
        // Throws rather than returning null, so every value returned is non-null.
        if (_lock == null) {
            StackTraceInfo.getInvokingClassName();
            final String msg = "Lock in: " + StackTraceInfo.getCurrentClassName() + " is not set. Set Lock first";
            throw new NullPointerException(msg);
        }
        return _lock;
    }

    /**
     * try to get lock if error or not set return null
     *
     * @return {@link #_lock} instance or null
     */
    public @Nullable
    ILock getLockNotThrow() {
        // Same lookup as getLock, but an unset lock yields null instead of an exception.
        ILock lock = null;
        try {
            lock = getLock();
        } catch (NullPointerException e) {
            //this is try method
        }
        return lock;
    }

    public Container() {
        this(null);
    }

    public Container(C container) {
        // The order matters: the parent's lock is copied before onContainer runs. Both are called
        // from the constructor, so overrides run before subclass field initializers.
        onInitialize(container);
        onContainer(container);
    }

    @Override
    public void onInitialize(C container) {
        // A null parent leaves the lock unset.
        if (container != null) _lock = container.getLock();
    }

    @Override
    public void onContainer(C container) {
    }

    @Override
    public int getNodeId() {
        return NO_NODE_ID;
    }

    @Override
    public String getNodeName() {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Class<C> getContainerType() {
        // Null while there is no parent, which is always the case unless getParentContainer is
        // overridden.
        return getParentContainer() != null ? (Class<C>) getParentContainer().getClass() : null;
    }

    @Override
    public C getParentContainer() {
        return null;
    }
}
