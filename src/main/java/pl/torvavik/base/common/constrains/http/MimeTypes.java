/*
 * Full type/subtype media type strings written as literals, so most stay compile-time constants
 * even though ContentParts holds the same pieces separately. Extending CommonValues lets
 * implementers inherit the symbols, tags and content parts too.
 */
package pl.torvavik.base.common.constrains.http;

import pl.torvavik.base.common.constrains.constants.CommonValues;

/**
 * Interface MimeTypes, common mime types that are constants.
 */

public interface MimeTypes extends CommonValues{
	String TEXT_PLAIN                = "text/plain";
	String TEXT_HTML                 = "text/html";
	String TEXT_ANY                  = "text/*";
	String TEXT_JAVASCRIPT           = "text/javascript";
	String MULTIPART_FORM_DATA       = "multipart/form-data";
	String MULTIPART_BOUNDARY        = "multipart/boundary";
	String MULTIPART_MIXED           = "multipart/mixed";
	String FORM_URLENCODED_TYPE      = "application/x-www-form-urlencoded";
	String APPLICATION_JSON          = "application/json";
	String APPLICATION_JAVASCRIPT    = "application/javascript";
	/**
	 * Two types joined by a comma, the list form an Accept header takes, not a single Content-Type
	 * value.
	 */
	String JSON_JAVASCRIPT           = "application/json,text/javascript";
	String IMAGE_JPEG                = "image/jpeg";
	String IMAGE_PNG                 = "image/png";
	String VIDEO_MP4                 = "video/mp4";
	/**
	 * Aliases a byte-built string, so unlike its neighbours it is not a compile-time constant and
	 * cannot be a case label.
	 */
	String EMPTY_TYPE                = EMPTY;


	String JAVADOC_COMMENT           = new String(new byte[]{0x2A,0x2F,0x2A});

}
