/*
 * Holds the Remote Config key pieces for packets and builds full parameter names by putting an app
 * prefix in front of a key.
 */
package pl.torvavik.os.android.firebase.firebaseconf;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;

public class FirebaseConfParams {
    public @interface AppPrefixes {
    }
    public static final String CONFIG_PACKET_PRICE_SUFFIX = "_price";
    public static final String CONFIG_PACKET_ENABLED_4EXCHANGE = "packet_enabled_4exchange";
    public static final String CONFIG_PACKET_EXCHANGE_RATE_SUFFIX = "_exchange_rate";
    public static final String CONFIG_PACKET_PRICE_PREFIX = "packet_";

    public static final String CONFIG_PACKET_PREFIX = "packet_";
    public static final String CONFIG_PACKET_ENABLED_4EXCHANGE_SEPARATOR = ByteSymbols.COMMA_STRING;

    public static String getFullParamName(String flattenedAppPrefix, String param) {
        String prefix;
        // A non-null prefix has each DOT_STRING replaced by UNDERSCORE_STRING and is joined to
        // param with UNDERSCORE_STRING; a null prefix returns param unchanged, even when param is
        // null.
        if((flattenedAppPrefix = (prefix = flatterPrefix(flattenedAppPrefix)) != null ?
                prefix + ByteSymbols.UNDERSCORE_STRING + param : param)
                !=null){
            return flattenedAppPrefix;
        }
        return param;
    }

    public static String flatterPrefix(String prefix) {
        // Returns null for null, which getFullParamName uses to skip the prefix.
        return prefix != null ? prefix.replace(ByteSymbols.DOT_STRING, ByteSymbols.UNDERSCORE_STRING): prefix;
    }


}
