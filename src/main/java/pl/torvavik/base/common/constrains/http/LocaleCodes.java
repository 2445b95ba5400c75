/*
 * Language tags in hyphenated form, plus bare language and country parts; EN aliases EN_SHORT.
 */
package pl.torvavik.base.common.constrains.http;

/**
 * Interface LocaleCodes.
 */
public interface LocaleCodes {
	 String PL_PL        = "pl-PL";
	 String PL_COUNTRY   = "PL";
	 String PL           = "pl";
	 String EN_US        = "en-US";
	 String EN_SHORT     = "en";
	 String EN           = EN_SHORT;
	 String DEVICE       = "device";
}
