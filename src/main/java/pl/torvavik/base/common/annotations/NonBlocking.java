package pl.torvavik.base.common.annotations;

/**
 * assured non blocking --- only metadata
 */
public @interface NonBlocking {
}
