/*
 * Declares nothing itself; it merges four constant interfaces into one type to inherit from.
 */
package pl.torvavik.base.common.constrains.constants;

public interface CommonConstants extends HtmlAttributes,
                                         SelectorSymbols,
                                         HtmlTags,
                                         HtmlIdSelectors {

}
