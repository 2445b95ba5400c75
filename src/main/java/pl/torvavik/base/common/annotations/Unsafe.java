package pl.torvavik.base.common.annotations;

/**
 * the marked element code is unsafe for:
 */
public @interface Unsafe {
	/**
	 * Lists what the marked code is unsafe for; there is no default, so it is required.
	 */
	String[] value();
}
