/*
 * Checked exception that carries a detail message and a cause exception.
 */
package pl.torvavik.async.http.filter;

public class DataRemainingException extends Exception {
    public DataRemainingException(String detailMessage, Exception e) {
        super(detailMessage, e);
    }
}
