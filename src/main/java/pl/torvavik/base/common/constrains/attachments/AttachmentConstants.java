/*
 * Holds shared attachment constants: integer bounds for one, zero and Integer.MAX_VALUE, a
 * thumbnail file-name prefix, a path segment and an HTML attribute name.
 */
package pl.torvavik.base.common.constrains.attachments;

public class AttachmentConstants {




	public static final int VALUE_ONE = 1;
	
	public static final int VALUE_MAX = 2147483647;
	
	public static final int VALUE_ZERO = 0;
	
	public static final String SMALL_PREFIX = "small_";
	
	public static final String ATTACHMENTS_PATH = "/attachments/";

	public static final String ZALCZANIK_LINK_ATTRIBUTE = "data-zalczanik-link";
}
