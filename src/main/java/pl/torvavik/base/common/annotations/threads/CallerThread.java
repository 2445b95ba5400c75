package pl.torvavik.base.common.annotations.threads;

/**
 *assured called from thread contructor or run
 */
public @interface CallerThread {
}
