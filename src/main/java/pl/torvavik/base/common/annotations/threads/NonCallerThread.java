package pl.torvavik.base.common.annotations.threads;

/**
 *assured non called from thread contructor or run
 */
public @interface NonCallerThread {
}
