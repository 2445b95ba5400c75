package pl.torvavik.base.common.constrains.constants;

/**
 * Interface CommonValues holding default const Strings.
 */
public interface CommonValues extends CommonConstants,ContentParts,ByteSymbols {

	/**
	 * TRUE, FALSE and NULL equal what String.valueOf gives for true, false and a null reference.
	 */
	String TRUE = "true";
	String FALSE = "false";
	String NULL = "null";
	String UNKNOWN = "unknown";
	String UNDEFINED = "undefined";
	String MESSAGES = "messages";
	/**
	 * Around the item count in a link text, as in "Album (12)".
	 */
	String OPEN_BRACKET = LPAREN_STRING;
	String CLOSE_BRACKET = RPAREN_STRING;
	String PATH_DELIMITER = PATH_SEPARATOR;
	/**
	 * Parameter of the conversation id in a messages page query, as Parser posts it.
	 */
	String CONVERSATION_QUERY_PREFIX = "id=";
}
