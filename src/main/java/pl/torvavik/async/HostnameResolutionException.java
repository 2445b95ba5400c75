/*
 * Checked exception that only passes its detail message to Exception.
 */
package pl.torvavik.async;

public class HostnameResolutionException extends Exception {
    public HostnameResolutionException(String detailMessage) {
        super(detailMessage);
    }
}
