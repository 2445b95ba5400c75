package pl.torvavik.base.android.instrumentations;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.Keep;

/**
 * An app context wrapper that records whether its base context wraps a context impl.
 */
@Keep
public class ContextSupperWrapper extends ContextWrapper {

	private String _basePackageName;
	private String _opPackageName;

	/**
	 * current context is context impl
	 */
	private final boolean _isContextImpl;

	/**
	 * @return <b>true</b> if the context is an context impl
	 */
	public boolean isContextImpl() {
		return _isContextImpl;
	}

	/**
	 * Null when no android.app.ContextImpl is reached through the wrapper chain of context.
	 */
	public Context getAsContextImpl(Context context) {
		return UtilsContextImpl.getAsContextImpl(context);
	}

	final Context _context;
	/**
	 * std constructor
	 * @param base a base context
	 */
	public ContextSupperWrapper(Context base) {
		super(base);

		_context = base;

		// Evaluated once, at construction, so later changes to the base chain are not reflected.
		_isContextImpl = isContextImplementation(base);
	}
	/**
	 * check is the context is context impl
	 * @param base a context to check
	 * @return <b>true</b> if it is impl context
	 */
	private boolean isContextImplementation(Context base) {
		// Walks base and its wrapper bases looking for an android.app.ContextImpl instance.
		Context ci = getAsContextImpl(base);
		return ci != null;
	}
}
