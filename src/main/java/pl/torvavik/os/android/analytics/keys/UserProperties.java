/*
 * String constants naming user properties, so callers share one spelling of each key.
 */
package pl.torvavik.os.android.analytics.keys;

public class UserProperties {
    public static final String GENDER = "user_gender";
    public static final String LOGIN = "user_login";
    public static final String REGISTERED = "registered";

}
