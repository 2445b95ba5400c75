package pl.torvavik.base.common.constrains.http;

/**
 * Interface SessionConstants holds constants names.
 */
public interface SessionConstants {
	/**
	 * LANGUAGE has the same value as ContentParts.LANGUAGE, but the two are declared separately.
	 */
	String LANGUAGE          = "language";
	String SESSION_START     = "session_start";
	String PHP_SESSION_ID    = "PHPSESSID";
}
