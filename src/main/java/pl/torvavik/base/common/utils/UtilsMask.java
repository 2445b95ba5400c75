/*
 * Masks a string by keeping its first half and replacing the rest with asterisks. When debug
 * logging is on and the result is null or empty, it logs warnings with names of invoking methods.
 */
package pl.torvavik.base.common.utils;

import ch.qos.logback.classic.Logger;

import java.util.Arrays;

import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.streams.UtilsStreams;

public class UtilsMask {

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }


    public static String mask(String string2mask) {
        String createdMask = null;
        if(string2mask!=null) {
            // Integer halving, e.g. "secret" gives 3 and "sec***", "abcde" gives 2 and "ab***",
            // and a single character gives 0, so it is returned unmasked.
            createdMask = getMasked(string2mask.length()/2,string2mask);
        }
        // Null input, and an empty string returned unchanged, trigger these warnings.
        if(getRootLogger().isDebugEnabled() && (createdMask == null || createdMask.isEmpty())) {
             getRootLogger().warn("Generated null or empty mask by:");
             getRootLogger().warn(">> mask s1:", StackTraceInfo.getInvoking2NdMethodName());
             getRootLogger().warn(">> mask s2:", StackTraceInfo.getInvoking3NdMethodName());
             getRootLogger().warn(">> mask s3:",StackTraceInfo.getInvoking4NdMethodName());
        }
        return createdMask;
    }

    /**
     * Returns the input unchanged when there is nothing to mask, i.e. when maskLength is zero or
     * negative or is not shorter than the string.
     */
    private static String getMasked(int maskLength, String string2mask) {
        return string2mask == null
                || string2mask.length() <= maskLength || maskLength <=0 ? string2mask
                : string2mask.substring(0, maskLength)
                + getAsterix(string2mask.length()- maskLength);
    }

    private static String getAsterix(int length) {
        // A negative length is clamped to an empty array.
        char[] chars = new char[length < 0 ? 0 : length];
        Arrays.fill(chars,'*');
        return UtilsStreams.nativeCharsToString(chars);
    }
}
