/*
 * Lowercase field and attribute names; all are literals, so compile-time constants inlined into
 * callers.
 */
package pl.torvavik.base.common.constrains.http;

public interface FormFieldNames {
	String CONTENT       = "content";
	String DATAFILE      = "datafile";
	String HTTP_EQUIV    = "http-equiv";
	String CHARSET       = "charset";
	String FILENAME      = "filename";
}
