/*
 * Lowercase pieces of media types and URL syntax, such as the separate type and subtype words that
 * MimeTypes writes out whole.
 */
package pl.torvavik.base.common.constrains.constants;

/**
 * Interface ContentParts holds common chunks of content.
 */
public interface ContentParts {
	String TEXT                = "text";
	String PLAIN               = "plain";
	String HTML                = "html";
	String MIXED               = "mixed";
	String BOUNDARY            = "boundary";
	String JAVASCRIPT          = "javascript";
	String FORM_URLENCODED     = "x-www-form-urlencoded";
	String SCHEME_SEPARATOR    = "://";
	String COLON_SEPARATOR     = ":";
	String LANGUAGE            = "language";
	String FORM_DATA           = "form-data";
	String MULTIPART           = "multipart";
	String APPLICATION         = "application";
	String JSON                = "json";
	/**
	 * Unlike the literals above, this aliases a byte-built string, so it is not a compile-time
	 * constant and cannot be a case label.
	 */
	String SLASH_SEPARATOR     = ByteSymbols.SLASH_STRING;
}
