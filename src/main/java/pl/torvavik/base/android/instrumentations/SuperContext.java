/*
 * Wraps a base context and finds the android.app.ContextImpl inside it by unwrapping wrapper
 * chains through the inherited lookup.
 */
package pl.torvavik.base.android.instrumentations;

import android.content.Context;
import android.support.annotation.Keep;

/**
 * super context implementation
 */

@Keep
public class SuperContext extends ContextSupperWrapper implements ISUperContext {

	public SuperContext(Context base) {
		super(base);
	}

	/**
	 * The superclass constructor already calls this override, so it must not rely on subclass
	 * fields being set.
	 */
	@Override
	public Context getAsContextImpl(Context base) {
		return super.getAsContextImpl(base);
	}
	
}
