/*
 * Shared string constants naming the parameters an analytics event can carry, so callers reference
 * one spelling of each.
 */
package pl.torvavik.os.android.analytics.keys;

public class EventParams  {
    public static final String ACTION = "action";
    public static final String LABEL = "label";
    public static final String CATEGORY = "category";
    public static final String USER_PROP = "userprop";
    public static final String SESSION_CONTROL = "sessionControl";
}
