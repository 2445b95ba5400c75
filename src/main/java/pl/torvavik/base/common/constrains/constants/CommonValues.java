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
}
