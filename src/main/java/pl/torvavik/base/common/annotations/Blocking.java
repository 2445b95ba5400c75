package pl.torvavik.base.common.annotations;

/**
 * may block
 */
public @interface Blocking {
}
