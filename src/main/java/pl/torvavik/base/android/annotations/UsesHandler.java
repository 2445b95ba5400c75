package pl.torvavik.base.android.annotations;

/**
 * marked element posts its work through a handler --- only metadata
 */
public @interface UsesHandler {
}
