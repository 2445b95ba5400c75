/*
 * Lowercase HTML attribute names; extending ContentParts means implementers also inherit the
 * content-type pieces.
 */
package pl.torvavik.base.common.constrains.constants;

public interface HtmlAttributes extends ContentParts{
	String VALUE           = "value";
	String TITLE           = "title";
	String NAME            = "name";
	String HREF            = "href";
	String REF             = "ref";
	String SRC             = "src";
}
