package pl.torvavik.base.android.instrumentations;

import android.content.Context;

/**
 * Iface of a context that can resolve its context impl
 */
public interface ISUperContext {
	/**
	 * Implementations return the context impl reached from base, or null.
	 */
	Context getAsContextImpl(Context base);
}
