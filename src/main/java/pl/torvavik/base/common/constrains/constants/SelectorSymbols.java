package pl.torvavik.base.common.constrains.constants;

/**
 * CSS selector tokens; CLASS_SELECTOR aliases DOT_SELECTOR, which reuses the ByteSymbols dot
 * string.
 */
public interface SelectorSymbols {
	String HASH_SELECTOR  = "#";
	String CHILD_SELECTOR = ">";
	String DOT_SELECTOR   = ByteSymbols.DOT_STRING;
	String CLASS_SELECTOR = DOT_SELECTOR;
}
