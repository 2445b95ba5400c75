/*
 * Stores a data callback and an end callback for an emitter, and gives subclasses report to signal
 * the end. Subclasses supply the remaining DataEmitter methods; charset returns null here.
 */
package pl.torvavik.async;

import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;

public abstract class DataEmitterBase implements DataEmitter {
    DataCallback mDataCallback;
    /**
     * The end callback fires at most once. ended is set before the callback runs and is never
     * cleared, so later reports are dropped. A report made while no end callback is set still sets
     * ended, so a callback set afterwards never fires.
     */
    protected void report(Exception e) {
        if (!ended) {
            ended = true;
            if (getEndCallback() != null)
                getEndCallback().onCompleted(e);
        }
    }
    private boolean ended;
    CompletedCallback endCallback;
    @Override
    public final void setEndCallback(CompletedCallback callback) {
        endCallback = callback;
    }

    @Override
    public final CompletedCallback getEndCallback() {
        return endCallback;
    }

    @Override
    public void setDataCallback(DataCallback callback) {
        mDataCallback = callback;
    }

    @Override
    public DataCallback getDataCallback() {
        return mDataCallback;
    }

    @Override
    public String charset() {
        return null;
    }
}
