package pl.torvavik.base.common.annotations;

/**
 *marked element cannot be called
 */
public @interface ForbiddenCall {
	/**
	 * There is no default, so every use must supply this array.
	 */
	String[] value();
}
