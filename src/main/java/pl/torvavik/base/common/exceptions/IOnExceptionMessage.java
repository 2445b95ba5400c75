package pl.torvavik.base.common.exceptions;

/**
 * Lets the thrower adjust a localized message before it is returned, e.g. fill placeholders.
 */
public interface IOnExceptionMessage {
    /**
     * @param message  the localized message found
     * @param resForId the string resource id it came from, or 0 when it is the server's own text
     * @return the message to return
     */
    String onMessageGet(String message, int resForId);
}
