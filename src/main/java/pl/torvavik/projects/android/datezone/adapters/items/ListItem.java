package pl.torvavik.projects.android.datezone.adapters.items;

/**
 * One downloaded entry of a list, as a {@link
 * pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ContentDownloadListener} receives
 * it; the listener knows the concrete type from its request id.
 */
public interface ListItem {
}
