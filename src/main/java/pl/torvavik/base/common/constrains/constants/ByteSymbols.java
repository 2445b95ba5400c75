/*
 * Holds string forms of single punctuation and line-break characters, each built by decoding a
 * byte array with the platform default charset, then shorter aliases of some of them. Because of
 * that constructor call, none of these fields is a compile-time constant: each is a separate
 * String object created when the interface is first initialized. They are not inlined into
 * callers, cannot be switch case labels, and must be compared with equals rather than ==.
 * Extending CharSymbols lets one interface hand out both char and String forms.
 */
package pl.torvavik.base.common.constrains.constants;

/**
 * Interface ByteSymbols constant chars and so on.
 */
public interface ByteSymbols extends CharSymbols {
	String EMPTY              = new String(new byte[]{});
	String LF                 = new String(new byte[]{0x0A});
	String CRLF               = new String(new byte[]{0x0D, 0x0A});

	/**
	 * Each field here is its own new String, so an equal string made elsewhere is equals() to it
	 * but not the same reference.
	 */
	String BACKSLASH_STRING   = new String(new byte[]{0x5C});
	String SLASH_STRING       = new String(new byte[]{0x2F});
	String COLON_STRING       = new String(new byte[]{0x3A});
	String SEMICOLON_STRING   = new String(new byte[]{0x3B});
	String EQUALS_STRING      = new String(new byte[]{0x3D});
	String HYPHEN_STRING      = new String(new byte[]{0x2D});
	String APOSTROPHE_STRING  = new String(new byte[]{0x27});
	String QUOTE_STRING       = new String(new byte[]{0x22});
	String SPACE_STRING       = new String(new byte[]{0x20});
	String COMMA_STRING       = new String(new byte[]{0x2C});
	String DOT_STRING         = new String(new byte[]{0x2E});
	String AMPERSAND_STRING   = new String(new byte[]{0x26});
	String LBRACKET_STRING    = new String(new byte[]{0x5B});
	String RBRACKET_STRING    = new String(new byte[]{0x5D});
	String LPAREN_STRING      = new String(new byte[]{0x28});
	String RPAREN_STRING      = new String(new byte[]{0x29});
	String LBRACE_STRING      = new String(new byte[]{0x7B});
	String RBRACE_STRING      = new String(new byte[]{0x7D});
	String LESS_THAN_STRING   = new String(new byte[]{0x3C});
	String GREATER_THAN_STRING= new String(new byte[]{0x3E});
	String DOLLAR_STRING      = new String(new byte[]{0x24});
	String AT_STRING          = new String(new byte[]{0x40});
	String QUESTION_STRING    = new String(new byte[]{0x3F});
	String UNDERSCORE_STRING  = new String(new byte[]{0x5F});
	String HASH_STRING        = new String(new byte[]{0x23});

	/**
	 * Other names for the values above, as the html parser and the url paths read them.
	 */
	String EMPTY_SYMBOL          = EMPTY;
	/**
	 * These aliases point at the objects above, so NEW_LINE_SYMBOL, LINE_FEED_SYMBOL and LF are
	 * the same reference. They must stay below the fields they name, since a forward reference by
	 * simple name will not compile.
	 */
	String NEW_LINE_SYMBOL       = LF;
	String LINE_FEED_SYMBOL      = LF;
	String LAST_DELIMITER_SYMBOL = SLASH_STRING;
	String PATH_SEPARATOR        = SLASH_STRING;
}
