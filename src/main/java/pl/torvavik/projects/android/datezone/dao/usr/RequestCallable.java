/*
 * Base of requests that deliver a result back to a listener held only through a weak reference, so
 * a pending request does not keep its caller alive. It records type, remains mode, availability,
 * cancel and progress flags, and counts the deliveries made by tryRecall. The constructor stores
 * caller, type and remains mode. Equality demands the same type, remains mode and cancel flag and
 * the same live caller object.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import java.lang.ref.WeakReference;

import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.RecallListener;

public abstract class RequestCallable<R, RQ extends RequestCallable,IC extends RecallListener<RQ, R>>
{
    private int _requestType;
    private RemainsType _remains;
    /**
     * Weak so that a finished listener can be collected; getCaller then returns null.
     */
    private WeakReference<IC> _callerRef;
    private boolean _available;
    private boolean _canceled;
    private boolean _requestProgress;

    /**
     * Raised once per tryRecall, including attempts with no live caller and attempts where
     * onRecall threw.
     */
    private int _dispatchedCounter;

    /**
     * Ustawia czy może zostać przekazany progress
     * @param requestProgress true - może
     */
    public void setRequestProgress(boolean requestProgress) {
        this._requestProgress = requestProgress;
    }

    /**
     * Sprawdza czy requestProgress jest ustawiony dla danego requesta
     * @return true - może zostać przekazany progress
     */
    public boolean requestedProgress() {
        return this._requestProgress;
    }

    public boolean isAvailable() {
        return _available;
    }

    public void setAvailable(boolean isAvaliable) {
        this._available = isAvaliable;
    }

    public void setRemains(RemainsType remains) {
        this._remains = remains;
    }

    public RemainsType getRemains() {
        return this._remains;
    }

    public boolean isCanceled() {
        return _canceled;
    }

    /**
     * Zatrzymuje request. Uwaga nie może zostać zatrzymany dla Requestów PERSISTENT
     *
     * @param canceled ustawia czy zatrzymać czy nie
     * @throws UnsupportedOperationException Nie można zatrzymywać PERSISTENT'ów
     */
    public void setCanceled(boolean canceled) throws UnsupportedOperationException {
        // A PERSISTENT request rejects any change here, even setCanceled(false).
        if (!_remains.equals(RemainsType.PERSISTENT))
            this._canceled = canceled;
        else throw new UnsupportedOperationException("Recallable is PERSISTENT - can't be canceled");
    }


    private int getDispatchedCounter() {
        return _dispatchedCounter;
    }

    private boolean alreadyDispatched() {
        return (_dispatchedCounter > 0);
    }

    public boolean tryRecall(R res, boolean fromProgress) {

        try {
            IC ic = getCaller();
            // With the caller gone, the result is dropped and true is returned, as for a
            // successful delivery. False comes back only when the listener itself declines.
            if (ic != null) {
                if(!ic.onRecall((RQ)this, res, fromProgress)) {
                    return false;
                }
            }
            return true;
        } finally {
            // Placed in finally so the count rises even when onRecall throws.
            _dispatchedCounter++;
        }

    }

    public RequestCallable<R, RQ,IC> setCaller(IC caller) {
        this._callerRef = new WeakReference<>(caller);
        return this;
    }

    public RequestCallable<R, RQ,IC> setType(int requestType) {
        this._requestType = requestType;
        return this;
    }

    public WeakReference<IC> getCallRef() {
        return _callerRef;
    }

    public IC getCaller() {
        WeakReference<IC> callRef = getCallRef();
        return (callRef != null) ? callRef.get() : null;
    }

    boolean isCallerAlive() {
        return (getCaller() != null);
    }

    public int getRequestType() {
        return this._requestType;
    }

    public RequestCallable(IC caller,int requestType, RemainsType remains) {
        this.setCaller(caller).setType(requestType);
        setRemains(remains);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RequestCallable)) return false;

        RequestCallable<R, RQ, IC> that = (RequestCallable<R, RQ, IC>) o;

        if (_canceled != that._canceled) return false;
        if (_remains != that._remains) return false;
        if (_requestType != that._requestType) return false;
        // A request whose caller was collected equals no other request, only itself through the
        // identity test above.
        IC caller = _callerRef.get();
        RecallListener otherCaller = ((RequestCallable<?, ?, ?>) o)._callerRef.get();

        if (caller != null && otherCaller != null)
            return (caller.getClass().equals(otherCaller.getClass()) && (caller == otherCaller));
        else return false;

    }

    @Override
    public int hashCode() {
        // The caller is left out of the hash because it can vanish at any time. Equal requests
        // share remains mode, cancel flag and type, so their hashes agree. _remains must be
        // non-null here.
        int result = _remains.hashCode();
        result = 31 * result + (_canceled ? 1 : 0);
        result = 31 * result + _requestType;
        return result;
    }

    public enum RemainsType {
        PERSISTENT,
        CYCLIC,
        SINGLE,
        CANCELABLE
    }
}
