package pl.torvavik.projects.android.datezone.uncleaned.listeners;

/**
 * Told when a file browser opens another directory.
 */
public interface OnPathChangedListener {

    void onChanged(String path);
}
