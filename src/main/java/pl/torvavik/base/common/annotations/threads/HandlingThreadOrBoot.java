package pl.torvavik.base.common.annotations.threads;

/**
 * may be handled on serializer thread or boot thread
 */
public @interface HandlingThreadOrBoot {
}
