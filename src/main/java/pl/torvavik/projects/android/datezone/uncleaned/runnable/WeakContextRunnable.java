/*
 * Holds a Context through a WeakReference so that a pending runnable does not keep it alive.
 * Subclasses call getContext, which throws the checked ContextGoneException once the context has
 * been collected.
 */
package pl.torvavik.projects.android.datezone.uncleaned.runnable;

import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class WeakContextRunnable implements Runnable {
    private final WeakReference<Context> _WeakReferenceContext;

    public Context getContext() throws ContextGoneException {
        Context _context = _WeakReferenceContext.get();
        if( _context != null) {
            return _context;
        }
        throw  new ContextGoneException();
    }

    /**
     * Private and throwing, so a subclass can only be built through the Context constructor.
     */
    private WeakContextRunnable() {
        throw new UnsupportedOperationException();
    }

    public WeakContextRunnable(Context context) {
        _WeakReferenceContext = new WeakReference<>(context);
    }

    protected class ContextGoneException extends Exception {
        private static final long serialVersionUID = -8999999162975509110L;

        public ContextGoneException() {
        }

        public ContextGoneException(String detailMessage) {
            super(detailMessage);
        }
    }
}
