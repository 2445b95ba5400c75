/*
 * Supplies a title and message text as a pair.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

public interface IUserMessage {
    String getMessage();
    String getTitle();
}
