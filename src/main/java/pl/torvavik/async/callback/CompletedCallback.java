/*
 * Single-method completion callback that takes an exception; the nested NullCompletedCallback
 * ignores every call.
 */
package pl.torvavik.async.callback;

public interface CompletedCallback {
    public void onCompleted(Exception ex);

    public static class NullCompletedCallback implements CompletedCallback {
        @Override
        public void onCompleted(Exception ex) {
        }
    }
}
