package pl.torvavik.base.common.annotations.threads;

/**
 * must be called from main thread
 */
public @interface MainThread {
}
