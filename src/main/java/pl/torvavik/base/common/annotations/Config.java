package pl.torvavik.base.common.annotations;

/**
 * build config variable
 */
public @interface Config {
}
