package pl.torvavik.projects.android.datezone.threads;

/**
 * A forum link found in a notification: its text and address.
 */
public interface IForumElement {

    String getForumName();

    String getForumHref();
}
