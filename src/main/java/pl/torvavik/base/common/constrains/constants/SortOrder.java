package pl.torvavik.base.common.constrains.constants;

/**
 * Interface SortOrder defining SortOrder const names.
 */
public interface SortOrder {
	/**
	 * Upper-case literals and compile-time constants, usable as case labels.
	 */
	String DESC               = "DESC";
	String ASC                = "ASC";
}
