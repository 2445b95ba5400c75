package pl.torvavik.base.android.annotations;

/**
 * marked element stands in for a hidden framework method of the same signature --- only metadata
 */
public @interface IsOverride {
}
