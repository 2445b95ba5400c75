package pl.torvavik.base.common.annotations;

/**
 * marked element is marked as override in fx unaccessible super class but it is not
 */
public @interface HiddenOverrideSuper {
}
