/*
 * Holds the system property key, not the separator itself; pass it to System.getProperty.
 */
package pl.torvavik.base.common.constrains.constants;

public interface LineSeparator {
	String LINE_SEPARATOR = "line.separator";
}
