package pl.torvavik.base.common.constrains.constants;

/**
 * Interface HtmlIdSelectors holds names followed by an equals sign.
 */
public interface HtmlIdSelectors extends HtmlTags {
	/**
	 * For example, ID "id" followed by EQUALS_STRING. EQUALS_STRING is built from bytes at
	 * runtime, so these are not compile-time constants.
	 */
	String ID_SELECTOR        = ID + EQUALS_STRING;
	String PARAGRAPH_SELECTOR = PARAGRAPH + EQUALS_STRING;
}
