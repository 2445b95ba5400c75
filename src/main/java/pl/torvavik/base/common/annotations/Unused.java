package pl.torvavik.base.common.annotations;

/**
 * marked element is not used
 */
public @interface Unused {
}
