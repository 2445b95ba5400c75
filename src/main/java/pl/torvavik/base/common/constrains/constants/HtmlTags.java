/*
 * Lowercase element names and a few other markup words, written as they appear in HTML. Extending
 * ByteSymbols lets derived selectors such as those in HtmlIdSelectors join these names with symbol
 * strings directly.
 */
package pl.torvavik.base.common.constrains.constants;

/**
 * Interface HtmlTags holds constants values
 * of html tags.
 */
public interface HtmlTags extends ByteSymbols {
	String BODY            = "body";
	String PAGE            = "page";
	String TABLE           = "table";
	String TBODY           = "tbody";
	String INPUT           = "input";
	String LABEL           = "label";
	String BUTTON          = "button";
	String FORM            = "form";
	String OPTION          = "option";
	String RESULT          = "result";
	String ACTION          = "action";
	String SELECT          = "select";
	String STRONG          = "strong";
	/**
	 * An attribute name, not an element.
	 */
	String DATA_SRC        = "data-src";
	String ID              = "id";
	/**
	 * Single-letter element names; HtmlIdSelectors appends the equals string to PARAGRAPH and to
	 * ID.
	 */
	String PARAGRAPH       = "p";
	String ANCHOR          = "a";
	String TABLE_ROW       = "tr";
	String TABLE_CELL      = "td";
	String UNORDERED_LIST  = "ul";
	String LIST_ITEM       = "li";
	String SPAN            = "span";
	String IMAGE           = "img";
	String DIV             = "div";
	/**
	 * A CSS property name, not an element.
	 */
	String WORD_BREAK      = "word-break";
	String ERROR           = "error";

}
