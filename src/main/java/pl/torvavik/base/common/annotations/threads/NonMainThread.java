package pl.torvavik.base.common.annotations.threads;

/**
 *from non main thread
 */
public @interface NonMainThread {
}
