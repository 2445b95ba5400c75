package pl.torvavik.base.common.annotations;

/**
 * is synchronous
 */
public @interface Synchronous {
}
