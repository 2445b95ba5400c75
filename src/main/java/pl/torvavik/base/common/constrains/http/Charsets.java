/*
 * Charset names for Charset.forName; the Java platform requires all four to be supported.
 */
package pl.torvavik.base.common.constrains.http;

/**
 * Interface Charsets CharSet constants.
 */
public interface Charsets {
	String UTF_8       = "UTF-8";
	String UTF_16      = "UTF-16";
	String US_ASCII    = "US-ASCII";
	String ISO_8859_1  = "ISO-8859-1";
}
